/*
 * Hook that receives a controller command together with the SPRs it was mapped into.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

import java.util.List;

public interface ISPRCommandHook
{
    void onCommandMapped(IControllerCommand command, List<SPR> sprs);
}
