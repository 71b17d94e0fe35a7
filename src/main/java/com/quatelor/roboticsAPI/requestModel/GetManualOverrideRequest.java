package com.quatelor.roboticsAPI.requestModel;

/**
 * Reads the manual override of the controller, a value between 0 and 1.
 */
public class GetManualOverrideRequest extends AbstractRequest<Double>
{
}
