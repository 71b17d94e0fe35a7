/*
 * Base for Sunrise mappers that checks the token before mapping and logs how many SSRs were sent
 * while a mapper ran. beforeMap stores the sent-SSR count and afterMap subtracts it from the new
 * count. For motions, beforeMap also records in the device mapping snapshot whether the motion is
 * a spline and which control mode it uses.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.controllerModel.mapping.AbstractMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.motionModel.ISunriseMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template class for Sunrise mapper implementations.
 */
public abstract class SunriseMapper extends AbstractMapper<SunriseMappingToken>
{
	private static final Logger LOG = LoggerFactory.getLogger(SunriseMapper.class);
	public static final String MOTION_STOP_CONDITION = "MOTION_STOP_CONDITION";
	public static final String DEACTIVATE_MOTION_STOP_COMMAND = "DEACTIVATE_MOTION_STOP_COMMAND";

	/**
	 * Written in beforeMap and read in afterMap, so the two calls must pair up on the same
	 * instance.
	 */
	private long _numberOfSentSSRsBeforeMap;

	@Override
	protected void beforeMap(SunriseMappingToken info)
	{
		if (info == null || info.getObjectToMap() == null)
		{
			throw new IllegalArgumentException("mapping token or object-to-map is null");
		}
		_numberOfSentSSRsBeforeMap = getNumberOfSentSSRs(info);
		// Only motions update the snapshot; other objects leave it as it is.
		if (info.getObjectToMap() instanceof ISunriseMotion)
		{
			final DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();
			final ISunriseMotion motion = (ISunriseMotion) info.getObjectToMap();
			final boolean isSplineMotion = motion instanceof SplineMotion;
			snapshot.setMotionIsSplineMotion(isSplineMotion);
			LOG.debug("isSplineMotion {}", isSplineMotion);
			// set motion control mode even if null !
			final IMotionControlMode controlMode = (IMotionControlMode) info.getCombinedParameters(motion.getParams())
					.optionalValue(RobotParameterSet.CONTROL_MODE_PARAM, null);
			// A null mode is still stored, and the message records that the default control mode
			// will be used.
			if (controlMode == null)
			{
				LOG.debug(
						"ControlMode for motion {} was not set explicitly and is null. Mapping will use the DefaultControlMode",
						motion);
			}
			LOG.debug("Set motion control mode {}", controlMode);
			snapshot.setMotionControlMode(controlMode);
		}
	}

	/**
	 * Reads the counter from the current device's controller capabilities; with no current device
	 * the count is 0.
	 */
	private long getNumberOfSentSSRs(SunriseMappingToken info)
	{
		if (info.getCurrentDevice() != null)
		{
			final ICapabilityContainer controllerCapabilities = ((IControllerDevice) info.getCurrentDevice().getCapability(
					IControllerDevice.class)).getControllerCapabilities();
			final ISSRExecutor ssrExecutor = (ISSRExecutor) controllerCapabilities.getCapability(ISSRExecutor.class);
			return ssrExecutor.getNumberOfSentSSRs();
		}
		else
		{
			return 0;
		}
	}

	@Override
	protected void afterMap(SunriseMappingToken info)
	{
		long numberOfSentSSRsAfterMap = getNumberOfSentSSRs(info);
		// E.g. 5 before and 7 after gives 2 SSRs sent during this mapping.
		final long numberOfSentSSRsDuringMap = numberOfSentSSRsAfterMap - _numberOfSentSSRsBeforeMap;
		LOG.debug("Number of SSRs sent during mapping: {} (total count: {})", numberOfSentSSRsDuringMap,
				numberOfSentSSRsAfterMap);
		// The base class's afterMap runs only after the count is logged.
		super.afterMap(info);
	}

}
