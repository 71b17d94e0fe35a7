package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.deviceModel.JointEnum;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.ioModel.IODirection;

public final class SSRUtilities {

	/** Number of data entries for SSR bus command request message */
	private static final int SSR_DATA_SIZE = 16;
	/** String defining access to periphery of Sunrise through GENERIC_READ_IO SSR interface */
	private static final String SAM_SUNRISE_IO_GROUP_PREFIX = "SAMSunriseGroup_";
	/** String defining Access to predefined IO digitals for GMS referencing through GENERIC_READ_IO SSR interface */
	private static final String SAM_SUNRISE_IO_GMS_REF = "GMS_REF";
	/** String defining Access to predefined IO digitals for Position referencing through GENERIC_READ_IO SSR interface */
	private static final String SAM_SUNRISE_IO_POS_REF = "POS_REF";
	/** Enum value to encode that an axis is referenced */
	private static final int STATUS_AXIS_REFERENCED = 1;
	

	private SSRUtilities() {
	}

	public static String busInterfaceName(ISSRExecutor ssrExecutor, String deviceName, int axisId) {
		// The bus command request carries fixed arrays of 16 ints and 16 doubles, all zero here.
		int[] intArray = new int[SSR_DATA_SIZE];
		double[] doubleArray = new double[SSR_DATA_SIZE];
		SSR ssr = SSRFactory.createBusCommandSSR(deviceName, "BUSIF", axisId, intArray, doubleArray);
		Message response = ssrExecutor.sendSynchronousSSR(ssr);
		// The interface name is the first string parameter of the response.
		return response.getParamString(0);
	}

	
	/**
	 * @param deviceName Name of Robotic device for which the referencing state shall be queried
	 * @param requestService Instance of ISSRExecutor used to send the request
	 * @return bit field of the GMS referencing state, one bit per axis.
	 */
	public static int queryReferencingStateGmsSensors(String deviceName, ISSRExecutor requestService) {
		// The group name is SAMSunriseGroup_ followed by the device name; the item read is
		// GMS_REF.
		SSR ssrReferencingGMS = createReferencingSSR(deviceName, SAM_SUNRISE_IO_GMS_REF);
		return queryReferencingState(requestService, ssrReferencingGMS);
	}

	/**
	 * @param deviceName Name of Robotic device for which the referencing state shall be queried
	 * @param requestService Instance of ISSRExecutor used to send the request
	 * @return bit field of the position referencing state, one bit per axis.
	 */
	public static int queryReferencingStatePositionSensors(String deviceName, ISSRExecutor requestService) {
		SSR ssrReferencingPos = createReferencingSSR(deviceName, SAM_SUNRISE_IO_POS_REF);
		return queryReferencingState(requestService, ssrReferencingPos);
	}
	
	private static int queryReferencingState(ISSRExecutor requestService, SSR ssrReferencingState) {
		Message responseReferencingState = requestService.sendSynchronousSSR(ssrReferencingState);
		// Exactly one parameter is expected; any other count raises IllegalStateException.
		if (responseReferencingState.getParamCount() != 1) {
			throw new IllegalStateException(
					"Unexpected response message from GenericReadIO-SSR request for referencing status: "
							+ responseReferencingState);
		}
		byte[] gmsReferencingStateBlob = responseReferencingState.getParamBlob(0);

		// Only the first byte of the blob is used, so at most 8 axes can be reported. The byte is
		// sign-extended: 0x80 becomes -128, which still keeps bit 7 set for the checks below.
		return gmsReferencingStateBlob[0];
	}

	private static SSR createReferencingSSR(String deviceName, String referenceToQuery) {
		return SSRFactory.createGenericReadIOSSR(SAM_SUNRISE_IO_GROUP_PREFIX + deviceName, referenceToQuery,
				SunriseIoType.BITARRAY, IODirection.INPUT);
	}

	/**
	 * Bit n holds the state of axis n. With bitField 0b0111 and jointCount 3 the result is true;
	 * with jointCount 4 it is false. A jointCount of zero or less gives true.
	 */
	public static boolean areAllAxesReferenced(int bitField, int jointCount) {
		for (int bitCounter = 0; bitCounter < jointCount; bitCounter++) {
			int axisStatus = bitField >> bitCounter & 1;
			if ((STATUS_AXIS_REFERENCED != axisStatus)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isAxisReferenced(int bitField, int jointCount, JointEnum axis) {
		if (axis == null) {
			throw new IllegalArgumentException("No axis provided to query referencing state.");
		}
		// Axis indices start at zero, so an axis equal to jointCount is out of range.
		if (axis.toInt() >= jointCount) {
			throw new IllegalArgumentException("Cannot query referencing state for axis '" + axis
					+ "'. Robot only has " + jointCount + " axes.");
		}
		// The shift binds tighter than the mask, so this takes bit axis.toInt() of the field.
		int axisStatus = bitField >> axis.toInt() & 1;
		if (STATUS_AXIS_REFERENCED == axisStatus) {
			return true;
		}
		return false;
	}

	// ************************************************************************************************************************************ //
	//                       Safety Command SSR Execution
	
	private static final int SSR_SAFETY_COMMANDO_SUCCESSFUL = 1;

	public static void execSafetyCommandSSR(SSR ssr, ISSRExecutor ssrExecutor) {
		Message response = ssrExecutor.sendSynchronousSSR(ssr);
		// The first integer parameter is the result code; only 1 counts as success.
		int retVal = response.getParamInt(0);
		if (retVal != SSR_SAFETY_COMMANDO_SUCCESSFUL) {
			throw new IllegalStateException("Safety Command SSR failed with code: " + retVal);
		}
	}
	// ************************************************************************************************************************************ //
}
