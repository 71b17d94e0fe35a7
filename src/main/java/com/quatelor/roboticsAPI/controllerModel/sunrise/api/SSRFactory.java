package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.io.IoUtil;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseConversionUtils;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageParameterSerializer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;
import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Class to create SSRs for available sunrise services.
 *
 */
public final class SSRFactory {
	/**
	 * These strings are sent as request types and must match the names the controller knows.
	 */
	public final static String COMPOUND_REQUEST = "CompoundRequest";
	private static final String GET_IO_DETAILS_SSR_NAME = "GetIODetails";
	public static final String REMOTE_PROCEDURE_CALL = "RemoteProcedureCall";
	private static final String SAFETY_COMMAND = "SafetyCommand";
	/** Number of load data values expected for a safety workpiece. */
	public static final int WORKPIECE_LOAD_DATA_PARAM_COUNT = 10;
	/** All parameter name for the centralized interface GetInverseKinematics */
	private static final String PARAM_GET_INVERSEKINEMATICS = "GetInverseKinematics";
	private static final String PARAM_FRAME = "frame";
	/**
	 * The forward and inverse kinematics requests share one call. Which of these two names the
	 * final array carries selects the direction.
	 */
	private static final String PARAM_JOINTANGLES = "jointAngles";

	private SSRFactory() {
	}

	public static SSR createGetDeviceTagSSR(String deviceName, String tagName) {
		SSR ssr = createDeviceFunctionRequest(deviceName, "GetDeviceTag");
		ssr.addParam(tagName);
		return ssr;
	}

	public static SSR createGetDeviceListSSR() {
		return createSSR("SystemDeviceList");
	}

	public static SSR createGetCurrentBaseFlangeTransformationSSR(String robotName) {
		return createDFEDataRequest(robotName, "", "cartPoseFrmMsr");
	}

	public static SSR createGetCurrentForceSSR(String deviceName) {
		return createDFEDataRequest(deviceName, "", "extForceMsr");
	}

	public static SSR createGetMeasuredTorqueSSR(String deviceName) {
		return createDFEDataRequest(deviceName, "", "axisTauMsr");
	}

	public static SSR createGetExternalTorqueSSR(String deviceName) {
		return createDFEDataRequest(deviceName, "", "axisTauExtMsr");
	}

	public static SSR createGetSystemStateSSR() {
		return createSSR("GetSystemState");
	}

	public static SSR createGetSunriseState() {
		return createSSR("GetSunriseState");
	}

	public static SSR createGetStatePorts() {
		return createSSR("GetStatePorts");
	}

	public static SSR createGetStatePortState(String statePortID) {
		SSR ssr = createSSR("GetStatePortState");
		ssr.addParam(statePortID);
		return ssr;
	}

	public static SSR createGetSafetySignalsSSR(String deviceName) {
		SSR ssr = createSSR("GetSafetySignals");
		ssr.addParam(deviceName);
		return ssr;
	}

	public static SSR createSimulateSafetySignalSSR() {
		return createSSR("SimulateSafetySignal");
	}

	public static SSR createSafetyCommandSSR(int command) {
		SSR ssr = createSSR(SAFETY_COMMAND);
		ssr.addParam(command);
		return ssr;
	}

	/**
	 * Creates the LoadCompound SSR.
	 *
	 * @param compoundType
	 *            the complete type name of the compound to be instantiated.
	 * @param compoundInstanceName
	 *            the file name of the compound.
	 * @param compoundObjName
	 *            the smartPAD name of the file. Note that the complete path is not needed.
	 * @param compoundMode
	 *            the compound mode - either teach only or off.
	 * @return the created SSR.
	 */
	public static SSR createLoadCompound(final SunriseCompoundType compoundType, final String compoundInstanceName,
			final String compoundObjName, final SunriseCompoundMode compoundMode, String sprLayerName) {
		SSR ssr = createSSR("LoadCompound");
		// Enum ordinals are sent, so reordering the SunriseCompoundType or SunriseCompoundMode
		// constants changes the values sent.
		ssr.addParam(compoundType.ordinal());
		ssr.addParam(compoundInstanceName);
		ssr.addParam(compoundObjName);
		// The text after the first '@' becomes the fourth parameter, so "a@b@c" sends "b@c".
		// Without an '@' an empty string is sent, which keeps later parameters at their positions.
		if (compoundInstanceName.indexOf('@') >= 0) {
			ssr.addParam(compoundInstanceName.substring(compoundInstanceName.indexOf('@') + 1));
		}
		else {
			ssr.addParam("");
		}
		ssr.addParam(compoundMode.ordinal());
		ssr.addParam(sprLayerName);
		return ssr;
	}

	public static SSR createUnloadCompound(String compoundInstanceName) {
		SSR ssr = createSSR("UnloadCompound");
		ssr.addParam(compoundInstanceName);
		return ssr;
	}

	public static SSR createReloadCompound(String compoundInstanceName) {
		SSR ssr = createSSR("ReloadCompound");
		ssr.addParam(compoundInstanceName);
		return ssr;
	}

	/**
	 * The function name always comes first. Null arguments are skipped, which moves every later
	 * argument one position forward.
	 */
	public static SSR createRemoteProcedureCall(String functionName, ISerializableType... args) {
		SSR ssr = new SSR(REMOTE_PROCEDURE_CALL);
		ssr.addParam(functionName);
		for (ISerializableType arg : args) {
			if (arg != null) {
				ssr.addParam(arg);
			}
		}
		return ssr;
	}

	/**
	 * Creates a SSR ({@link SSR}) using the given type and parameters.
	 *
	 * @param functionName
	 *            the type name of the custom service request
	 * @param args
	 *            the parameters of the custom service request. A parameter can either be of those types of
	 *            {@link SSR}.addParam(), as well as any kind of serializable-type, e.g. {@link java.util.Collection},
	 *            primitive arrays, ... Subordinated custom parameter entries have to be defined and stored in a
	 *            droppable parameter entry class (see above, Collections), or be of primitive data types (Double,
	 *            Integer, String, byte[], double[], int[]).
	 * @return a new instance of SSR ({@link SSR}) which contains the information of all given parameters and the
	 *         service request type.
	 */
	public static SSR createSSR(String functionName, Object... args) {
		// Null entries stay null here and are dropped by the overload below, which moves later
		// parameters forward.
		final ISerializableType[] arguments = new ISerializableType[args.length];

		for (int i = 0; i < args.length; i++) {
			Object obj = args[i];
			if (obj != null) {
				arguments[i] = MessageParameterSerializer.convert(obj);
			}
		}

		// The array is typed ISerializableType[], so this resolves to the more specific overload
		// and does not recurse into this method.
		return createSSR(functionName, arguments);
	}

	/**
	 * Creates a SSR ({@link SSR}) using the given type and parameters.
	 *
	 * @param functionName
	 *            the type name of the custom service request
	 * @param args
	 *            the parameters of the custom service request
	 * @return a new instance of SSR ({@link SSR}) which contains the information of all given parameters and the
	 *         service request type.
	 */
	public static SSR createSSR(String functionName, ISerializableType... args) {
		SSR ssr = new SSR(functionName);
		for (ISerializableType arg : args) {
			if (arg != null) {
				ssr.addParam(arg);
			}
		}
		return ssr;
	}

	public static SSR createDFEDataRequest(String deviceName, String observerName, String... dataNames) {
		// Each data name becomes its own string parameter after the device name and the observer
		// name.
		return createDFEDataRequest(deviceName, observerName, Arrays.asList(dataNames));
	}

	public static SSR createDFEDataRequest(String deviceName, String observerName, List<String> dataNames) {
		// The observer name may be an empty string, as the getters above pass. It is still sent so
		// the data names stay at their positions.
		SSR ssr = new SSR();
		ssr.setRequestType("DeviceObserverDFE");
		ssr.addParam(deviceName);
		ssr.addParam(observerName);
		for (String dataName : dataNames) {
			ssr.addParam(dataName);
		}
		return ssr;
	}

	public static SSR createDeviceFunctionRequest(String deviceName, String deviceFunction) {
		// Every device function request starts with the device name and the function name. Callers
		// append their own parameters after these two.
		return createSSR("GeneralDeviceRequest", new SerializableString(deviceName),
				new SerializableString(deviceFunction));
	}

	public static SSR createBusCommandSSR(String deviceName, String busCommand, int jointIndex, int[] intDataIn,
			double[] doubleDataIn) {
		SSR ssr = createDeviceFunctionRequest(deviceName, "BusCommand");
		ssr.addParam(busCommand);
		ssr.addParam(jointIndex);
		ssr.addParam(intDataIn);
		ssr.addParam(doubleDataIn);

		return ssr;
	}

	public static SSR createResetTorqueGMSSSR(String deviceName, int drive, double torque) {
		SSR ssr = createDeviceFunctionRequest(deviceName, "ResetTorqueGMS");
		ssr.addParam(drive);
		ssr.addParam(torque);
		return ssr;
	}

	public static SSR createUnmasterTorqueGMSSSR(String deviceName, int drive) {
		SSR ssr = createDeviceFunctionRequest(deviceName, "UnmasterTorqueGMS");
		ssr.addParam(drive);
		return ssr;
	}

	public static SSR createResetTorqueSSR(String deviceName, int drive, double torque) {
		SSR ssr = createDeviceFunctionRequest(deviceName, "ResetTorque");
		ssr.addParam(drive);
		ssr.addParam(torque);
		return ssr;
	}

	public static SSR createGetInverseKinematicsSSR(String robotName, ITransformation transformation, LoadData loadData,
			String requestType) {
		// The parameter order is the function name, robot, request type, mass, center of mass,
		// inertia, then the frame named "frame".
		final SSR ssrInvKin = new SSR(REMOTE_PROCEDURE_CALL);
		ssrInvKin.addParam(PARAM_GET_INVERSEKINEMATICS);
		ssrInvKin.addParam(robotName);
		ssrInvKin.addParam(requestType);
		addLoadData(ssrInvKin, loadData);
		MatrixTransformation frameData = MatrixTransformation.of(transformation);
		// The frame matrix is flattened row by row, and the receiver must read it in that order.
		SerializableDoubleArray serializableframe = new SerializableDoubleArray(frameData.toRowFirstArray());
		serializableframe.setParameterName(PARAM_FRAME);
		ssrInvKin.addParam(serializableframe);
		return ssrInvKin;
	}

	public static SSR createGetForwardKinematicsSSR(String robotName, JointPosition jointPosition, LoadData loadData,
			String requestType) {
		final SSR forwardSSR = new SSR(REMOTE_PROCEDURE_CALL);

		// API call to invert kinematics is the same as for forward kinematics
		forwardSSR.addParam(PARAM_GET_INVERSEKINEMATICS);
		forwardSSR.addParam(robotName);
		forwardSSR.addParam(requestType);

		addLoadData(forwardSSR, loadData);

		SerializableDoubleArray serializableJointPos = new SerializableDoubleArray(jointPosition.toArray());

		// the parameter name selects the forward direction of the shared call
		serializableJointPos.setParameterName(PARAM_JOINTANGLES);

		forwardSSR.addParam(serializableJointPos);

		return forwardSSR;
	}

	/**
	 * Creates the request that splits the measured joint torques into the external forces and
	 * torques on the given tools: the device, the three transformations as row-first 3x4 arrays (a
	 * missing one as identity), the number of tools and the load data of each tool.
	 */
	public static SSR createCalculateExternalForceAndTorqueSSR(String deviceName,
			ITransformation flangeToMeasureFrame, ITransformation measureFrameToOrientationFrame,
			ITransformation worldToRobRoot, LoadData... toolLoadData) {
		final SSR ssr = createRemoteProcedureCall("CalculateExternalForceAndTorque", new SerializableString(deviceName));
		for (ITransformation transformation : Arrays.asList(flangeToMeasureFrame, measureFrameToOrientationFrame,
				worldToRobRoot)) {
			ssr.addParam((transformation != null ? MatrixTransformation.of(transformation)
					: MatrixTransformation.IDENTITY).toRowFirstArray());
		}
		ssr.addParam(toolLoadData.length);
		for (LoadData loadData : toolLoadData) {
			addLoadData(ssr, loadData);
		}
		return ssr;
	}

	/**
	 * Adds three positional parameters: mass, center of mass (through toArrayRad), then inertia.
	 * Both kinematics requests rely on this order.
	 */
	private static void addLoadData(final SSR ssr, final LoadData loadData) {
		// mass
		ssr.addParam(loadData.getMass());

		// center of mass
		double[] com = SunriseConversionUtils.toArrayRad(XyzAbcTransformation.of(loadData.getCenterOfMass()));
		ssr.addParam(com);

		// inertia
		ssr.addParam(SunriseConversionUtils.toArray(loadData.getInertia().toVector()));
	}

	public static SSR createSystemModuleListSSR(SunriseCompoundType type) {
		SSR ssr = createSSR("SystemModuleList");
		// Addresses component version 1.1 instead of the default 1.0.
		ssr.setComponentVersion(1, 1);
		ssr.addParam(type.getTypeName());
		return ssr;
	}

	public static SSR createCompoundRequest(long sprId, String instanceName, String requestType,
			Object... args) {
		Object[] params = new Object[3 + args.length];
		// The 64 id bits are reinterpreted rather than converted, because a numeric cast to double
		// loses precision above 2^53.
		params[0] = Double.longBitsToDouble(sprId);
		params[1] = instanceName;
		params[2] = requestType;
		// Caller arguments follow the three fixed entries. Each one is converted by
		// MessageParameterSerializer, and nulls are dropped.
		System.arraycopy(args, 0, params, 3, args.length);
		return createSSR(COMPOUND_REQUEST, params);
	}

	public static SSR createGenericWriteAnalogIOSSR(String ioGroupName, String ioName, double value) {
		return createSSR("GenericWriteIO", getFullIOName(ioGroupName, ioName),
				SunriseIoType.ANALOG.toString(), value);
	}

	public static SSR createGenericWriteDigitalIOSSR(String ioGroupName, String ioName, boolean value) {
		final BitSet bitSet = new BitSet();
		// A single boolean occupies bit 0 and is sent as BINARYDIGIT. The overload below sends a
		// multi-bit value as BITARRAY.
		bitSet.set(0, value);
		return createGenericWriteDigitalIOSSR(ioGroupName, ioName, SunriseIoType.BINARYDIGIT,
				BitSetConverter.toByteArray(bitSet, 8));
	}

	public static SSR createGenericWriteDigitalIOSSR(String ioGroupName, String ioName, int ioSize,
			long value) {
		final BitSet bitSet = new BitSet();
		// The low ioSize bits of value are placed in the bit set.
		BitSetConverter.convertIntNumber(value, ioSize, bitSet);
		return createGenericWriteDigitalIOSSR(ioGroupName, ioName, SunriseIoType.BITARRAY,
				BitSetConverter.toByteArray(bitSet, 8));
	}

	private static SSR createGenericWriteDigitalIOSSR(String ioGroupName, String ioName, SunriseIoType ioType,
			byte[] value) {
		final SSR ssr = new SSR("GenericWriteIO");
		ssr.addParam(getFullIOName(ioGroupName, ioName));
		ssr.addParam(ioType.toString());
		ssr.addParam(value);
		return ssr;

	}

	public static SSR createGenericReadIOSSR(String ioGroupName, String ioName, SunriseIoType ioType,
			IODirection ioDirection) {
		final SSR ssr = new SSR();
		ssr.setRequestType("GenericReadIO");
		ssr.addParam(getFullIOName(ioGroupName, ioName));
		ssr.addParam(ioType.toString());
		// Only outputs add a direction parameter, so an input read carries just two parameters.
		if (ioDirection == IODirection.OUTPUT) {
			ssr.addParam("Output");
		}
		return ssr;
	}

	public static SSR createGetIODetailsSSR(boolean fullDetails) {
		return createSSR(GET_IO_DETAILS_SSR_NAME, CommonUtil.booleanToInt(fullDetails));
	}

	public static SSR createGetIODetailsSSR(String ioGroupName, String ioName, boolean isOutput,
			boolean fullDetails) {
		final SSR ssr = new SSR(GET_IO_DETAILS_SSR_NAME);
		ssr.addParam(CommonUtil.booleanToInt(fullDetails));
		ssr.addParam(2); // request kind: single IO given by its full name and direction
		ssr.addParam(getFullIOName(ioGroupName, ioName));
		if (isOutput) {
			ssr.addParam("Output");
		}
		else {
			ssr.addParam("Input");
		}
		return ssr;

	}

	public static SSR createGetIODetailsSSR(String ioGroupName, boolean fullDetails) {
		// Kind 0 selects a whole IO group. The other kinds used here are 1 for bus driver and
		// instance, and 2 for a single IO.
		return createSSR(GET_IO_DETAILS_SSR_NAME, CommonUtil.booleanToInt(fullDetails), 0, ioGroupName);
	}

	public static SSR createGetIODetailsSSR(String busDriverName, String busInstanceName, boolean fullDetails) {
		return createSSR(GET_IO_DETAILS_SSR_NAME, CommonUtil.booleanToInt(fullDetails), 1, busDriverName,
				busInstanceName);
	}

	private static String getFullIOName(String ioGroup, String ioName) {
		return IoUtil.joinIoId(ioGroup, ioName);
	}

	public static SSR createGetBooleanDeviceObserverInformation(String device, String observerName,
			String dfeName) {
		return SSRFactory.createDFEDataRequest(device, observerName, dfeName);
	}

	public static SSR createAreAllAxesMasteredSSR(String device) {
		return createGetBooleanDeviceObserverInformation(device, "", "areAllAxesMastered");
	}

	public static SSR createAreDrivesReservedSSR(String device) {
		return createGetBooleanDeviceObserverInformation(device, "", "areDrivesReserved");
	}

	public static SSR createMachineDataRequest(String deviceName, String... args) {
		final SSR ssr = new SSR(REMOTE_PROCEDURE_CALL);
		ssr.addParam("GetMachineData");
		ssr.addParam(deviceName);
		for (String arg : args) {
			ssr.addParam(arg);
		}
		return ssr;
	}

	public static SSR createNGPerfTimerSSR(String command) {
		SSR ssr = createSSR("NGPerfTimer");
		ssr.addParam(command);
		return ssr;
	}

	public static SSR createResumeSafetySSR() {
		return createSSR(SAFETY_COMMAND, 1);
	}

	public static SSR createSetESMStateSSR(int stateNumber) {
		return createSSR(SAFETY_COMMAND, 4, stateNumber);
	}

	/**
	 * Exactly WORKPIECE_LOAD_DATA_PARAM_COUNT (10) values are required; any other count throws.
	 * The request then carries 12 ints: 3, 0, then the ten values in list order.
	 */
	public static SSR createSetSafetyWorkpieceSSR(final List<Integer> loadDataProperties) {
		int size = loadDataProperties.size();
		if (WORKPIECE_LOAD_DATA_PARAM_COUNT == size) {
			List<Integer> workpieceList = new ArrayList<Integer>();
			workpieceList.add(3);
			workpieceList.add(0);

			// add all load data elements to the internal object
			workpieceList.addAll(loadDataProperties);

			// toArray() yields an Object[], so each Integer becomes its own parameter through the
			// Object overload. Null elements are dropped and move later values forward.
			return createSSR(SAFETY_COMMAND, workpieceList.toArray());
		}
		else {
			if (WORKPIECE_LOAD_DATA_PARAM_COUNT < size) {
				throw new IllegalArgumentException("Too many parameters passed for workpice data");
			}
			else {
				throw new IllegalArgumentException("Too few parameters passed for workpice data");
			}
		}
	}
}
