package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryInformation;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.geometricModel.ToolUtilities;
import com.quatelor.roboticsAPI.motionModel.IKROSMotion;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.MotionBatch;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This execution container stores additional information about an
 * {@link SPR} in which it is executed as an SPR member. Beside all the
 * information found in {@link SunriseExecutionContainer}, this execution
 * container stores all information related to the recovery of the interrupted
 * motion execution this container captures.
 *
 * @see SunriseExecutionContainer#getCommand()
 */
public class SunriseMotionExecutionContainer extends SunriseExecutionContainer {

    private static final Logger LOG = LoggerFactory.getLogger(SunriseMotionExecutionContainer.class);

    /**
     * The pause/recovery position for the following motion execution in the
     * {@link SPR} related to this container. This information is generated in
     * the {@link Primitive} that is responsible for curbing the execution of
     * the motion.
     */
    private JointPosition _recoveryPos;

    /**
     * Theoretically at least the following motion can run with a different
     * control mode than the currently executed one. In order to guarantee a
     * save recovery this control mode has to be gathered, too.
     *
     * @see #_recoveryPos
     */
    private IMotionControlMode _recoveryMode;

    /**
     * This field stores the {@link MotionBatch} based on which the current
     * motion in this container was generated and executed.
     */
    private MotionBatch _batch;

    /**
     * This motion container is the one launched to start the
     * {@link #getMotionID() motion managed by this container}.
     */
    private final IMotionContainer _motionContainer;

    /**
     * Motion TCP name determined from the attached tool objects.
     */
    private final String _attachedToolObjectMotionTcp;

    /**
     * The ID of this motion is relevant for a hand picked subset of all
     * available primitives that need the knowledge of their own ID. See the
     * primitive implementations for details.
     */
    private long _motionID = 0;

    /**
     * Remembers the primitive that generated the recovery position stored in
     * this container.
     */
    private Primitive _recoveryPrimitive = null;

    /**
     * Rejects a null motion container and any command whose action is not an IKROSMotion or whose
     * device is not a Robot, so later casts in getRecoveryInformation and the mappers cannot fail.
     */
    public SunriseMotionExecutionContainer(final MotionInstruction command, final ExecutorService eventWorker,
            final IContainerStateListener stateListener, final IMotionContainer motionContainer) {
        super(command, eventWorker, stateListener);

        if (motionContainer == null) {
            throw new IllegalArgumentException("Parameter 'motionContainer' is null.");
        }
        _motionContainer = motionContainer;

        final IMotion motion = command.getAction();
        if (!(motion instanceof IKROSMotion)) {
            throw new IllegalArgumentException(
                    "Unexpected: Action of given" + MotionInstruction.class.getSimpleName()
                            + " is not of type: '" + IKROSMotion.class.getSimpleName()
                            + "'.");
        }

        final Device device = command.getDevice();
        if (!(device instanceof Robot)) {
            throw new IllegalStateException("Unexpected: Device is not of type: '"
                    + Robot.class.getSimpleName() + "'.");
        }

        // Computed once at construction from the attached tool objects, so later changes to the
        // attachments do not alter this TCP name.
        _attachedToolObjectMotionTcp = ToolUtilities
                .getAttachedToolObjectMotionTcp(this.getAttachedToolObjects());
    }

    /**
     * @return The command of this container is a MotionInstruction.
     */
    @Override
    public MotionInstruction getCommand() {
        return (MotionInstruction) super.getCommand();
    }

    public MotionBatch getBatch() {

        return _batch;
    }

    public IMotionContainer getMotionContainer() {

        return _motionContainer;
    }

    public void setMotionID(final long motionID) {

        _motionID = motionID;
    }

    public long getMotionID() {

        return _motionID;
    }

    public String getAttachedToolObjectMotionTcp() {

        return _attachedToolObjectMotionTcp;
    }

    /**
     * @return A complete set of recovery information for the motion executed by
     *         this command. The information will contain <code>null</code>
     *         fields if this container or motion were not paused.
     */
    public RecoveryInformation getRecoveryInformation() {
        // This fills the mode lazily and keeps it, so a later call returns the cached instruction
        // mode even though no pause set one.
        if (_recoveryMode == null) {
            // During non-paused motion executions, the motion control mode
            // is NOT set. Read it directly from the container's intruction.
            _recoveryMode = ((IKROSMotion) this.getCommand().getAction()).getMode();
        }
        // The position stays null unless a primitive reported one, so callers must handle a null
        // recovery position.
        return new RecoveryInformation(_recoveryPos, _recoveryMode, this.getAttachedToolObjects());
    }

    /**
     * Recording the primitive matters: setFinishedState compares against it to decide whether the
     * container can finish immediately.
     */
    public void setRecoveryPosAndControlMode(final Primitive primitive, final JointPosition recoveryPosition,
            final IMotionControlMode mode) {
        _recoveryPrimitive = primitive;
        _recoveryPos = recoveryPosition;
        _recoveryMode = mode;
        LOG.debug(
                "New recovery position '{}' and control mode '{}' set for motion execution container '{}' by primitive '{}'.",
                _recoveryPos,
                mode,
                this,
                primitive);
        // If the container already finished while waiting for recovery data, this call completes
        // it; in any other state only the data is stored.
        if (this.getState() == ExecutionState.FinishedAwaitingRecoveryInfo) {
            LOG.debug(
                    "Motion execution container finished and recovery infos received => set state of container to 'Finished' ({}).",
                    this);

            setState(ExecutionState.Finished);
        }
    }

    /**
     * This only reset the recovery information in order to signal that no
     * complete recovery information are available.
     */
    void clearRecoveryInformation() {
        LOG.debug("Cleared recovery position '{}' and control mode '{}' in container '{}' received from primitive '{}'.",
                _recoveryPos, _recoveryMode, this, _recoveryPrimitive);
        // Resetting the primitive too means a later finish event cannot match it, so the container
        // will wait for new recovery data.
        _recoveryPrimitive = null;
        _recoveryPos = null;
        _recoveryMode = null;
    }

    /**
     * Passing null position and mode still records the primitive and can release a container stuck
     * in FinishedAwaitingRecoveryInfo.
     */
    void setNullRecoveryPosAndControlMode(final SPRRuntime sprRuntime) {
        final Primitive primitive = this.findPrimitive(sprRuntime);
        final JointPosition recoveryPosition = null;
        final IMotionControlMode mode = null;
        setRecoveryPosAndControlMode(primitive, recoveryPosition, mode);
    }

    void setBatch(final MotionBatch batch) {
        _batch = batch;
    }

    /**
     * Finishes directly only when the finishing primitive is the one that supplied the recovery
     * data; otherwise the final state is deferred to setRecoveryPosAndControlMode.
     */
    @Override
    protected void setFinishedState(final Primitive eventPrim) {
        final ExecutionState state;
        if (eventPrim == _recoveryPrimitive) {
            state = ExecutionState.Finished;
            LOG.debug("PAUSE eventPrim == _recoveryPrimitive -> setState(ExecutionState.{}); ({})", state, this);
        } else {
            // Signal this container finished, awaiting recovery data
            state = ExecutionState.FinishedAwaitingRecoveryInfo;
            LOG.debug(
                    "{} finished but recovery information for {} not received yet => set container to '{}'.",
                    this,
                    eventPrim,
                    state);

        }
        setState(state);
    }
}
