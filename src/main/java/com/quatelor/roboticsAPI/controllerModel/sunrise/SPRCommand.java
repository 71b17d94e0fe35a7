/*
 * Wraps a single SPR so that the command model can handle it like any other controller command.
 * The constructor rejects a null SPR or controller with IllegalArgumentException, so the getters
 * and toString can rely on both fields being non-null.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.commandModel.AbstractControllerCommand;
import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Wrapper class for {@link SPR}s in CommandModel.
 * 
 */
public class SPRCommand extends AbstractControllerCommand {

    private final SPR _spr;
    private final Controller _controller;

    public SPRCommand(final SPR spr, final Controller controller) {
        if (spr == null) {
            throw new IllegalArgumentException("spr is null");
        }
        if (controller == null) {
            throw new IllegalArgumentException("controller is null");
        }
        _spr = spr;
        _controller = controller;
    }

    @Override
    public Controller getController() {
        return _controller;
    }

    public SPR getSPR() {
        return _spr;
    }

    @Override
    public String toString() {
        return new StringBuilder("SPR: ").append(_spr.toString()).toString();
    }

    @Override
    public ICommandRuntimeData getRuntimeData() {
        // This command keeps no runtime data, so this method returns null.
        return null;
    }

}
