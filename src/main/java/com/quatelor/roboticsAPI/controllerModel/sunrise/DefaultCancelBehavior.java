/*
 * Cancels an SPR runtime by delegating directly to its cancelOnController method.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

public class DefaultCancelBehavior implements ISPRCancelBehavior {
    public DefaultCancelBehavior() {
    }

    @Override
    public void executeCancel(SPRRuntime runtime) {
	runtime.cancelOnController();
    }
}
