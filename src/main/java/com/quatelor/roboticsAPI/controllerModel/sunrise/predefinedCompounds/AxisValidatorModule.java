/*
 * Configures an AxisValidator instance with an axis command in port, a mastering in port, a
 * validated command out port and a validity out port. configure registers error stop conditions on
 * the given SPR for illegal axis deltas, exceeded speed and, optionally, axis limits, each built
 * from the instance name set in the constructor. It also adds position-delta and speed limit
 * parameters taken from the control mode, checking that their lengths match the joint count.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IImpedanceMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

/**
 * The AxisValidator module validates axis values against limits for speed,
 * position and position deltas and stops with an error if a limit is exceeded.
 */
public class AxisValidatorModule extends Module {
    private final InPort _areAxesMastered;

    private final InPort _newValues;

    private final OutPort _validatedValues;

    private final OutPort _isValidPort;

    public AxisValidatorModule(String moduleName) {
        super(moduleName);
        _newValues= addInPort("axisQCmd");
        _areAxesMastered = addInPort("areAxesMastered");
        _validatedValues = addOutPort("axisQCmdValidated");
        _isValidPort = addOutPort("isValid");
        // The instance name is fixed regardless of moduleName; configure builds its stop condition
        // expressions from getInstanceName(), so configure must come after this.
        setInstanceName("AxisValidator");
    }

    public InPort getAreAxesMasteredInPort() {
        return _areAxesMastered;
    }

    public InPort getNewValuesInPort() {
        return _newValues;
    }
    
    public OutPort getValidatedValuesOutPort() {
        return _validatedValues;
    }

    public OutPort getIsValidOutPort() {
        return _isValidPort;
    }

    public void configure(int jointCount, String robotName, IMotionControlMode mode, SPR spr, boolean useAxisLimit) {
        // Each expression tests an error output of this instance, e.g.
        // AxisValidator.errSpeedLimitExceeded != 0, and is marked as an error stop with the given
        // message.
        spr.addStopCondition(getInstanceName() + ".errAxisQDeltaDetected != 0").markAsErrorStopCondition(
                "Illegal axis delta detected.");
        spr.addStopCondition(getInstanceName() + ".errSpeedLimitExceeded != 0").markAsErrorStopCondition(
                "Speed limit detected.");
        // The axis limit stop is registered only when requested; the delta and speed stops are
        // registered on every call.
        if(useAxisLimit) {
            spr.addStopCondition(getInstanceName() + ".errAxisQLimitDetected != 0").markAsErrorStopCondition(
                    "Axis limit reached.");
        }
        // Only impedance modes get positionDeltaMax; without max deltas each joint gets
        // Double.MAX_VALUE, so e.g. 7 joints give seven entries that no finite delta exceeds.
        if ((mode) instanceof IImpedanceMotionControlMode) {
            double[] deltas;
            if (((IImpedanceMotionControlMode) mode).getMaxJointDeltas() == null) {
                deltas = new double[jointCount];
                for (int i = 0; i < jointCount; i++) {
                    deltas[i] = Double.MAX_VALUE;
                }
            }
            else {
                deltas = ((IImpedanceMotionControlMode) mode).getMaxJointDeltas();

                if (deltas.length != jointCount) {
                    // fail fast if the joint limits don't match the joint count
                    String errMsg = (String.format("Max joint delta has invalid joint count of %d, but expecting %d for robot %s",
                        deltas.length, jointCount, robotName));
                    throw new IllegalArgumentException(errMsg);
                }
            }
            addParameter("positionDeltaMax", new SerializableDoubleArray(deltas));
        }
        // Speed limits are added only when the mode provides them; a length other than jointCount,
        // e.g. 6 entries for a 7-joint robot, throws IllegalArgumentException before maxAxSpeed is
        // added.
        if (mode.getMaxJointSpeed() != null) {
            double[] maxSpeed = mode.getMaxJointSpeed();
            
            if (maxSpeed.length != jointCount) {
                // fail fast if the joint limits don't match the joint count
                String errMsg = (String.format("Max joint speed has invalid joint count of %d, but expecting %d for robot %s",
                    maxSpeed.length, jointCount, robotName));
                throw new IllegalArgumentException(errMsg);
            }
            addParameter("maxAxSpeed", new SerializableDoubleArray(maxSpeed));
        }
    }
}
