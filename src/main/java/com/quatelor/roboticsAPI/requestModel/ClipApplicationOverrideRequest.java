package com.quatelor.roboticsAPI.requestModel;

/**
 * Clips the application override of the controller to an upper limit.
 */
public class ClipApplicationOverrideRequest extends AbstractOverrideRequest
{
    public ClipApplicationOverrideRequest(final double override)
    {
        super(override);
    }
}
