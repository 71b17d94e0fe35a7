/*
 * Mapper table whose configuration is the built-in Sunrise default set.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.mapping.AbstractMapperConfiguration;
import com.quatelor.roboticsAPI.controllerModel.mapping.AbstractMapperTable;

public class SunriseMapperTable extends AbstractMapperTable<SunriseMappingToken>
{
	/**
	 * Built during field initialization, with this table passed in.
	 */
	private final SunriseMapperConfiguration _config = new SunriseMapperConfiguration(this);

	public SunriseMapperTable()
	{
	}

	@Override
	public AbstractMapperConfiguration<SunriseMappingToken> getConfiguration()
	{
		return _config;
	}

}
