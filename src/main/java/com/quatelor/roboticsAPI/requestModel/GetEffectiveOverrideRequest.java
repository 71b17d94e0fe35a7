package com.quatelor.roboticsAPI.requestModel;

/**
 * Reads the effective override of the controller, a value between 0 and 1.
 */
public class GetEffectiveOverrideRequest extends AbstractRequest<Double>
{
}
