/*
 * Listener notified with a runtime and its new SPR state.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;

public interface ISPRStateListener
{
    void onSPRStateChanged(SPRRuntime sprRuntime, SPRState newState);
}
