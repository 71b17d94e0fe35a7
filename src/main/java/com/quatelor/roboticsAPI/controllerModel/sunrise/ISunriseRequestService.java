package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.concurrent.TimeUnit;

/**
 * Request/response access to the controller. The synchronous calls block until a response arrives
 * and may return null when the request has none.
 */
public interface ISunriseRequestService {
    /**
     * Sends an Synchronous ControllerRequest (SSR) to the Sunrise Controller and waits for an equivalent Controller Response (SRR)
     * message from the controller. This SRR may be null when the request not generates a response.
     * 
     * @param ssr
     *            the SSR Message
     * @return the corresponding SRR message or null
     */
    Message sendSynchronousSSR(SSR ssr);

    /**
     * Sends an Synchronous ControllerRequest (SSR) to the Sunrise Controller and waits for an equivalent Controller Response (SRR)
     * message from the controller. This SRR may be null when the request not generates a response.
     * 
     * @param ssr
     *            the SSR Message
     * @param timeout
     *            the sending timeout
     * @param unit
     *            the sending timeout unit
     * @return the corresponding SRR message or null
     */
    Message sendSynchronousSSR(SSR ssr, int timeout, TimeUnit unit);

    /**
     * Sends an Asynchronous ControllerRequest (SSR) to the Sunrise Controller and ignores the response of the controller
     * 
     * @param ssr
     *            the SSR message
     */
    void sendAsynchronousSSR(SSR ssr);

    /**
     * Sends an SPR such that the controller cannot distinguish it from a standard SSR.
     * 
     * @param spr
     */
    void sendSPRAsSSR(SPR spr);
}
