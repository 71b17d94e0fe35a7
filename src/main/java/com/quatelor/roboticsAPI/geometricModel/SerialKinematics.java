package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.capabilities.IExtendedCapabilityContainer;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.MovableDevice;

/**
 * A device with a serial kinematics: a chain of joints from its base (the root frame) to its
 * flange, whose position relative to the base is given by the joint positions.
 */
public abstract class SerialKinematics extends MovableDevice implements IRobotFlange
{
    /**
     * The name under which the flange frame is added below the root frame.
     */
    private static final String FLANGE_NAME = "Flange";

    private final ObjectFrame _flange;

    protected SerialKinematics(final Controller controller, final String name)
    {
        super(controller, name);
        // This is called from the superclass constructor, so subclass fields are still unset here;
        // implementations must not depend on them.
        _flange = addChildFrame(FLANGE_NAME, getRootFrame(), createBaseFlangeTransformationProvider());
        // Motions use the flange unless another motion frame is given.
        setDefaultMotionFrame(_flange);
        final IExtendedCapabilityContainer capabilities = getCapability(IExtendedCapabilityContainer.class);
        // Registered so that lookups by IRobotFlange or IResource return this device.
        capabilities.addCapability(IRobotFlange.class, this);
        capabilities.addCapability(IResource.class, this);
    }

    @Override
    public ObjectFrame getFlange()
    {
        return _flange;
    }

    /**
     * @return the number of joints of this kinematics
     */
    protected abstract int initializeJointCount();

    /**
     * @return the home position this kinematics starts with
     */
    protected abstract JointPosition getInitialHomePosition();

    /**
     * Creates the provider of the flange position relative to the base. It is called by the
     * constructor of this class, before the constructors of the subclasses have run.
     *
     * @return the provider
     */
    protected abstract ITransformationProvider createBaseFlangeTransformationProvider();
}
