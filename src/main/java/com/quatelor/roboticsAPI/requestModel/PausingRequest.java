package com.quatelor.roboticsAPI.requestModel;

/**
 * Requests the controller to pause the running application; answered with whether the controller accepted it.
 */
public class PausingRequest extends AbstractRequest<Boolean>
{
}
