package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRExecutionFailureReason;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.concurrent.TimeUnit;

/**
 * Describes the future of a running synchronous service request.
 *
 * Users obtain an available future through
 * {@link ISSRExecutor#sendAsynchronousSSR}.
 */
public interface ISSRFuture {

    /**
     * Blocks until the SSR is completed and THEN returns its response.
     * 
     * @return The SSR response data
     */
    public Message get();

    /**
     * Blocks until the SSR is completed OR the timeout expires AND THEN returns
     * its response.
     * 
     * @return The SSR response data
     */
    public Message get(final long timeout, final TimeUnit unit);

    /**
     * Returns the response message without blocking.
     * @return the response message of a SSR.
     */
    public Message getResponseMessage();

    /**
     * 
     * @return true if SSR has been completed (either correct or faulty) or false
     *         if not.
     */
    public boolean isCompleted();

    /**
     * The reason for a failed SSR.
     * 
     * @return the failure reason.
     */
    public SSRExecutionFailureReason getErrorReason();

    /**
     * 
     * @return the name of the KUKA module that raised the error.
     */
    public String getErrorKxrModule();

    /**
     * 
     * @return the error id in this KUKA module.
     */
    public String getErrorKxrId();

    /**
     * 
     * @return the error message in the 'c' string format.
     */
    public String getErrorDevText();

    /**
     * 
     * @return true if the SSR has completed with an error, else returns false.
     */
    public boolean hasCompletedWithError();

    /**
     * Returns the SSR for this future
     *
     * @return SSR
     */
    public SSR getSSR();
}
