package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.common.events.IEventListener;

/**
 * This listener inform about a new sprId created for an SPR.
 *
 */
public interface ISPRIdListener extends IEventListener {

    /**
     * Called with the SPR and the sprId newly created for it.
     */
    public void onSPRIdCreated(SPR spr, long sprId);

}
