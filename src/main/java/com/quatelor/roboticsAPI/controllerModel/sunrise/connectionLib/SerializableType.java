package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.text.MessageFormat;

/**
 * This class represents the base class for a valid RCS type, which can be send
 * and received via the RCS {@link Connection} object
 */
public abstract class SerializableType implements ISerializableType {

    private String _parameterName;

    @Override
    public String getParameterName() {
        return _parameterName;
    }

    @Override
    public void setParameterName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        } else if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        } else if (name.length() > 47) {
            throw new IllegalArgumentException(MessageFormat.format("Name for the paramener{0} is too long. "
                    + "Should be not longen than {1} bits.", this, Integer.valueOf(48)));
        }
        _parameterName = name;
    }

    /**
     * @return <code>true</code> if the {@link SerializableType} has a
     *         parameter name.
     */
    protected boolean hasParameterNameSet() {
        if (_parameterName != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public abstract ISerializableType clone() throws CloneNotSupportedException;
}
