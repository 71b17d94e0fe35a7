/*
 * Hook called with an SPR runtime before it is sent.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

public interface ISPRHook
{
    void beforeSend(SPRRuntime sprRuntime);

}
