/*
 * Sends SSRs to the controller and completes each one's future when its answer arrives.
 * sendAsynchronousSSR registers a future under a connection-issued id in a concurrent map and then
 * sends it. The MessageVisitor registered on the connection takes incoming SSR and SSR error
 * messages, removes the future with the matching id and completes it. A single background thread
 * drops expired futures every SSR_TIMEOUT_SECS seconds. dispose completes all pending futures with
 * a synthetic error message and then stops that thread.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRExecutionFailureReason;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFuture;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;
import com.quatelor.thread.NamedThreadFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class SSRExecutor sends SSRs to the controller and matches the answers to the pending SSRs.
 * 
 */
public class SSRExecutor implements ISSRExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(SSRExecutor.class);

    /**
     * Pending futures keyed by SSR id. The map is read and changed by sending callers, the visitor
     * callbacks and the cleanup thread, so it needs to be concurrent.
     */
    private final Map<Long, SSRFuture> _ssrMap = new ConcurrentHashMap<Long, SSRFuture>();

    private final ISunriseConnection _connection;

    private final ScheduledExecutorService _cleaner = Executors
            .newSingleThreadScheduledExecutor(new NamedThreadFactory(
                    "SSRExecutor cleanup thread"));

    private final long _cleanUpTimeoutSec;
    /**
     * Constructs a SSRExecutor that communicates via the given {@link ISunriseConnection}.
     * 
     * @param sunriseConnection
     *            the {@link ISunriseConnection} to communicate.
     */
    public SSRExecutor(final ISunriseConnection sunriseConnection) {
        // The default parameter must hold an Integer, or the cast throws ClassCastException. The
        // value serves as both the initial delay and the period of the cleanup task, so with 10
        // the first sweep runs after 10 s and then every 10 s.
        _cleanUpTimeoutSec = ((Integer) RoboticsAPIDefaults.getRequiredParameter("SSR_TIMEOUT_SECS")).intValue();
        
        _connection = sunriseConnection;
        // The visitor is registered here, before any SSR can be sent, so no answer arrives without
        // a handler.
        _connection.addMessageVisitor(new MessageVisitor());
        
        // periodically remove futures that have expired, so that the _ssrMap can not grow indefinitely
        _cleaner.scheduleAtFixedRate(
                () -> _ssrMap.values().stream().filter(SSRFuture::isExpired).forEach(f -> _ssrMap.remove(f.getId())),
                _cleanUpTimeoutSec, _cleanUpTimeoutSec, TimeUnit.SECONDS);
    }

    private final class MessageVisitor extends MessageVisitorAdapter {
        @Override
        public void visitSSRMessage(IMessageVisitor.Context context) {
            Message message = context.getMessage();
            LOG.trace("visitSSRMessage({})", message);
            
            boolean handlingResult = handleSSRMessage(message);
            
            // The message is marked handled only when a pending future matched its id.
            context.setMessageHandled(handlingResult);
        }
        
        @Override
        public void visitErrorMessage(IMessageVisitor.Context context) {
            Message message = context.getMessage();

            // Error messages that do not belong to an SSR are left untouched, with no handled flag
            // set here.
            if (SunriseConnection.isSSR(message)) {
                LOG.debug("visitErrorMessage SSR ({})", message);
                
                boolean handlingResult = handleSSRMessage(message);
                
                context.setMessageHandled(handlingResult);
            }
        }
    
        private boolean handleSSRMessage(Message message) {
            // remove rather than get means each id is completed at most once on this path. A
            // repeated answer, or one that arrives after the cleanup thread dropped the expired
            // future, finds nothing and returns false.
            SSRFuture future = _ssrMap.remove(message.getId());
            
            if (future != null) {
                LOG.trace("SSR answer received:\n{}", message);
                future.setCompleted(message);
                return true;
            } else {
                return false;
            }
        }
        
    };

    @Override
    public Message sendSynchronousSSR(final SSR ssr) {
        // Blocks the caller on the future until the answer arrives.
        return sendAsynchronousSSR(ssr).get();
    }

    @Override
    public Message sendSynchronousSSR(final SSR ssr, int timeout, TimeUnit timeUnit) {
        return sendAsynchronousSSR(ssr).get(timeout, timeUnit);
    }

    @Override
    public ISSRFuture sendAsynchronousSSR(final SSR ssr) {
        if (ssr == null) {
            throw new IllegalArgumentException("ssr is null");
        }
        
        // The id comes from the connection; the answer message carries the same id and is matched
        // on it.
        SSRFuture future = new SSRFuture(ssr, _connection.createNewSSRId());
        
        // The future is registered before sending, so an answer that arrives before sendSSR
        // returns still finds it.
        _ssrMap.put(future.getId(), future);
        
        LOG.trace("Sending SSR:\n{}", ssr);
        
        try {
            _connection.sendSSR(future);
        } catch (RuntimeException ex) {
            // Any runtime failure while sending is rethrown together with the affected future.
            throw new SsrExecutionException(future, "Error sending SSR  " + ssr, ex);
        }
        
        return future;
    }
    
    private void invalidateAllSSRs(String errorMessage) {
        // Every pending future receives this one error message with id 0 and four parameters:
        // failure code, source, identifier and the given text.
        final Message message = new Message(0L, MessageType.ERROR.getId());
        message.addParam(SSRExecutionFailureReason.PROCESSING_ERROR.getCode());
        message.addParam("SSRFramework");
        message.addParam("ID_SUNRISE_REQUEST_SERVICE_DISPOSED");
        message.addParam(errorMessage);
        
        // The values are copied to an array first, so futures are completed from a fixed snapshot
        // rather than from the live map.
        for (SSRFuture ssr : _ssrMap.values().toArray(new SSRFuture[_ssrMap.size()])) {
            ssr.setCompleted(message);
        }
        
        _ssrMap.clear();
    }

    public void dispose() {
        invalidateAllSSRs("SSR Executor is disposed");
        
        // Pending SSRs are invalidated first; shutdown then stops any further cleanup runs.
        _cleaner.shutdown();
    }
}
