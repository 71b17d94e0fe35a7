package com.quatelor.roboticsAPI.requestModel;

/**
 * Sets the manual override of the controller.
 */
public class SetManualOverrideRequest extends AbstractOverrideRequest
{
    public SetManualOverrideRequest(final double override)
    {
        super(override);
    }
}
