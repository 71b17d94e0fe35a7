package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Velocity and acceleration estimator module
 *
 */
public class VelAccEstimatorModule extends Module {
    /**
     * Constructor
     * 
     * @param dof
     *            Number of axes
     */
    public VelAccEstimatorModule(int dof) {
        super("VelAccEstimator");
        // The axis count is sent as the ArrayDim parameter, so it must match the number of axes of
        // the signals wired to the ports.
        addParameter("ArrayDim", dof);
    }

    /**
     * In-ports and out-ports share the names position, velocity and acceleration; they are told
     * apart only by direction.
     */
    private final InPort _positionIn     = addInPort("position");
    private final InPort _velocityIn     = addInPort("velocity");
    private final InPort _accelerationIn = addInPort("acceleration");

    private final OutPort _positionOut     = addOutPort("position");
    private final OutPort _velocityOut     = addOutPort("velocity");
    private final OutPort _accelerationOut = addOutPort("acceleration");

    /**
     * 
     * @return The position inport
     */
    public InPort getPositionIn() {
        return _positionIn;
    }

    /**
     * 
     * @return The velocity inport
     */
    public InPort getVelocityIn() {
        return _velocityIn;
    }

    /**
     * 
     * @return The acceleration inport
     */
    public InPort getAccelerationIn() {
        return _accelerationIn;
    }

    /**
     * 
     * @return The position outport
     */
    public OutPort getPositionOut() {
        return _positionOut;
    }

    /**
     * 
     * @return The velocity outport
     */
    public OutPort getVelocityOut() {
        return _velocityOut;
    }

    /**
     * 
     * @return The acceleration outport
     */
    public OutPort getAccelerationOut() {
        return _accelerationOut;
    }

    /**
     * Adds 'zeroVelAcc4Torq' parameter in module config which let us switch-over to torque only option (zero velocity
     * and acceleration)
     */
    public void setZeroVelAccMode() {
        // Each call adds the parameter again with value 1; there is no way here to switch the mode
        // back off.
        addParameter("zeroVelAcc4Torq", 1);
    }
}
