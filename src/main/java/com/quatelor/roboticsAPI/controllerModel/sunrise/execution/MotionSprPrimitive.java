package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.IPipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Primitive for SPRs that execute motions.
 */
public class MotionSprPrimitive extends SPRPrimitive {

    private static final Logger LOG = LoggerFactory.getLogger(MotionSprPrimitive.class);
    private JointPosition _recoveryPosition;

    /**
     * Flag to indicate that a motion has stopped/finished.
     */
    protected volatile boolean _motionStopped;

    /**
     * Starts as a no-op in onSprRuntimeInitialized; addMotionStoppedHook chains onto it with
     * andThen, so it must be initialized before any hook is added.
     */
    private Consumer<MotionSprPrimitive> _motionStoppedHook;
    protected boolean _wasInMaintaining;

    /** Marks whether the container recovery was already set for this primitive. */
    private boolean _containerRecoverySet;

    public MotionSprPrimitive(SunriseExecutionContainer container, SPR spr, boolean canResumeAfterPause) {
        super(container, spr, canResumeAfterPause);
        assert container instanceof SunriseMotionExecutionContainer;
    }

    @Override
    protected synchronized void handleSprCompoundEvent(SPRRuntime sprRuntime, String eventType, Message msg) {
        // Only the "MotionStopped" event is acted on; all other compound event types are ignored
        // here.
        if ("MotionStopped".equals(eventType)) {
            handleMotionStopped(msg);
        }
    }

    public void addMotionStoppedHook(Consumer<MotionSprPrimitive> hook) {
        // Hooks run in the order they were added, and the chain is reset on every new runtime.
        _motionStoppedHook = _motionStoppedHook.andThen(hook);
    }

    private RobotObserver getRobotObserver() {
        return getSprRuntime().getSPR().getModule(RobotObserver.class);
    }

    @Override
    protected void onSprRuntimeInitialized(SPRRuntime runtime) {
        // Resets all per-runtime state so a primitive reused for a new runtime does not keep the
        // old recovery position, hooks or flags.
        _recoveryPosition = null;
        _motionStoppedHook = t -> { /* nothing to do */ };
        _motionStopped = false;
        _wasInMaintaining = false;
        _containerRecoverySet = false;
    }

    /**
     * Overload this method in order to manipulate the default behavior for the
     * stop sequence state transitions. See
     * {@link #beforeSetState(ExecutionState, ExecutionState)} for more
     * information.
     * 
     * @return true if the motion has stopped and a recovery position is known
     */
    @Override
    protected boolean canBeFinishedInMaintaining() {
        // Records that the stop sequence reached maintaining, so a later MotionStopped event
        // finishes the primitive itself.
        _wasInMaintaining = true;

        // Only once the motion has stopped and a recovery position is known
        // can the primitive be finished.
        
        if (_motionStopped && _recoveryPosition != null) {
            return true;
        }
        return false;
    }

    @Override
    public SunriseMotionExecutionContainer getContainer() {
        return (SunriseMotionExecutionContainer) super.getContainer();
    }

    /**
     * Reads the joint values from the given port.
     * 
     * @param jointPositionPort the port holding the joint values
     * @return the joint values
     */
    protected static double[] getJointPositionFromPort(OutPort jointPositionPort) {
        return (double[]) jointPositionPort.getValue();
    }

    /**
     * Sets the recovery position and control mode of the container, once per
     * runtime.
     * 
     * @param position the recovery position, may be null
     */
    private void setContainerRecoveryPosition(JointPosition position) {
        // Only the first call per runtime reaches the container; later positions, such as a
        // fallback from beforeSetState, are only logged.
        if (_containerRecoverySet) {
            if (LOG.isDebugEnabled()) {
                JointPosition alreadySetRp = getContainer().getRecoveryInformation().getRecoveryPosition();
                LOG.debug("Container recovery position already set to {}, ignoring {}.",
                        (alreadySetRp != null ? alreadySetRp.toStringDeg() : "null"),
                        (position != null ? position.toStringDeg() : "null"));
            }
            return;
        }
        SunriseMotionExecutionContainer execCont = getContainer();
        IMotionControlMode mode = getControlMode();
        // A missing control mode, a non-recoverable mode or a missing position all leave the
        // container with no recovery position.
        if (mode == null || !mode.isRecoverable() || position == null) {
            execCont.setNullRecoveryPosAndControlMode(this);
        } else {
            execCont.setRecoveryPosAndControlMode(this, position, mode);
        }
        _containerRecoverySet = true;
    }

    protected void handleMotionStopped(Message message) {
        SPRRuntime sprRuntime = getSprRuntime();
        LOG.debug("{} event received for {}", "MotionStopped", sprRuntime);
        
        // Events arriving outside EXECUTING are dropped, so a late event cannot change the state
        // of a finished primitive.
        if (getState() != ExecutionState.EXECUTING) {
            return;
        }

        _motionStopped = true;
        
        LOG.debug("Motion of SPR {} {} stopped.", sprRuntime.getSPRIdString(), getSPR());
        // The event must carry AXIS_ACT as a SerializableDoubleArray; otherwise the cast or the
        // dereference throws.
        _recoveryPosition = getJointPosFromMotionStopEvent(message);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Recovery position {}: {}", MotionEvents.MotionInfoParams.AXIS_ACT, _recoveryPosition.toStringDeg());
        }
        setContainerRecoveryPosition(_recoveryPosition);
        
        // Finish primitives blocked in maintaining state
        if (_wasInMaintaining) {
            if (sprRuntime.isCanceled()) {
                setState(ExecutionState.CANCELED, "");
            } else {
                setState(ExecutionState.FINISHED, null);
            }
        }
        // Notify the motion stopped hooks
        _motionStoppedHook.accept(this);
    }

    @Override
    protected void beforeSetState(ExecutionState oldState, ExecutionState newState) {
        // Acts only on a transition from EXECUTING into a finished state; all other transitions
        // leave the recovery data unchanged.
        if (!newState.isFinished() || getState() != ExecutionState.EXECUTING) {
            LOG.debug("beforeSetState {}->{}, not setting recovery position for {}.", oldState, newState, this);
            return;
        }
        // Fall back to the last commanded joint position if no recovery position is known
        RobotObserver robotObserver = getRobotObserver();
        // A position from a MotionStopped event takes priority; the commanded joints are used only
        // when none is known.
        if (_recoveryPosition == null && robotObserver != null) {
            _recoveryPosition = new JointPosition(getJointPositionFromPort(robotObserver.getCommandedJointOutport()));
            if (LOG.isDebugEnabled()) {
                LOG.debug("Using last commanded joint position {} from the robot observer as recovery position for {}.",
                        _recoveryPosition.toStringDeg(), this);
            }
        }
        setContainerRecoveryPosition(_recoveryPosition);

        // Ensures the hooks run exactly once, whether the stop came from the event or from the
        // state change.
        if (!_motionStopped) {
            _motionStopped = true;
            _motionStoppedHook.accept(this);
        }
    }

    protected void setRecoveryPosition(JointPosition recoveryPosition) {
        _recoveryPosition = recoveryPosition;
    }

    public boolean isMotionStopped() {
        return _motionStopped;
    }

    private static JointPosition getJointPosFromMotionStopEvent(Message message) {
        final SerializableDoubleArray jointsValues = (SerializableDoubleArray) message
                .getParam(MotionEvents.MotionInfoParams.AXIS_ACT.name());
        return new JointPosition(jointsValues.getValue());
    }

    private IMotionControlMode getControlMode() {
        ActiveDevice activeDevice = getSPR().getActiveDevice();
        if (activeDevice instanceof IPipeWithControlMode) {
            return ((IPipeWithControlMode) activeDevice).getControlMode();
        } else {
            return null;
        }
    }
}
