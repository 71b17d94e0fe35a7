/*
 * Turns the compound events of a running brake-test SPR into results held in a
 * BrakeTestRuntimeData. Each event first goes to the base class handler. A failure event may then
 * mark the execution INVALID, and a result event copies its named parameters into the runtime
 * data. Both paths end by calling finalizeResult, with the reported brake condition or with
 * UNTESTED. setRuntimeData must run before any such event arrives, because both handlers use the
 * field without a null check. Cancelling is refused while the command is executing.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionSprPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.motionModel.BrakeTestRuntimeData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrakeTestSprPrimitive extends MotionSprPrimitive
{
    private static final Logger LOG = LoggerFactory.getLogger(BrakeTestSprPrimitive.class);

    /**
     * Event type names that handleSprCompoundEvent compares against; events of any other type get
     * only the base class handling.
     */
    public static final String BRAKE_TEST_RESULT = "BrakeTestResult";
    public static final String BRAKE_TEST_FAILURE = "BrakeTestFailure";

    /**
     * Parameter names matched in handleResultEvent; each one selects the setter that receives the
     * value.
     */
    public static final String MOTOR_INDEX = "MotorIndex";
    public static final String BRAKE_INDEX = "BrakeIndex";
    public static final String FRICTION = "Friction";
    public static final String GRAVITY = "Gravity";
    public static final String MEASURED_BRAKE_TORQUE = "MeasuredBrakeTorque";
    public static final String MOTOR_HOLDING_TORQUE = "MotorHoldingTorque";
    public static final String MOTOR_MAXIMAL_TORQUE = "MotorMaximalTorque";
    public static final String MIN_BRAKE_HOLDING_TORQUE = "MinBrakeHoldingTorque";
    public static final String MAX_BRAKE_HOLDING_TORQUE = "MaxBrakeHoldingTorque";
    public static final String TESTED_TORQUE = "TestedTorque";
    /**
     * The constant name and its wire value differ: result messages carry the brake condition under
     * the name "BrakeCondition".
     */
    public static final String STATE = "BrakeCondition";
    public static final String ERROR_CODE = "ErrorCode";

    /**
     * Null until setRuntimeData is called; both event handlers write into it and finalize it.
     */
    private BrakeTestRuntimeData _brakeTestRuntimeData = null;

    public BrakeTestSprPrimitive(final SunriseMotionExecutionContainer container, final SPR spr)
    {
        super(container, spr, true);
    }

    public void setRuntimeData(final BrakeTestRuntimeData brakeTestRuntimeData)
    {
        _brakeTestRuntimeData = brakeTestRuntimeData;
    }

    /**
     * Synchronized, so a result or failure event is handled as a whole before the next event on
     * this primitive is handled.
     */
    @Override
    protected synchronized void handleSprCompoundEvent(SPRRuntime sprRuntime, String eventType, Message msg)
    {
        super.handleSprCompoundEvent(sprRuntime, eventType, msg);

        if (BRAKE_TEST_FAILURE.equals(eventType))
            handleFailureEvent(msg);
        else if (BRAKE_TEST_RESULT.equals(eventType))
            handleResultEvent(msg);
    }

    private void handleResultEvent(final Message msg)
    {
        // Stays UNTESTED unless the message carries a BrakeCondition parameter.
        int brakeState = BrakeState.UNTESTED.toInt();
        // Parameters are read from index 2 on, so the first two are never matched by name.
        for (int i = 2; i < msg.getParamCount(); ++i)
        {
            ISerializableType parameter = msg.getParam(i);
            String paramName = parameter.getParameterName();

            // The casts assume the wire types: an index or condition must arrive as Integer and a
            // torque as Double, otherwise a ClassCastException ends the handling before
            // finalizeResult. A repeated name simply overwrites the earlier value.
            if (MOTOR_INDEX.equals(paramName))
                _brakeTestRuntimeData.setMotorIndex((Integer)parameter.getValue());
            else
                if (BRAKE_INDEX.equals(paramName))
                    _brakeTestRuntimeData.setBrakeIndex((Integer)parameter.getValue());
                else
                    if (FRICTION.equals(paramName))
                        _brakeTestRuntimeData.setFriction((Double)parameter.getValue());
                    else
                        if (GRAVITY.equals(paramName))
                            _brakeTestRuntimeData.setGravity((Double)parameter.getValue());
                        else
                            if (MEASURED_BRAKE_TORQUE.equals(paramName))
                                _brakeTestRuntimeData.setMeasuredBrakeHoldingTorque((Double)parameter.getValue());
                            else
                                if (MOTOR_HOLDING_TORQUE.equals(paramName))
                                    _brakeTestRuntimeData.setMotorHoldingTorque((Double)parameter.getValue());
                                else
                                    if (MOTOR_MAXIMAL_TORQUE.equals(paramName))
                                        _brakeTestRuntimeData.setMotorMaximalTorque((Double)parameter.getValue());
                                    else
                                        if (MIN_BRAKE_HOLDING_TORQUE.equals(paramName))
                                            _brakeTestRuntimeData.setMinBrakeHoldingTorque((Double)parameter.getValue());
                                        else
                                            if (MAX_BRAKE_HOLDING_TORQUE.equals(paramName))
                                                _brakeTestRuntimeData
                                                        .setMaxBrakeHoldingTorque((Double)parameter.getValue());
                                            else
                                                if (TESTED_TORQUE.equals(paramName))
                                                    _brakeTestRuntimeData.setTestedTorque((Double)parameter.getValue());
                                                else
                                                    if (STATE.equals(paramName))
                                                        brakeState = (Integer) parameter.getValue();
                                                    else
                                                    {
                                                        // An unknown parameter only logs a warning, and the
                                                        // remaining parameters are still processed.
                                                        LOG.warn(
                                                                "Unknown parameter '{}' in brake test result event message",
                                                                paramName);
                                                    }
        }

        // Runs once, after every parameter has been read, so the runtime data is complete when it
        // is finalized.
        _brakeTestRuntimeData.finalizeResult(BrakeState.fromInteger(brakeState));
    }

    private void handleFailureEvent(final Message msg)
    {
        // Same index offset as in handleResultEvent, so the first two parameters are skipped.
        for (int i = 2; i < msg.getParamCount(); ++i)
        {
            ISerializableType param = msg.getParam(i);
            String paramName = param.getParameterName();

            if (ERROR_CODE.equals(paramName))
            {
                int errorCode = (Integer) param.getValue();

                // Codes 1 to 3 map to one "Invalid joint." state, and code 4 to a missing
                // interface. Any other code, for example 7, leaves the execution state unchanged.
                switch (errorCode)
                {
                case 1:
                case 2:
                case 3:
                    super.setState(ExecutionState.INVALID, "Invalid joint.");
                    break;
                case 4:
                    // brake test interface is not implemented
                    super.setState(ExecutionState.INVALID, "Brake test interface is not implemented.");
                    break;
                default:
                    // other error codes not handled
                    break;
                }
            }
        }

        // Runs even when no ErrorCode parameter is present or the code is unknown, so a failure
        // event always finalizes the result as UNTESTED.
        _brakeTestRuntimeData.finalizeResult(BrakeState.UNTESTED);
    }

    @Override
    public void cancel()
    {
        // Only the EXECUTING state is refused; in any other state cancel is passed on to the base
        // class.
        if (getState() == ExecutionState.EXECUTING)
            throw new IllegalStateException("Active braketest commands cannot be cancelled");

        super.cancel();
    }
}
