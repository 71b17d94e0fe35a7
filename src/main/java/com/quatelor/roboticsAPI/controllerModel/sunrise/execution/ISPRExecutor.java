package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Runs SPRs and keeps their runtimes, which can be looked up by id. Hooks are applied to SPRs
 * executed through it.
 */
public interface ISPRExecutor
{

    void removeSPRHook(ISPRHook hook);

    void addSPRHook(ISPRHook hook);

    SPRRuntime executeSPR(SPR spr);

    SPRRuntime getSPRRuntime(long id);

    void setPrintSPRs(boolean printSPRs);

    /**
     * Schedule the command for execution at some time in the future.
     * 
     * @param command
     *            the command to execute
     */
    void submit(Runnable command);
}
