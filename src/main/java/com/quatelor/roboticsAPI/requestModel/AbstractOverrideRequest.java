package com.quatelor.roboticsAPI.requestModel;

/**
 * Base class of the requests changing an override of the controller; answered with whether the controller accepted
 * the value.
 */
public abstract class AbstractOverrideRequest extends AbstractRequest<Boolean>
{
    private final double _override;

    /**
     * @param override
     *        override between 0 and 1
     */
    protected AbstractOverrideRequest(final double override)
    {
        _override = override;
    }

    public double getOverride()
    {
        return _override;
    }

    public void setSucceeded(final boolean succeeded)
    {
        setResult(succeeded);
    }
}
