/*
 * Handles error messages from the controller connection. SSR errors are only logged at debug level
 * and left unhandled. SPR errors are logged and marked handled. Any other error is logged with its
 * mapped text and marked handled.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ErrorHandler;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorMessageVisitor extends MessageVisitorAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorMessageVisitor.class);

    @Override
    public void visitErrorMessage(final IMessageVisitor.Context context) {
        final Message message = context.getMessage();
        if (SunriseConnection.isSSR(message)) {
            LOG.debug("visitErrorMessage SSR {}", message);
        } else if (SunriseConnection.isSPR(message)) {
            LOG.debug("visitErrorMessage SPR (handled) {}", message);
            context.setMessageHandled(true);
        } else {
            // The first parameter is the error id; a message with no parameters is reported as id
            // 0.
            int errorId = message.getParamCount() > 0 ? message.getParamInt(0) : 0;
            LOG.error("--> [SYSTEM_MESSAGE, {}] {} ", errorId, ErrorHandler.mapErrorString(errorId));
            context.setMessageHandled(true);
        }
    }

}
