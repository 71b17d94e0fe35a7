/*
 * Turns the controller's motion events for one spline motion into execution states.
 * handleSprCompoundEvent first lets the superclass handle each event. It then sends MOTION_INFO
 * messages through handleInfoMessages, which scans their parameters from index 2 and acts on
 * segment start, segment end and spline segment-ID changes only when the event's runtime is the
 * current one. MOTION_ERROR messages become a single INVALID state that carries the collected
 * error texts. The ignore flag and the spline runtime data are set from outside and read by the
 * segment-end and segment-ID handlers. When a stop condition fires for a motion instruction, the
 * fired-condition info gets measured and commanded positions read from a robot observer.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.resource.IResource;
import com.quatelor.robotics.redundancy.IRedundancyStrategy;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.PositionInformationFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.motionModel.SplineRuntimeData;
import com.quatelor.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplineMotionSprPrimitive extends MotionSprPrimitive
{
    private static final Logger LOG = LoggerFactory.getLogger(SplineMotionSprPrimitive.class);
    /**
     * When true, a segment end still records the recovery position but does not move this
     * primitive to FINISHED.
     */
    private boolean _ignoreMotionsSegmentEndSignal;

    /**
     * Receives segment-ID changes; while null, SEGMENT_CHANGE_SPLINE_ID events are only logged.
     */
    private SplineRuntimeData _splineRuntimeData;

    public SplineMotionSprPrimitive(SunriseExecutionContainer container, SPR motionSPR)
    {
        super(container, motionSPR, true);
    }

    /**
     * Runs under this instance's lock, so the events of one primitive are handled one at a time.
     */
    @Override
    protected synchronized void handleSprCompoundEvent(SPRRuntime sprRuntime, String eventType, Message msg)
    {
        // The superclass handles the event before the spline-specific state changes below; other
        // event types get only this base handling.
        super.handleSprCompoundEvent(sprRuntime, eventType, msg);

        if (MotionEvents.MotionEvent.MOTION_INFO.name().equals(eventType))
        {
            handleInfoMessages(sprRuntime, msg);
        }
        else if (MotionEvents.MotionEvent.MOTION_ERROR.name().equals(eventType))
        {
            handleErrorMessages(msg);
        }

    }

    /**
     * Replaces any earlier runtime data; only the latest instance is told about segment changes.
     */
    public void addRuntimeData(SplineRuntimeData splineRuntimeData)
    {
        _splineRuntimeData = splineRuntimeData;
    }

    public void setIgnoreMotionSegmentEndSignal(boolean ignoreSegmentEndSignal)
    {
        _ignoreMotionsSegmentEndSignal = ignoreSegmentEndSignal;
    }

    private void handleInfoMessages(SPRRuntime sprRuntime, Message msg)
    {
        // Parameters before index 2 are skipped, and each later parameter is checked in turn, so
        // one message can carry, for example, both a segment event and a PLANNING_INVALID report,
        // and both take effect.
        for (int i = 2; i < msg.getParamCount(); i++)
        {
            ISerializableType paramBlob = msg.getParam(i);
            String paramName = paramBlob.getParameterName();

            if (paramName != null && paramName.startsWith("SEGMENT_"))
            {
                // handle segment informations
                handleSegmentInfos(sprRuntime, paramName, msg, i);
            }
            else if (MotionEvents.MotionEvent.MOTION_BCO_INVALID.name().equals(paramName))
            {
                FastByteBuffer buffer = FastByteBuffer.wrap(((SerializableBLOB) paramBlob).getValue());

                // The blob's first 8 bytes hold a runtime id, and it is compared with the current
                // runtime's id, so a report aimed at another runtime changes nothing here.
                if (getSprRuntime().getId() == buffer.getLong(0))
                {
                    setState(ExecutionState.INVALID, "Can not start or resume execution of command "
                            + getContainer().getCommand() + " because the robot is not on the path.");
                }

            }
            else if (MotionEvents.MotionInfoParams.PLANNING_INVALID.name().equals(paramName))
            {
                FastByteBuffer buffer = FastByteBuffer.wrap(((SerializableBLOB) paramBlob).getValue());
                long id = buffer.getLong(0);

                // Unlike the BCO check, this compares against the runtime the event was delivered
                // for rather than the current one.
                if (sprRuntime.getId() == id)
                {
                    setState(ExecutionState.INVALID, "Can not plan motion for  " + getContainer().getCommand());
                }
            }
        }
    }

    private void handleSegmentInfos(SPRRuntime sprRuntime, String paramName, Message msg, int paramCounter)
    {
        SPRRuntime currentSPRRuntime = getSprRuntime();
        LOG.debug("Event: {}, SPR-ID: {}", paramName, sprRuntime.getSPRIdString());

        // Segment events for a runtime other than the current one are logged above but otherwise
        // ignored.
        if (currentSPRRuntime.getId() == sprRuntime.getId())
        {
            if (MotionEvents.MotionInfoParams.SEGMENT_START.name().equals(paramName))
            {
                handleSegmentStart(currentSPRRuntime);
            }
            else if (MotionEvents.MotionInfoParams.SEGMENT_END.name().equals(paramName))
            {
                handleSegmentEnd(msg, currentSPRRuntime);
            }
            else if (MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SPLINE_ID.name().equals(paramName))
            {
                handleSegmentChangeSplineID(msg, paramCounter, currentSPRRuntime);
            }
        }
    }

    private void handleSegmentStart(SPRRuntime currentSPR)
    {
        LOG.debug("Interpolation of segment {} is started. Setting container and MotionSPRPrim to executing state.",
                currentSPR.getSPRIdString());

        setState(ExecutionState.EXECUTING, null);
    }

    private void handleSegmentEnd(Message message, SPRRuntime currentSPR)
    {
        // In STEP execution mode a segment end is ignored completely, so neither the recovery
        // position nor FINISHED is set.
        if (getContainer().getExecutionService().getExecutionMode() != ExecutionMode.STEP)
        {

            // The actual axis values are looked up by parameter name, not by position, and become
            // the JointPosition kept as the recovery position.
            SerializableDoubleArray jointsValues = (SerializableDoubleArray) message
                    .getParam(MotionEvents.MotionInfoParams.AXIS_ACT.name());

            JointPosition lastCmdJointPos = new JointPosition(jointsValues.getValue());
            LOG.debug("setting _lastCmdJointPos: {}", lastCmdJointPos);
            // This runs before the ignore-flag check, so the recovery position is updated even
            // when finishing is suppressed.
            setRecoveryPosition(lastCmdJointPos);

            if (!_ignoreMotionsSegmentEndSignal)
            {
                LOG.debug(
                        "Interpolation of segment {} is finished. Setting container and SplineMotionSPRPrimitive to finished state.",
                        currentSPR.getSPRIdString());

                // Segment end event arrived outside of step mode
                setState(ExecutionState.FINISHED, null);
            }
        }
    }

    private void handleSegmentChangeSplineID(Message msg, int paramCounter, SPRRuntime currentSPR)
    {
        // The segment ID is expected in the parameter right after the SEGMENT_CHANGE_SPLINE_ID
        // marker; a marker at index 3 means the ID is read from index 4, cast to
        // SerializableInteger.
        SerializableInteger segmentID = (SerializableInteger) msg.getParam(paramCounter + 1);

        LOG.debug("Event: {} received for SPR: {}, SegmentID: {}",
                MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SPLINE_ID, currentSPR.getSPRIdString(),
                segmentID.getValue());

        if (_splineRuntimeData != null)
        {
            _splineRuntimeData.onCurrentSegmentChanged(segmentID.getValue());
        }
    }

    private void handleErrorMessages(Message msg)
    {
        // Only parameters named ERROR_MSG that are SerializableString instances are collected, in
        // message order; any other parameter is skipped.
        List<String> errorMsgs = new ArrayList<String>();

        for (int i = 2; i < msg.getParamCount(); i++)
        {
            ISerializableType param = msg.getParam(i);
            String paramName = param.getParameterName();

            if ("ERROR_MSG".equals(paramName)
                    && (param instanceof SerializableString))
            {

                errorMsgs.add((((SerializableString) param).getValue()));
            }
        }

        // The state is set once with all messages; with only two parameters it is not set.
        if (msg.getParamCount() > 2)
        {
            // The collected texts are passed to CommonUtil.stringJoin with "; " as the separator,
            // and the result is appended after "Cause: ".
            String errorMsg = CommonUtil.stringJoin(errorMsgs, "; ");
            setState(ExecutionState.INVALID, "Can not plan motion for  " + getContainer().getCommand()
                    + ". Cause: " + errorMsg);
        }
    }

    @Override
    protected FiredConditionInfo createFiredConditionInfo(SPR spr, SunriseStopCondition stopCondition)
    {
        // Commands that are not motion instructions get the superclass's fired-condition info
        // unchanged.
        IControllerCommand command = getContainer().getCommand();

        if (!(command instanceof MotionInstruction))
        {
            return super.createFiredConditionInfo(spr, stopCondition);
        }

        MotionInstruction motionInstruction = (MotionInstruction) command;
        SpatialObject deviceGeometry = motionInstruction.getDeviceGeometry();

        // With no device geometry no position info is built, so the result carries only the
        // user-defined stop condition.
        if (deviceGeometry == null)
        {
            return new FiredConditionInfo(stopCondition.getUserDefinedStopCondition(), null, null);
        }

        IResource deviceResource = motionInstruction.getDevice();
        // Positions are built against the mapping token's default motion frame, and values are
        // read from the robot observer the mapping token returns for this device and SPR.
        ObjectFrame motionFrame = getContainer().getMappingToken().getDefaultMotionFrame();
        RobotObserver robotObserver = getContainer().getMappingToken().getUniqueRobotObserverInstance(deviceResource,
                spr);

        // The device's redundancy strategy supplies both the measured and the commanded
        // redundancy, read from the same observer as the positions.
        IRedundancyStrategy deviceRedundancyStrategy = deviceResource.getCapability(IRedundancyStrategy.class);
        // Measured and commanded joint positions, Cartesian positions and redundancy values are
        // all read from the observer's ports at the moment the condition info is built.
        PositionInformation positionInformation = PositionInformationFactory.createPositionInfo(deviceGeometry,
                motionFrame, getJointPositionFromPort(robotObserver.getMeasuredJointOutport()),
                getJointPositionFromPort(robotObserver.getCommandedJointOutport()),
                (MatrixTransformation) robotObserver.getMeasuredCartPositionOutport().getValue(),
                (MatrixTransformation) robotObserver.getCommandedCartPositionOutport().getValue(),
                deviceRedundancyStrategy.getMeasuredRedundancy(robotObserver),
                deviceRedundancyStrategy.getCommandedRedundancy(robotObserver));
        return new FiredConditionInfo(stopCondition.getUserDefinedStopCondition(), positionInformation, null);
    }

}
