/*
 * Tracks the execution of one controller command on the Sunrise side. It maps the command to
 * primitives through a mapping token and folds their state events into one container state, and
 * callers can block until that state is finished. Every state change goes through setState, which
 * runs the registered callbacks synchronously, releases the finished latch and notifies listeners
 * asynchronously. On a finished state it also hands disposal of the event provider to the
 * execution service's cleanup worker. A block flag lets callers hold back the finish transition
 * driven by primitives, while explicit setState calls still go through. Errors are stored as one
 * message that keeps the first error and appends later ones, and await and validate turn the final
 * state into a matching exception.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.common.concurrent.ConcurrentUtil;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.event.AsyncEventProvider;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.commandModel.Instruction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.executionModel.ApplicationExitException;
import com.quatelor.roboticsAPI.executionModel.CancelledException;
import com.quatelor.roboticsAPI.executionModel.CommandInvalidException;
import com.quatelor.roboticsAPI.executionModel.ExecutionException;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.ExternalStopException;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container class describing an executed command.
 * <p>
 * Provides method for waiting until command execution has been finished, as well
 * as controlling and status querying methods.
 * 
 */
public class SunriseExecutionContainer implements ICommandContainer {
    private static final Logger LOG = LoggerFactory.getLogger(SunriseExecutionContainer.class);

    /**
     * Listeners registered here get onStateChanged calls asynchronously from setState. The
     * provider is disposed by cleanUp once a finished state is reached.
     */
    private final AsyncEventProvider<IContainerStateListener> _eventProvider = new AsyncEventProvider<IContainerStateListener>(
            "ExecutionContainerEventProvider");
    /**
     * Count of one, released on the first transition into a finished state. Both await methods
     * block on it, and later finished transitions leave it at zero.
     */
    private final CountDownLatch _finishedBlocker = new CountDownLatch(1);
    private final IControllerCommand _originalCommand;
    private ExecutionState _state = ExecutionState.CREATED;
    /**
     * Atomic so error reports can set or extend the message without holding the container lock.
     */
    private final AtomicReference<String> _errorMessage = new AtomicReference<String>();
    private IFiredConditionInfo _stopCondition;
    private IParameterSet _defaultParams;
    private ICommandRuntimeData _runtimeData;
    private SunriseMappingToken _mappingToken;
    private final String _deviceName;
    /**
     * When true, setStateBlockable drops requested states. setState itself never checks this flag.
     */
    private boolean _blockStateChanges;

    /**
     * Copy-on-write so callbacks can be added or removed while a notification loop is iterating.
     * addIfAbsent keeps each callback registered at most once.
     */
    private final CopyOnWriteArrayList<IExecutionContainerStateCallback> _stateCallbacks = new CopyOnWriteArrayList<IExecutionContainerStateCallback>();

    private final SunriseControllerExecutionService _executionService;

    private final ExecutorService _cleanupWorker;

    /**
     * Set after disposal has been scheduled, so later cleanUp calls do nothing.
     */
    private volatile boolean _cleanedUp;

    /**
     * Runtime data and the device name are captured once here. The execution service must be
     * non-null because its cleanup worker is fetched immediately.
     */
    public SunriseExecutionContainer(IControllerCommand command,
            SunriseControllerExecutionService executionService) {
        if (command == null) {
            throw new IllegalArgumentException("command is null");
        }
        _originalCommand = command;
        _runtimeData = _originalCommand.getRuntimeData();
        _executionService = executionService;
        _deviceName = getDeviceNameInternal(command);
        _cleanupWorker = _executionService.getContainerCleanupWorker();
        LOG.debug("Created {} for command '{}'", this, _originalCommand);
    }

    public void addStateListener(IContainerStateListener stateListener) {
        _eventProvider.getListenerProvider().addListener(stateListener);
    }

    public void removeStateListener(IContainerStateListener stateListener) {
        _eventProvider.getListenerProvider().removeListener(stateListener);
    }

    @Override
    public IControllerCommand getCommand() {
        return _originalCommand;
    }

    protected void setErrorMessage(String errorMessage) {
        // compareAndSet from null only succeeds while no message is stored, so the first error
        // wins and later calls are ignored.
        _errorMessage.compareAndSet(null, errorMessage);
    }

    /**
     * Lock-free append: builds the new text from the current value and retries if another thread
     * changed the message meanwhile. Example: stored "A" plus "B" gives "A Additional error info:
     * B", and with nothing stored the result is just "B". A null addition is ignored.
     */
    protected void appendErrorMessage(String additionalMessage) {
        if (additionalMessage == null) {
            return;
        }

        boolean messageSet = false;
        String currentMessage = _errorMessage.get();
        String newMessage = currentMessage == null ? additionalMessage
                : currentMessage + " Additional error info: " + additionalMessage;
        do {
            messageSet = ConcurrentUtil.isEqualAndSet(_errorMessage, currentMessage,
                    newMessage);
            if (!messageSet) {
                currentMessage = _errorMessage.get();
                // Recomputes from the value that won the race before trying again.
                newMessage = currentMessage + " Additional error info: " + additionalMessage;
            }
        } while (!messageSet);
    }

    @Override
    public String getErrorMessage() {
        return _errorMessage.get();
    }

    protected void setFiredStopCondition(IFiredConditionInfo stopCondition) {
        _stopCondition = stopCondition;
    }

    @Override
    public boolean hasFired(ICondition condition) {
        // Compares by identity with the condition recorded in the fired stop info. The result is
        // false when no stop condition has fired.
        if (getFiredBreakConditionInfo() != null
                && getFiredBreakConditionInfo().getFiredCondition() == condition) {
            return true;
        }
        else {
            return false;
        }
    }

    public synchronized SunriseMappingToken getMappingToken() {
        return _mappingToken;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    synchronized void blockStateChange() {
        // Once finished, the flag is frozen in whatever value it had, so a finished container can
        // neither be blocked nor unblocked.
        if (_state.isFinished()) {
            LOG.debug("{} in state {} is finished, blockStateChange ignored, blockStateChanges remains {}", this, _state,
                    _blockStateChanges);
            return;
        }
        _blockStateChanges = true;

        LOG.debug("Blocked state changes of {} in state {}", this, _state);

    }

    synchronized void unblockStateChange() {

        if (_state.isFinished()) {
            LOG.debug("{} in state {} is finished, unblockStateChange ignored, blockStateChanges remains {}", this, _state,
                    _blockStateChanges);
            return;
        }
        _blockStateChanges = false;

        LOG.debug("unblocked state changes of {} in state {}", this, _state);
    }

    void addStateCallback(IExecutionContainerStateCallback stateCallback) {
        _stateCallbacks.addIfAbsent(stateCallback);
    }

    void removeStateCallback(IExecutionContainerStateCallback stateCallback) {
        _stateCallbacks.remove(stateCallback);
    }

    /**
     * Updates the container state according to the state change of one of its
     * primitives.
     */
    public synchronized void primitiveStateChanged(SPRPrimitive eventPrim, final ExecutionState primitiveState,
            final String errorMessage) {
        // Requires setMappingToken to have been called before any primitive event arrives.
        if (_mappingToken == null) {
            throw new IllegalStateException("Container has not been mapped");
        }
        LOG.trace("Primitive {} changed to state {} ({}).", eventPrim, primitiveState, this);

        List<SPRPrimitive> prims = _mappingToken.getPrimitives();
        // A mapped token without primitives means the event cannot belong to this container.
        if (prims.isEmpty()) {
            throw new IllegalStateException("Unexpected event call: Primitive not in MappingToken: "
                    + eventPrim);
        }

        // Error events are handled first, then finished events. Any other state is only adopted if
        // it lies later in the enum order than the current one, so the container state never moves
        // backwards; for example, a late event for an earlier state is ignored.
        if (primitiveState.isError()) {
            handleErrorStateFromPrimitive(eventPrim, primitiveState, errorMessage);
        }
        else if (primitiveState.isFinished()) {
            handleFinishedStateFromPrimitive(eventPrim, prims);
        }
        else if (this.getState().compareTo(primitiveState) < 0) {
            setState(primitiveState);
        }
    }

    /**
     * Only the first error sets the message and state, and it cancels all primitives unless the
     * state is APPLICATION_EXIT. Later errors while already in an error state only append their
     * message.
     */
    private void handleErrorStateFromPrimitive(SPRPrimitive eventPrim, final ExecutionState primitiveState,
            final String errorMessage) {
        if (!_state.isError()) {
            LOG.debug("{} goes to invalid state because {} failed with error: {}", this, eventPrim, errorMessage);
            setErrorMessage(errorMessage);
            setState(primitiveState);

            if (primitiveState != ExecutionState.APPLICATION_EXIT) {
                cancelExecution();
            }
        }
        else {
            appendErrorMessage(errorMessage);
        }
    }

    /**
     * Completes only when every mapped primitive reports a finished state. The container then
     * takes the state of the primitive whose event arrived last, through setStateBlockable so that
     * a block can hold it back.
     */
    private void handleFinishedStateFromPrimitive(SPRPrimitive eventPrim, List<SPRPrimitive> prims) {
        for (SPRPrimitive prim : prims) {
            if (!prim.getState().isFinished()) {
                return;
            }
        }

        // An earlier error state is kept rather than being overwritten by a finished state.
        if (!this.getState().isError()) {
            // All other cases: set to finished
            setStateBlockable(eventPrim.getState());
        }
        else {
            // don't set to finished if container is in error state
            LOG.debug("All primitives finished, container still in error state ({})!", this);
        }
    }

    synchronized List<SPRPrimitive> getPrimitives() {
        // Before mapping this returns an empty list. findPrimitive then returns null,
        // generateSprList returns an empty list and canResumeAfterPause returns true.
        return _mappingToken != null ? _mappingToken.getPrimitives() : Collections.<SPRPrimitive> emptyList();
    }

    public SPRPrimitive findPrimitive(SPRRuntime sprRuntime) {
        for (SPRPrimitive p : getPrimitives()) {
            SPRRuntime rutimeFromPrimitive = p.getSprRuntime();
            // Matches by runtime id and skips primitives without a runtime. The first match is
            // returned.
            if (rutimeFromPrimitive != null && rutimeFromPrimitive.getId() == sprRuntime.getId()) {
                return p;
            }
        }

        return null;
    }

    boolean isActive() {
        // True only when the constructor resolved a device name.
        return !"".equals(_deviceName);
    }

    /**
     * Invalidates this container (changes state to INVALID and sets the given
     * error message).
     * 
     * @param errorMessage
     *            the error message to set
     * @param cancel
     *            whether to cancel the container execution or not
     */
    void invalidateContainer(String errorMessage, boolean cancel) {
        // An earlier error message is kept, because setErrorMessage only sets an empty slot.
        setErrorMessage(errorMessage);
        setState(ExecutionState.INVALID);
        if (cancel) {
            cancelExecution();
        }
    }

    synchronized void setState(final ExecutionState state) {
        // Setting the current state again does nothing, so no callbacks, listener events or
        // cleanup run.
        if (!_state.equals(state)) {
            // Before-callbacks run while the old state is still stored, so they can compare it
            // with the requested one.
            callBeforeSetStateListeners(state);
            LOG.debug("State change ({} --> {}) of {}", _state, state, this);
            _state = state;

            if (state.isFinished()) {
                // The latch is released before listeners are notified, so waiting threads do not
                // depend on listener delivery.
                _finishedBlocker.countDown();
            }

            _eventProvider.callListenersAsync(listener -> listener.onStateChanged(this, state));
            callAfterSetStateListeners();

            if (state.isFinished()) {
                // Cleanup comes last, after both listener notification and after-callbacks have
                // been issued for the finished state.
                cleanUp();
            }
        }
    }

    void cleanUp() {
        if (!_cleanedUp) {
            LOG.debug("Cleaning up container {} in state {}", this, _state);
            // Disposal runs on the worker thread instead of under this container's lock.
            _cleanupWorker.execute(() -> _eventProvider.dispose());
            _cleanedUp = true;
        }
    }

    synchronized void setStateBlockable(ExecutionState state) {
        // A blocked request is dropped, not queued; only a debug line records it.
        if (!_blockStateChanges) {
            setState(state);
        }
        else {
            LOG.debug("State changes blocked, current state: '{}', requested state: '{}' ({}).", getState(), state,
                    this);
        }
    }

    @Override
    public IFiredConditionInfo getFiredBreakConditionInfo() {
        return _stopCondition;
    }

    public IParameterSet getDefaultParams() {
        return _defaultParams;
    }

    void setDefaultParams(IParameterSet defaultParams) {
        this._defaultParams = defaultParams;
    }

    @Override
    public ICommandRuntimeData getRuntimeData() {
        return _runtimeData;
    }

    protected synchronized void setMappingToken(SunriseMappingToken token) {
        this._mappingToken = token;
    }

    /**
     * Instructions use the name of their device, and SPR commands use the device name of their
     * SPR. Any other command, or a null device or name, yields an empty string.
     */
    private static String getDeviceNameInternal(IControllerCommand command) {
        String name = "";

        if (command instanceof Instruction) {
            IResource device = ((Instruction) command).getDevice();
            if (device != null) {
                name = device.getName();
            }
        }
        else if (command instanceof SPRCommand) {
            SPRCommand sprCommand = (SPRCommand) command;
            String sprDeviceName = sprCommand.getSPR().getDeviceName();
            if (sprDeviceName != null) {
                name = sprDeviceName;
            }
        }

        return name;
    }

    private void callBeforeSetStateListeners(ExecutionState state) {
        for (IExecutionContainerStateCallback callback : _stateCallbacks) {
            callback.beforeSetState(this, state);
        }
    }

    private void callAfterSetStateListeners() {
        for (IExecutionContainerStateCallback callback : _stateCallbacks) {
            // Called after the assignment in setState, so _state here is already the new state.
            callback.afterSetState(this, this._state);
        }
    }

    /**
     * One SPR per primitive, in the order the mapping token lists them.
     */
    public List<SPR> generateSprList() {
        List<SPRPrimitive> primitives = getPrimitives();

        // Collect the SPRs of all primitives of this container
        List<SPR> sprs = new ArrayList<SPR>();

        for (SPRPrimitive prim : primitives) {
            sprs.add(prim.getSPR());
        }

        return sprs;
    }

    /**
     * True only if every primitive allows resuming, and true when there are none.
     */
    boolean canResumeAfterPause() {
        for (SPRPrimitive p : getPrimitives()) {
            if (!p.canResumeAfterPause()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only asks each mapped primitive to cancel and does nothing before mapping. The resulting
     * state changes arrive later through primitiveStateChanged.
     */
    private void cancelExecution() {
        SunriseMappingToken token = getMappingToken();

        if (token != null) {
            List<SPRPrimitive> primitives = token.getPrimitives();

            for (SPRPrimitive prim : primitives) {
                prim.cancel();
            }
        }

    }

    @Override
    public void cancel() {
        // The finished check holds the lock so it sees a consistent state.
        synchronized (this) {
            if (getState().isFinished()) {
                return;
            }
        }
        // While blocked, primitive events cannot finish the container, so CANCELED is set
        // directly. Otherwise the primitives are cancelled and their events drive the state.
        if (_blockStateChanges) {
            setState(ExecutionState.CANCELED);
        }
        else {
            cancelExecution();
        }
    }

    public SunriseControllerExecutionService getExecutionService() {
        return _executionService;
    }

    @Override
    public final String toString() {
        return "ExCo(" + _originalCommand + " on " + _deviceName + ")";
    }

    @Override
    public void await() {
        try {
            _finishedBlocker.await();
        }
        catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }

        // After the wait, the final state is converted into an exception if it is a failure state.
        validate();
    }

    @Override
    public void await(long timeout, TimeUnit unit) throws TimeoutException {
        try {
            // await returns false when the timeout elapses before a finished state is reached.
            if (!_finishedBlocker.await(timeout, unit)) {
                throw new TimeoutException();
            }
        }
        catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }

        validate();
    }

    @Override
    public void validate() {
        String message = _errorMessage.get();

        ExecutionException ex = null;

        switch (getState()) {
        case CANCELED:
            ex = new CancelledException(this, message);
            break;
        case EXTERNAL_STOP:
            ex = new ExternalStopException(this, message);
            break;
        case APPLICATION_EXIT:
            ex = new ApplicationExitException(this, message);
            break;
        case INVALID:
            ex = new CommandInvalidException(this, message);
            break;
        default:
            // no operation
            break;
        }

        if (ex != null) {
            throw ex;
        }
    }

    @Override
    public boolean isFinished() {
        return this._state.isFinished();
    }

    @Override
    public boolean hasError() {
        return this._state.isError();
    }

    public synchronized ExecutionState getState() {
        return _state;
    }

    boolean isStateChangeBlocked() {
        return _blockStateChanges;
    }
}
