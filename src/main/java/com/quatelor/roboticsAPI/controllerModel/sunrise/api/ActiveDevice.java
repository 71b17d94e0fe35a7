package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;

/**
 * <tt>ActiveDevice</tt> represents an active device in the SPR topology editing view. This view is used to create and maintain the assignments between the functional modules of a runtime object.
 *
 *
 */
public class ActiveDevice extends SPRComponent
{

    /**
     * the finish maintaining inport
     */
    public static final String FINISH_MAINTAINING = "finishMaintaining";

    /**
     * The StopRequest inport
     */
    public static final String STOP_REQUEST = "StopRequest";

    private final Parameter<Integer> _debug;
    private final Parameter<Double> _maintainTimeoutParameter;
    private String _pipeName;
    private String _alias;

    /**
     * These field initializers run before any constructor body, so both inports exist on every
     * instance.
     */
    private final InPort _finishMaintainingInport = addInPort(FINISH_MAINTAINING);
    private final InPort _stopRequest = addInPort(STOP_REQUEST);

    /**
     * 
     * Instantiates the active device with the given pipeName.
     * 
     * @param pipeName
     *            the pipe name to communicate with the device
     */
    public ActiveDevice(String pipeName)
    {
        this(pipeName, "");
    }

    /**
     * 
     * Instantiates a new active device.
     * 
     * @param pipeName
     *            pipe name to communicate with the device
     * @param deviceName
     *            name of the active device (e.g. "Tricept 450", "LBRopen", ...)
     */
    public ActiveDevice(String pipeName, String deviceName)
    {
        this(pipeName, deviceName, "");
    }

    /**
     * 
     * Instantiates a new active device.
     * 
     * @param pipeName
     *            pipe name to communicate with the device
     * @param deviceName
     *            name of the active device (e.g. "Tricept 450", "LBRopen", ...)
     * @param alias
     *            user defined name
     */
    public ActiveDevice(String pipeName, String deviceName, String alias)
    {
        _alias = alias;
        _pipeName = pipeName;

        _debug = addParameter("DEBUG", Integer.valueOf(0));
        // Throws the required-parameter lookup's failure at construction when the default timeout
        // is missing; the value must be a Double or the cast fails.
        _maintainTimeoutParameter = addParameter("MAINTAINTIMEOUT", (Double) RoboticsAPIDefaults.getRequiredParameter("MAINTAIN_TIMEOUT_SECS")); //$NON-NLS-1$

        setName(deviceName);

        // the device instance name is used for the local instantiation
        super.setInstanceName(_pipeName);
    }

    /**
     * Gets the alias of this active device.
     *
     * @return the alias of object.
     */
    public String getAlias()
    {
        return _alias;
    }

    /**
     * Sets the alias of this active device.
     *
     * @param alias
     *            the new alias of this active device.
     */
    public void setAlias(String alias)
    {
        if (alias == null)
            throw new IllegalArgumentException("alias is null"); //$NON-NLS-1$
        _alias = alias;
    }

    /**
     * 
     * Sets the pipe name to communicate with the pipe.
     * 
     * @param pipeName
     *            the device specific pipe name
     */
    public final void setPipeName(String pipeName)
    {
        _pipeName = pipeName;
        super.setInstanceName(pipeName);
    }

    /*
     * Usage of setInstanceName in subclasses is not allowed
     */
    @Override
    public void setInstanceName(String instanceName)
    {
        throw new IllegalStateException("The instance name of a ActiveDevice is automatically constructed by it's name and mode."); //$NON-NLS-1$
    }

    /*
     * This method returns the instance used for command and application handling
     */
    @Override
    public String getInstanceName()
    {
        // The result is "<pipeName>@<deviceName>"; the stored instance name alone is the pipe name
        // only.
        return super.getInstanceName() + '@' + getName();
    }

    public InPort getStopRequest()
    {
        return _stopRequest;
    }

    public InPort getFinishMaintainingInport()
    {
        return _finishMaintainingInport;
    }

    public double getMaintainTimeout()
    {
        return _maintainTimeoutParameter.getValue().doubleValue();
    }

    public void setMaintainTimeout(double value)
    {
        _maintainTimeoutParameter.setValue(value);
    }

    public Parameter<Integer> getDebug()
    {
        return _debug;
    }

    public String getPipeName()
    {
        return _pipeName;
    }

    @Override
    public String getComponentType()
    {
        return "SRACTIVEDEVICE";
    }

    @Override
    public String getComponentVersion()
    {
        return "1.0";
    }

}
