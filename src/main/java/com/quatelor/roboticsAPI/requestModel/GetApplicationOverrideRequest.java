package com.quatelor.roboticsAPI.requestModel;

/**
 * Reads the application override of the controller, a value between 0 and 1.
 */
public class GetApplicationOverrideRequest extends AbstractRequest<Double>
{
}
