package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

/**
 * An implementation of an {@link IPipeWithControlMode} that is backed
 * by an ActiveDevice.
 * 
 *
 */
public abstract class PipeWithControlMode extends ActiveDevice implements IPipeWithControlMode
{
    /**
     * Stays null until setControlMode is called.
     */
    private IMotionControlMode _controlMode;

    /**
     * Create a new instance with its pipe name.
     * 
     * @param pipeName name of the pipe to use
     */
    protected PipeWithControlMode(final String pipeName)
    {
        super(pipeName);
    }

    /**
     * Create a new instance with its pipe name as well as with its
     * device name.
     * 
     * @param pipeName name of the pipe to use
     * @param deviceName name of the device
     */
    @SuppressWarnings({
            "javadoc",
            "nls"
    })
    protected PipeWithControlMode(final String pipeName, final String deviceName)
    {
        // The third argument is passed as an empty string.
        super(pipeName, deviceName, "");
    }

    @Override
    public IMotionControlMode getControlMode()
    {
        return _controlMode;
    }

    @Override
    public void setControlMode(final IMotionControlMode controlMode)
    {
        _controlMode = controlMode;
    }

}
