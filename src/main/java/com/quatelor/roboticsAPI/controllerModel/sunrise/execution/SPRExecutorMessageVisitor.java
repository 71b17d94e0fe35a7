/*
 * Routes messages arriving on the connection to the SPR runtime whose id matches the message id,
 * which it looks up through the SPR executor. Each visit method does the lookup on the calling
 * thread, then queues the real work on the worker executor and marks the message handled so later
 * visitors skip it. SPRExecutor passes a single-thread executor, so runtime updates then run one
 * at a time in the order the messages arrived. A message whose id matches no runtime is left
 * unhandled, in some methods after a warning.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCommandType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link MessageVisitorAdapter} that forwards the messages to {@link SPRRuntime}s.
 */
final class SPRExecutorMessageVisitor extends MessageVisitorAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(SPRExecutorMessageVisitor.class);

    private final ISPRExecutor _sprExecutor;
    /**
     * Runs every runtime-side task; these visit methods never call into a runtime directly.
     */
    private final Executor _worker;

    /**
     * @param sprExecutor
     *            the SPR executor class
     * @param worker
     *            the worker to run the tasks in
     */
    SPRExecutorMessageVisitor(ISPRExecutor sprExecutor, Executor worker) {
        _sprExecutor = sprExecutor;
        _worker = worker;
    }

    @Override
    public void visitCmdAnswerMessage(IMessageVisitor.Context context) {
        final Message message = context.getMessage();
        // Only answers whose first parameter equals the UPDATE command id are handled here; every
        // other command answer passes through untouched.
        if (message.getParamInt(0) == SunriseCommandType.UPDATE.getId()) {
            LOG.error("visitCmdAnswerMessage Unexpected CmdAnswer message received. {}", message);
            final SPRRuntime sprRuntime = _sprExecutor.getSPRRuntime(message.getId());
            if (sprRuntime != null) {
                _worker.execute( () -> sprRuntime.updateFinished());
                // The message counts as handled only if a runtime was found; otherwise it stays
                // open for other visitors.
                context.setMessageHandled(true);
            }
        }
    }

    @Override
    public void visitStateMessage(IMessageVisitor.Context context) {
        final Message message = context.getMessage();
        final long sprId = message.getId();
        final SPRRuntime changedSPRRuntime = _sprExecutor.getSPRRuntime(sprId);
        // An unknown id is only logged; the handled flag stays unset, so other visitors still
        // receive the message.
        if (changedSPRRuntime == null) {
            LOG.warn("Received a state message for an unknown SPR {}. Message: {}", SPRUtilities.sprIdToString(sprId), message);
            return;
        }
        if (LOG.isTraceEnabled()) {
            LOG.trace("Received SPR {} state message {}", SPRUtilities.sprIdToString(sprId, "."), message);
        }
        // Handle the state change asynchronously on the worker.
        _worker.execute(() -> changedSPRRuntime.handleStateMessage(message));
        LOG.trace("visitStateMessage handled {}", message);
        context.setMessageHandled(true);
    }

    @Override
    public void visitCompoundEventMessage(IMessageVisitor.Context context) {
        final Message message = context.getMessage();
        LOG.trace("visitCompoundEventMessage {}", message);
        final SPRRuntime sprRuntime = _sprExecutor.getSPRRuntime(message.getId());
        if (sprRuntime != null) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("Compound Event for {}\n{}", sprRuntime.getSPR(), message);
            }
            // The parameter count check keeps getParamString(1) from reading a second parameter
            // that is not there. Motion info events return before the handled flag is set, so
            // other visitors still receive them.
            if (message.getParamCount() > 1
                    && MotionEvents.MotionEvent.MOTION_INFO.name().equals(message.getParamString(1))) {
                // Motion info events are not forwarded to the compound event listeners.
                return;
            }
            _worker.execute(() -> sprRuntime.callCompoundEventListeners(message));
            // Set the handled flag, so that other listeners are not notified.
            context.setMessageHandled(true);
        } else {
            LOG.warn("Got compound event for an unknown SPR {}\n{}", SPRUtilities.sprIdToString(message.getId()), message);
        }
    }

    @Override
    public void visitCompoundIOConfigMessage(IMessageVisitor.Context context) {
        final Message message = context.getMessage();
        LOG.trace("visitCompoundIOConfigMessage {}", message);
        final SPRRuntime spr = _sprExecutor.getSPRRuntime(message.getId());
        if (spr != null) {
            // Registering the return-value order is queued on the same worker as the state and
            // return-state tasks, so with a single-thread worker it keeps its arrival position
            // among them.
            _worker.execute(() -> spr.getSPR().getReturnValues().registerValueOrder(message));
            // Set the handled flag, so that other listeners are not notified.
            context.setMessageHandled(true);
        }
    }

    @Override
    public void visitReturnStateMessage(IMessageVisitor.Context context) {
        final Message message = context.getMessage();
        LOG.trace("visitReturnStateMessage {}", message);
        final SPRRuntime sprRuntime = _sprExecutor.getSPRRuntime(message.getId());
        if (sprRuntime != null) {
            // Unlike state and compound event messages, an unknown id here is neither logged nor
            // marked handled.
            _worker.execute(() -> sprRuntime.handleReturnStateMessage(message));
            // Set the handled flag, so that other listeners are not notified.
            context.setMessageHandled(true);
        }
    }
}
