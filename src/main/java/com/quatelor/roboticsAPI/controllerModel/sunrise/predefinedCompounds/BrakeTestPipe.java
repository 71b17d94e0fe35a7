/*
 * Declares the BrakeTest pipe for a device, adding a BrakeCondition out port and exposing the
 * names of the drive index and required holding torque entries so callers can address them.
 * setManipulatedBrakeResult stores an integer parameter for the manipulated brake result.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * This type of pipe is used for brake test movements.
 */
public class BrakeTestPipe extends PipeWithControlMode {

    public final static String PIPE_NAME = "BrakeTest";

    public final static String BRAKE_CONDITION = "BrakeCondition";

    public final static String DRIVE_INDEX = "driveIndex";

    private final static String REQUIRED_HOLDING_TORQUE = "requiredHoldingTorque";

    private final static String MANIPULATE_BRAKE_RESULT = "manipulatedBrakeResult";

    private final OutPort _brakeConditionOutPort;

    public BrakeTestPipe(String deviceName) {
        super(PIPE_NAME, deviceName);
        _brakeConditionOutPort = addOutPort(BRAKE_CONDITION);
    }

    public OutPort getBrakeConditionOutPort() {
        return _brakeConditionOutPort;
    }

    public String getDriveIndexName() {
        // Returns a name only; this class adds no port or parameter under it.
        return DRIVE_INDEX;
    }

    public String getRequiredHoldingTorqueName() {
        return REQUIRED_HOLDING_TORQUE;
    }

    public void setManipulatedBrakeResult(int value) {
        addParameter(MANIPULATE_BRAKE_RESULT, value);
    }
}
