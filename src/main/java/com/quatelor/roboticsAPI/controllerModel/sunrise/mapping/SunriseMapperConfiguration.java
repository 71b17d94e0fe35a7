/*
 * Builds the default Sunrise mapper configuration by describing each built-in mapper by its class
 * name and handing those descriptions to the base configuration. The constructor fills the name
 * set, registers one description per name and then calls afterLoad.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.controllerModel.mapping.AbstractMapperConfiguration;

import java.util.Set;
import java.util.TreeSet;

final class SunriseMapperConfiguration extends AbstractMapperConfiguration<SunriseMappingToken>
{

	/**
	 * A TreeSet keeps the names sorted and unique, so descriptions are added in alphabetical order
	 * of class name, not in the order listed below.
	 */
	private final Set<String> _defaultMappers = new TreeSet<String>();

	SunriseMapperConfiguration(SunriseMapperTable table)
	{
		super(table);
		_defaultMappers.add(InstructionMapper.class.getName());
		_defaultMappers.add(ConditionCommandMapper.class.getName());
		_defaultMappers.add(RecordingCommandMapper.class.getName());
		_defaultMappers.add(StatisticCommandMapper.class.getName());

		_defaultMappers.add(SPRMapper.class.getName());

		_defaultMappers.add(IOConditionMapper.class.getName());
		_defaultMappers.add(ErrStateDrivesConditionMapper.class.getName());
		_defaultMappers.add(ComplexConditionMapper.class.getName());
		_defaultMappers.add(MotionPathConditionMapper.class.getName());
		_defaultMappers.add(FrameDistanceConditionMapper.class.getName());
		_defaultMappers.add(SetIoActionMapper.class.getName());
		_defaultMappers.add(ForceConditionMapper.class.getName());
		_defaultMappers.add(LegacyStopConditionMapper.class.getName());

		_defaultMappers.add(MotionMapper.class.getName());
		_defaultMappers.add(SplineMapperCP.class.getName());
		_defaultMappers.add(SplineMapperJP.class.getName());
		_defaultMappers.add(BrakeTestMapper.class.getName());

		_defaultMappers.add(PositionControlModeMapper.class.getName());
		_defaultMappers.add(JointImpedanceControlModeMapper.class.getName());
		_defaultMappers.add(CartesianImpedanceControlModeMapper.class.getName());

		// All descriptions are added before afterLoad runs.
		loadDefaultMappers();
		afterLoad();
	}

	private void loadDefaultMappers()
	{
		for (String mapper : _defaultMappers)
		{
			// Each description holds one "Class" entry with the mapper's fully qualified class
			// name.
			final ControllerParameterSet mappDescr = new ControllerParameterSet();
			mappDescr.put("Class", mapper);
			addConfigurationItemDescription(mappDescr);
		}
	}

}
