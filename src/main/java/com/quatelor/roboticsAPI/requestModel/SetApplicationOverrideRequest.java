package com.quatelor.roboticsAPI.requestModel;

/**
 * Sets the application override of the controller.
 */
public class SetApplicationOverrideRequest extends AbstractOverrideRequest
{
    public SetApplicationOverrideRequest(final double override)
    {
        super(override);
    }
}
