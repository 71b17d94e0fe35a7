package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

import java.util.List;

/**
 * SPR hook interface, called when a command has been mapped to SPRs.
 * 
 */
public interface ISPRHook {
    /**
     * Called with the SPR list the command was mapped to, so a hook can inspect or change it.
     */
    public void onCommandMapped(SunriseController controller, IControllerCommand command, List<SPR> sprs);
}
