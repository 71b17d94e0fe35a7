/*
 * Declares a module of type SpaceMouseDataProvider that adds two outports, SpaceMouseAnalogValues
 * and SpaceMouseReleased, each returned by its own getter. It adds no inports or parameters.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Module providing the space mouse data.
 */
public class SpaceMouseModule extends Module
{

	private final OutPort _spaceMouseAnalogValues;

	private final OutPort _spaceMouseRelease;



	public SpaceMouseModule()
	{
		super("SpaceMouseDataProvider");

		_spaceMouseAnalogValues = this.addOutPort("SpaceMouseAnalogValues");
		_spaceMouseRelease = this.addOutPort("SpaceMouseReleased");

	}


	@SuppressWarnings("javadoc")
	public OutPort getSpaceMouseAnalogValuesOutPort()
	{
		return _spaceMouseAnalogValues;
	}

	/**
	 * Returns the outport added as SpaceMouseReleased.
	 */
	public OutPort getSpaceMouseReleased() {
		return _spaceMouseRelease;
	}

}
