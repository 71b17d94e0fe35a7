package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

/**
 * Runs SPRs wrapped as commands. The registered hooks see each command together with its mapped
 * SPRs.
 */
public interface ISPRExecutorService
{
    /**
     * Execute the SPR.
     * 
     * @param spr
     *            The spr to execute.
     * @return An ICommandContainer for registering listeners and monitoring the SPR execution
     *         state.
     */
    ICommandContainer executeSPRAsCommand(SPR spr);

    void removeSPRHook(ISPRCommandHook hook);

    void addSPRHook(ISPRCommandHook hook);
}
