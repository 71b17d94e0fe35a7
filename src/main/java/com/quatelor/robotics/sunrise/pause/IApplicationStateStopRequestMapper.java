/*
 * Maps an additional stop request, given an SPR and an InPort reason, and reports whether pausing.
 */
package com.quatelor.robotics.sunrise.pause;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

public interface IApplicationStateStopRequestMapper {

    public void mapAdditionalStopRequest(SPR spr, InPort reason);


    public boolean isPausing();

}
