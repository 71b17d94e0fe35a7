/*
 * SPR component reporting type "SRMODULE" and version "2.0", which subclasses inherit.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

public class Module extends SPRComponent {
	 
	public Module(final String name)
	{
		super(name);
	}

	@Override
	public String getComponentType()
	{
		return "SRMODULE";
	}

	@Override
	public String getComponentVersion()
	{
		return "2.0";
	}
}
