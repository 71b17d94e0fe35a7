package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.util.Pair;
import com.quatelor.common.events.EventProvider;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.deviceModel.StatusTurnRedundancy;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IPrimitiveStateListener;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executable unit in SunriseExecutionService. Wraps one or several {@link SPR}s. It's state changes reflect the SPR's effective execution state.
 * 
 */
public abstract class Primitive {
    /**
     * Incoming SPR state events are checked against this list so that SPRs that were already
     * unregistered, for example after a rejected command, cause no state change.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Primitive.class);

    // avoid that already cancelled sprs cause an event call
    private final List<SPR> _activeSPRStateListener = new ArrayList<>(5);

    /**
     * Receives the runtime callbacks of every SPR registered with this primitive. State calls are
     * serialized by this listener's monitor. They are dropped if the SPR is no longer in the
     * active list or if the state is only a transition state.
     */
    private class SprStateListener implements ISPRStateListener, ICompoundEventListener {
        @Override
        public synchronized void onSPRStateChanged(final SPR eventSpr, final SPRState newState) {

            // prevent the situation where a call to canceled SPRs causes an event (e.g. if the sunrise command was rejected)
            // use list '_activeSPRStateListener' to check if a canceled SPR was messed up with active ones
            synchronized (_activeSPRStateListener) {
                // Membership is checked under the list's own lock, so a concurrent register or
                // unregister cannot interleave with the check.
                boolean containsListElement = _activeSPRStateListener.contains(eventSpr);
                if (!containsListElement) {
                    LOG.warn("Unexpected: Primitive blocked call to method 'onSprStateChanged(...)' for {} (newState = {}) \n {}.", eventSpr, newState, Arrays.toString(Thread.currentThread()
                                                                                                                                                                                  .getStackTrace()));
                    return;
                }
            }

            // ignore transition states
            if (newState.isTransitionState()) {
                return;
            }
            // The synchronized target also locks the Primitive. Subclass handling and setState
            // therefore never run concurrently for one instance.
            Primitive.this.onSprStateChanged(eventSpr, newState);
        }

        @Override
        public void onCompoundEvent(SPR spr, Message msg) {
            // Compound events skip the active-list filter and are forwarded as they arrive.
            Primitive.this.onSprCompoundEvent(spr, msg);
        }

    }

    private final SprStateListener _sprStateListener = new SprStateListener();

    private final SunriseExecutionContainer _container;
    private ExecutionState _state = ExecutionState.Created;
    // EventProvider: call without concurrency since the method calls has to be synchronized (are ensured to have increasing
    // SPRState-chunks)
    private final EventProvider<IPrimitiveStateListener> _stateEventProvider = new EventProvider<IPrimitiveStateListener>((ExecutorService) null);

    protected Primitive(final SunriseExecutionContainer container) {
        _container = container;
    }

    /**
     * The SPR is added to the active list before the listeners are attached, so the first state
     * event after attaching is not dropped as unexpected.
     */
    protected void registerAsSprListener(SPR spr) {
        synchronized (_activeSPRStateListener) {
            _activeSPRStateListener.add(spr);
            LOG.debug("Added SPR {} to list '_activeSPRStateListener'.", spr);
            spr.getRuntime().addSyncStateListener(_sprStateListener);
            spr.getRuntime().addAsyncCompoundEventListener(_sprStateListener);
        }
    }

    /**
     * Removing the SPR from the list first means an event that arrives while the listeners are
     * being detached is ignored.
     */
    protected void unregisterAsSprListener(SPR spr) {
        synchronized (_activeSPRStateListener) {
            _activeSPRStateListener.remove(spr);
            LOG.debug("Removed SPR {} from list '_activeSPRStateListener'.", spr);
            spr.getRuntime().removeSyncStateListener(_sprStateListener);
            spr.getRuntime().removeAsyncCompoundEventListener(_sprStateListener);
        }
    }

    protected abstract void unregisterAllSprListener();

    /**
     * @return all {@link SPR}s that are associated to this {@link Primitive}
     */
    public abstract Collection<SPR> getAllSprs();

    /**
     * Calls cancel on all {@link SPR}s associated with this {@link Primitive}.
     */
    public abstract void cancel();

    public SunriseExecutionContainer getContainer() {
        return _container;
    }

    /**
     * @param sprState
     * @return the execution state of the command (or sub command) corresponding to the given sprState.
     */
    protected static ExecutionState mapSunriseStateToCommandState(SPRState sprState) {
        // Checks run from the latest state backwards, so each SPR state maps to the furthest
        // command state it has reached. Invalid is tested first because it is not covered by the
        // ordering checks.
        ExecutionState result;
        if (sprState == SPRState.Invalid) {
            result = ExecutionState.Invalid;
        } else if (sprState.isEqualOrAfter(SPRState.Finalize)) {
            result = ExecutionState.Finished;
        } else if (sprState.isEqualOrAfter(SPRState.Active)) {
            result = ExecutionState.Executing;
        } else if (sprState.isEqualOrAfter(SPRState.Preparing)) {
            // the preparation phase (between queued and active) is also handled as queued
            result = ExecutionState.Queued;
        } else {
            result = ExecutionState.Created;
        }
        return result;
    }

    /**
     * @return the current execution state of this {@link Primitive}
     */
    public synchronized ExecutionState getState() {
        return _state;
    }

    /**
     * Sets the new state if it is different to the actual state. Notifies all state listener and the {@link SunriseExecutionContainer} about the change.
     * 
     * @param newState
     */
    protected synchronized void setState(ExecutionState newState, final String errorMessage) {
        // Setting the current state again is a no-op: no listener and not the container is
        // notified, and the error message is discarded.
        if (!getState().equals(newState)) {
            LOG.debug("State change ({} --> {}) of {}.", _state, newState, this);
            _state = newState;
            final ExecutionState fstate = newState;
            final Primitive primitive = this;
            // Listeners are notified before the container, while this instance's lock is held.
            this._stateEventProvider.callListenersSync(new IEventCaller<IPrimitiveStateListener>() {

                @Override
                public void callFor(final IPrimitiveStateListener listener) {
                    listener.onStateChanged(primitive, fstate);
                }

            });
            // information is also forwarded to the corresponding container
            _container.primitiveStateChanged(this, newState, errorMessage);
        }
    }

    /**
     * @param spr
     * @param newState
     * @return a {@link Pair} of {@link ExecutionState} and errorMessage. This {@link Pair} represents the state of the sub-command
     *         which is associated with the given SPR
     */
    protected Pair<ExecutionState, String> stateFromSpr(final SPR spr, final SPRState newState) {
        // For unfinished states the error message is always null.
        if (!newState.isFinished()) {
            return Pair.create(mapSunriseStateToCommandState(newState), null);
        }

        // A user-defined stop condition is recorded in the container even when it is also an error
        // condition. In that case the Invalid result below still follows.
        final SunriseStopCondition stopcond = spr.getRuntime().getFiredStopCondition();
        // a user-defined stop condition fired
        if (stopcond != null && stopcond.getUserDefinedStopCondition() != null) {
            _container.setFiredStopCondition(createFiredConditionInfo(spr, stopcond));
        }
        // An error stop condition takes precedence over an Invalid SPR state, so its message is
        // reported instead of the runtime's error message.
        if ((stopcond != null) && stopcond.isErrorStopCondition()) {

            String errorMessage = stopcond.getErrorMessage();
            if (errorMessage == null) {
                // no error message stored - return the name of the condition which fired
                errorMessage = stopcond.getCondition();
            }
            return Pair.create(ExecutionState.Invalid, errorMessage);
        }
        if (newState == SPRState.Invalid) {
            return Pair.create(ExecutionState.Invalid, spr.getRuntime().getErrorMessage());
        }
        // stopcond is null or is a no error stopCondition

        if ((stopcond == null) && !spr.getRuntime().isStoppedWithStack()) {
            if (spr.getRuntime().isApplicationExit()) {
                return Pair.create(ExecutionState.ApplicationExit, "The application was asked to terminate.");
            }
            if (spr.getRuntime().isCanceled()) {
                return Pair.create(ExecutionState.Cancelled, "The command was stopped due to a user cancel request.");
            }
            return Pair.create(ExecutionState.Finished, null);
        }
        return Pair.create(ExecutionState.Finished, null);
    }

    /**
     * Creates {@link FiredConditionInfo} for given stop condition.
     * 
     * @param spr
     *            {@link SPR}
     * @param stopCondition
     *            {@link SunriseStopCondition}
     * @return FiredConditionInfo ({@link FiredConditionInfo})
     */
    protected FiredConditionInfo createFiredConditionInfo(SPR spr, SunriseStopCondition stopCondition) {
        // Only motion instructions get position information; for other commands it is null.
        final IControllerCommand command = getContainer().getCommand();
        if (!(command instanceof MotionInstruction)) {
            return new FiredConditionInfo(stopCondition.getUserDefinedStopCondition(), null, null);
        }
        final Robot robot = (Robot) ((MotionInstruction) command).getDevice();
        final ObjectFrame motionFrame = getContainer().getMappingToken().getDefaultMotionFrame();
        final RobotObserver robotObserver = getContainer().getMappingToken().getUniqueRobotObserverInstance(robot, spr);
        // take into account the placement of the robot root in the world
        Transformation transformationFromRobRootToWorld = robot.getRootFrame().transformationFromWorld().invert();
        Transformation transformationFromRobotFlangeToMotionFrame = robot.getFlange().transformationTo(motionFrame);

        // Each observed value may be null when its outport has no value yet.
        final JointPosition jointCommanded = getJointPosition(robotObserver.getCommandedJointOutport());
        final JointPosition jointMeasured = getJointPosition(robotObserver.getMeasuredJointOutport());
        final Frame resultCommandedPosition = calculatePose(robot, robotObserver.getCommandedCartPositionOutport(),
                                                            transformationFromRobRootToWorld,
                                                            transformationFromRobotFlangeToMotionFrame);
        IRedundancyCollection redundancyCommanded = getRedundancy(robotObserver.getCommandedStatusOutport(),
                                                                  robotObserver.getCommandedTurnOutport(),
                                                                  robotObserver.getCommandedAlphaOutport());
        // Redundancy is attached only when both the pose and its status/turn values are available.
        if (resultCommandedPosition != null && redundancyCommanded != null) {
            resultCommandedPosition.getRedundancyInformation().put(robot.getUniqueName(), redundancyCommanded);
        }
        Frame resultMeasuredPosition = calculatePose(robot, robotObserver.getMeasuredCartPositionOutport(),
                                                     transformationFromRobRootToWorld,
                                                     transformationFromRobotFlangeToMotionFrame);
        final IRedundancyCollection redundancyMeasured = getRedundancy(robotObserver.getMeasuredStatusOutport(),
                                                                       robotObserver.getMeasuredTurnOutport(),
                                                                       robotObserver.getMeasuredAlphaOutport());
        if (resultMeasuredPosition != null && redundancyMeasured != null) {
            resultMeasuredPosition.getRedundancyInformation().put(robot.getUniqueName(), redundancyMeasured);
        }

        // Any of the four entries may be null.
        final PositionInformation positionInformation = new PositionInformation(resultMeasuredPosition,
                resultCommandedPosition, jointMeasured, jointCommanded);
        return new FiredConditionInfo(stopCondition.getUserDefinedStopCondition(), positionInformation, null);
    }

    private JointPosition getJointPosition(OutPort jointPosition) {

        if ((jointPosition != null) && jointPosition.hasValue()) {
            // The port value must be a double array with one entry per joint.
            return new JointPosition((double[]) jointPosition.getValue());
        } else {
            return null;
        }
    }

    private Frame calculatePose(Robot robot,
            OutPort cartPositionPort, Transformation transformationFromRobRootToWorld,
            Transformation transformationFromRobotFlangeToMotionFrame) {
        if (cartPositionPort == null || !cartPositionPort.hasValue()) {
            return null;
        }
        final MatrixTransformation cartPos = (MatrixTransformation) cartPositionPort.getValue();

        // The order is significant: root-to-world, then the reported flange pose, then the
        // flange-to-motion-frame offset. The result is the motion frame pose, which is attached to
        // the robot root frame.
        final Transformation transformationFromRobRootCommanded = transformationFromRobRootToWorld
                .compose(cartPos)
                .compose(transformationFromRobotFlangeToMotionFrame);
        return new Frame(robot.getRootFrame(), transformationFromRobRootCommanded);
    }

    private IRedundancyCollection getRedundancy(OutPort statusPort,
            OutPort turnPort, OutPort alphaPort) {
        // Status and turn are both required. Alpha is optional and only selects the redundancy
        // type.
        if (statusPort == null || turnPort == null || !statusPort.hasValue() || !turnPort.hasValue()) {
            return null;
        }
        final int status = (Integer) statusPort.getValue();
        final int turn = (Integer) turnPort.getValue();
        if (alphaPort == null || !alphaPort.hasValue()) {
            return getRedundancy(status, turn, null);
        }
        return getRedundancy(status, turn, (Double) alphaPort.getValue());
    }

    /**
     * With an alpha value the result is an LBRE1Redundancy, otherwise a StatusTurnRedundancy with
     * status and turn only.
     */
    public static IRedundancyCollection getRedundancy(int status, int turn, Double alpha) {
        IRedundancyCollection redundancy = null;
        if (alpha != null) {
            redundancy = new LBRE1Redundancy(alpha, status, turn);
        } else {
            redundancy = new StatusTurnRedundancy(status, turn);
        }
        return redundancy;
    }

    private synchronized void onSprStateChanged(SPR eventSpr, SPRState newState) {
        handleSprStateChanged(eventSpr, newState);
    }

    private void onSprCompoundEvent(SPR spr, Message msg) {
        handleSprCompoundEvent(spr, msg);
    }

    /**
     * Called if the state of one of the SPRs of this primitive changes.
     * <p>
     * Use {@link Primitive#stateFromSpr(SPR, SPRState)} to retrieve the corresponding execution state of the underlying
     * {@link IControllerCommand} and call {@link Primitive#setState(ExecutionState, String)} with this state.
     * <p>
     * This method (and the call of {@link Primitive#setState(ExecutionState, String)}) is synchronized with this instance.
     * 
     * @param newState
     */
    protected synchronized void handleSprStateChanged(SPR eventSpr, SPRState newState) {
    };

    protected void handleSprCompoundEvent(SPR spr, Message msg) {};

    public final void addStateListener(IPrimitiveStateListener listener) {
        _stateEventProvider.addListener(listener);
    }

    public final void removeStateListener(IPrimitiveStateListener listener) {
        _stateEventProvider.removeListener(listener);
    }
}
