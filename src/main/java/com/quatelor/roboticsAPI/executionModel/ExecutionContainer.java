/*
 * Tracks one controller command through its execution states and lets callers block until it ends.
 * Subclasses move it along through setState. On the first entry into a
 * finished-or-awaiting-recovery state, setState releases the command's resources and opens the
 * latch that both await variants wait on. Every real change is also pushed to state listeners on
 * the event executor. Subclasses record error text and the fired stop condition. After a wait
 * returns, validate turns the ExternalStop, ApplicationExit and Invalid states into matching
 * exceptions that carry the stored message. acquireResources and the release in setState both pass
 * this container to the command as the owner.
 */
package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.common.concurrent.ConcurrentUtil;
import com.quatelor.common.events.EventProvider;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.conditionModel.ICondition;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container that controls the execution of a command
 */
public abstract class ExecutionContainer implements ICommandContainer
{
    private static final Logger LOG = LoggerFactory.getLogger(ExecutionContainer.class);

    private final EventProvider<IContainerStateListener> _eventWorker;
    /**
     * A count of one is opened by the first finished-or-awaiting-recovery state; later countDowns
     * change nothing, so every await after that returns at once.
     */
    private final CountDownLatch _finishedBlocker = new CountDownLatch(1);
    private final IControllerCommand _originalCommand;
    /**
     * Volatile so that unsynchronized readers such as cancel, isFinished and validate see the
     * latest value written by the synchronized setState.
     */
    private volatile ExecutionState _state = ExecutionState.Created;

    /**
     * Holds the error text: setErrorMessage only fills it while it is empty, whereas
     * appendErrorMessage extends it atomically.
     */
    private final AtomicReference<String> _errorMessage = new AtomicReference<String>();
    /**
     * Stays null until a subclass records a fired break condition; hasFired treats null as nothing
     * fired.
     */
    private IFiredConditionInfo _stopCondition;

    private IParameterSet _defaultParams;

    private ICommandRuntimeData _runtimeData;

    protected final String _containerTypeName;

    protected ExecutionContainer(IControllerCommand command, ExecutorService eventWorker, IContainerStateListener stateListener)
    {
        if (command == null)
        {
            throw new IllegalArgumentException("command is null");
        }

        // The controller is checked up front because cancel and getContext dereference it later
        // without checks.
        if (command.getController() == null)
        {
            throw new IllegalArgumentException("command has no controller");
        }

        // With no executor no EventProvider is created, and setState then skips listener
        // notification entirely.
        if (eventWorker != null)
        {
            _eventWorker = new EventProvider<IContainerStateListener>(eventWorker);
        }
        else
        {
            _eventWorker = null;
        }

        if (stateListener != null)
        {
            _eventWorker.addListener(stateListener);
        }

        _originalCommand = command;
        LOG.debug("Created {} for command '{}'", this, _originalCommand);

        // Runtime data is fetched once here and getRuntimeData returns that same reference
        // afterwards.
        _runtimeData = _originalCommand.getRuntimeData();

        ExecutionContainerDebugHelper.containerStateChanged(this, _state);

        _containerTypeName = this.getClass().getSimpleName();
    }

    @Override
    public final String toString()
    {
        // The identity hash is printed as eight uppercase hex digits, so identity hash 0x1A2B
        // yields "<SimpleName>-00001A2B", telling apart containers of the same class.
        return String.format("%s-%08X", this.getClass().getSimpleName(), System.identityHashCode(this));
    }

    protected synchronized void setState(final ExecutionState state)
    {
        // Setting the current state again is a no-op: no resource release, no latch change and no
        // event.
        if (!_state.equals(state))
        {
            // This is read before the assignment so that resources are released only on the step
            // into a finished-or-recovery state, and not again when moving between two such
            // states.
            boolean wasFinishedOrAwaitingRecovery = _state.isFinishedOrAwaitingRecovery();
            LOG.debug("State change ({} --> {}) of {}", new Object[] { _state, state, this });
            _state = state;
            if (state.isFinishedOrAwaitingRecovery())
            {
                if (!wasFinishedOrAwaitingRecovery)
                {
                    _originalCommand.releaseResources(this);
                }
                // Runs for every such state, but only the first call opens the latch; waiters are
                // woken once.
                _finishedBlocker.countDown();
            }
            if (_eventWorker != null)
            {
                // Listeners run on the event executor and may see the change after setState has
                // returned. The captured parameter is passed rather than _state, because a later
                // change may already have overwritten _state.
                _eventWorker.callListenersAsync(new IEventCaller<IContainerStateListener>() {

                    @Override
                    public void callFor(IContainerStateListener listener)
                    {
                        listener.onStateChanged(ExecutionContainer.this, state);
                    }
                });
            }

            ExecutionContainerDebugHelper.containerStateChanged(this, _state);
        }
    }

    @Override
    public void cancel()
    {
        // A container that is already finished is left alone. Otherwise the request goes to the
        // controller's execution service and does not change the state here.
        if (!_state.isFinished())
        {
            _originalCommand.getController().getExecutionService().cancel(this);
        }
    }

    @Override
    public void await()
    {
        try
        {
            _finishedBlocker.await();
        }
        catch (InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }

        // Once woken, the waiting thread gets the exception for an ExternalStop, ApplicationExit
        // or Invalid outcome.
        validate();
    }

    @Override
    public void await(long timeout, TimeUnit unit) throws TimeoutException
    {
        try
        {
            // A false return means the timeout passed before the latch opened; TimeoutException is
            // thrown and validate is not reached.
            if (!_finishedBlocker.await(timeout, unit))
            {
                throw new TimeoutException();
            }
        }
        catch (InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }

        validate();
    }

    @Override
    public void validate()
    {
        String message = _errorMessage.get();
        ExecutionException ex = null;
        // Only these three states raise; every other state returns normally. The message is null
        // if no error text was ever recorded.
        switch (_state)
        {
        case ExternalStop:
            ex = new ExternalStopException(this, message);
            break;
        case ApplicationExit:
            ex = new ApplicationExitException(this, message);
            break;
        case Invalid:
            ex = new CommandInvalidException(this, message);
            break;
        default:
            break;
        }
        if (ex != null)
        {
            // The helper is passed true, so it always throws the exception.
            ExecutionContainerDebugHelper.throwContainerException(this, ex, true);
        }
    }

    protected void throwContainerException(ExecutionContainer executionContainer, ExecutionException ex, boolean b)
    {
        ExecutionContainerDebugHelper.throwContainerException(executionContainer, ex, true);
    }

    public RoboticsAPIContext getContext()
    {
        return _originalCommand.getController().getContext();
    }

    @Override
    public boolean isFinished()
    {
        return _state.isFinished();
    }

    @Override
    public boolean hasError()
    {
        return _state.isError();
    }

    @Override
    public synchronized ExecutionState getState()
    {
        return _state;
    }

    public void addStateListener(IContainerStateListener stateListener)
    {
        _eventWorker.addListener(stateListener);
    }

    public void removeStateListener(IContainerStateListener stateListener)
    {
        _eventWorker.removeListener(stateListener);
    }

    @Override
    public IControllerCommand getCommand()
    {
        return _originalCommand;
    }

    protected void setErrorMessage(String errorMessage)
    {
        // Only the first message sticks; while a message is set, further calls do nothing.
        _errorMessage.compareAndSet(null, errorMessage);
    }

    /**
     * Null is ignored. The first attempt appends to the current value, or installs the bare text when
     * none is set; if another thread changed it, the loop retries, appending to the latest value, e.g. "A" plus
     * "B" gives "A Additional error info: B".
     */
    protected void appendErrorMessage(String additionalMessage)
    {
        if (additionalMessage == null)
        {
            return;
        }
        String currentMessage = _errorMessage.get();
        String newMessage = currentMessage == null ? additionalMessage
                : currentMessage + " Additional error info: " + additionalMessage;
        while (!ConcurrentUtil.isEqualAndSet(_errorMessage, currentMessage, newMessage))
        {
            currentMessage = _errorMessage.get();
            newMessage = currentMessage + " Additional error info: " + additionalMessage;
        }
    }

    @Override
    public String getErrorMessage()
    {
        return _errorMessage.get();
    }

    protected void setFiredStopCondition(IFiredConditionInfo stopCondition)
    {
        _stopCondition = stopCondition;
    }

    @Override
    public boolean hasFired(ICondition condition)
    {
        // The match is by identity, not equals, and is false when no stop condition has been
        // recorded.
        return getFiredBreakConditionInfo() != null && getFiredBreakConditionInfo().getFiredCondition() == condition;
    }

    @Override
    public IFiredConditionInfo getFiredBreakConditionInfo()
    {
        return _stopCondition;
    }

    public void acquireResources()
    {
        try
        {
            // Passing this container makes it the owner of the acquired resources, matching the
            // release call in setState.
            _originalCommand.acquireResources(this);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored before wrapping in CommandNotStartedException, so
            // code further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new CommandNotStartedException(this, "Interrupted while waiting for command resources.", e);
        }
    }

    public IParameterSet getDefaultParams()
    {
        return _defaultParams;
    }

    public void setDefaultParams(IParameterSet defaultParams)
    {
        _defaultParams = defaultParams;
    }

    @Override
    public ICommandRuntimeData getRuntimeData()
    {
        return _runtimeData;
    }
}
