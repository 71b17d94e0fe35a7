/*
 * Tracks the execution of one motion SPR by parsing the compound event messages the controller
 * sends and turning them into execution state changes. handleSprCompoundEvent reads the event type
 * from parameter 1 and dispatches info or error events, which then scan the parameters from index
 * 2 onward by name. A segment start sets Executing. A segment end stores the actual joint position
 * in the spline module and sets Finished unless that is suppressed. Messages about an invalid
 * path, a failed plan or a motion error set Invalid.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.CommonUtil;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.motionModel.SplineRuntimeData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls the execution state of one motion execution container.<br>
 * It retrieves information from the controller about the current motion execution by evaluating the motion events which are fired
 * by the controller.
 */

public class MotionSprPrimitive extends SprPrimitive {

    private static final Logger LOG = LoggerFactory.getLogger(MotionSprPrimitive.class);

    /**
     * When true, SEGMENT_END still records the joint position but skips the Finished transition.
     */
    private boolean _ignoreMotionsSegmentEndSignal;

    /**
     * Optional; segment changes are forwarded only after addRuntimeData has set this, and are
     * ignored while it is null.
     */
    private SplineRuntimeData _splineRuntimeData;

    /**
     * Actual joint position from the last SEGMENT_END handled outside Step mode.
     */
    private JointPosition _lastCmdJointPos;

    /**
     * Class constructor
     * 
     * @param container
     * @param motionSPR
     */
    public MotionSprPrimitive(SunriseExecutionContainer container, SPR motionSPR) {
	super(container, motionSPR);
    }

    private void setState(ExecutionState state) {
	setState(state, null);
    }

    /**
     * Handles compound events, which are fired by the controller
     * to notify a motion execution status change.
     * 
     * @param spr
     *            the {@link SPR} which belongs to this {@link SprPrimitive}
     * @param msg
     *            the message received from the controller
     */
    @Override
    protected synchronized void handleSprCompoundEvent(SPR spr, Message msg) {
	// Event types other than info or error are ignored.
	String eventType = msg.getParamString(1);

	if (MotionEvents.MotionEvent.MOTION_INFO.name().equals(eventType)) {
	    handleInfoMessages(spr, msg);
	} else if (MotionEvents.MotionEvent.MOTION_ERROR.name().equals(eventType)) {
	    handleErrorMessages(spr, msg);
	}
    }

    public void addRuntimeData(SplineRuntimeData splineRuntimeData) {
	_splineRuntimeData = splineRuntimeData;
    }

    public boolean isIgnoreMotionSegmentEndSignal() {
	return _ignoreMotionsSegmentEndSignal;
    }

    public void setIgnoreMotionSegmentEndSignal(boolean ignoreSegmentEndSignal) {
	_ignoreMotionsSegmentEndSignal = ignoreSegmentEndSignal;
    }

    private void handleInfoMessages(SPR spr, Message msg) {
	// Each parameter is checked on its own, so one message can trigger several handlers.
	for (int i = 2; i < msg.getParamCount(); i++) {
	    ISerializableType paramBlob = msg.getParam(i);
	    String paramName = paramBlob.getParameterName();
	    if ((paramBlob instanceof SerializableBLOB) && ((paramName != null) && (paramName.startsWith("SEGMENT_")))) {
		handleSegmentInfos(spr, (SerializableBLOB) paramBlob, paramName, msg, i);
	    } else if (MotionEvents.MotionEvent.MOTION_BCO_INVALID.name().equals(paramName)) {
		// The cast assumes a BLOB whose long at offset 0 is an SPR runtime id; only a match with
		// this primitive's SPR sets Invalid.
		FastByteBuffer buffer = FastByteBuffer.wrap(((SerializableBLOB) paramBlob).getValue());
		if (getSPR().getRuntime().getId() == buffer.getLong(0)) {
		    setState(ExecutionState.Invalid, "Can not start or resume execution of command " + getContainer().getCommand()
			    + " because the robot is not on the path.");
		}
	    } else if (MotionEvents.MotionInfoParams.PLANNING_INVALID.name().equals(paramName)) {
		// Same id check, but compared with the SPR the event arrived on rather than with this
		// primitive's SPR.
		long id = FastByteBuffer.wrap(((SerializableBLOB) paramBlob).getValue()).getLong(0);
		if (spr.getRuntime().getId() == id) {
		    setState(ExecutionState.Invalid, "Can not plan motion for  " + getContainer().getCommand());
		}
	    }
	}
    }

    private void handleSegmentInfos(SPR spr, SerializableBLOB paramBlob, String paramName, Message msg, int paramCounter) {
	SPRRuntime messageSPR = spr.getRuntime();
	SPRRuntime currentSPR = getSPR().getRuntime();
	LOG.debug("Event: {}, SPR-ID: {}", paramName, messageSPR.getSPRIdString());
  
	// Segment events for any SPR other than the one this primitive wraps are logged and then
	// dropped.
	if (getSPR().getRuntime().getId() == spr.getRuntime().getId()) {
	    if (MotionEvents.MotionInfoParams.SEGMENT_START.name().equals(paramName)) {
        handleSegmentStart(currentSPR);
      } else if (MotionEvents.MotionInfoParams.SEGMENT_END.name().equals(paramName)) {
        handleSegmentEnd(msg, messageSPR, currentSPR);
      } else if ((paramName != null) && ("SEGMENT_CHANGE_SPLINE_ID".equals(paramName))) {
        handleSegmentChangeSplineID(msg, paramCounter, currentSPR);
  }
    }
  }
  
  private void handleSegmentStart(SPRRuntime currentSPR) {
	LOG.debug("Interpolation of segment {} is started. Setting container and MotionSPRPrim to executing state.",
		currentSPR.getSPRIdString());
  
	setState(ExecutionState.Executing);
    }
  
  private void handleSegmentEnd(Message message, SPRRuntime messageSPR, SPRRuntime currentSPR) {
    	    // In Step mode a segment end is ignored completely: no position is stored and the
    	    // state stays as it is.
    	    if (messageSPR.getExecutor().getExecutionMode() != ExecutionMode.Step) {
    		// The message must carry an AXIS_ACT parameter of type double array, otherwise the
    		// cast or the constructor fails.
    		SerializableDoubleArray jointsValues = (SerializableDoubleArray) message.getParam(
    			MotionEvents.MotionInfoParams.AXIS_ACT.name());
        _lastCmdJointPos = new JointPosition(jointsValues.getValue());
    		LOG.debug("setting _lastCmdJointPos: {}", _lastCmdJointPos);
        // The actual position at the end of the segment becomes the spline module's commanded axis
        // output.
        setMotionModuleAxCmd(_lastCmdJointPos);
  
    		// the end of the segment is ignored if requested
        if (!_ignoreMotionsSegmentEndSignal) {
          LOG.debug("Interpolation of segment {} is finished. Setting container and MotionSPRPrimitive to finished state.",
        		currentSPR.getSPRIdString());
  
          setState(ExecutionState.Finished);
        }
      }
    }
  
  private void setMotionModuleAxCmd(JointPosition jointPos) {
        SplineMotionModule splineModule = getSPR().getModule(SplineMotionModule.class);
    // A motion SPR is expected to carry a spline module, so its absence is treated as an illegal
    // state.
    if (splineModule == null) {
          throw new IllegalStateException("Unexpected: SplineMotionModule not found.");
    }
    splineModule.getAxCmdOut().setValue(jointPos);
      }
  
  private void handleSegmentChangeSplineID(Message msg, int paramCounter, SPRRuntime currentSPR) {
    	// The segment id is the parameter right after the marker; for example, a marker at index 3
    	// means the id is read from index 4.
    	SerializableInteger segmentID = (SerializableInteger) msg.getParam(paramCounter + 1);

    LOG.debug("Event: {} received for SPR: {}, SegmentID: {}",
            new Object[]{MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SPLINE_ID.name(), currentSPR.getSPRIdString(), segmentID.getValue()});

    if (_splineRuntimeData != null) {
      _splineRuntimeData.onCurrentSegmentChanged(segmentID.getValue());
  }
      }

  private void handleErrorMessages(SPR spr, Message msg) {
    List<String> errorMsgs = new ArrayList<String>();

    // Only string parameters named ERROR_MSG contribute text.
    for (int i = 2; i < msg.getParamCount(); i++) {
          ISerializableType param = msg.getParam(i);
          String paramName = param.getParameterName();
          if ("ERROR_MSG".equals(paramName) && (param instanceof SerializableString)) {
            errorMsgs.add(((SerializableString) param).getValue());
          }
        }

    // Any parameter beyond the first two sets Invalid, even if none of them is an ERROR_MSG; the
    // messages "a" and "b" give the cause "a; b".
    if (msg.getParamCount() > 2) {
          String errorMsg = CommonUtil.stringJoin(errorMsgs, "; ");
          setState(ExecutionState.Invalid, "Can not plan motion for  " + getContainer().getCommand() + ". Cause: " + errorMsg);
        }
      }
}
