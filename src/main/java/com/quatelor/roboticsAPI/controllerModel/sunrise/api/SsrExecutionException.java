/*
 * Runtime exception for a failed SSR that keeps the failing future available through getSsrFuture.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRFuture;

/*
 * Occurs when an SSR failed. It contains a reference to the SSRFuture
 */
public class SsrExecutionException extends RuntimeException
{
    private static final long serialVersionUID = -5766639065057139583L;
    /**
     * Transient, so it is not written when the exception is serialized and reads back as null
     * after deserialization.
     */
    private final transient ISSRFuture _ssrFuture;

    public SsrExecutionException(SSRFuture future)
    {
        // Builds the message from the SSR request type, the future id as 16 zero-padded uppercase
        // hex digits, and the error text.
        this(future, String.format("SSR %s [0x%016X] is invalid: %s", future.getSSR().getRequestType(), future.getId(),
                future.getErrorDevText()));
    }

    public SsrExecutionException(ISSRFuture future, String message)
    {
        super(message);
        _ssrFuture = future;
    }

    public SsrExecutionException(ISSRFuture future, String message, Throwable cause)
    {
        super(message, cause);
        _ssrFuture = future;
    }

    public ISSRFuture getSsrFuture()
    {
        return _ssrFuture;
    }

}
