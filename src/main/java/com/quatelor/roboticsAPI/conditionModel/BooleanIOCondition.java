package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.io.IIoDefinition;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

/**
 * The BooleanIOCondition class implements a condition for observing a boolean value of an IOComponent.
 *
 */
public class BooleanIOCondition extends IoCondition
{

    private final boolean _booleanValue;

    /**
     * Creates a new {@link BooleanIOCondition} instance. <br/>
     *
     *
     * @param ioDefinition
     *            the {@link IIoDefinition} for which the value is checked
     * @param booleanIOValue
     *            the boolean value
     */
    public BooleanIOCondition(IIoDefinition ioDefinition, boolean booleanIOValue)
    {
        // The definition is dereferenced below, so a null one fails with an exception before the
        // type check.
        super(ioDefinition);

        // Only BOOLEAN IO passes; other types throw and point to IORangeCondition.
        if (!ioDefinition.getType().equals(
                IOTypes.BOOLEAN))
        {
            throw new IllegalArgumentException(String.format("The data type (%s) is not supported by this condition. "
                    + "For Inputs of other types than boolean use IORangeCondition.", ioDefinition.getType()));
        }
        this._booleanValue = booleanIOValue;
    }

    /**
     * Retrieve the boolean value of the condition.
     *
     * @return boolean value
     */
    public boolean getBooleanIOValue()
    {
        return _booleanValue;
    }

    @Override
    public String toString()
    {
        // Single quotes wrap the text. Example: "'BooleanIOCondition: Value of In1 = true'".
        return String.format("'BooleanIOCondition: Value of %s = %s'" ,getIoDefinition().getName(), _booleanValue);
    }
}
