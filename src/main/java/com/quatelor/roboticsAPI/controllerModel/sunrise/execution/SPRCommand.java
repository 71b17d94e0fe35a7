package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * A {@link IControllerCommand} implementation for SPR commands.
 */
public class SPRCommand implements IControllerCommand {

	private final SPR _spr;

	/**
	 * Creates a new instance from a given SPR.
	 * 
	 * @param spr the SPR to send
	 * @throws IllegalArgumentException if the argument is null
	 */
	public SPRCommand(SPR spr) {
        // Rejects null here so that getSPR and toString never see a null SPR.
        super();
        if (spr == null) {
            throw new IllegalArgumentException("spr is null");
        }
        _spr = spr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ICommandRuntimeData getRuntimeData() {
		// SPR commands carry no runtime data, so callers must accept null.
		return null;
	}

	/**
	 * Returns the SPR assigned to this SPRCommand.
	 * 
	 * @return the SPR
	 */
	public SPR getSPR() {
		return _spr;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SPRCommand for ");
		sb.append(_spr.toString());
		return sb.toString();
	}
}
