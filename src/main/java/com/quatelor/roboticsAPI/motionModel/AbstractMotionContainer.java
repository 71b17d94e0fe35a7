/*
 * Runs a motion instruction by creating one command container for the motion, or one for each
 * motion of a batch, and tracking each container's execution state in an insertion-ordered
 * synchronized map. Containers report back through onStateChanged, which pulls this container's
 * aggregate state forward and hands finished containers to execContainerFinished. That method
 * records the first error or qualifying break condition, cancels the rest when needed, and, once
 * every remaining container has reached FinishedAwaitingRecoveryInfo, releases the latches that
 * await, validate and isFinished depend on. Motion started and finished events come from
 * per-container segment listeners or from Executing state changes, and are delivered
 * asynchronously through the event provider. Subclasses create and run containers and take part in
 * error handling through the error-handler latch.
 */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.util.Pair;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.common.events.EventProvider;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.FiredConditionInfo;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.executionModel.IExecutionContainer;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;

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
 *This class is meant to provide basic functionality which all implementations of {@link IMotionContainer} may need.
 *This class encupsulates all {@link ICommandContainer} lines under its responsibility and provides a gateway where different
 *unterlying implementations may attach themselves.
 */
public abstract class AbstractMotionContainer implements IMotionContainer, IContainerStateListener
{

    /**
     * Registers itself on multi-segment runtime data and turns each segment change into a finished
     * event for the previous segment and a started event for the new one, keeping the outer
     * _currentMotion and _lastFinishedMotion in step. Its synchronized method locks this listener,
     * not the outer container.
     */
    private final class MultiSegmentListener implements IMultiSegmentListener
    {

        /**
         * Stays null until the first segment change, so that first change fires no finished event.
         */
        private Motion< ? > _currentSegment = null;
        private final IMultiSegmentMotionData _listenerRuntimeData;

        private MultiSegmentListener(final IMultiSegmentMotionData runtimeData)
        {
            this._listenerRuntimeData = runtimeData;
            // Registration happens in the constructor; removeListener undoes it when
            // execContainerFinished drops the owning container.
            runtimeData.addListener(this);
        }

        private void removeListener()
        {
            this._listenerRuntimeData.removeListener(this);
        }

        @Override
        public synchronized void currentSegmentChanged(final Motion< ? > currentSegment)
        {
            if (_currentSegment != null)
            {
                onMotionFinished(_currentSegment);
            }
            _currentSegment = currentSegment;

            // The previous current motion becomes the last finished one only if it differs from
            // the recorded one, so repeated calls for the same motion leave it unchanged.
            if (_currentMotion != null)
            {
                // set last finished motion
                if ((_lastFinishedMotion == null) || !_lastFinishedMotion.equals(_currentMotion))
                {
                    _lastFinishedMotion = _currentMotion;
                }
            }
            _currentMotion = currentSegment;
            // inform listeners about current motion
            onMotionStarted(_currentSegment);
        }
    }

    private final static Logger LOG = LoggerFactory.getLogger(AbstractMotionContainer.class);

    /**
     * maps are synchronized when returned from {@link Collections#synchronizedMap(Map)}
     */
    private final Map<ICommandContainer, ExecutionState> _executionContainers = Collections
            .synchronizedMap(new LinkedHashMap<ICommandContainer, ExecutionState>());
    /**
     * Count of 1, released once when every tracked container has finished; isFinished, await and
     * getFiredBreakConditionInfo depend on it.
     */
    private final CountDownLatch _finishedAwaitingRecovery = new CountDownLatch(1);
    /**
     * Released directly only when the container finishes without going Invalid; otherwise it is
     * handed to onContainerFinishedInternal, and await and validate block until the subclass
     * releases it.
     */
    private final CountDownLatch _errorHandlerFinished = new CountDownLatch(1);
    private final AtomicReference<ICommandContainer> _currentContainer =
            new AtomicReference<ICommandContainer>();
    /**
     * Holds the first container that finished in an error state; compareAndSet keeps later
     * failures from replacing it.
     */
    private final AtomicReference<ICommandContainer> _failedContainer =
            new AtomicReference<ICommandContainer>();
    private final EventProvider<IContainerStateListener> _containerEventProvider;
    /**
     * The first container ever created; its runtime data becomes the initial value of
     * _runtimeData.
     */
    private final AtomicReference<ICommandContainer> _firstContainer =
            new AtomicReference<ICommandContainer>();

    /**
     * The first break condition accepted by setFiredStopCondition, enriched with the motion that
     * had just finished.
     */
    private final AtomicReference<IFiredConditionInfo> _firedStopCondition =
            new AtomicReference<IFiredConditionInfo>();
    /**
     * Null unless the instruction is a batch; null means any fired condition of a container is
     * accepted.
     */
    private Collection<ICondition> _batchStopConditions;
    private IParameterSet _batchParams;
    /**
     * Once set, later finished containers skip motion events, error recording and break-condition
     * evaluation.
     */
    private boolean _silentCancel;
    private final MotionInstruction _motionInstruction;
    /**
     * Starts at Created and only moves through setState; volatile so getState sees updates from
     * callback threads.
     */
    private volatile ExecutionState _currentState = ExecutionState.Created;
    private MotionBatch _batch;
    private final ExecutorService _eventWorker;
    private final ExecutorService _cleanupWorker;
    private final boolean _isSynchronous;
    /**
     * Starts with the first container's runtime data and is replaced by the runtime data of each
     * container that enters Executing.
     */
    private final AtomicReference<ICommandRuntimeData> _runtimeData =
            new AtomicReference<ICommandRuntimeData>();
    /**
     * Ensures onContainerFinishedInternal and the containerFinished notification run at most once.
     */
    private boolean _controllerFinishedCalled;

    /**
     * Groups trigger observers by their condition; all of them are disposed on the cleanup worker
     * and dropped by cleanTriggerObservers.
     */
    private final Map<ICondition, List<Pair<IMotion, ConditionObserver>>> _triggerObservers =
            new HashMap<ICondition, List<Pair<IMotion, ConditionObserver>>>();
    /**
     * Holds entries only for containers whose runtime data is multi-segment; an entry suppresses
     * the Executing-based motionStarted in onStateChanged.
     */
    private final Map<ICommandContainer, MultiSegmentListener> _segmentChangedListeners =
            new HashMap<ICommandContainer, AbstractMotionContainer.MultiSegmentListener>();
    private IMotion _currentMotion = null;
    private IMotion _lastFinishedMotion = null;
    private ICommandContainer _lastFinishedContainer = null;

    protected AbstractMotionContainer(final MotionInstruction motionInstruction, final boolean isSynchronous,
            final ExecutorService eventWorker, final ExecutorService cleanupWorker)
    {
        this._eventWorker = eventWorker;
        this._cleanupWorker = cleanupWorker;
        // Listener calls are queued on the event worker, so every notification below is
        // asynchronous.
        this._containerEventProvider = new EventProvider<IContainerStateListener>(eventWorker);

        this._motionInstruction = motionInstruction;
        this._isSynchronous = isSynchronous;

        LOG.debug("Created {} for '{}'", this, this._motionInstruction);

        final IMotion motion = _motionInstruction.getAction();
        // A batch contributes its parameters, its conditions and one container per member motion;
        // any other action gets a single container.
        if (motion instanceof MotionBatch)
        {
            this._batch = (MotionBatch) motion;
            this._batchParams = _batch.getParams();
            this._batchStopConditions = _batch.getConditions();

            for (final IMotion mot : _batch.getMotions())
            {
                // Insertion order of the map follows batch order, which cancel reverses.
                createExecutionContainer(mot, isSynchronous);
            }
        }
        else
        {
            createExecutionContainer(motion, isSynchronous);
        }
    }

    @Override
    public final String toString()
    {
        // Class simple name plus identity hash as eight upper-case hex digits, e.g. hash 255 gives
        // "-000000FF".
        return String.format("%s-%08X", getClass().getSimpleName(), System.identityHashCode(this));
    }

    protected ExecutorService getEventWorker()
    {
        return _eventWorker;
    }

    /**
     * Compares state ids, so a container at any later state also counts; an empty map yields true.
     * Example: ids {Finished, Executing} checked against FinishedAwaitingRecoveryInfo gives false
     * if Executing has the lower id.
     */
    private boolean haveAllExecutionContainersReachedState(final ExecutionState state)
    {
        // Iterating a synchronized map requires holding its lock.
        synchronized (_executionContainers)
        {
            for (final ExecutionState executionState : this._executionContainers.values())
            {
                if (executionState.getId() < state.getId())
                {
                    return false;
                }
            }
            return true;
        }
    }

    private ICommandContainer createExecutionContainer(final IMotion motion, final boolean isSynchronous)
    {
        final ICommandContainer executionContainer = createExecutionContainerInternal(motion, isSynchronous);
        final ICommandRuntimeData runtimeData = executionContainer.getRuntimeData();
        // Only multi-segment runtime data gets a segment listener; others report motions via state
        // changes.
        if ((runtimeData != null) && (runtimeData instanceof IMultiSegmentMotionData))
        {
            final MultiSegmentListener segmentChangedListener =
                    new MultiSegmentListener((IMultiSegmentMotionData) runtimeData);
            this._segmentChangedListeners.put(executionContainer, segmentChangedListener);
        }
        // Records the state the container reports at creation; onStateChanged keeps it current
        // afterwards.
        _executionContainers.put(executionContainer, executionContainer.getState());
        // Only the first created container sets _runtimeData here; later ones replace it when they
        // start executing.
        if (_firstContainer.compareAndSet(null, executionContainer))
        {
            _runtimeData.set(runtimeData);
        }
        return executionContainer;
    }

    /**
     * Goes through getFiredBreakConditionInfo, so calling this before the container has finished
     * throws IllegalStateException.
     */
    @Override
    public boolean hasFired(final ICondition condition)
    {
        if ((getFiredBreakConditionInfo() != null)
                && getFiredBreakConditionInfo().getFiredCondition().equals(condition))
        {
            return true;
        }
        return false;
    }

    protected abstract ICommandContainer createExecutionContainerInternal(IMotion motion, boolean isSynchronous);

    @Override
    public void await()
    {
        try
        {
            // Blocks on the error-handler latch before the finished latch.
            waitForErrorHandlerToFinish();
            this._finishedAwaitingRecovery.await();
        }
        catch (final InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public void await(final long timeout, final TimeUnit unit) throws TimeoutException
    {
        try
        {
            // The timed variant waits on the finished latch first and gives the error-handler
            // latch only the time left. Example: a 2 s timeout with 500 ms spent on the first
            // latch leaves 1500 ms; a negative remainder makes the second await fail at once
            // unless that latch is already released.
            final long startTime = System.currentTimeMillis();
            if (!this._finishedAwaitingRecovery.await(timeout, unit))
            {
                throw new TimeoutException("Timeout expired waiting for " + this + " to be finished");
            }
            final long stillToWait = unit.toMillis(timeout) - (System.currentTimeMillis() - startTime);
            if (!this._errorHandlerFinished.await(stillToWait, TimeUnit.MILLISECONDS))
            {
                throw new TimeoutException("Timeout expired waiting for " + this
                        + " to be finished. Error handler is not finished.");
            }
        }
        catch (final InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public void validate()
    {
        // Only a failed container is validated, and only after the error handler has finished.
        final ICommandContainer cont = this._failedContainer.get();
        if (cont != null)
        {
            waitForErrorHandlerToFinish();
            cont.validate();
        }
    }

    private void waitForErrorHandlerToFinish()
    {
        try
        {
            this._errorHandlerFinished.await();
        }
        catch (final InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public boolean isFinished()
    {
        // True once all containers finished; an Invalid container still reaches this point.
        if (this._finishedAwaitingRecovery.getCount() == 0)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasError()
    {
        if (this._failedContainer.get() != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public String getErrorMessage()
    {
        final ICommandContainer cont = this._failedContainer.get();
        return cont != null ? cont.getErrorMessage() : null;
    }

    @Override
    public IFiredConditionInfo getFiredBreakConditionInfo()
    {
        // The fired condition is only settled after all containers have finished, hence the guard.
        if (!isFinished())
        {
            throw new IllegalStateException("container not finished");
        }

        return this._firedStopCondition.get();
    }

    @Override
    public void cancel()
    {
        LOG.debug("cancel {}", this);
        List<ICommandContainer> execContainers;
        // Keys are copied under the map's lock because cancelling may trigger state changes that
        // remove entries concurrently.
        synchronized (_executionContainers)
        {
            // we don't want concurrent modification exception
            execContainers = new ArrayList<ICommandContainer>(_executionContainers.keySet());
        }
        // cancel in reverse order
        Collections.reverse(execContainers);
        // Reversed order cancels the most recently appended container first.
        for (final ICommandContainer cont : execContainers)
        {
            LOG.debug("{}: canceling {}", this, cont);
            cont.cancel();
        }
    }

    protected void silentCancel()
    {
        // The flag is set before cancel so that finish callbacks caused by the cancel skip events
        // and condition handling.
        _silentCancel = true;
        cancel();
    }

    @Override
    public IMotion getCurrentMotion()
    {
        // Returns null after finishing, even though _currentMotion keeps its last value.
        if (isFinished())
        {
            return null;
        }
        return _currentMotion;
    }

    @Override
    public IMotion getLastExecutedMotion()
    {
        // Before anything has finished, the current motion stands in as the last executed one.
        if (_lastFinishedMotion == null)
        {
            return _currentMotion;
        }
        else
        {
            return _lastFinishedMotion;
        }
    }

    @Override
    public void append(final IMotion motion)
    {
        if (motion == null)
        {
            throw new IllegalArgumentException("motion is null");
        }

        // Batches are rejected because their conditions and parameters are only read in the
        // constructor.
        if (motion instanceof MotionBatch)
        {
            throw new IllegalArgumentException("can't append batch to a motion");
        }

        if (isFinished())
        {
            throw new IllegalStateException("Motion already finished");
        }

        // The new container inherits this container's synchronous flag and is put into the map
        // before the subclass executes it.
        final ICommandContainer createdExecutionContainer = createExecutionContainer(motion, isSynchron());
        executeAppendedMotion(createdExecutionContainer);

        LOG.debug("Appended {} to {}", motion, this);
    }

    protected abstract void executeAppendedMotion(ICommandContainer container);

    public ICommandContainer getFirstCommandContainer()
    {
        return _firstContainer.get();
    }

    public Collection<ICommandContainer> getCommandContainers()
    {
        return Collections.unmodifiableCollection(_executionContainers.keySet());
    }

    @Override
    public void onStateChanged(final IExecutionContainer cont, final ExecutionState state)
    {
        if (cont instanceof ICommandContainer)
        {
            final ICommandContainer container = (ICommandContainer) cont;
            LOG.debug("State change to state '{}' of {}.", state, container);

            // Only containers still tracked are updated, so a late event cannot re-add a container
            // removed on finish.
            if (_executionContainers.containsKey(container))
            {
                _executionContainers.put(container, state);
            }

            // Entering Executing makes the container current and switches the exposed runtime data
            // to it.
            if (state == ExecutionState.Executing)
            {
                _currentContainer.set(container);
                _runtimeData.set(container.getRuntimeData());

                // Containers without a segment listener report their whole action as the started
                // motion; the command must be a MotionInstruction.
                if (!_segmentChangedListeners.containsKey(container))
                {
                    _currentMotion = ((MotionInstruction) container.getCommand()).getAction();
                    onMotionStarted(_currentMotion);
                }
            }

            // Finished and awaiting-recovery states go to the finish handling; only other states
            // can advance the aggregate state.
            if (state.isFinishedOrAwaitingRecovery())
            {
                LOG.debug("{} of {} reached state '{}' => check if motion container finished.", container,
                        this, state);
                execContainerFinished(container);
            }
            else if (_currentState.compareTo(state) < 0)
            {
                LOG.debug("{} is first to reach state {} => pull {} to the new state.", container, state, this);
                setState(state);
            }
        }
        else
        {
            LOG.error("Not an instance of ICommandContainer: {}", cont);
        }
    }

    private void execContainerFinished(final ICommandContainer cont)
    {
        boolean shouldCancel = false;

        // Removing the entry makes a second finish report for the same container return early
        // here.
        final ExecutionState contState = _executionContainers.remove(cont);

        if (contState == null)
        {
            return;
        }

        // after a silent cancel, no motion events, errors or break conditions are evaluated any more
        if (!_silentCancel)
        {
            fireMotionFinished(cont);

            // The first error marks this container Invalid and requests cancellation of the
            // remaining containers.
            if (contState.isError())
            {
                this._failedContainer.compareAndSet(null, cont);
                shouldCancel = true;
                this.setState(ExecutionState.Invalid);
                LOG.debug("{} goes to invalid state because {} failed with error: {}", this, cont,
                        cont.getErrorMessage());
            }
            else
            {
                // Without an error, a fired break condition may still request cancellation;
                // fireMotionFinished has just updated _lastFinishedMotion, so the recorded motion
                // is the one that finished.
                shouldCancel = setFiredStopCondition(cont.getFiredBreakConditionInfo());
            }
        }

        // Runs even after a silent cancel so segment listeners are always detached from finished
        // containers.
        final MultiSegmentListener multiSegmentListener = _segmentChangedListeners.remove(cont);
        if (multiSegmentListener != null)
        {
            multiSegmentListener.removeListener();
        }

        // Only containers still in the map are checked, since finished ones were removed above.
        final boolean allFinished = haveAllExecutionContainersReachedState(ExecutionState.FinishedAwaitingRecoveryInfo);
        if (allFinished)
        {
            LOG.debug("All command containers of motion container {} have reached at least state {}", this,
                    ExecutionState.FinishedAwaitingRecoveryInfo);
            // In the Invalid case the error-handler latch and the Finished state are left to the
            // subclass handling.
            if (_currentState != ExecutionState.Invalid)
            {
                this._errorHandlerFinished.countDown();
                this.setState(ExecutionState.Finished);
            }
            onContainerFinished(cont);
            // The finished latch is released after the subclass hook has run and the
            // containerFinished notification is queued.
            this._finishedAwaitingRecovery.countDown();

            cleanTriggerObservers();
        }
        else if (shouldCancel)
        {
            silentCancel();
        }
    }

    /**
     * Accepts a fired condition only if none was accepted before and, for a batch, the condition
     * is one of the batch conditions. Example: a batch with condition A whose member fires B
     * returns false; firing A records it with _lastFinishedMotion and returns true.
     */
    private boolean setFiredStopCondition(final IFiredConditionInfo firedStopConditionInfo)
    {
        boolean shouldCancel = false;

        /* FIRED CONDITION HANDLING:
         * If no break condition has fired before (_firedStopCondition.get() == null) && For e.g. batch motions, the condition of a
         * single motion may still fire ...
         * (_batchStopConditions == null || _batchStopConditions.contains(firedStopConditionInfo.getFiredCondition())) ...,
         * if the motion itself is not a batch itself && The condition has fired set _firedStopCondition to the current container's
         * FiredConditionInfo.
         */
        if ((_firedStopCondition.get() == null) && (firedStopConditionInfo != null)
                && ((_batchStopConditions == null) || _batchStopConditions.contains(firedStopConditionInfo
                        .getFiredCondition())))
        {
            /*
             * Set motion that caused the condition to fire.
             */
            final IFiredConditionInfo stopCondInfoWithMotion =
                    new FiredConditionInfo(firedStopConditionInfo.getFiredCondition(),
                            firedStopConditionInfo.getPositionInfo(), _lastFinishedMotion);
            // compareAndSet keeps the first accepted condition if two finishes race.
            this._firedStopCondition.compareAndSet(null, stopCondInfoWithMotion);
            shouldCancel = true;
        }
        return shouldCancel;
    }

    /**
     * Emits motionFinished for the current motion unless the same motion was already reported for
     * this same container, then records that pair to suppress a repeat.
     */
    private void fireMotionFinished(final ICommandContainer cont)
    {
        // Segment based events are only available in motions that contain more then one segment.
        if (_currentMotion != null)
        {
            // Fire motion finished only if at the moment there is no command with the same
            // motion active, or another command has been used meanwhile.
            if (!_currentMotion.equals(_lastFinishedMotion) || (_lastFinishedContainer == null)
                    || !_lastFinishedContainer.equals(cont))
            {
                onMotionFinished(_currentMotion);
            }

            _lastFinishedMotion = _currentMotion;
            _lastFinishedContainer = cont;
        }
        else
        {
            // Without any current motion, the container's own action is reported as finished
            // instead.
            LOG.error("_currentMotion was null at execContainerFinished. "
                    + "Apparently no segment change events from Sunrise received.");

            /*
             * Notify the listener of the finished motion.
             */
            onMotionFinished(((MotionInstruction) cont.getCommand()).getAction());
        }
    }

    /**
     * Each observer is disposed on the cleanup worker, so this returns before disposal completes;
     * the map is cleared immediately.
     */
    public synchronized void cleanTriggerObservers()
    {
        for (final List<Pair<IMotion, ConditionObserver>> list : _triggerObservers.values())
        {
            for (final Pair<IMotion, ConditionObserver> pair : list)
            {
                final ConditionObserver obs = pair.getB();
                _cleanupWorker.execute(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        obs.dispose();
                    }
                });
            }
        }
        _triggerObservers.clear();
    }

    private void onContainerFinished(final ICommandContainer cont)
    {
        // The flag makes the subclass hook and the finished notification happen once even if
        // finish handling is reached again.
        if (!_controllerFinishedCalled)
        {
            _controllerFinishedCalled = true;
            onContainerFinishedInternal(cont, _errorHandlerFinished);
            notifyListenersOnFinished();
        }
    }

    protected abstract void onContainerFinishedInternal(ICommandContainer cont,
            CountDownLatch errorHandlerIsFinished);

    private void setState(final ExecutionState newState)
    {
        // Equal states are ignored, so listeners get one event per actual change.
        if (!newState.equals(_currentState))
        {
            LOG.debug("State change to state {} (old state: {}) of {}", newState, _currentState, this);
            _currentState = newState;
            fireContainerStateChangedEvent(_currentState);
        }
    }

    public void addContainerListener(final IContainerStateListener listener)
    {
        this._containerEventProvider.addListener(listener);
    }

    public void removeContainerListener(final IContainerStateListener listener)
    {
        this._containerEventProvider.removeListener(listener);
    }

    private void onMotionStarted(final IMotion motion)
    {
        _containerEventProvider.callListenersAsync(new IEventCaller<IContainerStateListener>()
        {
            @Override
            public void callFor(final IContainerStateListener listener)
            {
                // Only listeners that also implement IMotionContainerListener receive motion
                // events; plain state listeners are skipped.
                if (listener instanceof IMotionContainerListener)
                {
                    ((IMotionContainerListener) listener).motionStarted(motion);
                }
            }
        });
    }

    private void onMotionFinished(final IMotion motion)
    {
        // A null motion is logged and dropped rather than sent to listeners.
        if (motion == null)
        {
            LOG.warn("onMotionFinished called for no motion.");
            return;
        }
        _containerEventProvider.callListenersAsync(new IEventCaller<IContainerStateListener>()
        {
            @Override
            public void callFor(final IContainerStateListener listener)
            {
                if (listener instanceof IMotionContainerListener)
                {
                    ((IMotionContainerListener) listener).motionFinished(motion);
                }
            }
        });
    }

    private void notifyListenersOnFinished()
    {
        _containerEventProvider.callListenersAsync(new IEventCaller<IContainerStateListener>()
        {
            @Override
            public void callFor(final IContainerStateListener listener)
            {
                if (listener instanceof IMotionContainerListener)
                {
                    ((IMotionContainerListener) listener).containerFinished(AbstractMotionContainer.this);
                }
            }
        });
    }

    private void fireContainerStateChangedEvent(final ExecutionState state)
    {
        LOG.debug("{} fired container state changed event for state {}", this, state);
        _containerEventProvider.callListenersAsync(new IEventCaller<IContainerStateListener>()
        {
            @Override
            public void callFor(final IContainerStateListener listener)
            {
                // State events go to every registered listener, not only motion listeners.
                listener.onStateChanged(AbstractMotionContainer.this, state);
            }
        });
    }

    @Override
    public ICommandRuntimeData getRuntimeData()
    {
        // Null until a container with runtime data is created or starts executing.
        return _runtimeData.get();
    }

    @Override
    public MotionInstruction getCommand()
    {
        return _motionInstruction;
    }

    @Override
    public ExecutionState getState()
    {
        return _currentState;
    }

    protected IParameterSet getBatchParams()
    {
        return _batchParams;
    }

    protected MotionBatch getBatch()
    {
        return _batch;
    }

    public boolean isSynchron()
    {
        return _isSynchronous;
    }

    public void addTriggerConditionObserver(final ConditionObserver obs, final IMotion motion)
    {
        final ICondition condition = obs.getCondition();
        List<Pair<IMotion, ConditionObserver>> list = null;
        // Observers for the same condition share one list; each call adds a new pair, so
        // duplicates are kept.
        if (_triggerObservers.containsKey(condition))
        {
            list = _triggerObservers.get(condition);
        }
        else
        {
            list = new ArrayList<Pair<IMotion, ConditionObserver>>();
            _triggerObservers.put(condition, list);
        }
        final Pair<IMotion, ConditionObserver> pair = new Pair<IMotion, ConditionObserver>(motion, obs);
        list.add(pair);
    }
}
