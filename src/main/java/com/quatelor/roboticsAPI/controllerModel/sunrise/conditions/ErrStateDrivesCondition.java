package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.device.IControllerDevice;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.conditionModel.AbstractCondition;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Condition monitoring the error states of the drives of a device.
 */
public class ErrStateDrivesCondition extends AbstractCondition
{
	/**
	 * Holds its own EnumSet copy, so later changes to the caller's set have no effect on it.
	 */
	private final Set<ErrStateDrives> _errStateDrives;
	private String _controllerName;
	private IResource _device;

	/**
	 * Sunrise values fall as severity drops: NO_ERROR is 0, then ERROR -10, WARNING_HIGH -15,
	 * WARNING -20 and WARNING_LOW -30.
	 */
	public static enum ErrStateDrives
	{
		/**
		 * No drive error is present
		 */
		NO_ERROR(0),
		/**
		 * Some serious error at a drive is present
		 */
		ERROR(-10),
		/**
		 * At least one the non-fatal drive errors is present.
		 */
		WARNING_HIGH(-15),
		/**
		 * At least one of the non-fatal drive errors is present
		 */
		WARNING(-20),
		WARNING_LOW(-30);

		private int _stateAsInt;

		private ErrStateDrives(final int stateAsInt)
		{
			_stateAsInt = stateAsInt;
		}

		/**
		 * This value is used by Sunrise Controller.
		 */
		public int sunriseValue()
		{
			return _stateAsInt;
		}
	}

	/**
	 * @param device
	 *            for which the condition is necessary
	 * @param errStateDrives
	 *            set containing none, a single, or several values of stop requests
	 */
	public ErrStateDrivesCondition(final IResource device, final Set<ErrStateDrives> errStateDrives)
	{
		if (errStateDrives == null)
		{
			throw new IllegalArgumentException("stopDemands parameter must not be null.");
		}
		_device = device;
		// The device must be non-null and have an IControllerDevice capability, otherwise this
		// line throws.
		_controllerName = device.getCapability(IControllerDevice.class).getControllerName();
		// EnumSet.copyOf throws for an empty set that is not itself an EnumSet, so an empty
		// argument passes only as an EnumSet.
		_errStateDrives = EnumSet.copyOf(errStateDrives);
	}

	/**
	 * @return errStateDrives the set of monitored drive error states
	 */
	public Set<ErrStateDrives> getStopRequestsFromDrives()
	{
		// Returns the internal set itself, so changes made through it alter the condition.
		return _errStateDrives;
	}

	@Override
	public String getControllerName()
	{
		return _controllerName;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.ENGLISH, "'ErrStateDrivesCondition: Monitored error states are %s'", _errStateDrives);
	}

	public IResource getDevice()
	{
		return _device;
	}
}
