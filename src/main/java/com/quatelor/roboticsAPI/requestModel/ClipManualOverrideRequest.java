package com.quatelor.roboticsAPI.requestModel;

/**
 * Clips the manual override of the controller to an upper limit.
 */
public class ClipManualOverrideRequest extends AbstractOverrideRequest
{
    public ClipManualOverrideRequest(final double override)
    {
        super(override);
    }
}
