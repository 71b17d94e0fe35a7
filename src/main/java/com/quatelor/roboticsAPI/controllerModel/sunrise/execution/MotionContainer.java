package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.event.AsyncEventProvider;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.MotionContainerState;
import com.quatelor.motion.MotionExecutionException;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.motionModel.IMultiSegmentListener;
import com.quatelor.roboticsAPI.motionModel.IMultiSegmentMotionData;
import com.quatelor.roboticsAPI.motionModel.Motion;
import com.quatelor.roboticsAPI.motionModel.MotionBatch;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sunrise-specific implementation of the {@link IMotionContainer}
 * 
 */
public class MotionContainer implements IMotionContainer {
    private static final Logger LOG = LoggerFactory.getLogger(MotionContainer.class);

    /**
     * Tracks segment changes of one multi-segment motion so each segment is reported to listeners
     * as a motion of its own, the previous one finishing before the next one starts.
     */
    private final class MultiSegmentListener implements IMultiSegmentListener {
        private final IMultiSegmentMotionData _listenerRuntimeData;
        private Motion<?> _currentSegment;

        private MultiSegmentListener(IMultiSegmentMotionData runtimeData) {
            _listenerRuntimeData = runtimeData;
            // Registers itself at construction, so every instance must be paired with
            // removeListener when its container finishes, or the runtime data keeps a reference to
            // it.
            _listenerRuntimeData.addListener(this);
        }

        private void removeListener() {
            _listenerRuntimeData.removeListener(this);
        }

        /**
         * Synchronized so two segment changes cannot interleave and report the same previous
         * segment twice or skip one.
         */
        @Override
        public synchronized void currentSegmentChanged(Motion<?> currentSegment) {
            // The first change has no previous segment, so only a start event is fired for it.
            if (_currentSegment != null) {
                onMotionFinished(_currentSegment);
            }

            _currentSegment = currentSegment;

            // Only records the previous motion as last finished once some motion has run; on the
            // very first change _currentMotion is still null and _lastFinishedMotion stays unset.
            if (_currentMotion != null && (_lastFinishedMotion == null || !_lastFinishedMotion.equals(_currentMotion))) {
                _lastFinishedMotion = _currentMotion;
            }
            _currentMotion = _currentSegment;

            onMotionStarted(_currentSegment);
        }

    }

    /**
     * Insertion-ordered so cancel can walk the containers in reverse execution order; entries are
     * removed as each container finishes, so an empty map means every container has finished.
     */
    private final Map<SunriseMotionExecutionContainer, ExecutionState> _executionContainers = Collections
            .synchronizedMap(new LinkedHashMap<SunriseMotionExecutionContainer, ExecutionState>());
    /**
     * Released exactly once, when the last execution container has finished; await blocks on it.
     */
    private final CountDownLatch _finished = new CountDownLatch(1);
    /**
     * Released when the container finishes without error; otherwise the latch is handed to the
     * execution service, which is expected to release it after error handling.
     */
    private final CountDownLatch _errorHandlerFinished = new CountDownLatch(1);
    private final AtomicReference<SunriseMotionExecutionContainer> _currentContainer = new AtomicReference<SunriseMotionExecutionContainer>();
    private final AtomicReference<SunriseMotionExecutionContainer> _failedContainer = new AtomicReference<SunriseMotionExecutionContainer>();
    private final AsyncEventProvider<IMotionContainerListener> _containerEventProvider;
    private final AtomicReference<SunriseMotionExecutionContainer> _firstContainer = new AtomicReference<SunriseMotionExecutionContainer>();
    private final AtomicReference<IFiredConditionInfo> _firedStopCondition = new AtomicReference<IFiredConditionInfo>();
    private final MotionBatch _batchMotion;
    private final Collection<ICondition> _batchStopConditions;
    /**
     * Set before cancelling the remaining containers so their finish callbacks raise no further
     * motion-finished events and record no further errors or stop conditions.
     */
    private boolean _silentCancel;
    private final IResource _device;
    private final ObjectFrame _motionFrame;
    private final boolean _isSynchronous;
    private final SunriseControllerExecutionService _executionService;
    private final ExecutorService _cleanupWorker;
    private final AtomicReference<ICommandRuntimeData> _runtimeData = new AtomicReference<ICommandRuntimeData>();
    /**
     * Guards onContainerFinished so the execution service and listeners are notified once, even if
     * several finish callbacks see all containers done.
     */
    private boolean _controllerFinishedCalled;
    /**
     * Accessed only under this object's monitor during cleanUp; addTriggerConditionObserver itself
     * is not synchronized.
     */
    private final Map<ICondition, List<Pair<IMotion, ConditionObserver>>> _triggerObservers = new HashMap<>();
    private final Map<ICommandContainer, MultiSegmentListener> _segmentChangedListeners = new HashMap<>();
    private volatile IMotion _currentMotion;
    private volatile IMotion _lastFinishedMotion;
    private volatile ICommandContainer _lastFinishedContainer;
    private volatile MotionContainerState _currentState = MotionContainerState.CREATED;
    private final SpatialObject _spatialObject;

    /**
     * Creates a new container for the given motion
     *
     * @param device
     *            the device executing the motion
     * @param geometry
     *            the TCP of the corresponding {@link IMotion} instance
     * @param motion
     *            the composed motion represented by this instance
     * @param motionFrame
     *            the motion frame in which this motion was added
     * @param isSynchronous
     *            whether the motion is executed synchronously
     * @param sunriseExecutionService
     *            the execution service managing the execution containers
     */
    MotionContainer(IResource device, SpatialObject geometry, IMotion motion, ObjectFrame motionFrame, boolean isSynchronous,
            SunriseControllerExecutionService sunriseExecutionService) {
        _device = device;
        _spatialObject = geometry;
        _motionFrame = motionFrame;
        _executionService = sunriseExecutionService;
        _cleanupWorker = sunriseExecutionService.getContainerCleanupWorker();
        _containerEventProvider = new AsyncEventProvider<IMotionContainerListener>("MotionContainer");
        _isSynchronous = isSynchronous;
        LOG.debug("Created {} for '{}'", this, motion);

        //
        // Create an execution container for each motion of the given composed
        // motion. The containers are added to the _executionContainers map.
        //
        if (motion instanceof MotionBatch) {
            final MotionBatch batch = (MotionBatch) motion;
            _batchMotion = batch;
            // Copied so later changes to the batch's condition list do not change which conditions
            // stop this container.
            _batchStopConditions = new ArrayList<ICondition>(batch.getConditions());
            batch.getMotions().forEach(mot -> {
                createExecutionContainer(mot, _executionService, batch);
            });
        } else {
            createExecutionContainer(motion, _executionService, null);
            _batchMotion = null;
            _batchStopConditions = null;
        }
    }

    @Override
    public final String toString() {
        // Identity hash in 8 hex digits keeps log lines apart for distinct containers with equal
        // content, e.g. MotionContainer-0001A2F3.
        return String.format("%s-%08X", getClass().getSimpleName(), System.identityHashCode(this));
    }

    /**
     * Returns true if all {@link ICommandContainer}s have reached at least the
     * given state.
     *
     * @param state
     *            the state to check.
     * @return true if all {@link ICommandContainer}s have reached at least the
     *         given state.
     */
    private boolean haveAllExecutionContainersReachedState(ExecutionState state) {
        // The map is a synchronized wrapper, but iterating its values still needs the map's own
        // lock.
        synchronized (_executionContainers) {
            for (ExecutionState executionState : _executionContainers.values()) {
                // Compares by state id, so "reached" means an id at least as high; an empty map
                // yields true.
                if (executionState.getId() < state.getId()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates an {@link SunriseMotionExecutionContainer} for the
     * {@link IMotion} instance. The container is added to the
     * _executionContainers map of this motion container with its current
     * state. Also a state change listener is added to the container to handle
     * state changes of the container.
     *
     * @param motion
     *            the motion instance to create the container for
     * @param executionService
     *            the execution service which manages the execution containers
     *            for this motion container
     * @param parentBatch
     *            the parent (composed) motion instance
     * @return the created execution container.
     */
    private ICommandContainer createExecutionContainer(IMotion motion, SunriseControllerExecutionService executionService,
            MotionBatch parentBatch) {
        MotionInstruction instruction = new MotionInstruction(motion, _motionFrame, _device, _spatialObject);
        SunriseMotionExecutionContainer executionContainer = new SunriseMotionExecutionContainer(instruction, executionService, this);
        // Only batch members get defaults; a single motion gets null parameters.
        IParameterSet batchParams = parentBatch != null ? parentBatch.getParams() : null;
        //
        // There can be default parameters in the composed motion. They are
        // passed to each execution container as default parameters.
        //
        executionContainer.setDefaultParams(batchParams);
        executionContainer.setBatch(parentBatch);
        executionContainer.addStateCallback(new IExecutionContainerStateCallback() {

            @Override
            public void beforeSetState(SunriseExecutionContainer container, ExecutionState newState) {
            }

            @Override
            public void afterSetState(SunriseExecutionContainer container, ExecutionState newState) {
                onExecutionContainerStateChanged(container, newState);
            }
        });

        ICommandRuntimeData runtimeData = executionContainer.getRuntimeData();

        //
        // If the runtime data describes a motion with multiple segments
        // a listener is added to be notified of segment changes
        //
        if (runtimeData != null && runtimeData instanceof IMultiSegmentMotionData) {
            MultiSegmentListener segmentChangedListener = new MultiSegmentListener((IMultiSegmentMotionData) runtimeData);
            _segmentChangedListeners.put(executionContainer, segmentChangedListener);
        }

        // Stores the state the container has at creation; later changes arrive through the state
        // callback.
        _executionContainers.put(executionContainer, executionContainer.getState());
        // Only the first created container supplies the initial runtime data; later ones replace
        // it when they start executing.
        if (_firstContainer.compareAndSet(null, executionContainer)) {
            _runtimeData.set(runtimeData);
        }

        return executionContainer;
    }

    public boolean hasFired(ICondition condition) {
        IFiredConditionInfo firedTriggerInfo = getFiredBreakConditionInfo();
        // Throws IllegalStateException through getFiredBreakConditionInfo if the container has not
        // finished.
        return firedTriggerInfo != null && (firedTriggerInfo.getFiredCondition().equals(condition));
    }

    @Override
    public void await() {
        try {
            // we need to wait if the error handler has finished
            waitForErrorHandlerToFinish();

            // wait for the Motioncontainer to be finished
            _finished.await();
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
        // Rethrows the first container failure as MotionExecutionException after waiting.
        validate();
    }

    public void await(long timeout, TimeUnit unit) throws TimeoutException {

        try {
            long startTime = System.currentTimeMillis();

            // Here _finished is awaited first, and the error handler only gets the time left of
            // the same budget.
            boolean success = _finished.await(timeout, unit);
            if (!success) {
                throw new TimeoutException(
                        new StringBuilder().append("Timeout expired waiting for ").append(this).append(" to be finished. Container state was: ")
                                .append(_currentState).toString());
            }

            // Remaining budget, e.g. a 1000 ms timeout with 300 ms spent leaves 700 ms; a zero or
            // negative result makes the await return false at once.
            long stillToWait = unit.toMillis(timeout) - (System.currentTimeMillis() - startTime);

            //
            // if the container finished we have to wait if the error handler
            // has finished too
            //
            success = _errorHandlerFinished.await(stillToWait, TimeUnit.MILLISECONDS);
            if (!success) {
                throw new TimeoutException(
                        new StringBuilder().append("Timeout expired waiting for ").append(this).append(" to be finished. Error handler is not finished.")
                                .toString());
            }
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
        validate();
    }

    /**
     * check if the {@link ICommandContainer} failed. If this is the case the
     * offending Exception will be wrapped an thrown in a
     * {@link MotionExecutionException}.
     *
     * @see #_failedContainer
     */
    @Override
    public void validate() {
        ICommandContainer cont = _failedContainer.get();
        if (cont != null) {
            try {
                cont.validate();
            } catch (ThreadInterruptedException ex) {
                throw ex;
            } catch (RuntimeException e) {
                String msg = String.format("An exception occured while executing the command %s: %s", cont.getCommand(), e.getMessage());
                throw new MotionExecutionException(this, msg, e);
            }
        }
    }

    /**
     * waits until the error handling has finished.
     */
    private void waitForErrorHandlerToFinish() {
        try {
            _errorHandlerFinished.await();
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    public boolean isFinished() {
        // RoboticsAPI Motioncontainer is finished if the CurrentState is in
        // final state
        return _currentState.isFinal();
    }

    public boolean hasError() {
        if (_failedContainer.get() != null) {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage() {
        ICommandContainer cont = _failedContainer.get();
        return cont != null ? cont.getErrorMessage() : null;
    }

    public IFiredConditionInfo getFiredBreakConditionInfo() {
        // The fired stop condition is only meaningful once no container can still fire one.
        if (!isFinished()) {
            throw new IllegalStateException("container not finished");
        }
        return _firedStopCondition.get();
    }

    public ICondition getFiredBreakCondition() {
        IFiredConditionInfo conditionInfo = getFiredBreakConditionInfo();
        return conditionInfo != null ? conditionInfo.getFiredCondition() : null;
    }

    /**
     * Canceling a motion container will cancel all running and queued
     * containers.
     */
    public void cancel() {
        LOG.debug("cancel {}", this);
        final List<SunriseMotionExecutionContainer> execContainers;
        // Copied under the lock so cancelling, which re-enters the map through state callbacks,
        // never iterates the live key set.
        synchronized (_executionContainers) { // cancel in the reverse order of
                                              // execution
            execContainers = new ArrayList<>(_executionContainers.keySet());
        }
        Collections.reverse(execContainers);

        for (SunriseMotionExecutionContainer cont : execContainers) {
            LOG.debug("{}: canceling {}", this, cont);
            // Set before each cont.cancel so the canceled state is already in place when its
            // callbacks arrive; once the state is final, setState ignores repeats.
            setState(MotionContainerState.CANCELED);
            cont.cancel();
        }

    }

    /**
     * cancels the execution of the command, the MotionListener will not fire
     * the next event after the cancel.
     */
    protected void silentCancel() {
        _silentCancel = true;
        cancel();
    }

    /**
     * returns the motion which is currently executed on the controller
     *
     * @return {@link IMotion} instance if the container is not finished or
     *         null otherwise
     */
    public IMotion getCurrentMotion() {
        // if the Motion is finished then the _currentMotion is not the motion
        // which was last executed.
        if (isFinished()) {
            return null;
        }
        return _currentMotion;
    }

    @Override
    public IMotion getLastExecutedMotion() {

        // Before any motion has finished, the running motion counts as the last executed one.
        if (_lastFinishedMotion == null) {
            return _currentMotion;
        }

        return _lastFinishedMotion;
    }

    /**
     * appends a motion to an already existing composed motion
     *
     * @param motion
     *            the motion instance to be appended.
     */
    public void append(IMotion motion) {
        if (motion == null) {
            throw new IllegalArgumentException("motion is null");
        }

        // Nested batches are rejected; appended motions join the existing batch, taking its
        // defaults.
        if (motion instanceof MotionBatch) {
            throw new IllegalArgumentException("can't append batch to a motion");
        }

        // A finished container has already released its latches and cleaned up, so nothing
        // appended could be awaited.
        if (isFinished()) {
            throw new IllegalStateException("Motion already finished");
        }
        try {

            ICommandContainer createdExecutionContainer = createExecutionContainer(motion, _executionService, _batchMotion);

            // the createdExecutionContainer has to be executed on the
            // controller.
            executeAppendedMotion(createdExecutionContainer);

            LOG.debug("Appended {} to {}", motion, this);
        } catch (ThreadInterruptedException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            String msg = String.format("An exception occured while appending the motion '%s' to container %s", motion, this);
            throw new MotionExecutionException(this, msg, ex);
        }
    }

    /**
     * Passes the execution container of an appended motion to the execution
     * service as an active container.
     *
     * @param container
     *            the execution container of the appended motion
     */
    protected void executeAppendedMotion(ICommandContainer container) {

        _executionService.executeActiveContainer((SunriseExecutionContainer) container);
    }

    public SunriseMotionExecutionContainer getFirstCommandContainer() {
        return _firstContainer.get();
    }

    public Collection<SunriseMotionExecutionContainer> getCommandContainers() {
        // Read-only view over the live synchronized map; callers iterating it must lock on it
        // themselves.
        return Collections.unmodifiableCollection(_executionContainers.keySet());
    }

    /**
     * Callback from a {@link SunriseExecutionContainer}. Updates the stored
     * state of the container, updates the current motion when the container
     * starts executing and either handles a finished container or updates the
     * state of this motion container.
     *
     * @param sunriseExecutionContainer
     *            the execution container which has changed its state
     * @param state
     *            the new state of the execution container
     */
    private void onExecutionContainerStateChanged(SunriseExecutionContainer sunriseExecutionContainer, ExecutionState state) {
        final SunriseMotionExecutionContainer container = (SunriseMotionExecutionContainer) sunriseExecutionContainer;

        LOG.debug("State change to state '{}' of {}.", container.getState(), container);

        // update execution state of execution container
        synchronized (_executionContainers) {
            // Only updates containers still tracked, so a late callback for a container already
            // removed as finished does not re-add it.
            if (_executionContainers.containsKey(container)) {
                _executionContainers.put(container, state);
            }
        }

        //
        // if the container reached state EXECUTING the last playing container
        // and the currently executed motion of a motioncontainer will be updated
        //
        if(state == ExecutionState.EXECUTING) {
            _currentContainer.set(container);
            _runtimeData.set(container.getRuntimeData());
            // Multi-segment containers report motions per segment through MultiSegmentListener, so
            // the whole instruction is not reported here.
            if (!_segmentChangedListeners.containsKey(container)) {
                _currentMotion = ((MotionInstruction) container.getCommand()).getMotion();
                onMotionStarted(_currentMotion);
            }
        }

        // if the executionState is finished the corresponding method for
        // finished containers will be called
        //
        if (state.isFinished()) {
            LOG.debug("{} of {} reached state '{}' => check if motion container finished.", container, this, state);
            execContainerFinished(container);
        } else {

            //
            // if the container has not finished the container has to check if its
            // the first container in the container chain which has reached the new state
            //
            checkAndUpdateState(container, state);
        }
    }

    private void checkAndUpdateState(ICommandContainer container, ExecutionState state) {

        //
        // map ICommandContainer-state to IMotionContainer-state
        //
        final MotionContainerState mappedState;
        // QUEUED and EXECUTING are checked first; the error check must precede the generic
        // finished check, since error states also count as finished.
        if (state == ExecutionState.QUEUED) {
            mappedState = MotionContainerState.QUEUED;
        } else if(state == ExecutionState.EXECUTING) {
            mappedState = MotionContainerState.EXECUTING;
        } else if (state == ExecutionState.CANCELED) {
            mappedState = MotionContainerState.CANCELED;
        } else if (state.isError()) {
            mappedState = MotionContainerState.ERROR;
        } else if (state.isFinished()) {
            mappedState = MotionContainerState.FINISHED;
        } else {
            throw new AssertionError("Unexpected ExecutionState value " + state);
        }

        //
        // Only move this container forward if the mapped state is beyond the
        // current state.
        //
        if (_currentState.compareTo(mappedState) < 0) {
            LOG.debug("{} is first to reach state {} => pull {} to new state {}.", container, state, this, mappedState);

            setState(mappedState);
        }
    }

    /**
     * Process a state change to any finished state (either
     * {@link ExecutionState#FINISHED} or an error state) of an
     * {@link ICommandContainer}. This method removes the container from the set
     * of executing containers and records an error or a fired stop condition.
     * At last, it checks if this was the last executing container. If that is
     * the case then:</br>
     * <ul>
     * <li>let the container go into the final state</li>
     * <li>notify the execution service and the listeners</li>
     * <li>release the <code>_finished</code> latch</li>
     * <li>clean up the observers and listeners</li>
     * </ul>
     * Otherwise the remaining containers are canceled if an error occurred or
     * a stop condition fired.
     *
     * @param cont
     *            the container whose state changed to finished
     */
    private void execContainerFinished(SunriseMotionExecutionContainer cont) {
        // Removal doubles as a guard: a second finish callback for the same container finds null
        // and returns.
        ExecutionState contState = _executionContainers.remove(cont);

        if (contState == null) {
            return; // container has already been removed
        }

        boolean shouldCancel = false;
        if (!_silentCancel) {
            if (_currentMotion != null) {
                fireMotionFinished(cont);
            }

            if ((contState.isError())) { // error occured
                // Only the first failing container is kept; its error is the one await rethrows.
                _failedContainer.compareAndSet(null, cont);
                shouldCancel = true; // cancel all remaining containers
                setState(MotionContainerState.ERROR);
                LOG.debug("{} goes to invalid state because {} failed with error: {}", this, cont, cont.getErrorMessage());
            } else { // no error but condition fired
                // -> just cancel the MotionBatch
                shouldCancel = setFiredStopCondition(cont.getFiredBreakConditionInfo());
            }
        }

        //
        // remove the multisegment listener if exists
        //
        MultiSegmentListener multiSegmentListener = _segmentChangedListeners.remove(cont);
        if (multiSegmentListener != null) {
            multiSegmentListener.removeListener();
        }

        boolean allFinished = haveAllExecutionContainersReachedState(ExecutionState.FINISHED);
        if (allFinished) {
            LOG.debug("All command containers of motion container {} have reached at least state {}", this, ExecutionState.FINISHED);

            // In ERROR the error handler latch is not released here; the execution service
            // receives it through onContainerFinished.
            if (_currentState != MotionContainerState.ERROR) {

                _errorHandlerFinished.countDown();

                // The final state follows the container that finished last.
                if (cont.getState() == ExecutionState.CANCELED) {
                    setState(MotionContainerState.CANCELED);
                } else {
                    setState(MotionContainerState.FINISHED);
                }
            }

            // call onContainerFinished before releasing _finished latch
            onContainerFinished();

            _finished.countDown();

            // cleanup the observers and listeners
            cleanUp();
        } else {
            // Cancelling re-enters this method once per remaining container until the map is
            // empty.
            if (shouldCancel) {
                // cancel the still running containers; this causes this
                // method to be called again for each of them.
                silentCancel();
            }
        }
    }

    private boolean setFiredStopCondition(IFiredConditionInfo firedStopConditionInfo) {
        boolean shouldCancel = false;
        LOG.trace("Checking if MotionBatch should be stopped for {}; info: {}", this, firedStopConditionInfo);
        // Records only the first qualifying stop condition; the null check and compareAndSet keep
        // a later one from replacing it.
        if (_firedStopCondition.get() == null && firedStopConditionInfo != null && (_batchStopConditions == null
                || _batchStopConditions.contains(firedStopConditionInfo.getFiredCondition()))) {

            IFiredConditionInfo stopCondInfoWithMotion = new FiredConditionInfo(firedStopConditionInfo.getFiredCondition(),
                    ((FiredConditionInfo) firedStopConditionInfo).getPositionInfo(), _lastFinishedMotion);

            _firedStopCondition.compareAndSet(null, stopCondInfoWithMotion);
            LOG.debug("MotionBatch stop condition fired for {}; info: {}", this, stopCondInfoWithMotion);

            shouldCancel = true;
        }
        return shouldCancel;
    }

    /**
     * fires the motionFinished event for the current motion, unless it was
     * already fired for the same motion and container.
     *
     * @param cont
     *            the {@link SunriseMotionExecutionContainer}.
     */
    private void fireMotionFinished(ICommandContainer cont) {

        if (_currentMotion != null) {
            // the same motion may be executed again by a different container,
            // so the container is compared as well
            if (!_currentMotion.equals(_lastFinishedMotion) || _lastFinishedContainer == null || !_lastFinishedContainer.equals(cont)) {

                onMotionFinished(_currentMotion);
            }

            // prepare fields for next motion
            _lastFinishedMotion = _currentMotion;
            _currentMotion = null;
            _lastFinishedContainer = cont;

        } else {
            // workaround in case segment change of last segment was not received
            LOG.error("_currentMotion was null at execContainerFinished. Apparently no segment change events from Sunrise received.");
            // Falls back to the instruction's motion so listeners still get a finished event.
            onMotionFinished(((MotionInstruction) cont.getCommand()).getMotion());
        }
    }

    /**
     * If the {@link IMotionContainer} reaches a final state the listeners have
     * to be disposed for preventing memory leaks.
     *
     */
    synchronized void cleanUp() {
        for (List<Pair<IMotion, ConditionObserver>> list : _triggerObservers.values()) {
            for (Pair<IMotion, ConditionObserver> pair : list) {
                ConditionObserver obs = pair.getB();
                // Disposal runs on the cleanup worker, so this method does not block on it.
                _cleanupWorker.execute(() -> obs.dispose());
            }
        }

        _triggerObservers.clear();

        _cleanupWorker.execute(() -> _containerEventProvider.dispose());
    }

    private void onContainerFinished() {
        if (!_controllerFinishedCalled) {
            _controllerFinishedCalled = true;
            _executionService.onMotionContainerFinished(this, _errorHandlerFinished);
            notifyListenersOnFinished();
        }
    }

    private void setState(MotionContainerState state) {
        // Once a final state is reached it never changes, and repeating the same state fires no
        // event.
        if (!state.equals(_currentState) && !_currentState.isFinal()) {
            LOG.debug("State change to state {} (old state: {}) of {}", state, _currentState, this);
            _currentState = state;
            fireContainerStateChangedEvent(_currentState);
        }
    }

    public void addContainerListener(IMotionContainerListener listener) {
        _containerEventProvider.getListenerProvider().addListener(listener);
    }

    public void removeContainerListener(IMotionContainerListener listener) {
        _containerEventProvider.getListenerProvider().removeListener(listener);
    }

    private void onMotionStarted(IMotion motion) {
        // Listeners are called asynchronously, so events may arrive after the state has already
        // moved on.
        _containerEventProvider.callListenersAsync(lis -> {
            lis.motionStarted(this, motion);
        });
    }

    private void onMotionFinished(IMotion motion) {

        if (motion == null) {
            LOG.warn("onMotionFinished called for no motion.");
            return;
        }

        _containerEventProvider.callListenersAsync(lis -> {
            lis.motionFinished(this, motion);
        });
    }

    private void notifyListenersOnFinished() {
        _containerEventProvider.callListenersAsync(lis -> {
            lis.containerFinished(this);
        });
    }

    private void fireContainerStateChangedEvent(final MotionContainerState state) {
        LOG.debug("{} fired container state changed event for state {}", this, state);

        _containerEventProvider.callListenersAsync(lis -> {
            lis.onContainerStateChanged(this, state);
        });
    }

    /**
     * Returns the command of the first motion of this container.
     */
    @Override
    public IControllerCommand getCommand() {
        return _firstContainer.get().getCommand();
    }

    @Override
    public ICommandRuntimeData getRuntimeData() {
        return _runtimeData.get();
    }

    public IResource getDevice() {
        return _device;
    }

    public ObjectFrame getMotionFrame() {

        return _motionFrame;
    }

    public MotionContainerState getState() {
        return _currentState;
    }

    public boolean isSynchron() {
        return _isSynchronous;
    }

    /**
     * Add the {@link ConditionObserver} to the current list of observed
     * conditions. If the condition does not already exists in the list it will
     * be added.
     *
     * @param obs
     *            the {@link ConditionObserver}.
     * @param motion
     *            the motion the observer belongs to.
     */
    public void addTriggerConditionObserver(ConditionObserver obs, IMotion motion) {
        ICondition condition = obs.getCondition();
        List<Pair<IMotion, ConditionObserver>> list = null;
        // Several observers and motions may share a condition; each is kept as its own pair.
        if (_triggerObservers.containsKey(condition)) {
            list = _triggerObservers.get(condition);
        } else {
            list = new ArrayList<>();
            _triggerObservers.put(condition, list);
        }

        Pair<IMotion, ConditionObserver> pair = new Pair<>(motion, obs);
        list.add(pair);
    }

    public SpatialObject getDeviceGeometry() {
        return _spatialObject;
    }

    public String getDeviceName() {
        return _device.getName();
    }

}
