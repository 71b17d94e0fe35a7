package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISegment;

/**
 * Represents a connection between three {@link SPR} objects, which is essential
 * for the definition of functionality of the creating {@link SPR}.
 * <p>
 * In the {@link SPRFactory}, the creating SPR might be used to delegate (a part
 * of the functionality) to other compounds. These delegating compounds are
 * linked to the SPR, which can be created again in the factory, using methods
 * like {@link SPRFactory#connectDeviceControl(DeviceControlActionTypeInfo)}.
 * 
 *
 */
public class DefaultAssignment implements ISegment
{

    /**
     * Left is the destination and right is the source, as the getters show.
     */
    private final SPRComponent _leftCompound;
    private final SPRComponent _rightCompound;
    private boolean _isLoose;

    /**
     * Instantiates a new default assignment. This is essential for the definition of functionality of an {@link SPR}. <br/>
     * Please note, that the ports may still be unconnected. Use
     * {@link InPort#connectTo(OutPort)} or {@link SPRComponent#setActualFrameMappingConnection(InPort, OutPort)} to do that.
     *
     * @param destination
     *            the compound which offers a port.
     * @param source
     *            the compound which is used by the destination to delegate part of its common functionality.
     */
    public DefaultAssignment(SPRComponent destination, SPRComponent source)
    {
        if (destination == null)
        {
            throw new IllegalArgumentException("destination is null");
        }
        if (source == null)
        {
            throw new IllegalArgumentException("source is null");
        }
        this._leftCompound = destination;
        this._rightCompound = source;
    }

    /**
     * Instantiates a new default assignment. This is essential for the definition of functionality of an {@link SPR}. <br/>
     * Please note, that the ports may still be unconnected. Use
     * {@link InPort#connectTo(OutPort)} or {@link SPRComponent#setActualFrameMappingConnection(InPort, OutPort)} to do that.
     *
     * @param destination
     *            the compound which offers a port.
     * @param source
     *            the compound which is used by the destination to delegate part of its common functionality.
     * @param isLoose
     *            true if the assignment is loose, false if not
     */
    public DefaultAssignment(SPRComponent destination, SPRComponent source, boolean isLoose)
    {
        if (destination == null)
        {
            throw new IllegalArgumentException("destination is null");
        }
        if (source == null)
        {
            throw new IllegalArgumentException("source is null");
        }
        this._leftCompound = destination;
        this._rightCompound = source;
        this._isLoose = isLoose;
    }

    /**
     * Gets the destination compound to which inports for the underlying {@link DefaultAssignment} shall be added for the creating {@link SPRFactory} <br/>
     * (e. g. {@link SPRFactory#connectDeviceControl(DeviceControlActionTypeInfo)}).
     *
     * @return the compound which offers a port.
     */
    public SPRComponent getDestinationCompound()
    {
        return _leftCompound;
    }

    /**
     * Gets the source compound to which outports for the underlying {@link DefaultAssignment} shall be added for the creating {@link SPRFactory} <br/>
     * (e. g. {@link SPRFactory#connectDeviceControl(DeviceControlActionTypeInfo)}).
     *
     * @return the compound which is used by the destination to delegate part of its common functionality.
     */
    public SPRComponent getSourceCompound()
    {
        return _rightCompound;
    }

    @Override
    public String toString()
    {
        // Printed as source => destination, matching the direction of the data flow.
        return _rightCompound.getInstanceName() + " => " + _leftCompound.getInstanceName();
    }

    @Override
    public int getChecksum()
    {
        return 0;
    }

    /*
     * tells this is a default assignment
     */
    @Override
    public String getComponentType()
    {
        return "DEFAULT_ASSIGNMENT";
    }

    @Override
    public String getComponentVersion()
    {
        return "1.0";
    }

    public boolean isLoose()
    {
        return _isLoose;
    }

    /**
     * Checks if this Default Assignment instance has same properties as the other default assignment instance.
     *
     * @param another
     *            the other defult assignment.
     * @return true, if same properties, false if not.
     */
    public boolean isEqualTo(DefaultAssignment another)
    {
        if (this == another)
        {
            return true;
        }
        if (another == null)
        {
            return false;
        }
        if (isLoose() ^ another.isLoose())
        {
            return false;
        }
        if (_leftCompound == null)
        {
            if (another._leftCompound != null)
            {
                return false;
            }
        }
        else if (!_leftCompound.equals(another._leftCompound))
        {
            return false;
        }
        if (_rightCompound == null)
        {
            if (another._rightCompound != null)
            {
                return false;
            }
        }
        else if (!_rightCompound.equals(another._rightCompound))
        {
            return false;
        }
        return true;
    }
}
