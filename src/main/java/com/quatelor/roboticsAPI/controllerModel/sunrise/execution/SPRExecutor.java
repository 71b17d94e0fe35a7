package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseConnection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISunriseConnectionLost;
import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.threading.TaskContext;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for managing the execution of SPRs.
 * It sends SPRs via the connection and keeps track of their runtimes.
 */
public final class SPRExecutor implements ISPRExecutor, ISunriseConnectionLost {

    static final Logger LOG = LoggerFactory.getLogger(SPRExecutor.class);
    private static final Logger SPR_LOG = LoggerFactory.getLogger(SPRExecutor.class.getCanonicalName() + ".spr");

    /**
     * Timeout for waiting until all SPRs are finished during dispose.
     */
    private static final long DISPOSE_TIMEOUT_MS = 5000L;

    private final ISunriseConnection _connection;
    /**
     * A single daemon thread runs all SPR message tasks one at a time, in the order they were
     * received.
     */
    private final ExecutorService _sprStateWorker = Executors.newSingleThreadExecutor(new NamedThreadFactory("SprExecutorMessageWorker", true));
    private final IMessageVisitor _messageVisitor = new SPRExecutorMessageVisitor(this, _sprStateWorker);
    private final CopyOnWriteArrayList<ISPRHook> _hooks = new CopyOnWriteArrayList<>();

    private boolean _printSPRs;
    /**
     * Removes finished runtimes from the stack and wakes nothing itself; awaitEmptying polls every
     * 50 ms.
     */
    private final RemoveRuntimeHook _removeHook = new RemoveRuntimeHook();
    private final SprStack _sprStack = new SprStack();

    private boolean _isDisposed;
    /**
     * Not synchronized; it is set by the connection-lost callback before dispose runs.
     */
    private boolean _connectionLost = false;

    
    private final class RemoveRuntimeHook implements ISPRRuntimeManagementHooks {
        @Override
        public void removeFinishedSPRRuntime(SPRRuntime runtimeToRemove) {
            synchronized (_sprStack) {
                _sprStack.remove(runtimeToRemove);
            }
        }
    }
    
    /**
     * Creates a new {@link ISPRExecutor} implementation for the connection
     * together with a message worker thread to handle the received messages.
     * 
     * @param sunriseConnection
     *         the connection to send SPRs through
     * @throws IllegalArgumentException
     *         if the sunrise connection is null
     */
    public SPRExecutor(ISunriseConnection sunriseConnection) {
        super();
        if (sunriseConnection == null) {
            throw new IllegalArgumentException("sunriseController is null");
        }
        _connection = sunriseConnection;
        _connection.addMessageVisitor(_messageVisitor);
        _connection.addConnectionLostListener(this);
        LOG.debug("Created {}", SPRExecutor.this);
    }

    private synchronized void checkDisposed() {
        if (_isDisposed) {
            throw new IllegalStateException(this.toString() + " is already disposed");
        }
    }

    public void dispose() {
        LOG.debug("Disposing {}", this);

        // After a lost connection no answers will arrive, so cancelling and waiting are skipped,
        // and the disposed check is skipped too.
        if (!_connectionLost) {
            // Throws if already disposed.
            synchronized (this) {
                checkDisposed();
                // The flag is set under the same lock as checkDisposed, so a second dispose throws
                // IllegalStateException.
                _isDisposed = true;
            }

            // Cancel all SPRs from top to bottom and wait for them to finish.
            cancelAllOnDispose();
            try {
                awaitEmptying(DISPOSE_TIMEOUT_MS);
            } catch (InterruptedException e) {
                ThreadInterruptedException.interruptAndThrow(e);
            }
        }
        // Stop receiving messages from the connection.
        _connection.removeMessageVisitor(_messageVisitor);
        _connection.removeConnectionLostListener(this);
        // And stop the state listening thread.
        _sprStateWorker.shutdownNow();
        // And finally clear hooks.
        _hooks.clear();
    }

    /**
     * Runs the given task on the SPR state worker thread.
     * 
     * @param r the task to run
     */
    @Override
    public void submit(Runnable r) {
        _sprStateWorker.execute(r);
    }

    @Override
    public void removeSPRHook(ISPRHook hook) {
        _hooks.remove(hook);
    }

    @Override
    public void addSPRHook(ISPRHook hook) {
        if (!_hooks.addIfAbsent(hook)) {
            LOG.warn(String.format("A hook '%s' has already been registered -> hook will not be added", hook.toString()));
        }
    }

    @Override
    @SneakyThrows
    public SPRRuntime executeSPR(final SPR sprToExecute) {
        if (sprToExecute == null) {
            throw new IllegalArgumentException("spr is null");
        }
        checkDisposed();

        try {
            // Runs with TaskContext.NONE so the caller's task context does not carry over into SPR
            // creation and sending.
            try (TaskContext.Switch context = TaskContext.switchTo(TaskContext.NONE)) {
                LOG.debug("Executing {} in {} ", sprToExecute, context);

                SPRRuntime runtime;
                // Creating the ID and pushing onto the stack under one lock keeps the stack order
                // equal to creation order.
                synchronized (_sprStack) {
                    runtime = new SPRRuntime(sprToExecute, _connection.createNewSPRId(), _connection);
                    _sprStack.push(runtime);
                }
                LOG.debug("Created {}", runtime);
				sprToExecute.onRuntimeCreated(runtime);
                runtime.addManagementHooks(_removeHook);
                // Hooks run before sending, so they can still inspect or adjust the runtime first.
                callHooks(runtime);
                sendSPR(runtime);

                return runtime;
            }
        } catch (final RuntimeException ex) {
            // Any runtime failure, including a failed send, reaches the caller as
            // SPRExecutionException with the original as its cause.
            throw new SPRExecutionException("Exception executing SPR " + sprToExecute, ex);
        }
    }

    private void sendSPR(SPRRuntime sprRuntime) {
        LOG.debug("Sending SPR {} via {}.", sprRuntime.getSPRIdString(), SPRExecutor.this);
        printSPR(sprRuntime);
        try {
            sprRuntime.send(_sprStack);
        } catch (final RuntimeException ex) {
            // Invalidate the runtime and rethrow.
            sprRuntime.invalidateSPR("Exception while sending " + sprRuntime.getSPR() + ".  " + ex);
            throw ex;
        }
    }

    private void printSPR(SPRRuntime sprRuntime) {
        if (_printSPRs) {
            SPR_LOG.info("SPRExecutor: {}", sprRuntime.getSPR().getSPRInfoString());
        } else {
            SPR_LOG.trace("SPRExecutor:\nSPR-ID: {}\n{}", sprRuntime.getSPRIdString(), sprRuntime.getSPR().getSPRInfoString());
        }
    }

    private void callHooks(SPRRuntime sprRuntime) {
        _hooks.forEach(hook -> hook.beforeSend(sprRuntime));
    }

    @Override
    public SPRRuntime getSPRRuntime(long id) {
        return _sprStack.getSprRuntime(id);
    }

    private void cancelAllOnDispose() {
        // Cancels from top to bottom so that SPRs stacked on others are cancelled before the ones
        // beneath them.
        List<SPRRuntime> reversedList = _sprStack.allSprRuntimesTopToBottom();
        LOG.debug("Canceling {} SPRs on: '{}' because of dispose.", reversedList.size(), this);
        for (SPRRuntime sprRuntime : reversedList) {
            sprRuntime.cancel();
        }
    }
    
    /**
     * Waits until the spr stack is empty or until the timeout is reached.
     * If the timeout is reached, a warning is logged.
     * 
     * @param timeoutMillis
     *            the timeout
     * @throws InterruptedException
     *            if the thread is interrupted while waiting
     */
    private void awaitEmptying(long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (_sprStack) {
            while (true) {
                int remaining = _sprStack.size();
                if (remaining == 0) {
                    // Nothing to do.
                    break;
                }
                if (!_connection.isConnected()) {
                    // No events will be received from a closed connection.
                    break;
                }
                long remainingMillis = deadline - System.currentTimeMillis();
                if (remainingMillis <= 0) {
                    LOG.warn("Timed out waiting for all SPRs of {} to finish. There are {} remaining SPRs.",
                            this, remaining);
                    break;
                }
                // Waits at most 50 ms at a time, so the deadline and the connection state are
                // checked again even without a notify. For example, 5000 ms allows about 100
                // rounds.
                _sprStack.wait(Math.min(remainingMillis, 50));
            }
        }
    }

    @Override
    public void setPrintSPRs(boolean print) {
        _printSPRs = print;
    }

    @Override
    public void connectionLost() {
        // Must be set before dispose so that dispose skips cancelling and waiting on a dead
        // connection.
        _connectionLost = true;
        dispose();
    }
}
