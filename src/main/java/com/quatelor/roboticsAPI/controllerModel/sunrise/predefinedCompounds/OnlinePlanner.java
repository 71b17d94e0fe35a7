package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Module which plans the robot position online from commanded velocities, in joint space or in Cartesian space.
 */
public class OnlinePlanner extends Module
{
    private final InPort _velocities = addInPort("Velocities");
    private final InPort _watchdog = addInPort("Watchdog");
    private final InPort _robotPosition = addInPort("RobotPosition");
    private final OutPort _newRobotPosition = addOutPort("NewRobotPosition");
    /**
     * An in-port and an out-port are both named Alpha. They are distinct objects, so wire each
     * through its own getter.
     */
    private final InPort _alphaIn = addInPort("Alpha");
    private final OutPort _alphaOut = addOutPort("Alpha");

    /**
     * @param cartesian
     *            <code>true</code> to plan in Cartesian space, <code>false</code> to plan in joint space
     */
    public OnlinePlanner(boolean cartesian)
    {
        super("OnlinePlanner");
        // The flag is sent as an integer: 1 for Cartesian space, 0 for joint space.
        addParameter("Cartesian", cartesian ? 1 : 0);
    }

    public void setAxesCount(int axesCount)
    {
        addParameter("AxesCount", axesCount);
    }

    /**
     * @param acceleration
     *            acceleration relative to the maximum acceleration
     */
    public void setAcceleration(double acceleration)
    {
        // A relative value; for example, 0.5 requests half the maximum acceleration.
        addParameter("Acceleration", acceleration);
    }

    public InPort getVelocitiesInport()
    {
        return _velocities;
    }

    public InPort getWatchdogInport()
    {
        return _watchdog;
    }

    public InPort getRobotPositionInport()
    {
        return _robotPosition;
    }

    public OutPort getNewRobotPositionOutport()
    {
        return _newRobotPosition;
    }

    public InPort getAlphaInport()
    {
        return _alphaIn;
    }

    public OutPort getAlphaOutport()
    {
        return _alphaOut;
    }
}
