/*
 * Holds a fixed snapshot of a device's safety signals: stop type, operation mode, internal and
 * external emergency stop, operator safety and enabling device state. The four nested enums turn
 * controller integers into items with fromInt and back with toInt. Referencing questions are not
 * part of the snapshot; each one sends a read-IO request for the device's SAM I/O group and reads
 * the first byte of the returned blob as a bit field with one bit per axis. Only the bits below
 * the joint count taken at construction are tested, and the joint count is zero for devices that
 * are not robots.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseIoType;

public final class SunriseSafetyState implements ISafetyState
{
	public enum EmergencyStop
	{
		/**
		 * The int values are the controller's encoding; fromInt and toInt convert in both
		 * directions.
		 */
		NOT_CONFIGURED (0), INACTIVE (1), ACTIVE (2);

		private final int _value;

		private EmergencyStop(int item)
		{
			_value = item;
		}

		/**
		 * Returns the item of the class {@link EmergencyStop} which is equivalent to the requested value.
		 * 
		 * @param value
		 *           the integer representation of the item.
		 * @return the requested item of the class {@link EmergencyStop}.
		 * 
		 */
		public static EmergencyStop fromInt(int value)
		{
			// Linear search over the items; a value with no item, such as 3 here, throws
			// IllegalArgumentException.
			for (EmergencyStop instance : EmergencyStop.values())
			{
				if (instance._value == value)
				{
					return instance;
				}
			}

			throw new IllegalArgumentException("There is no enum item with the requested value (" + value + ").");
		}

		/**
		 * @return the value as integer representation.
		 */
		public int toInt()
		{
			return _value;
		}
	}

	public enum SafetyStopType
	{
		/**
		 * NOSTOP is 0 and STOP0 to STOP2 are 1 to 3, so each stop's int is one more than its stop
		 * number.
		 */
		NOSTOP (0), STOP0 (1), STOP1 (2), STOP2 (3);

		private final int _value;

		private SafetyStopType(int value)
		{
			_value = value;
		}

		public int toInt()
		{
			return _value;
		}

		/**
		 * Returns the enumeration element from the enumeration {@link SunriseSafetyState.SafetyStopType} which
		 * is equivalent to the requested element.
		 * 
		 * @param value
		 *           the integer representation of the enumeration element.
		 * @return the requested enumeration element from the enumeration {@link SunriseSafetyState.SafetyStopType}.
		 */
		public static SafetyStopType fromInt(int value)
		{
			for (SafetyStopType instance : SafetyStopType.values())
			{
				if (instance._value == value)
				{
					return instance;
				}
			}

			throw new IllegalArgumentException("There is no enum item with the requested value (" + value + ").");
		}
	}

	public enum OperatorSafety
	{
		/**
		 * 0 means not configured; 1 and 2 are closed and open.
		 */
		NOT_CONFIGURED (0), OPERATOR_SAFETY_CLOSED (1), OPERATOR_SAFETY_OPEN (2);

		private final int _value;

		private OperatorSafety(int item)
		{
			_value = item;
		}

		/**
		 * Returns the item of the enumeration class {@link OperatorSafety} which is equivalent to the
		 * requested value.
		 * 
		 * @param value
		 *           the integer representation of the item.
		 * @return the requested item of the enumeration class {@link OperatorSafety}.
		 */
		public static OperatorSafety fromInt(int value)
		{
			for (OperatorSafety instance : OperatorSafety.values())
			{
				if (instance._value == value)
				{
					return instance;
				}
			}

			throw new IllegalArgumentException("There is no enum item with the requested value (" + value + ").");
		}

		/**
		 * @return the value as integer representation.
		 */
		public int toInt()
		{
			return _value;
		}
	}

	public enum EnablingDeviceState
	{
		NONE(0), NORMAL(1), HANDGUIDING(2);
		
		private final int _value;
		
		private EnablingDeviceState(int item)
		{
			_value = item;
		}
		
		public int toInt()
		{
			return _value;
		}
		
		/**
		 * Same lookup as the other enums: fromInt(2) gives HANDGUIDING, and fromInt(3) throws.
		 */
		public static EnablingDeviceState fromInt(int value)
		{
			for (EnablingDeviceState instance : EnablingDeviceState.values())
			{
				if (instance._value == value)
				{
					return instance;
				}
			}
			
			throw new IllegalArgumentException("There is no enum item with the requested value (" + value + ").");
		}
	}

	/**
	 * Printed by toString in place of any null enum field.
	 */
	private static final String STRINGBUILDERINFO_MODENULL = "(null)";
	/**
	 * The I/O group name is this prefix followed by the device name, for example SAMSunriseGroup_
	 * plus a device named LBR.
	 */
	private static final String SAM_SUNRISE_IO_GROUP_PREFIX = "SAMSunriseGroup_";
	/**
	 * Signal names inside that group for the GMS and position referencing bit arrays.
	 */
	private static final String SAM_SUNRISE_IO_GMS_REF = "GMS_REF";
	private static final String SAM_SUNRISE_IO_POS_REF = "POS_REF";
	/**
	 * An axis bit equal to 1 means that axis is referenced.
	 */
	private static final int STATUS_AXIS_REFERENCED = 1;

	private final SafetyStopType _safetyStopSignal;
	private final OperationMode _operationMode;
	private final EmergencyStop _emergencyStopEx;
	private final EmergencyStop _emergencyStopInt;
	private final OperatorSafety _operatorSafetyState;
	private final EnablingDeviceState _enablingState;
	
	private final String _deviceName;
	/**
	 * Zero for non-robot devices; then any axis with toInt() of zero or more is rejected, and the
	 * all-axes check returns true because its loop never runs.
	 */
	private final int _deviceJointCount;

	private final Device _device;

	/**
	 * The internal emergency stop comes before the external one in the parameters, the reverse of
	 * the field order; device must be non-null because its name is read here.
	 */
	SunriseSafetyState(SafetyStopType safetyStop, OperationMode operationMode, EmergencyStop emergencyStopInt,
			EmergencyStop emergencyStopExt, OperatorSafety operatorSafety, EnablingDeviceState enablingState, Device device)
	{
		_safetyStopSignal = safetyStop;
		_operationMode = operationMode;
		_emergencyStopEx = emergencyStopExt;
		_emergencyStopInt = emergencyStopInt;
		_operatorSafetyState = operatorSafety;
		_enablingState = enablingState;

		_deviceName = device.getName();

		int jointCount = 0;

		if (device instanceof Robot)
		{
			jointCount = ((Robot) device).getJointCount();
		}

		_deviceJointCount = jointCount;

		_device = device;

	}

	/**
	 * @return the {@link SafetyStopType} signal from Sunrise.
	 */
	@Override
	public SafetyStopType getSafetyStopSignal()
	{
		return _safetyStopSignal;
	}

	/**
	 * @return the {@link OperationMode} which holds the current operation mode.
	 */
	@Override
	public OperationMode getOperationMode()
	{
		return _operationMode;
	}

	/**
	 * @return the state of the external emergency stop.
	 */
	@Override
	public EmergencyStop getEmergencyStopEx()
	{
		return _emergencyStopEx;
	}

	/**
	 * @return the state of the internal emergency stop.
	 */
	@Override
	public EmergencyStop getEmergencyStopInt()
	{
		return _emergencyStopInt;
	}

	/**
	 * @return the state of the operator safety.
	 */
	@Override
	public OperatorSafety getOperatorSafetyState()
	{
		return _operatorSafetyState;
	}

	@Override
	public EnablingDeviceState getEnablingDeviceState()
	{
		return _enablingState;
	}
	
	/**
	 * Each referencing call queries the controller again; nothing is cached in this object.
	 */
	@Override
	public boolean isAxisGMSReferenced(JointEnum axis)
	{
		int refStateGms = queryReferencingStateGmsSensor();
		return getReferencingStatusByAxis(refStateGms, axis);
	}

	@Override
	public boolean areAllAxesGMSReferenced()
	{
		int refStateGms = queryReferencingStateGmsSensor();
		return getReferencingStatusAllAxes(refStateGms);
	}

	@Override
	public boolean isAxisPositionReferenced(JointEnum axis)
	{
		int refStatePos = queryReferencingStatePosSensor();
		return getReferencingStatusByAxis(refStatePos, axis);
	}

	@Override
	public boolean areAllAxesPositionReferenced()
	{
		int refStatePos = queryReferencingStatePosSensor();
		return getReferencingStatusAllAxes(refStatePos);
	}

	/**
	 * Requires a Sunrise controller and a response with exactly one parameter; only the first blob
	 * byte is used, so at most eight axis bits are available.
	 */
	private int queryReferencingStatePosSensor()
	{
		if (!(_device.getController() instanceof SunriseController))
		{
			throw new IllegalStateException(
					"Referencing state of position sensors can only be queried on sunrise controllers.");
		}

		SunriseRequestService requestService = ((SunriseController) _device.getController()).getRequestService();

		SSR ssrReferencingPos = SSRFactory.createGenericReadIOSSR(SAM_SUNRISE_IO_GROUP_PREFIX + _deviceName,
				SAM_SUNRISE_IO_POS_REF, SunriseIoType.BITARRAY, IODirection.INPUT);

		Message responseReferencingPos = requestService.sendSynchronousSSR(ssrReferencingPos);

		if (responseReferencingPos.getParamCount() != 1)
		{
			throw new IllegalStateException("Unexpected response message from GenericReadIOs-SSR request for "
					+ "position referencing status: " + responseReferencingPos.toString());
		}

		byte[] positionReferencingStateBlob = responseReferencingPos.getParamBlob(0);
		// The byte is signed and sign-extends, for example 0x80 becomes -128, yet bits 0 to 7 read
		// the same after shifting; 0x7F gives 127, every bit of a seven-joint robot set.
		int positionReferencingState = positionReferencingStateBlob[0];
		return positionReferencingState;
	}
	
	/**
	 * Same flow as the position query, reading the GMS_REF signal instead.
	 */
	private int queryReferencingStateGmsSensor()
	{
		if (!(_device.getController() instanceof SunriseController))
		{
			throw new IllegalStateException(
					"Referencing state of GMS sensors can only be queried on sunrise controllers.");
		}

		SunriseRequestService requestService = ((SunriseController) _device.getController()).getRequestService();

		SSR ssrReferencingGMS = SSRFactory.createGenericReadIOSSR(SAM_SUNRISE_IO_GROUP_PREFIX + _deviceName,
				SAM_SUNRISE_IO_GMS_REF, SunriseIoType.BITARRAY, IODirection.INPUT);

		Message responseReferencingGMS = requestService.sendSynchronousSSR(ssrReferencingGMS);

		if (responseReferencingGMS.getParamCount() != 1)
		{
			throw new IllegalStateException("Unexpected response message from GenericReadIO-SSR request for "
					+ "GMS referencing status: " + responseReferencingGMS.toString());
		}

		byte[] gmsReferencingStateBlob = responseReferencingGMS.getParamBlob(0);
		int gmsReferencingState = gmsReferencingStateBlob[0];
		return gmsReferencingState;
	}

	protected Device getDevice()
	{
		return this._device;
	}
	
	@Override
	public String toString()
	{
		// Default form uses a comma and space between fields.
		return toString(", ");
	}

	/**
	 * Fields appear in a fixed order, with null enums printed as (null) and the device through its
	 * own toString; no separator follows the joint count.
	 */
	public String toString(String separator)
	{
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("EmStopEx: ");
		stringBuilder.append(getNameOrNullString(_emergencyStopEx));
		stringBuilder.append(separator);

		stringBuilder.append("EmStopInt: ");
		stringBuilder.append(getNameOrNullString(_emergencyStopInt));
		stringBuilder.append(separator);

		stringBuilder.append("OpMode: ");
		stringBuilder.append(getNameOrNullString(_operationMode));
		stringBuilder.append(separator);

		stringBuilder.append("OpSafety: ");
		stringBuilder.append(getNameOrNullString(_operatorSafetyState));
		stringBuilder.append(separator);

		stringBuilder.append("SafetyStop: ");
		stringBuilder.append(getNameOrNullString(_safetyStopSignal));
		stringBuilder.append(separator);
		
		stringBuilder.append("EnablingDeviceState: ");
		stringBuilder.append(getNameOrNullString(_enablingState));
		stringBuilder.append(separator);

		stringBuilder.append("device: ");
		stringBuilder.append(_device);
		stringBuilder.append(separator);

		stringBuilder.append("deviceName: ");
		stringBuilder.append(_deviceName);
		stringBuilder.append(separator);

		stringBuilder.append("deviceJointCount: ");
		stringBuilder.append(_deviceJointCount);

		return stringBuilder.toString();
	}

	private String getNameOrNullString(Enum<?> enumVal)
	{
		return (enumVal != null) ? enumVal.name() : STRINGBUILDERINFO_MODENULL;
	}
	
	/**
	 * Queries referencing status for bit field (GMS or position sensor / motor pos).
	 * 
	 * @param bitField
	 *           referencing status for all axes
	 * @param axis
	 *           the axis to query
	 * @return true if the axis is referenced
	 */
	private boolean getReferencingStatusByAxis(int bitField, JointEnum axis)
	{
		if (axis == null)
		{
			throw new IllegalArgumentException("No axis provided to query referencing state.");
		}

		// Axis indices run from zero, so a seven-joint robot accepts toInt() values 0 to 6.
		if (axis.toInt() >= _deviceJointCount)
		{
			throw new IllegalArgumentException("Cannot query referencing state for axis '" + axis
					+ "'. Robot only has " + _deviceJointCount + " axes.");
		}

		// Shifts the axis bit down to bit 0: bitField 5 (binary 101) and axis 2 give (5 >> 2) & 1
		// = 1, referenced; axis 1 gives 0, not referenced.
		int axisStatus = (bitField >> axis.toInt()) & 0x0001;

		if (STATUS_AXIS_REFERENCED == axisStatus)
		{
			return true;
		}

		return false;
	}
	
	/**
	 * @param bitField
	 *           referencing status for all axes
	 * @return true if all axes are referenced
	 */
	private boolean getReferencingStatusAllAxes(int bitField)
	{
		// Stops at the first bit that is not 1: with seven joints, 127 gives true, while 63 fails
		// at bit 6 and gives false.
		for (int bitCounter = 0; bitCounter < _deviceJointCount; bitCounter++)
		{
			int axisStatus = (bitField >> bitCounter) & 0x0001;

			if (STATUS_AXIS_REFERENCED != axisStatus)
			{
				return false;
			}
		}

		return true;
	}
}
