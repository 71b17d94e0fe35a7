/*
 * Models an LBR robot attached to a Sunrise controller. During initialization it registers its
 * capabilities, most of which send requests through the controller's SSR executor. It configures
 * motion pipes with load data and picks a pipe name for each control mode. Trace and safety
 * commands are sent as synchronous SSRs, and workpiece load data is converted to bounded integers
 * for the safety controller before sending. The motion-enabled and drives-ready flags are kept
 * here, along with a lazily fetched safety state, and all three feed the readiness checks.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.capabilities.IExtendedCapabilityContainer;
import com.quatelor.device.IAbsoluteAccuracy;
import com.quatelor.device.IControllerDevice;
import com.quatelor.device.IJointDevice;
import com.quatelor.device.IMotionConstraints;
import com.quatelor.robotics.redundancy.IRedundancyStrategy;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.JointSpacePipe;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.VelAccEstimatorModule;
import com.quatelor.roboticsAPI.deviceModel.CartesianVelocityLimitInfo;
import com.quatelor.roboticsAPI.deviceModel.IForceSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.IHardwareVersion;
import com.quatelor.roboticsAPI.deviceModel.IHomePosition;
import com.quatelor.roboticsAPI.deviceModel.IKinematicsCalculator;
import com.quatelor.roboticsAPI.deviceModel.IMovableDevice;
import com.quatelor.roboticsAPI.deviceModel.IRobotPositionProvider;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.JointImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.RobotParameterSet;
import com.quatelor.roboticsAPI.safetyModel.IDeviceSafety;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseLBR extends LBR implements ISunriseRobot, IMovableSunriseDevice {
	private static final Logger LOG = LoggerFactory.getLogger(SunriseLBR.class);
	/**
	 * Written only through setMotionEnabled and read only by isReadyToMove; isMotionEnabled does
	 * not consult it.
	 */
	private boolean _motionEnabled;

	/**
	 * Read by both isReadyToMove and isMotionEnabled, so clearing it makes both report false
	 * whatever the other flag or the safety state says.
	 */
	private boolean _drivesReady;

	/**
	 * Created once in the constructor for this controller and robot name; all three Cartesian
	 * velocity limit methods at the end of the class delegate to it.
	 */
	private SunriseCartVelocityLimitHandler _sunriseCartVelocityLimitHandler;

	/**
	 * Contains the information about the current safety state of this robot.
	 * It is initialized lazily when first requested via {@link SunriseLBR#getSafetyState()}.
	 */
	private volatile ISafetyState _safetyState;

	/**
	 * Defines valid ranges for workpiece loading parameters.
	 */
	private static final int SSR_SAFETY_COMMANDO_SUCCESSFUL = 1;
	/**
	 * Scales both mass (kg to g) and each inertia axis, so the integer limits below compare
	 * against values multiplied by 1000.
	 */
	private static final double KG_TO_G = 1000.0d;
	/**
	 * Mass must be strictly positive after rounding and at most this value; 2000 kg becomes
	 * 2,000,000 and is still accepted.
	 */
	private static final int MAX_WORKPIECE_MASS = 2000000; // 2000 kg in grams.
	/**
	 * Inclusive bounds for each center-of-mass coordinate after rounding to the nearest integer,
	 * in the units returned by the Transformation getters.
	 */
	private static final int MIN_WORKPIECE_COM_TRANSLATION = -10000;
	private static final int MAX_WORKPIECE_COM_TRANSLATION = 10000;
	/**
	 * Inclusive bounds in whole degrees, so negative angles are rejected: an alpha of -pi/2 rounds
	 * to -90 and throws, while 3*pi/2 gives 270 and passes.
	 */
	private static final int MIN_WORKPIECE_COM_ROTATION = 0; // in degrees.
	private static final int MAX_WORKPIECE_COM_ROTATION = 359;
	/**
	 * Inclusive upper bound per axis after scaling by KG_TO_G; the lower bound of 0 is checked in
	 * validateInertia.
	 */
	private static final int MAX_WORKPIECE_INERTIA_PER_AXIS = 1000000; // 1000 kgm².

	public SunriseLBR(Controller controller, String name) {
		super(controller, name);

		// The handler is built here, before onInitialize runs, so the velocity limit methods do
		// not depend on initialization having happened.
		_sunriseCartVelocityLimitHandler = new SunriseCartVelocityLimitHandler(controller, name);
	}

	/**
	 * Registers the capabilities of this robot, each working through the requests of its
	 * controller, before the sensors of the LBR are initialized.
	 */
	@Override
	protected void onInitialize() {
		final Controller controller = getController();
		final ISSRExecutor ssrExecutor = controller.getCapability(ISSRExecutor.class);
		// One joint count is shared by the joint device, its initial JointPosition, position
		// mastering and motion constraints, so they all agree on the axis count.
		final int jointCount = initializeJointCount();
		// This single safety instance is registered as IDeviceSafety and is also handed to
		// SunriseMovableDevice, so both observe the same safety object.
		final SunriseDeviceSafety deviceSafety = new SunriseDeviceSafety(getName(),
				controller.getCapability(ISunriseConnection.class), ssrExecutor);
		final IExtendedCapabilityContainer capabilities = getCapability(IExtendedCapabilityContainer.class);
		capabilities.addCapability(IControllerDevice.class, new ControllerDevice(getName(), controller));
		capabilities.addCapability(ISunriseRobot.class, this);
		capabilities.addCapability(IJointDevice.class,
				new JointDevice(getName(), ssrExecutor, jointCount, new JointPosition(jointCount)));
		capabilities.addCapability(IDeviceSafety.class, deviceSafety);
		capabilities.addCapability(IMovableDevice.class, new SunriseMovableDevice(getName(),
				controller.getCapability(IStatePortProvider.class), deviceSafety, ssrExecutor));
		capabilities.addCapability(ITorqueSensitiveRobot.class,
				new SunriseTorqueSensitiveRobot(getName(), ssrExecutor, getTorqueSensorLimits()));
		capabilities.addCapability(IPositionMastering.class, new PositionMastering(ssrExecutor, getName(), jointCount));
		capabilities.addCapability(IMotionConstraints.class, new MotionConstraints(getName(), jointCount, ssrExecutor));
		capabilities.addCapability(IHardwareVersion.class, new HardwareVersionSunrise(ssrExecutor, getName()));
		final AbsoluteAccuracyRobot absoluteAccuracy = new AbsoluteAccuracyRobot(getName(), ssrExecutor);
		// The device folder parameter is optional; without it the absolute accuracy capability
		// keeps whatever default root path it has.
		if (controller.getParameters().contains("DeviceFolder")) {
			absoluteAccuracy.setDeviceRootPath((String) controller.getParameters().requiredParameter("DeviceFolder"));
		}
		capabilities.addCapability(IAbsoluteAccuracy.class, absoluteAccuracy);
		capabilities.addCapability(IRobotPositionProvider.class, new RobotGeometryFunctionality(this));
		capabilities.addCapability(IForceSensitiveRobot.class, new SunriseForceSensitiveRobot(this, ssrExecutor));
		// One kinematics object is registered under two capability types and is also passed to the
		// home position below.
		final SunriseLBRKinematics kinematics = new SunriseLBRKinematics(this, ssrExecutor);
		capabilities.addCapability(IKinematicsCalculator.class, kinematics);
		capabilities.addCapability(IRedundancyStrategy.class, kinematics);
		// Reads IJointDevice back from the container, so this must stay after the JointDevice
		// registration above or the lookup would not find it.
		capabilities.addCapability(IHomePosition.class,
				new SunriseHomePosition(getCapability(IJointDevice.class), kinematics, getInitialHomePosition()));
		// The superclass initialization runs last, after every capability it or its sensors might
		// look up has been registered.
		super.onInitialize();
	}

	/**
	 * Reads the hardware version of the LBR from its controller.
	 */
	@Override
	public StatePortState refreshHardwareVersion() {
		final IHardwareVersion hardwareVersion = getCapability(IHardwareVersion.class);
		final StatePortState state = hardwareVersion.refreshHardwareVersion();
		// Copies the refreshed version into the inherited field so later reads of it match the
		// controller; the returned state is the refresh result unchanged.
		_hardwareVersion = hardwareVersion.getHardwareVersion();
		return state;
	}

	@Override
	protected void onDispose() {
		((SunriseLBRBaseFlangeTrafoProvider) getFlange().getTransformationProvider()).dispose();
		super.onDispose();
	}

	/**
	 * A motion that sets no control mode of its own runs in position control.
	 */
	@Override
	protected IParameterSet createDefaultsParameterSet() {
		return RobotParameterSet.builder().setMode(new PositionControlMode()).build();
	}

	@Override
	public void configure(ActiveDevice pipe, LoadData loadData) {
		// Pipe name has to be set because it is later used to choose the
		// appropriate validation / torque observer after retrieval from the pipe.
		pipe.setName(getName());

		// Load data travels to the controller as named pipe parameters: inertia as an array,
		// center of mass as its XYZ-ABC array, and mass as a plain value.
		pipe.addParameter("LoadJ", new SerializableDoubleArray(loadData.getInertia()));
		pipe.addParameter("LoadCM_ABC", new SerializableDoubleArray(
				XyzAbcTransformation.of(loadData.getCenterOfMass()).toArray()));
		pipe.addParameter("LoadMass", loadData.getMass());

		// Only joint-space pipes in position control get a velocity/acceleration estimator; other
		// pipes and modes receive just the load parameters.
		if (pipe instanceof JointSpacePipe) {
			JointSpacePipe jsPipe = (JointSpacePipe) pipe;
			if (jsPipe.getControlMode() instanceof PositionControlMode) {
				VelAccEstimatorModule velAccEstModule =
						new VelAccEstimatorModule(getJointCount());
				jsPipe.getSPR().addModule(velAccEstModule);

				// The estimator's position, velocity and acceleration outputs drive the pipe's
				// three axis command inputs, so all three commands come from the same module.
				jsPipe.getSPR().addAssignment(
						jsPipe.getAxisQCmdInPort(), velAccEstModule.getPositionOut());
				jsPipe.getSPR().addAssignment(
						jsPipe.getAxisQSpeedCmdInPort(), velAccEstModule.getVelocityOut());
				jsPipe.getSPR().addAssignment(
						jsPipe.getAxisQAccCmdInPort(), velAccEstModule.getAccelerationOut());
			}
		}
	}

	@Override
	public String getValidatorModuleName() {
		return "LBRaxisQValidator";
	}

	@Override
	public String getObserverName() {
		return "LBRExtTorqueObs";
	}

	/**
	 *
	 * Extracts the appropriate pipe ID.
	 *
	 * @param controlMode
	 *            the control mode to be used by the returned pipe
	 * @return the name of the requested control pipe, or <code>null</code> for an unsupported control mode
	 */
	@Override
	public String getPipeName(IMotionControlMode controlMode) {
		// Each mode maps to a fixed controller pipe name, tested in this order; a mode matching
		// none of the three yields null.
		if (controlMode instanceof PositionControlMode) {
			return "JntStateSpaceCtrl";
		} else if (controlMode instanceof CartesianImpedanceControlMode) {
			return "CartImpWithJntInterface";
		} else if (controlMode instanceof JointImpedanceControlMode) {
			return "JntImp";
		} else {
			return null;
		}
	}

	/**
	 * Builds the shared prefix of every observer command: the robot name, then observer name and
	 * robot name joined by '@'. Callers append the sub-command and its arguments.
	 */
	private SSR createDevObsCmdSSR() {
		SSR anSSR = new SSR();
		anSSR.setRequestType("DevObsCmd");
		anSSR.addParam(this.getName());
		anSSR.addParam(this.getObserverName() + '@' + this.getName());
		return anSSR;
	}

	/**
	 * Start a motion trace
	 *
	 * @param numTraceRows
	 *            Determines total number of saved rows.
	 * @param traceDecimation
	 *            Decimation factor 1 = save all 2 = record every 2nd datapoint
	 *            etc.
	 */
	public void sendStartTrace(int numTraceRows, int traceDecimation) {
		SunriseController cont = (SunriseController) getController();
		SSR anSSR = createDevObsCmdSSR();
		anSSR.addParam("StartTrace");
		anSSR.addParam(numTraceRows);
		anSSR.addParam(traceDecimation);
		cont.sendSynchronousSSR(anSSR);
		LOG.debug("Starting trace on {}", this.getName());
	}

	/**
	 * Defaults to 6000 rows with decimation 1, so every sample is recorded until the rows run out.
	 */
	public void sendStartTrace() {
		sendStartTrace(6000, 1);
	}

	/**
	 * Stopping is done by the WriteToFile sub-command on the same observer request used to start
	 * the trace.
	 */
	public void sendStopTrace() {
		SunriseController cont = (SunriseController) getController();
		SSR anSSR = createDevObsCmdSSR();
		anSSR.addParam("WriteToFile");
		cont.sendSynchronousSSR(anSSR);
		LOG.debug("Stopping Trace on {}", this.getName());
	}

	@Override
	public boolean isReadyToMove() {
		// Both flags must be set; either one false makes the robot not ready.
		if (_motionEnabled && _drivesReady) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMotionEnabled() {
		// Derived from the current safety stop signal, which must be NOSTOP, together with the
		// drives-ready flag; fetching the safety state may trigger a request through the
		// superclass.
		if (getSafetyState().getSafetyStopSignal() == SunriseSafetyState.SafetyStopType.NOSTOP
				&& _drivesReady) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the flag if motion is enabled.
	 *
	 * @param motionEnabled
	 *            <code>true</code> if motion is enabled <code>false</code>
	 *            otherwise
	 */
	@Override
	public void setMotionEnabled(boolean motionEnabled) {
		_motionEnabled = motionEnabled;
	}

	@Override
	public void setDrivesReady(boolean ready) {
		_drivesReady = ready;
	}

	public boolean areDrivesReady() {
		return _drivesReady;
	}

	@Override
	protected ITransformationProvider createBaseFlangeTransformationProvider() {
		return new SunriseLBRBaseFlangeTrafoProvider(this);
	}

	/**
	 * Replaces the cached state, so later getSafetyState calls return this value instead of asking
	 * the superclass.
	 */
	@Override
	public void setSafetyState(SunriseSafetyState safetyState) {
		_safetyState = safetyState;
	}

	@Override
	public ISafetyState getSafetyState() {
		// If no safety state was set before, request it now.
		if (_safetyState == null) {
			_safetyState = super.getSafetyState();
		}
		return _safetyState;
	}

	@Override
	protected void initGmsSensorLimits() {
		// Overrides the inherited limits with a fixed seven-entry array.
		_gmsSensorLimits = new double[]{176, 176,100,100,100, 38, 38};
	}

	/**
	 * Switches ESM to the named state.
	 *
	 * @param name
	 *            number of the ESM state between "1" and "10";
	 *            example for activating state 10: setESMState("10")
	 */
	@Override
	public void setESMState(String name) {
		// The name is parsed and range-checked before any SSR is built, so an invalid name throws
		// without contacting the controller.
		int stateInt = getESMStateNumber(name);

		execSafetyCommandSSR(SSRFactory.createSetESMStateSSR(stateInt));
	}

	private int getESMStateNumber(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Argument 'name' must not be null.");
		}

		// The -1 start value lets unparseable input fall through to the range check: "abc" or " 5"
		// keep -1 and throw IllegalArgumentException, while "10" passes.
		int stateInt = -1;

		try {
			stateInt = Integer.parseInt(name);
		} catch (NumberFormatException e) {
			// Caught below by minimum and maximum value check -> IllegalArgumentException will be thrown.
		}
		if (stateInt < 1 || stateInt > 10) {
			throw new IllegalArgumentException("Argument 'name' must contain a number between '1' and '10'.");
		}

		return stateInt;
	}

	/**
	 * Applies a different safety workpiece definition in the safety controller of the Sunrise Controller.
	 *
	 * @param wp
	 *            The workpiece to be used for safety purposes.
	 */
	@Override
	public void setSafetyWorkpiece(PhysicalObject wp) {
		List<Integer> workpieceLoadDataProperties = new ArrayList<>();

		// A non-null workpiece is validated and converted; null sends all-zero parameters,
		// skipping validation, which would reject a mass of zero.
		if (wp != null) {
			workpieceLoadDataProperties.addAll(validateAndExtractLoadDataProperties(wp.getLoadData()));
		} else {
			// Reset to zero parameters is indicated by null reference passed to the setSafetyWorkpiece(PhysicalObject) method.
			Integer[] zeroParameters = new Integer[SSRFactory.WORKPIECE_LOAD_DATA_PARAM_COUNT];
			Arrays.fill(zeroParameters, 0);
			workpieceLoadDataProperties.addAll(Arrays.asList(zeroParameters));
		}

		execSafetyCommandSSR(SSRFactory.createSetSafetyWorkpieceSSR(workpieceLoadDataProperties));
	}

	/**
	 * Builds the list in a fixed order: mass, x, y, z, alpha, beta, gamma, then inertia X, Y, Z,
	 * ten values in all. The first out-of-range value throws and nothing is sent.
	 */
	private List<Integer> validateAndExtractLoadDataProperties(LoadData loadData) {
		List<Integer> workpieceLoadDataProperties =
				new ArrayList<>(SSRFactory.WORKPIECE_LOAD_DATA_PARAM_COUNT);

		workpieceLoadDataProperties.add(validateAndExtractMass(loadData));

		Transformation centerOfMass = loadData.getCenterOfMass();
		workpieceLoadDataProperties.addAll(validateAndExtractCoMTranslations(centerOfMass));
		workpieceLoadDataProperties.addAll(validateAndExtractCoMRotations(centerOfMass));

		Inertia inertia = loadData.getInertia();
		workpieceLoadDataProperties.addAll(validateAndExtractInertiaProperties(inertia));

		return workpieceLoadDataProperties;
	}

	private int validateAndExtractMass(LoadData loadData) {
		// Rounds grams to the nearest integer: 2.5 kg gives 2500, while 0.0004 kg gives 0.4 g,
		// rounds to 0 and is rejected as out of range.
		int mass = (int) Math.round(loadData.getMass() * KG_TO_G);

		if (mass <= 0 || mass > MAX_WORKPIECE_MASS) {
			throw new IllegalArgumentException("Workpiece mass is out of range.");
		}

		return mass;
	}

	private List<Integer> validateAndExtractCoMTranslations(final Transformation centerOfMass) {
		List<Integer> comTranslations = new ArrayList<>(3);

		// Each coordinate is rounded before checking: 10000.4 becomes 10000 and passes, while
		// 10000.5 rounds up to 10001 and throws.
		comTranslations.add(validateCoMTranslation((int) Math.round(centerOfMass.getX())));
		comTranslations.add(validateCoMTranslation((int) Math.round(centerOfMass.getY())));
		comTranslations.add(validateCoMTranslation((int) Math.round(centerOfMass.getZ())));

		return comTranslations;
	}

	private int validateCoMTranslation(int translation) {
		if (!(translation >= MIN_WORKPIECE_COM_TRANSLATION && translation <= MAX_WORKPIECE_COM_TRANSLATION)) {
			throw new IllegalArgumentException("A translational coordinate of the "
					+ "workpiece's center of mass is out of range.");
		}
		return translation;
	}

	private List<Integer> validateAndExtractCoMRotations(final Transformation centerOfMass) {
		// Angles are converted from radians to degrees and rounded, so 0.785 rad becomes 45.
		int alpha = (int) Math.round(Math.toDegrees(centerOfMass.getAlphaRad()));
		int beta = (int) Math.round(Math.toDegrees(centerOfMass.getBetaRad()));
		int gamma = (int) Math.round(Math.toDegrees(centerOfMass.getGammaRad()));

		List<Integer> comRotations = new ArrayList<>(3);

		comRotations.add(validateCoMRotation(alpha));
		comRotations.add(validateCoMRotation(beta));
		comRotations.add(validateCoMRotation(gamma));

		return comRotations;
	}

	private int validateCoMRotation(int rotation) {
		if (!(rotation >= MIN_WORKPIECE_COM_ROTATION && rotation <= MAX_WORKPIECE_COM_ROTATION)) {
			throw new IllegalArgumentException("A rotatory coordinate of the "
					+ "workpiece's center of mass is out of range.");
		}
		return rotation;
	}

	private List<Integer> validateAndExtractInertiaProperties(Inertia inertia) {
		List<Integer> inertias = new ArrayList<>(3);

		// Each axis is scaled then rounded: a JX of 0.05 becomes 50, and a negative value below
		// -0.0005 rounds below zero and is rejected.
		inertias.add(validateInertia((int) Math.round(inertia.getJX() * KG_TO_G)));
		inertias.add(validateInertia((int) Math.round(inertia.getJY() * KG_TO_G)));
		inertias.add(validateInertia((int) Math.round(inertia.getJZ() * KG_TO_G)));

		return inertias;
	}

	private int validateInertia(int inertia) {
		if (!(inertia >= 0 && inertia <= MAX_WORKPIECE_INERTIA_PER_AXIS)) {
			throw new IllegalArgumentException("Workpiece inertia vector element is out of range.");
		}
		return inertia;
	}

	/**
	 * Every safety command is checked here, after the synchronous call returns: the first response
	 * parameter must equal 1, otherwise an IllegalStateException reports the returned code.
	 */
	private void execSafetyCommandSSR(SSR ssr) {
		SunriseController ctrl = (SunriseController) getController();
		Message response = ctrl.sendSynchronousSSR(ssr);

		int retVal = response.getParamInt(0);
		if (retVal != SSR_SAFETY_COMMANDO_SUCCESSFUL) {
			throw new IllegalStateException("Safety Command SSR failed with code: " + retVal);
		}
	}

	/**
	 * All three Cartesian velocity limit methods forward directly to the handler created in the
	 * constructor.
	 */
	public void setDeviceCartesianVelocityLimit(int cartesianVelocityLimit) {
		_sunriseCartVelocityLimitHandler.setDeviceCartesianVelocityLimit(cartesianVelocityLimit);
	}

	public void deactivateDeviceCartesianVelocityLimit() {
		_sunriseCartVelocityLimitHandler.deactivateDeviceCartesianVelocityLimit();
	}

	public CartesianVelocityLimitInfo getCartesianVelocityLimitInfo() {
		return _sunriseCartVelocityLimitHandler.getCartesianVelocityLimitInfo();
	}
}
