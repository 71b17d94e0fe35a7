package com.quatelor.roboticsAPI.deviceModel;

import com.quatelor.capabilities.IExtendedCapabilityContainer;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;

import java.util.concurrent.Semaphore;

/**
 * Basic class to represent a hardware device which controls any actor or sensor of the KUKA robot family.
 * 
 * <br> This class provides the common features for all devices such as
 * <ul>
 *    <li> control commands acquire/release permitting
 *    <li> parameters of a given device
 * </ul>
 */
public abstract class Device extends PhysicalObject
{
    /**
     * This semaphore controls the access of commands to the device
     * <ul>
     *  <li> {@link Device#acquireCommandPermit(ICommandContainer)} is called if a command wants to use the device
     *  <li> {@link Device#releaseCommandPermit(ICommandContainer)} returns the permit
     * </ul>
     */
    private final Semaphore _commandPermits;
    private final Controller _controller;

    /**
     * The defaults of a given Device.
     * 
     * <br> This parameter set is created and set on device initialization
     * 
     * @see Device#createDefaultsParameterSet()
     */
    private IParameterSet _defaults;

    /**
     * Boolean flag to indicate if a device instance is initialized properly.
     * 
     * <br> This value is set to true after all base class and specialized device initialization logic was executed.
     * It is additionally set to false if a device was disposed, means the disposal routine of the base and specialized class was executed.
     * 
     * @see Device#initialize()
     * @see Device#dispose()
     */
    private boolean _isInitialized;

    /**
     * Volatile so that a refresh made on one thread is seen by readers on other threads without
     * locking.
     */
    protected volatile VersionInfoGroup[] _hardwareVersion;

    protected Device(Controller controller, String name)
    {
        super(name);

        // A fair semaphore, so waiting commands receive permits in arrival order. The parameter
        // must exist, or construction fails.
        _commandPermits = new Semaphore(((Integer) RoboticsAPIDefaults.getRequiredParameter(
                "DEVICE_COMMAND_PERMITS")).intValue(), true);
        _controller = controller;
    }

    /**
     * Change the name of this device.
     *
     * @param name
     *          the new name.
     * @throws IllegalStateException
     *          always, a device name could not be changed.
     */
    public void setName(String name)
    {
       throw new IllegalStateException("a name for a device is not changeable");
    }

    /**
     * @return the context in which the device was created
     */
    public final RoboticsAPIContext getContext()
    {
        return getController().getContext();
    }

    public IParameterSet getDefaults()
    {
        return _defaults;
    }

    /**
     * @return the controller which the device is attached with
     */
    public final Controller getController()
    {
        // Some methods, such as getUniqueName, read the field directly and bypass this check.
        if (_controller == null)
        {
            throw new IllegalStateException("This device has no controller!");
        }
        return _controller;
    }

    /**
     * This routine must be called by engine/factory implementation after a device instance was created.
     * Note the initialization logic is only applied once.
     *
     * An exception is thrown if no defaults parameter set is created.
     *
     * @see Device#createDefaultsParameterSet()
     * @see Device#onInitialize()
     */
    public final void initialize()
    {
        if (_isInitialized)
        {
            return;
        }
        // Subclass hooks run before the defaults are created, so createDefaultsParameterSet can
        // rely on what onInitialize set up.
        onInitialize();

        _defaults = createDefaultsParameterSet();
        // If the defaults are null, the initialized flag stays false, so a later call to
        // initialize runs onInitialize again.
        if (_defaults == null)
        {
            throw new IllegalArgumentException(getName() + " returned null for the defaults parameter set.");
        }
        getCapability(IExtendedCapabilityContainer.class).addCapability(IParameterSet.class, _defaults);

        _isInitialized = true;
    }

    public final boolean isInitialized()
    {
        return _isInitialized;
    }

    /**
     * @return the unique device name
     * @see DeviceUtil#createUniqueDeviceName(String, String)
     */
    public String getUniqueName()
    {
        String uniqueDeviceName = DeviceUtil.createUniqueDeviceName(_controller.getName(), getName());
        return uniqueDeviceName;
    }

    public StatePortState refreshHardwareVersion()
    {
        _hardwareVersion = new VersionInfoGroup[]{
                new VersionInfoGroup("Device", "0", new VersionInfoItem[]{new VersionInfoItem("Version", "N/A")})
        };
        return StatePortState.UNKNOWN;
    }

    /**
     * @return Return hardware version info.
     */
    public final VersionInfoGroup[] getHardwareVersion()
    {
        if (_hardwareVersion == null)
        {
            return null;
        }
        // A copy is returned so that callers cannot replace the entries of the shared array.
        return _hardwareVersion.clone();
    }

    /**
     * Detaches an initialized device and calls its disposal logic.
     *
     * @see Device#onDispose()
     */
    public final void dispose()
    {
        if (!_isInitialized)
        {
            return;
        }
        // The flag is cleared even if detach or the subclass hook throws, so dispose is never
        // retried for the same device.
        try
        {
            detach();
            onDispose();
        }
        finally
        {
            _isInitialized = false;
        }
    }

    /**
     * This method is called by the controlling instance, e.g. the {@link Controller} implementation, to acquire
     * the command handling in/out to/from the robotics device.
     *
     * @param   commandContainer
     *      the passed in command container which want to access the device
     * @throws  InterruptedException
     *      if the current {@link Thread} is interrupted while waiting.
     */
    public final void acquireCommandPermit(final ICommandContainer commandContainer)
            throws InterruptedException
    {
        // The container is not used; the call blocks until one of the permits configured in
        // DEVICE_COMMAND_PERMITS is free.
        _commandPermits.acquire(); // blocking
    }

    /**
     * This method is called by the controlling instance, e.g. the {@link Controller} implementation,
     * to release/returns the previously aquired permit.
     *
     * <br><br>
     * <b>This method must be invoked in a finally block.</b> If the acquired
     * permit was not released, acquire may block endlessly.
     *
     * @see Device#acquireCommandPermit(ICommandContainer)
     * @param commandContainer
     */
    public final void releaseCommandPermit(final ICommandContainer commandContainer)
    {
        // The release is not checked against a previous acquire, so an extra release raises the
        // permit count above its configured limit.
        _commandPermits.release();
    }

    /**
     * This callback method is called when the device is initialized.
     * <br><br>
     * This method allows per device specific customizations, such as device parameter creation.
     * <br> Any specialized class must call its base class-based method to create per layer the corresponding customization.
     *
     * @see Device#initialize
     * @see Device#createDefaultsParameterSet()
     */
    protected void onInitialize()
    {
    }

    /**
     * This callback method is called when the device is disposed.
     * <br><br>
     * This method allows per device specific disposal of corresponding customizations, such as device parameter removal or resource clean up.
     * <br> Any specialized class must call its base class-based method to dispose per layer the corresponding customization.
     *
     * @see Device#dispose
     */
    protected void onDispose()
    {
    }

    /**
     * @return creation of the defaults parameter set for this device.
     * @see Device#onInitialize()
     *
     */
    protected IParameterSet createDefaultsParameterSet()
    {
        return ParameterSet.builder().build();
    }
}
