/*
 * Declares a listener callback that receives an SPR and its new state.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.common.events.IEventListener;

public interface ISPRStateListener extends IEventListener {

	public void onSPRStateChanged(SPR spr, SPRState state);

}
