/*
 * Wraps the position mastering operations of one device as synchronous controller requests. Each
 * public method builds an SSR with the PositionMastering function name and the stored device name,
 * adds an action parameter and its arguments, and sends it through the ISSRExecutor. Query methods
 * then check each reply parameter's name and exact type before turning it into arrays, enums or
 * result objects. Joint indices and per-joint reply arrays are checked against the joint count
 * fixed at construction. A RuntimeException is logged as an unsuccessful action and rethrown
 * unchanged, and mastering-related actions also write start, success or failure entries to a
 * separate mastering log.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableIntegerArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.RelearnToolOffsetInfo;
import com.quatelor.roboticsAPI.deviceModel.RemasteringInfo;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.sensorModel.TorqueSensorData;
import com.quatelor.threading.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows to do the mastering/calibration of the axis position sensors of robots and
 * external axes.
 */
public class PositionMastering implements IPositionMastering
{
    /**
     * Constant to be given as {@link PositionMastering#getMasteringInfo(String)} to get mastering information that does not
     * depend on a tool.
     */
    public static final String NO_TOOL_ID = "NO_TOOL";

    /**
     * Axis index sent with requests that do not refer to a specific joint.
     */
    private static final int AXIS_INDEX_VALUE_FOR_INDUSTRIAL_ROBOTS = 0;

    /**
     * System logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PositionMastering.class);

    /**
     * Separately named logger for mastering event entries: start, success and failure of mastering
     * actions, tool deletion, saving and the source of mastering. The per-action debug and error
     * lines go to LOG instead.
     */
    private static final Logger MASTERING_LOG = LoggerFactory.getLogger("com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering.MasteringLog");

    /**
     * Chooses which of two source labels getSourceOfMastering puts into mastering log entries. It
     * starts false, so entries name the application until setIsHmiSourceOfMastering(true) is
     * called. It changes no request that is sent.
     */
    private boolean _hmiIsSourceOfMastering;
    /**
     * Error message: SSR returned wrong amount of joints.
     */
    private static final String ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_JOINTS = "SSR returned wrong amount of joints";
    /**
     * Error message: SSR returned wrong amount of mastering states.
     */
    private static final String ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_MASTERING_STATES = "SSR returned wrong amount of mastering states";

    /**
     * Error message: SSR returned wrong amount of encoder reference states.
     */
    private static final String ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_ENCODER_REFERENCE_STATES = "SSR returned wrong amount of encoder reference states";

    /**
     * Error message: SSR returned wrong amount of tool offset states.
     */
    private static final String ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_TOOL_OFFSET_STATES = "SSR returned wrong amount of tool offset states";

    /**
     * Error message: SSR returned wrong amount of tool offset values.
     */
    private static final String ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_TOOL_OFFSET_VALUES = "SSR returned wrong amount of tool offset values";

    /**
     * Upper bound on sends in setStandardPositionControllerRequest: with 2, a first failure leads
     * to one retry and a second failure is rethrown.
     */
    private static final int MAX_SET_STANDARD_POSITION_CONTROLLER_REQUEST_ATTEMPTS = 2;

    /**
     * Pause in milliseconds between the two attempts of setStandardPositionControllerRequest. It
     * is spent only after a failed attempt that is not the last one.
     */
    private static final long TIME_BETWEEN_SET_STANDARD_POSITION_CONTROLLER_REQUEST_ATTEMPTS = 500;

    /* *********** Constant values for ssr *********** */
    private static final int METHOD_AUTOMATIC_INT = 2;
    /**
     * Integer codes sent as masteringMethod. mapMasteringMethodToParam maps MANUAL to 0, EMD to 1
     * and AUTOMATIC to 2, so the codes do not follow the order in which these constants are
     * declared.
     */
    private static final int METHOD_EMD_INT = 1;
    private static final int METHOD_MANUAL_INT = 0;
    /**
     * Function name of every request built in this class. The device name and the action parameter
     * together select what the controller does.
     */
    private static final String FUNCTION_NAME_POSITION_MASTERING = "PositionMastering";
    private static final String ACTION_GET_COUPLED_AXES = "GetCoupledAxes";
    private static final String ACTION_GET_MASTERING_INFO = "GetMasteringInfo";
    private static final String ACTION_GET_MASTERING_STATES = "GetMasteringStates";
    private static final String ACTION_GET_MASTERING_CONFIG = "GetMasteringConfig";

    private static final String ACTION_UNMASTER_POSITION = "UnmasterPosition";
    private static final String ACTION_GET_POSITION_RANGE_STATE = "GetPositionRangeState";
    private static final String ACTION_GET_MASTERING_DEVICE_STATE = "GetMasteringDeviceState";
    private static final String ACTION_RESET_NOTCH_DETECTION = "ResetNotchDetection";
    private static final String ACTION_ACTIVATE_NOTCH_DETECTION = "ActivateNotchDetection";
    private static final String ACTION_IS_NOTCH_DETECTED = "IsNotchDetected";
    private static final String ACTION_MASTER_POSITION = "MasterPosition";
    private static final String ACTION_LEARN_TOOL_OFFSET = "LearnToolOffset";
    private static final String ACTION_CHECK_MASTERING = "CheckMastering";
    private static final String ACTION_RESTORE_POSITION = "RestorePosition";
    private static final String ACTION_TOOL_IDS = "GetToolIds";
    private static final String ACTION_DELETE_TOOL = "DeleteTool";
    private static final String ACTION_SET_STANDARD_POSITION_CONTROLLER_REQUEST = "SetStandardPositionControllerRequest";
    private static final String ACTION_SET_POSITION = "SetPosition";
    private static final String ACTION_SET_TOOL_OFFSET = "SetToolOffset";
    private static final String ACTION_SAVE_ON_DEVICE = "SaveOnDevice";
    private static final String ACTION_GET_MAMES_OFFSETS = "GetMamesOffsets";

    /**
     * Parameter carrying the action name; every request here adds it before any other parameter.
     */
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_AXES_COUNT = "axesCount";
    /**
     * Per-joint parameters in GetCoupledAxes replies are named by appending the joint index, so
     * joint 3 is read from coupledAxesCount3 and coupledAxes3.
     */
    private static final String PARAM_COUPLED_AXES_COUNT = "coupledAxesCount";
    private static final String PARAM_COUPLED_AXES = "coupledAxes";

    private static final String PARAM_AXIS_INDEX = "axisIndex";
    private static final String PARAM_TOOL_ID = "toolId";
    /**
     * Count of tool ids in a GetToolIds reply; getToolIds then reads that many strings by
     * position.
     */
    private static final String PARAM_TOOL_ID_COUNT = "toolIdCount";
    private static final String PARAM_MASTERING_METHOD = "masteringMethod";
    /**
     * Sign value passed through unchanged by masterPosition, learnToolOffset and checkMastering;
     * nothing here restricts its range.
     */
    private static final String PARAM_MAMES_OFFSET_SIGN = "mamesOffsetSign";
    private static final String PARAM_MASTERING_DEVICE_STATE = "masteringDeviceState";
    private static final String PARAM_AXIS_POSITION = "axisPosition";
    private static final String PARAM_MOTOR_POSITION = "motorPosition";
    private static final String PARAM_ENCODER_REFERENCE = "encoderReference";
    private static final String PARAM_TOOL_OFFSET = "toolOffset";
    private static final String PARAM_MOTOR_POSITION_NEW = "motorPositionNew";
    private static final String PARAM_ENCODER_REFERENCE_NEW = "encoderReferenceNew";
    private static final String PARAM_TOOL_OFFSET_NEW = "toolOffsetNew";
    private static final String PARAM_IS_NOTCH_DETECTED = "isNotchDetected";
    private static final String PARAM_MASTERING_STATES = "masteringStates";
    private static final String PARAM_ENCODER_REFERENCE_STATES = "encoderReferenceStates";
    private static final String PARAM_TOOL_OFFSET_STATES = "toolOffsetStates";
    private static final String PARAM_TOOL_OFFSET_VALUES = "toolOffsetValues";
    private static final String PARAM_POSITION_RANGE_STATE = "positionRangeState";
    private static final String PARAM_TOOL_OFFSET_CURRENT = "toolOffsetCurrent";
    private static final String PARAM_ENCODER_REFERENCE_CURRENT = "encoderReferenceCurrent";
    private static final String PARAM_MOTOR_POSITION_CURRENT = "motorPositionCurrent";
    private static final String PARAM_AXIS_POSITION_CURRENT = "axisPositionCurrent";
    private static final String PARAM_AXIS_POSITION_NEW = "axisPositionNew";
    private static final String PARAM_TOOL_OFFSET_VALIDITY = "toolOffsetValidity";
    /**
     * Sent as 1 when the standard position controller is requested and as 0 otherwise.
     */
    private static final String PARAM_STANDARD_POSITION_CONTROLLER_REQUEST = "standardPositionControllerRequest";
    private static final String PARAM_MAMES_OFFSETS = "mamesOffsets";

    /**
     * Int array in a GetMasteringConfig reply listing the joints that have configuration. Position
     * and torque entries are read only for these indices, with the index appended to the name, as
     * in jointPosition2.
     */
    private static final String PARAM_CONFIGURED_JOINT_IDXS = "configuredJointIndices";
    private static final String PARAM_MASTERING_CONFIG_JOINT_POS = "jointPosition";
    private static final String PARAM_MASTERING_CONFIG_TORQUE_DATA = "jointTorques";
    private static final String PARAM_MASTERING_CONFIG_LOADDATA = "loadData";
    /**
     * Length of the load data array in both directions: mass, centre of mass x, y and z, then
     * inertia JX, JY and JZ. toArray writes this layout and getMasteringConfig reads it back.
     */
    private static final int PARAM_MASTERING_CONFIG_LOADDATA_SIZE = 7;
    
    /* *********** Constant values for ssr *********** */

    protected final String _deviceName;
    /**
     * Number of joints fixed at construction. It bounds the accepted joint indices and is the
     * length that every per-joint reply array and every default zero array must have.
     */
    protected final int _jointCount;
    /**
     * Channel for all requests. Each call here waits for the reply through sendSynchronousSSR, and
     * any RuntimeException it throws reaches the caller after being logged.
     */
    protected final ISSRExecutor _ssrExecutor;

    /**
     * Constructor of {@link com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering}.
     *
     * @param ssrExecutor interface that allows to send SSR requests to the robot controller
     * @param deviceName  the name of the device
     * @param jointCount  the amount of joints of the device
     */
    public PositionMastering(final ISSRExecutor ssrExecutor, final String deviceName, final int jointCount)
    {
        // A null executor or device name is rejected at once, so every later request has a target.
        // jointCount is stored as given, with no range check.
        if (ssrExecutor == null)
        {
            throw new IllegalArgumentException("request service must not be null!");
        }
        if (deviceName == null)
        {
            throw new IllegalArgumentException("deviceName may not be null!");
        }
        _deviceName = deviceName;
        _jointCount = jointCount;
        _ssrExecutor = ssrExecutor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Integer, int[]> getCoupledJoints()
    {
        // Per-joint entries are read for indices 0 to the reported axes count minus one. That
        // count must equal _jointCount before any of them is read.
        LOG.debug(getLogMessageForAction(ACTION_GET_COUPLED_AXES, null, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_COUPLED_AXES);

        try
        {
            // Goes through sendSSRAndLogResponse, so the full reply is written to the debug log.
            final Message response = sendSSRAndLogResponse(ACTION_GET_COUPLED_AXES, ssr);

            checkResponseContent(response, PARAM_AXES_COUNT, SerializableInteger.class);
            final int jointCount = response.getParamInt(PARAM_AXES_COUNT);
            checkJointCount(jointCount);

            // Every joint gets a key, even one without coupled joints. Example with two joints,
            // coupledAxesCount0 = 1 and coupledAxesCount1 = 0: key 0 maps to the array from
            // coupledAxes0, key 1 maps to an empty array, and coupledAxes1 is never read.
            Map<Integer, int[]> coupledJointsMap = new HashMap<Integer, int[]>();
            for (int i = 0; i < jointCount; i++)
            {
                checkResponseContent(response, PARAM_COUPLED_AXES_COUNT + i, SerializableInteger.class);
                int coupledAxesCount = response.getParamInt(PARAM_COUPLED_AXES_COUNT + i);
                int coupledJoints[];
                // Only zero versus non-zero matters here; the received array is stored as sent,
                // whatever its length compared with the count.
                if (coupledAxesCount != 0)
                {
                    checkResponseContent(response, PARAM_COUPLED_AXES + i, SerializableIntegerArray.class);
                    coupledJoints = response.getParamIntArray(PARAM_COUPLED_AXES + i);
                    coupledJointsMap.put(i, coupledJoints);
                }
                else
                {
                    coupledJointsMap.put(i, new int[] { });
                }
            }

            return coupledJointsMap;
        }
        catch (final RuntimeException e)
        {
            // Missing or mistyped parameters raise IllegalStateException in the checks above and
            // pass through this catch just like send failures.
            logErrMsg(ACTION_GET_COUPLED_AXES);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PositionMasteringInfo getMasteringInfo(final String toolId)
    {
        LOG.debug(getLogMessageForAction(ACTION_GET_MASTERING_INFO, null, toolId));

        // A null or empty toolId becomes NO_TOOL_ID, so the request and the returned info always
        // carry a tool id. The debug line above still shows the caller's value.
        final String usedToolId = getUsedToolId(toolId);

        final SSR ssr = createGetMasteringInfoSSR(usedToolId);

        try
        {
            // Sent directly rather than through sendSSRAndLogResponse, so this reply is not
            // written to the debug log.
            final Message response = _ssrExecutor.sendSynchronousSSR(ssr);

            checkResponseContent(response, PARAM_AXES_COUNT, SerializableInteger.class);
            final int jointCount = response.getParamInt(PARAM_AXES_COUNT);
            checkJointCount(jointCount);

            // Each of the four arrays must be present, have the exact serializable type and hold
            // exactly _jointCount entries. The first one that fails stops the method with its own
            // error message.
            checkResponseContent(response, PARAM_MASTERING_STATES, SerializableIntegerArray.class);
            int[] masteringStates = response.getParamIntArray(PARAM_MASTERING_STATES);
            checkArray(masteringStates, ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_MASTERING_STATES);

            checkResponseContent(response, PARAM_ENCODER_REFERENCE_STATES, SerializableIntegerArray.class);
            int[] hasEncoderReferences = response.getParamIntArray(PARAM_ENCODER_REFERENCE_STATES);
            checkArray(hasEncoderReferences, ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_ENCODER_REFERENCE_STATES);

            checkResponseContent(response, PARAM_TOOL_OFFSET_STATES, SerializableIntegerArray.class);
            int[] hasToolOffsets = response.getParamIntArray(PARAM_TOOL_OFFSET_STATES);
            checkArray(hasToolOffsets, ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_TOOL_OFFSET_STATES);

            checkResponseContent(response, PARAM_TOOL_OFFSET_VALUES, SerializableDoubleArray.class);
            double[] toolOffsets = response.getParamDoubleArray(PARAM_TOOL_OFFSET_VALUES);
            checkArray(toolOffsets, ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_TOOL_OFFSET_VALUES);

            // The three int arrays become boolean arrays in which only the value 1 counts as true.
            // The tool offset values are passed on as received.
            return new PositionMasteringInfo(usedToolId, jointCount, convertToBooleanArray(masteringStates),
                convertToBooleanArray(hasEncoderReferences), convertToBooleanArray(hasToolOffsets), toolOffsets);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_GET_MASTERING_INFO, toolId);
            throw e;
        }
    }

    /**
     * A null array and a wrong length fail alike. With _jointCount 7, an array of 6 or 8 entries
     * throws IllegalStateException with the given message. The double overload below does the same
     * for double arrays.
     */
    private void checkArray(int[] array, String message)
    {
        if (null == array || array.length != _jointCount)
        {
            throw new IllegalStateException(message);
        }
    }

    private void checkArray(double[] array, String message)
    {
        if (null == array || array.length != _jointCount)
        {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Compares an axes count from a reply, or an array length in getMamesOffsets, with the count
     * fixed at construction.
     */
    private void checkJointCount(int jointCount)
    {
        if (jointCount != _jointCount)
        {
            throw new IllegalStateException(ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_JOINTS);
        }
    }

    /**
     * Builds the GetMasteringInfo request from a tool id that getUsedToolId has already
     * normalized.
     */
    private SSR createGetMasteringInfoSSR(final String usedToolId)
    {
        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_MASTERING_INFO);
        ssr.addParam(PARAM_TOOL_ID, usedToolId);
        return ssr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] getMasteringStates()
    {
        LOG.debug(getLogMessageForAction(ACTION_GET_MASTERING_STATES, null, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_MASTERING_STATES);

        try
        {
            // Applies the same axes-count and length checks as getMasteringInfo, but only to the
            // mastering states.
            final Message response = _ssrExecutor.sendSynchronousSSR(ssr);

            checkResponseContent(response, PARAM_AXES_COUNT, SerializableInteger.class);
            final int jointCount = response.getParamInt(PARAM_AXES_COUNT);
            checkJointCount(jointCount);

            checkResponseContent(response, PARAM_MASTERING_STATES, SerializableIntegerArray.class);
            final int[] masteringStates = response.getParamIntArray(PARAM_MASTERING_STATES);
            checkArray(masteringStates, ERR_MSG_SSR_RETURNED_WRONG_AMOUNT_OF_MASTERING_STATES);

            return convertToBooleanArray(masteringStates);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_GET_MASTERING_STATES);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMastered()
    {
        // A joint counts as mastered only if its state was 1 in the reply. The first joint
        // reported false makes the result false at once. With zero joints the loop does nothing
        // and the result is true. Errors from getMasteringStates pass through.
        final boolean[] masteringStates = getMasteringStates();
        for (final boolean state : masteringStates)
        {
            if (!state)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unmasterPosition(final int jointIndex)
    {
        // The range check comes first, so an invalid index throws IllegalArgumentException before
        // anything is logged or sent.
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_UNMASTER_POSITION, jointIndex, null));

        // The start entry is written before sending. The success entry follows only when the send
        // returns; a failure writes the error entry instead.
        MASTERING_LOG.info("Unmaster joint {} from {} started", jointIndex, getSourceOfMastering());

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_UNMASTER_POSITION);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        
        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_UNMASTER_POSITION, jointIndex);
            MASTERING_LOG.error("Unmaster joint {} failed", jointIndex);
            throw e;
        }
        MASTERING_LOG.info("Unmaster joint {} succeeded", jointIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public PositionRange getPositionRangeState(final int jointIndex) throws PositionRangeException
    {
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_GET_POSITION_RANGE_STATE, jointIndex, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_POSITION_RANGE_STATE);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        
        try
        {
            final Message response = _ssrExecutor.sendSynchronousSSR(ssr);
            // PositionRange.valueOf turns the integer into the enum, and the raw value is logged
            // next to the result at trace level.
            checkResponseContent(response, PARAM_POSITION_RANGE_STATE, SerializableInteger.class);
            final int positionRangeStateInt = response.getParamInt(PARAM_POSITION_RANGE_STATE);
            final PositionRange posRange = PositionRange.valueOf(positionRangeStateInt);
            LOG.trace("The IPositionRange interface returned the position range {} = {}", positionRangeStateInt,
                posRange);
            return posRange;
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_GET_POSITION_RANGE_STATE, jointIndex);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MasteringDeviceState getMasteringDeviceState()
    {
        LOG.debug(getLogMessageForAction(ACTION_GET_MASTERING_DEVICE_STATE, null, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_MASTERING_DEVICE_STATE);
        // This query is always sent with axis index 0, never with a caller-chosen joint.
        ssr.addParam(PARAM_AXIS_INDEX, AXIS_INDEX_VALUE_FOR_INDUSTRIAL_ROBOTS);

        try
        {
            final Message response = _ssrExecutor.sendSynchronousSSR(ssr);

            checkResponseContent(response, PARAM_MASTERING_DEVICE_STATE, SerializableInteger.class);

            final int masteringDeviceStateInt = response.getParamInt(PARAM_MASTERING_DEVICE_STATE);
            final MasteringDeviceState masteringDeviceState = MasteringDeviceState.valueOf(masteringDeviceStateInt);
            LOG.trace("The mastering device state interface returned the mastering state {} = {}",
                masteringDeviceStateInt, masteringDeviceState);

            return masteringDeviceState;
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_GET_MASTERING_DEVICE_STATE);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStandardPositionControllerRequest(final int jointIndex,
            final boolean isStandardPositionControllerRequested)
    {
        // This debug line names only the action. The joint index appears in the error line if an
        // attempt fails.
        LOG.debug(getLogMessageForAction(ACTION_SET_STANDARD_POSITION_CONTROLLER_REQUEST, null, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        // Parameters are built as named serializable values and added one by one. The resulting
        // request holds action, axisIndex and standardPositionControllerRequest, the same names
        // the other methods set through addParam with a name and a value.
        final SerializableString action = new SerializableString(ACTION_SET_STANDARD_POSITION_CONTROLLER_REQUEST);
        action.setParameterName(PARAM_ACTION);
        ssr.addParam(action);

        final SerializableInteger paramJointIndex = new SerializableInteger(jointIndex);
        paramJointIndex.setParameterName(PARAM_AXIS_INDEX);
        ssr.addParam(paramJointIndex);

        // true is sent as 1 and false as 0.
        int standardPositionControllerRequest = isStandardPositionControllerRequested ? 1 : 0;
        final SerializableInteger paramStandardPositionControllerRequest = new SerializableInteger(
            standardPositionControllerRequest);
        paramStandardPositionControllerRequest.setParameterName(PARAM_STANDARD_POSITION_CONTROLLER_REQUEST);
        ssr.addParam(paramStandardPositionControllerRequest);

        // The request is sent up to MAX_SET_STANDARD_POSITION_CONTROLLER_REQUEST_ATTEMPTS times; only the last
        // failure is rethrown.
        boolean successfulSsrExecution = false;
        // The loop ends after the first successful send. Example: attempt 0 fails, is logged, and
        // the thread waits 500 ms; attempt 1 fails, is logged again, and its exception is
        // rethrown. If attempt 1 succeeds, the first failure is only logged and the call returns
        // normally. The same request object is sent each time.
        for (int attempt = 0; attempt < MAX_SET_STANDARD_POSITION_CONTROLLER_REQUEST_ATTEMPTS
                && !successfulSsrExecution; ++attempt)
        {
            try
            {
                _ssrExecutor.sendSynchronousSSR(ssr);
                successfulSsrExecution = true;
            }
            catch (final RuntimeException e)
            {
                logErrMsg(ACTION_SET_STANDARD_POSITION_CONTROLLER_REQUEST, jointIndex);
                if (MAX_SET_STANDARD_POSITION_CONTROLLER_REQUEST_ATTEMPTS == (attempt + 1))
                {
                    throw e;
                }

                // Pause before the next attempt.
                ThreadUtil.milliSleep(TIME_BETWEEN_SET_STANDARD_POSITION_CONTROLLER_REQUEST_ATTEMPTS);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetNotchDetection(final int jointIndex)
    {
        // The joint index must lie between 0 and _jointCount - 1. No reply content is read;
        // success means the executor returned without throwing.
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_RESET_NOTCH_DETECTION, jointIndex, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_RESET_NOTCH_DETECTION);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_RESET_NOTCH_DETECTION, jointIndex);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void activateNotchDetection(final int jointIndex)
    {
        // Only the send is attempted and the reply is ignored, so completing without an exception
        // is the only sign of success.
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_ACTIVATE_NOTCH_DETECTION, jointIndex, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_ACTIVATE_NOTCH_DETECTION);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_ACTIVATE_NOTCH_DETECTION, jointIndex);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNotchDetected(final int jointIndex)
    {
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_IS_NOTCH_DETECTED, jointIndex, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);

        ssr.addParam(PARAM_ACTION, ACTION_IS_NOTCH_DETECTED);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);

        try
        {
            final Message response = _ssrExecutor.sendSynchronousSSR(ssr);
            checkResponseContent(response, PARAM_IS_NOTCH_DETECTED, SerializableInteger.class);
            // Only the value 1 means detected; 0 or any other integer gives false.
            if (response.getParamInt(PARAM_IS_NOTCH_DETECTED) == 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_IS_NOTCH_DETECTED, jointIndex);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void masterPosition(final int jointIndex, final MasteringMethod masteringMethod, final int mamesOffsetSign)
    {
        // Delegates with no tool, joint position, torque data or payload. The request therefore
        // carries NO_TOOL_ID, and the mastering log omits the tool and load text.
        masterPosition(jointIndex, null, null, null, null, masteringMethod, mamesOffsetSign);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void masterPosition(final int jointIndex, final String toolId, final MasteringMethod masteringMethod,
            final int mamesOffsetSign)
    {
        // Delegates with the given tool; a null or empty toolId still ends up as NO_TOOL_ID in the
        // request.
        masterPosition(jointIndex, toolId, null, null, null, masteringMethod, mamesOffsetSign);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void masterPosition(final int jointIndex, final String toolId, final JointPosition currentJntPos,
            final TorqueSensorData currentJntTorqueData, final LoadData currentPayload,
            final MasteringMethod masteringMethod, final int mamesOffsetSign)
    {
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_MASTER_POSITION, jointIndex, toolId));

        // The guard skips building the tool and load text when info level is off for the mastering
        // log.
        if (MASTERING_LOG.isInfoEnabled())
        {
            String loadDataLog = (currentPayload != null) ? (", load data " + currentPayload) : "";
            // A null toolId leaves out the tool text. An empty toolId still prints it with empty
            // quotes, while the request sends NO_TOOL_ID.
            String toolIdLog = (toolId != null) ? (" with tool '" + toolId + "'") : "";
            MASTERING_LOG.info("Master joint {} from {}{}{} started", jointIndex, getSourceOfMastering(), toolIdLog,
                loadDataLog);

        }

        // The tool id is normalized only for the request; the log texts above and the error line
        // use the caller's toolId.
        final String usedToolId = getUsedToolId(toolId);

        // A null masteringMethod makes the switch in mapMasteringMethodToParam throw
        // NullPointerException before any request is built.
        final int method = mapMasteringMethodToParam(masteringMethod);

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_MASTER_POSITION);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        ssr.addParam(PARAM_TOOL_ID, usedToolId);
        // The request fields are action, axisIndex, toolId, masteringMethod and mamesOffsetSign,
        // the same set that createCheckMasteringSSR builds.
        ssr.addParam(PARAM_MASTERING_METHOD, method);
        ssr.addParam(PARAM_MAMES_OFFSET_SIGN, mamesOffsetSign);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_MASTER_POSITION, jointIndex, toolId);
            MASTERING_LOG.error("Master joint {} failed", jointIndex);
            throw e;
        }
        // Reached only when the send returned without an exception.
        MASTERING_LOG.info("Master joint {} succeeded", jointIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ToolOffsetValidity learnToolOffset(final int jointIndex, final String toolId,
            final JointPosition currentJntPos, final TorqueSensorData currentJntTorqueData, final LoadData currentPayload,
            final MasteringMethod masteringMethod, final int mamesOffsetSign)
    {
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_LEARN_TOOL_OFFSET, jointIndex, toolId));

        if (MASTERING_LOG.isInfoEnabled())
        {
            String loadDataLog = (currentPayload != null) ? (", load data " + currentPayload) : "";
            MASTERING_LOG.info("Learn tool offset for joint {} from {} with tool '{}'{} started", jointIndex,
                getSourceOfMastering(), toolId, loadDataLog);

        }

        // Here toolId is sent as given, without the NO_TOOL_ID substitution that masterPosition
        // and checkMastering apply.
        final int method = mapMasteringMethodToParam(masteringMethod);

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_LEARN_TOOL_OFFSET);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        ssr.addParam(PARAM_TOOL_ID, toolId);
        ssr.addParam(PARAM_MASTERING_METHOD, method);
        ssr.addParam(PARAM_MAMES_OFFSET_SIGN, mamesOffsetSign);

        // Missing inputs are replaced by zero-filled arrays, so all three parameters are always
        // present: _jointCount zeros for positions and for torques, and seven zeros for load data.
        // A given payload is flattened into the seven-value layout of toArray.
        ssr.addParam(PARAM_MASTERING_CONFIG_JOINT_POS,
            currentJntPos != null ? currentJntPos.toArray() : new double[_jointCount]);
        ssr.addParam(PARAM_MASTERING_CONFIG_TORQUE_DATA,
            currentJntTorqueData != null ? currentJntTorqueData.getTorqueValues() : new double[_jointCount]);
        ssr.addParam(PARAM_MASTERING_CONFIG_LOADDATA,
            currentPayload != null ? toArray(currentPayload) : new double[PARAM_MASTERING_CONFIG_LOADDATA_SIZE]);

        try
        {
            // The reply must carry toolOffsetValidity as an integer. ToolOffsetValidity.valueOf
            // turns it into the returned enum, which is also written to the mastering log.
            Message response = sendSSRAndLogResponse(ACTION_LEARN_TOOL_OFFSET, ssr);
            checkResponseContent(response, PARAM_TOOL_OFFSET_VALIDITY, SerializableInteger.class);
            final int toolOffsetValidityInt = response.getParamInt(PARAM_TOOL_OFFSET_VALIDITY);
            final ToolOffsetValidity toolOffsetValidity = ToolOffsetValidity.valueOf(toolOffsetValidityInt);
            LOG.trace("The toolOffsetValidity interface returned tool offset validity {} = {}", toolOffsetValidityInt,
                toolOffsetValidity);
            MASTERING_LOG.info("Learn tool offset for joint {} finished, offset validity {}", jointIndex,
                toolOffsetValidity);

            return toolOffsetValidity;
        }
        catch (final RuntimeException e)
        {
            // A missing or mistyped validity parameter also lands here, so the failure entry is
            // written for it as well.
            logErrMsg(ACTION_LEARN_TOOL_OFFSET, jointIndex, toolId);
            MASTERING_LOG.error("Learn tool offset for joint {} failed", jointIndex);
            throw e;
        }
    }

    /**
     * Start a check mastering action
     *
     * @param jointIndex           the index of the joint to be used
     * @param toolId               the id of the tool to be used
     * @param currentJntPos        the current joint position (not sent with the request)
     * @param currentJntTorqueData the current joint torques (not sent with the request)
     * @param currentPayload       the current payload (not sent with the request)
     * @param masteringMethod      the mastering method to be used
     * @param mamesOffsetSign      the mames offset sign to be used
     *
     * @return the result of the check, containing the remastering information (new and current joint position,
     *         motor position and encoder reference) and the relearn tool offset information (tool offset validity,
     *         new and current tool offset)
     */
    @Override
    public MasteringCheckResult checkMastering(final int jointIndex, final String toolId,
            final JointPosition currentJntPos, final TorqueSensorData currentJntTorqueData, final LoadData currentPayload,
            final MasteringMethod masteringMethod, final int mamesOffsetSign)
    {
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_CHECK_MASTERING, jointIndex, toolId));

        // The method code is computed before the request exists, so an unsupported method fails
        // before anything is sent.
        final int method = mapMasteringMethodToParam(masteringMethod);
        String usedToolId = getUsedToolId(toolId);
        final SSR ssr = createCheckMasteringSSR(jointIndex, mamesOffsetSign, method, usedToolId);

        try
        {
            // Reads six doubles for the remastering part: new and current values of axis position,
            // motor position and encoder reference, in that order. Any missing or wrongly typed
            // one throws IllegalStateException before a result is built.
            Message response = sendSSRAndLogResponse(ACTION_CHECK_MASTERING, ssr);

            checkResponseContent(response, PARAM_AXIS_POSITION_NEW, SerializableDouble.class);
            final double jointPositionNew = response.getParamDouble(PARAM_AXIS_POSITION_NEW);
            checkResponseContent(response, PARAM_AXIS_POSITION_CURRENT, SerializableDouble.class);
            final double jointPositionCurrent = response.getParamDouble(PARAM_AXIS_POSITION_CURRENT);
            checkResponseContent(response, PARAM_MOTOR_POSITION_NEW, SerializableDouble.class);
            final double motorPositionNew = response.getParamDouble(PARAM_MOTOR_POSITION_NEW);
            checkResponseContent(response, PARAM_MOTOR_POSITION_CURRENT, SerializableDouble.class);
            final double motorPositionCurrent = response.getParamDouble(PARAM_MOTOR_POSITION_CURRENT);
            checkResponseContent(response, PARAM_ENCODER_REFERENCE_NEW, SerializableDouble.class);
            final double encoderReferenceNew = response.getParamDouble(PARAM_ENCODER_REFERENCE_NEW);
            checkResponseContent(response, PARAM_ENCODER_REFERENCE_CURRENT, SerializableDouble.class);
            final double encoderReferenceCurrent = response.getParamDouble(PARAM_ENCODER_REFERENCE_CURRENT);

            final RemasteringInfo remasteringInfo = new RemasteringInfo(jointPositionNew, jointPositionCurrent,
                    motorPositionNew, motorPositionCurrent, encoderReferenceNew, encoderReferenceCurrent);

            // Tool offset values and validity are read only after the remastering info is
            // complete. Both parts are then wrapped together with the joint index and the
            // normalized tool id.
            checkResponseContent(response, PARAM_TOOL_OFFSET_NEW, SerializableDouble.class);
            final double toolOffsetNew = response.getParamDouble(PARAM_TOOL_OFFSET_NEW);
            checkResponseContent(response, PARAM_TOOL_OFFSET_CURRENT, SerializableDouble.class);
            final double toolOffsetCurrent = response.getParamDouble(PARAM_TOOL_OFFSET_CURRENT);
            checkResponseContent(response, PARAM_TOOL_OFFSET_VALIDITY, SerializableInteger.class);
            final int toolOffsetValidityInt = response.getParamInt(PARAM_TOOL_OFFSET_VALIDITY);
            final ToolOffsetValidity toolOffsetValidity = ToolOffsetValidity.valueOf(toolOffsetValidityInt);
            LOG.trace("The toolOffsetValidity interface returned tool offset validity {} = {}", toolOffsetValidityInt,
                toolOffsetValidity);

            final RelearnToolOffsetInfo relearnToolOffsetInfo = new RelearnToolOffsetInfo(toolOffsetValidity,
                    toolOffsetNew, toolOffsetCurrent);

            return new MasteringCheckResult(jointIndex, usedToolId, remasteringInfo, relearnToolOffsetInfo);
        }
        catch (final RuntimeException e)
        {
            // The error line names the normalized tool id, so a null toolId appears as NO_TOOL_ID.
            logErrMsg(ACTION_CHECK_MASTERING, jointIndex, usedToolId);
            throw e;
        }
    }

    /**
     * Builds the CheckMastering request from a method code that is already mapped and a tool id
     * that is already normalized.
     */
    private SSR createCheckMasteringSSR(final int jointIndex, final int mamesOffsetSign, final int method,
            String usedToolId)
    {
        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_CHECK_MASTERING);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        ssr.addParam(PARAM_TOOL_ID, usedToolId);
        ssr.addParam(PARAM_MASTERING_METHOD, method);
        ssr.addParam(PARAM_MAMES_OFFSET_SIGN, mamesOffsetSign);
        return ssr;
    }

    /**
     * Maps null and the empty string to NO_TOOL_ID and keeps any other value unchanged, including
     * strings made only of spaces.
     */
    private static String getUsedToolId(final String toolId)
    {
        String usedToolId = NO_TOOL_ID;
        if (toolId != null && !toolId.isEmpty())
        {
            usedToolId = toolId;
        }
        return usedToolId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restorePosition(int jointIndex)
    {
        // Range-checked like the other per-joint actions; the reply content is not read.
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_RESTORE_POSITION, jointIndex, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_RESTORE_POSITION);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_RESTORE_POSITION, jointIndex);
            throw e;
        }
    }

    /**
     * Shared by both setPosition overloads, so the index check and the debug line happen before
     * either overload adds parameters or sends. The returned request already holds action,
     * axisIndex, toolId and axisPosition.
     */
    private SSR createSetPositionSSR(final int jointIndex, final String toolId, final double newJointPosition)
    {
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_SET_POSITION, jointIndex, toolId));

        final String usedToolId = getUsedToolId(toolId);

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_SET_POSITION);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        ssr.addParam(PARAM_TOOL_ID, usedToolId);
        ssr.addParam(PARAM_AXIS_POSITION, newJointPosition);
        return ssr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPosition(final int jointIndex, final String toolId, final double newJointPosition,
            final double newMotorPosition, final double newEncoderReference)
    {
        final SSR ssr = createSetPositionSSR(jointIndex, toolId, newJointPosition);
        // Motor position and encoder reference are appended after the axis position; the shorter
        // overload sends the request without them.
        ssr.addParam(PARAM_MOTOR_POSITION, newMotorPosition);
        ssr.addParam(PARAM_ENCODER_REFERENCE, newEncoderReference);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_SET_POSITION, jointIndex, toolId);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPosition(int jointIndex, String toolId, double newJointPosition)
    {
        // Only the joint position is sent, along with the normalized tool id.
        final SSR ssr = createSetPositionSSR(jointIndex, toolId, newJointPosition);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_SET_POSITION, jointIndex, toolId);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setToolOffset(final int jointIndex, final String toolId, final double newToolOffset)
    {
        // The tool id is passed as given, not through getUsedToolId.
        jointIndexValidCheck(jointIndex);
        LOG.debug(getLogMessageForAction(ACTION_SET_TOOL_OFFSET, jointIndex, toolId));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_SET_TOOL_OFFSET);
        ssr.addParam(PARAM_AXIS_INDEX, jointIndex);
        ssr.addParam(PARAM_TOOL_ID, toolId);
        ssr.addParam(PARAM_TOOL_OFFSET, newToolOffset);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_SET_TOOL_OFFSET, jointIndex, toolId);
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveOnDevice()
    {
        LOG.debug(getLogMessageForAction(ACTION_SAVE_ON_DEVICE, null, null));
        // This entry is written before sending, so it appears even when the save then fails. A
        // failure adds a second entry at error level.
        MASTERING_LOG.info("Mastering info synchronized to robot");

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_SAVE_ON_DEVICE);

        try
        {
            _ssrExecutor.sendSynchronousSSR(ssr);
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_SAVE_ON_DEVICE);
            MASTERING_LOG.error("Mastering info synchronized to robot: failed");
            throw e;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double[] getMamesOffsets()
    {
        LOG.debug(getLogMessageForAction(ACTION_GET_MAMES_OFFSETS, null, null));

        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_MAMES_OFFSETS);

        try
        {
            final Message response = sendSSRAndLogResponse(ACTION_GET_MAMES_OFFSETS, ssr);
            double[] mamesOffsets = response.getParamDoubleArray(PARAM_MAMES_OFFSETS);
            // An empty array is treated as all zeros. Example with _jointCount 7: an empty reply
            // gives seven 0.0 values, six values throw IllegalStateException, and seven values are
            // returned as received.
            if (0 == mamesOffsets.length)
            {
                mamesOffsets = new double[_jointCount];
            }
            checkJointCount(mamesOffsets.length);

            return mamesOffsets;
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_GET_MAMES_OFFSETS);
            throw e;
        }
    }

    @Override
    //@formatter:off
    /**
     * {@inheritDoc}
     */
    //@formatter:on
    public MasteringConfig getMasteringConfig(final String toolId)
    {
        // The toolId is sent as given here, and no debug line is written before sending.
        final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
        ssr.addParam(PARAM_ACTION, ACTION_GET_MASTERING_CONFIG);
        ssr.addParam(PARAM_TOOL_ID, toolId);

        try
        {
            Message response = _ssrExecutor.sendSynchronousSSR(ssr);
            // The list of configured joints is read without a type check. Each listed index then
            // needs its own position and torque arrays.
            final int[] configuredJntIdx = response.getParamIntArray(PARAM_CONFIGURED_JOINT_IDXS);

            checkResponseContent(response, PARAM_MASTERING_CONFIG_LOADDATA, SerializableDoubleArray.class);
            // The first seven values are read in the layout of toArray: mass, centre of mass x, y
            // and z, and inertia JX, JY and JZ. An array shorter than seven throws
            // ArrayIndexOutOfBoundsException, which the catch below logs and rethrows.
            double[] loadDataValue = response.getParamDoubleArray(PARAM_MASTERING_CONFIG_LOADDATA);
            LoadData loadData = new LoadData();
            loadData.setMass(loadDataValue[0]);
            loadData.setCenterOfMass(Transformation.of(loadDataValue[1], loadDataValue[2], loadDataValue[3]));
            loadData.setInertia(Inertia.of(loadDataValue[4], loadDataValue[5], loadDataValue[6]));
            MasteringConfig masteringConfig = new MasteringConfig(toolId, loadData);

            // Example: configured indices {1, 4} lead to reading jointPosition1, jointTorques1,
            // jointPosition4 and jointTorques4. Each must be a double array, and the config gets
            // two entries keyed 1 and 4.
            for (final int jntIdx : configuredJntIdx)
            {
                checkResponseContent(response, PARAM_MASTERING_CONFIG_JOINT_POS + jntIdx,
                                     SerializableDoubleArray.class);
                final double[] jntPosValues = response.getParamDoubleArray(PARAM_MASTERING_CONFIG_JOINT_POS + jntIdx);

                checkResponseContent(response, PARAM_MASTERING_CONFIG_TORQUE_DATA + jntIdx,
                                     SerializableDoubleArray.class);
                final double[] torqueDataValues =
                    response.getParamDoubleArray(PARAM_MASTERING_CONFIG_TORQUE_DATA + jntIdx);

                final JointPosition jntPos = new JointPosition(jntPosValues);
                final TorqueSensorData torqueData = new TorqueSensorData(torqueDataValues);
                final MasteringJointConfig jointConfig = new MasteringJointConfig(jntIdx, jntPos, torqueData);

                masteringConfig.put(jntIdx, jointConfig);
            }

            return masteringConfig;
        }
        catch (final RuntimeException e)
        {
            logErrMsg(ACTION_GET_MASTERING_CONFIG);
            throw e;
        }
    }

    /**
     * Sends synchronously and writes the whole reply to the debug log. getCoupledJoints,
     * learnToolOffset, checkMastering and getMamesOffsets send through here.
     */
    private Message sendSSRAndLogResponse(final String actionName, final SSR ssr)
    {
        final Message response = _ssrExecutor.sendSynchronousSSR(ssr);
        LOG.debug("Executed action '{}'. Received message: {}", actionName, response);
        return response;
    }

    /**
     * Throws IllegalStateException when a parameter is absent or its runtime class differs from
     * the given class. The classes are compared with equals, so a subclass of the expected type is
     * rejected too.
     */
    private static void checkResponseContent(final Message response, final String name, final Object type)
    {
        final ISerializableType paramValue = response.getParam(name);
        if (paramValue == null)
        {
            throw new IllegalStateException(String.format("Expected parameter '%s' does not exist in response "
                + "message.%n", name));
        }
        if (!paramValue.getClass().equals(type))
        {
            throw new IllegalStateException(String.format("Parameter '%s' is of type '%s' instead of expected type "
                + "'%s'%n", name, paramValue.getClass(), type));
        }
    }

    /**
     * These overloads pass null for the absent parts, and getLogMessageForAction leaves null parts
     * out of the text.
     */
    private static String logErrMsg(final String action)
    {
        return logErrMsg(action, null, null);
    }

    private static String logErrMsg(final String action, final Integer axisId)
    {
        return logErrMsg(action, axisId, null);
    }

    private static String logErrMsg(final String action, final String toolId)
    {
        return logErrMsg(action, null, toolId);
    }

    /**
     * Logs the action description plus " was not successful." at error level. For example,
     * CheckMastering on joint 2 with tool T gives "Call of action 'CheckMastering' on joint with
     * index 2 and with tool id T was not successful." The text is also returned.
     */
    private static String logErrMsg(final String action, final Integer axisId, final String toolId)
    {
        final StringBuilder builder = new StringBuilder(getLogMessageForAction(action, axisId, toolId));
        builder.append(" was not successful.");
        final String msg = builder.toString();
        LOG.error(msg);
        return msg;
    }

    /**
     * Builds the description in a fixed order (action, then joint, then tool) and skips null
     * parts. The tool phrase starts with "and" even when no joint comes before it, as in "Call of
     * action 'GetMasteringInfo' and with tool id X".
     */
    private static String getLogMessageForAction(final String action, final Integer axisId, final String toolId)
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(String.format("Call of action '%s'", action));
        if (axisId != null)
        {
            builder.append(String.format(" on joint with index %s", axisId));
        }
        if (toolId != null)
        {
            builder.append(String.format(" and with tool id %s", toolId));
        }
        return builder.toString();
    }

    /**
     * Translates the enum into the integer codes above. Any other constant reaches the default
     * branch and throws IllegalArgumentException, and null throws NullPointerException from the
     * switch.
     */
    private static int mapMasteringMethodToParam(final MasteringMethod masteringMethod)
    {
        int method;
        switch (masteringMethod)
        {
            case MANUAL:
                method = METHOD_MANUAL_INT;
                break;
            case AUTOMATIC:
                method = METHOD_AUTOMATIC_INT;
                break;
            case EMD:
                method = METHOD_EMD_INT;
                break;
            default:
                throw new IllegalArgumentException("Unknown mastering method.");
        }
        return method;
    }

    /**
     * Valid indices run from 0 to _jointCount - 1. With 7 joints, -1 and 7 are rejected, and the
     * message reads "jointId must be between 0 and 6!".
     */
    private void jointIndexValidCheck(final int jointIndex)
    {
        if ((jointIndex < 0) || (jointIndex >= _jointCount))
        {
            throw new IllegalArgumentException("jointId must be between 0 and " + (_jointCount - 1) + "!");
        }
    }

    /**
     * Walks _jointCount entries, so src must be at least that long; callers check its length
     * first. Example: {1, 0, 2} becomes {true, false, false}, since only 1 maps to true.
     */
    private boolean[] convertToBooleanArray(final int[] src)
    {
        final boolean[] masteringStatesDst = new boolean[_jointCount];
        for (int i = 0; i < _jointCount; i++)
        {
            masteringStatesDst[i] = src[i] == 1;
        }
        return masteringStatesDst;
    }
    
    /**
     * Flattens load data into the seven-value layout sized by
     * PARAM_MASTERING_CONFIG_LOADDATA_SIZE, in the same order that getMasteringConfig reads back.
     */
    private static double[] toArray(final LoadData loadData) {
        return new double[]{loadData.getMass(), loadData.getCenterOfMass().getX(), loadData.getCenterOfMass().getY(),
                loadData.getCenterOfMass().getZ(), loadData.getInertia().getJX(), loadData.getInertia().getJY(),
                loadData.getInertia().getJZ()};
    }

	@Override
	//@formatter:off
	/**
	 * {@inheritDoc}
	 */
	//@formatter:on
	public ArrayList<String> getToolIds()
	{
		// The list is filled only from a successful reply. On failure the exception propagates and
		// no partial list is returned.
		ArrayList<String> toolIds = new ArrayList<>();

		final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
		ssr.addParam(PARAM_ACTION, ACTION_TOOL_IDS);

		try
		{
			final Message response = _ssrExecutor.sendSynchronousSSR(ssr);
			int toolIdCount = response.getParamInt(PARAM_TOOL_ID_COUNT);
			// Strings are fetched by the positions 1 to toolIdCount through getParamString(int). A
			// count of 0 or less gives an empty list.
			for (int toolIdIndex = 1; toolIdIndex <= toolIdCount; toolIdIndex++)
			{
				String toolId = response.getParamString(toolIdIndex);
				toolIds.add(toolId);
			}
		}
		catch (final RuntimeException e)
		{
			logErrMsg(ACTION_TOOL_IDS);
			throw e;
		}

		return toolIds;
	}

	@Override
	//@formatter:off
	/**
	 * {@inheritDoc}
	 */
	//@formatter:on
	public void deleteTool(final String toolId)
	{
		LOG.debug(getLogMessageForAction(ACTION_DELETE_TOOL, null, null));
		// The mastering log entry comes before sending, so it is written even when the deletion
		// then fails, followed by the failure entry.
		MASTERING_LOG.info("Delete tool {}", toolId);

		final SSR ssr = SSRFactory.createSSR(FUNCTION_NAME_POSITION_MASTERING, _deviceName);
		ssr.addParam(PARAM_ACTION, ACTION_DELETE_TOOL);
        ssr.addParam(PARAM_TOOL_ID, toolId);

		try
		{
			_ssrExecutor.sendSynchronousSSR(ssr);
		}
		catch (final RuntimeException e)
		{
			logErrMsg(ACTION_DELETE_TOOL, toolId);
			MASTERING_LOG.error("Delete tool {} failed", toolId);
			throw e;
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIsHmiSourceOfMastering(final boolean isMasteringSourceFromHMI)
    {
        // Changes only the label used in later mastering log entries; no request is sent.
        _hmiIsSourceOfMastering = isMasteringSourceFromHMI;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHmiSourceOfMastering()
    {
        return _hmiIsSourceOfMastering;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logSourceOfMastering(MasteringAction action)
    {
        // Writes the given action together with the current source label to the mastering log.
        MASTERING_LOG.info("Source of {}: {}", action, getSourceOfMastering());
    }

    private String getSourceOfMastering()
    {
        // Picks one of two fixed labels based on _hmiIsSourceOfMastering. Every mastering log
        // entry that names a source uses it.
        return isHmiSourceOfMastering() ? "SmartPAD" : "application";
    }
}
