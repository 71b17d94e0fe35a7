package com.quatelor.roboticsAPI.deviceModel.level3Exceptions;

/**
 * Raised when a requested resource, such as a device of a controller, does not exist.
 */
public class RequestedResourceNotAvailable extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * This exception is unchecked, and a catch of IllegalArgumentException also catches it.
     */
    public RequestedResourceNotAvailable(final String message)
    {
        super(message);
    }
}
