package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Module which computes joint positions from commanded Cartesian frames, starting from the given joint positions and
 * keeping the given redundancy angle alpha.
 */
public class InverseKinematicsModule extends Module
{
    /**
     * These strings are the module's port names. Renaming one changes which port gets wired; this
     * module spells alpha in lowercase.
     */
    private final InPort _frameIn = addInPort("frameIn");
    private final InPort _jointIn = addInPort("jointIn");
    private final InPort _alphaIn = addInPort("alpha");
    private final OutPort _jointOut = addOutPort("jointOut");

    public InverseKinematicsModule()
    {
        super("InverseKinematics");
    }

    public InPort getFrameInPort()
    {
        return _frameIn;
    }

    public InPort getJointInPort()
    {
        return _jointIn;
    }

    public InPort getAlphaInport()
    {
        return _alphaIn;
    }

    public OutPort getJointOutPort()
    {
        return _jointOut;
    }
}
