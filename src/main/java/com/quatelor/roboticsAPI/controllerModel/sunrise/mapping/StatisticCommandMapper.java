/*
 * Builds a standalone observer SPR that reads a robot's joint torques and returns their maximum
 * absolute value into the command's statistic data. A robot observer feeds either measured torques
 * or modelled gravity torques into a statistic module sized by joint count. The finished SPR is
 * wrapped in an SPRPrimitive and added to the token's primitives.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.TorqueStatisticCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.DFEStatisticModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Maps a {@link TorqueStatisticCommand} into an execution primitive which
 * consists of an SPR which calculates the maximum absolute value of the
 * measured or modeled torque data.
 */
public class StatisticCommandMapper extends CommandMapper
{

	@Override
	protected void map(final SunriseMappingToken info)
	{
		final TorqueStatisticCommand statisticCmd = (TorqueStatisticCommand) info.getObjectToMap();
		final Robot robot = statisticCmd.getRobot();

		final SPR spr = new SPR("StatisticSPR");
		// Hands the runtime back to the command once it exists, so the command can reach the
		// running SPR later.
		spr.addRuntimeCreatedHook(runtime -> statisticCmd.setStatisticSPRRuntime(runtime));

		final ISunriseRobot robotCapability = (ISunriseRobot) robot.getCapability(ISunriseRobot.class);
		final RobotObserver observer = new RobotObserver(robotCapability.getObserverName(), robot.getName(), spr);

		spr.addModule(observer);
		final DFEStatisticModule torqueModule = new DFEStatisticModule("TorqueStatistic", DFEStatisticModule.ValueType.DOUBLE,
				robot.getJointCount());
		spr.addModule(torqueModule);
		// The command's flag picks the torque source: measured joint torques, or the model's
		// gravity torques when false.
		if (statisticCmd.isTorqueMeasured())
		{
			spr.addAssignment(torqueModule.getInPort(), observer.getMeasuredJointTorqueOutport());
		}
		else
		{
			spr.addAssignment(torqueModule.getInPort(), observer.getAxisTauGravMdl());
		}
		final OutPort outPort = torqueModule.addStatisticPort(DFEStatisticModule.OutPortType.MAX_ABS);
		// The data object must exist before it is registered, as getStatisticData() is passed
		// straight to registerForReturnValues.
		statisticCmd.createStatisticData();
		spr.registerForReturnValues(outPort, statisticCmd.getStatisticData());
		spr.setObserverSPR(true);

		final SPRPrimitive primitive = new SPRPrimitive(info.getContainer(), spr);
		info.addPrimitive(primitive);
	}

	@Override
	public Collection<Class<?>> getMappingTypes()
	{
		// A new mutable list is returned on each call.
		final Collection<Class<?>> c = new ArrayList<Class<?>>();
		c.add(TorqueStatisticCommand.class);
		return c;
	}

}
