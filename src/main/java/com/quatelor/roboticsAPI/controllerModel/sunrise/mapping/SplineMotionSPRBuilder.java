/*
 * Assembles one SPR that drives a robot through a spline or other motion, wiring a spline module,
 * a stop evaluator and Cartesian velocity limiters to the device ports that the command mapper
 * returns. Callers set every input through the fluent with-methods and then call build, which
 * rejects a missing input before doing anything else. The mapping token is shared state: build
 * reads its tags and device mapping snapshot, writes the task frame and some tags into it, and
 * clears the snapshot near the end. The steps in build run in a fixed order because later ones
 * rewire ports that earlier ones created.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionIDSetter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ExpressionStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.FrameDefinitionList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.PredefinedFrames;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.ExpressionBuilder;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.CartesianVelocityLimiter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ElasticityCompensationModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.OverrideMappingHelper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.motionModel.AbsoluteSplineMotionCP;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.RelativeSplineMotionCP;
import com.quatelor.roboticsAPI.motionModel.Spline;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds an SPR for performing a Spline motion.
 */
public final class SplineMotionSPRBuilder {
	private static final Logger LOG = LoggerFactory.getLogger(SplineMotionSPRBuilder.class);
	/**
	 * Appended to a boolean port's full name to form a stop condition expression that holds when
	 * the port is true.
	 */
	private static final String BOOLEAN_TRUE = " ==b true";
	private static final String NO_DYNAMIC_MODEL = "NoDynamicModel";
	/**
	 * Robots with more joints than this get the two Cartesian null-space inputs wired as well; a
	 * seven-joint robot qualifies and a six-joint robot does not.
	 */
	private static final int NON_REDUNDANT_JOINT_COUNT = 6;
	private static final String MAINTAINTIMEOUT = "MAINTAINTIMEOUT";

	private String _name;
	private Robot _robot;
	private SunriseMappingToken _info;
	private CommandMapper _mapper;
	private ParameterSet _commandParams;
	private IMotionControlMode _mode;
	private IMotion _motion;
	/**
	 * Off unless withEKO(true) is called; it decides whether an elasticity compensation module
	 * sits between the spline command and the device.
	 */
	private boolean _hasECO = false;

	public static SplineMotionSPRBuilder builder() {
		return new SplineMotionSPRBuilder();
	}

	public SPR build() {
		// Every input except the ECO flag must be set, or an IllegalStateException naming the
		// first missing field is thrown.
		checkNotNull();
		// Runs before any module is created because the spline module takes the task frame, and
		// because it stores the task frame in the snapshot.
		AbstractFrame taskFrame = determineTaskFrame();
		final SPR splineMotionSPR = new SPR(this._name, 1, this._robot.getName());
		SplineMotionModule splineMotionModule = new SplineMotionModule(
				this._robot, this._info, this._commandParams, this._motion,
				taskFrame);
		splineMotionSPR.addModule(splineMotionModule);

		StopEvaluatorModule stopEvaluatorModule = new StopEvaluatorModule(
				this._robot.getJointCount());
		splineMotionSPR.addModule(stopEvaluatorModule);
		ApplicationStateModule appStateModule = SplineMotionMappingHelper
				.getApplicationStateModule(this._robot.getController());

		// Any non-null value for this tag counts; the velocity limiter is then given null instead
		// of the application state module.
		if (this._info
				.getTag("IGNORE_MASTERING_STATE") != null) {
			SplineMotionMappingHelper.addCartVelLimiter(this._robot,
					splineMotionSPR, splineMotionModule, null);
		} else {
			SplineMotionMappingHelper.addCartVelLimiter(this._robot,
					splineMotionSPR, splineMotionModule, appStateModule);
		}

		// Stores this SPR and two marker tags on the token before startDeviceMapping is handed
		// that same token.
		setDeviceSpecificMapping(splineMotionSPR);
		DeviceMappingResult robotPorts = this._mapper.startDeviceMapping(
				this._info, DeviceMappingType.JOINT, this._mode);
		// Frame graph wiring applies only to Spline motions; for any other motion the task frame
		// stayed the world root.
		if (this._motion instanceof Spline) {
			FrameGraphHelper.taskFrameMapping(
					splineMotionSPR.getFrameDefinitions(), this._info,
					this._robot, robotPorts, taskFrame);
			doSplineMotionFrameGraphAssignments(splineMotionSPR,
					splineMotionModule, robotPorts, taskFrame);
		}
		addAssignments(splineMotionSPR, splineMotionModule, stopEvaluatorModule, robotPorts, appStateModule);
		addReturnValues(splineMotionSPR, splineMotionModule);
		addMotionFinishedStopCondition(splineMotionSPR, splineMotionModule);
		SplineMotionMappingHelper.addFinishNowStopCondition(splineMotionSPR,
				stopEvaluatorModule, robotPorts);
		addMotionIDListener(splineMotionSPR, splineMotionModule);
		// Reads the reset and first-motion flags and then clears the snapshot, so it comes after
		// the steps above that read the snapshot.
		addResetFlag(splineMotionModule);

		// Must come after the calls above, since it replaces an assignment on the device's
		// finish-maintaining inport that has to exist already.
		addSpeedLimitDetector(splineMotionSPR, splineMotionModule, robotPorts);

		return splineMotionSPR;
	}

	/**
	 * Determines a dynamic task frame, if existent.
	 * 
	 * @return the task frame, the world root frame by default
	 */
	private AbstractFrame determineTaskFrame() {
		// Stays the world root unless a Spline contains an absolute segment.
		AbstractFrame taskFrame = World.Current.getRootFrame();
		if (this._motion instanceof Spline) {
			// Only the task frame of the first absolute segment is evaluated.
			Spline mySpline = (Spline) this._motion;
			// Relative and other segments before the first absolute one only log; once an absolute
			// segment is found, its destination is used to search for the task frame and the loop
			// stops, so later segments are ignored.
			for (SplineMotion<?> segment : mySpline.getMotions()) {
				if (segment instanceof AbsoluteSplineMotionCP) {
					AbsoluteSplineMotionCP absCp = (AbsoluteSplineMotionCP) segment;
					AbstractFrame targetFrame = absCp.getDestination();
					taskFrame = FrameGraphHelper.searchTaskFrame(targetFrame);
					checkTaskFrame(taskFrame);
					break;
				}
				if (segment instanceof RelativeSplineMotionCP) {
					LOG.info("Default task frame is used ");
				}
				else {
					LOG.info("Default task frame is used ");
				}
			}
		}
		DeviceMappingSnapshot snapshot = this._info
				.getDeviceMappingSnapshot();
		// Written even when the root frame is kept; the result is cast to Frame.
		snapshot.setTaskFrame((Frame) taskFrame);
		return taskFrame;
	}

	/**
	 * Checks the task frame concerning the consistency.
	 * 
	 * @param taskFrame
	 */
	private void checkTaskFrame(final AbstractFrame taskFrame) {
		FrameGraphHelper.checkTaskFrameInWorld(taskFrame, this._robot);
		// The world root always passes; only a dynamic task frame is limited by control mode.
		if (!taskFrame.equals(World.Current.getRootFrame())) {
			// Exact class comparison, so subclasses of either mode are rejected as well.
			if (!(this._mode.getClass().equals(PositionControlMode.class)
					|| this._mode.getClass().equals(CartesianImpedanceControlMode.class))) {
				throw new IllegalArgumentException(
						"A dynamic task frame is currently supported in "
								+ "PositionControlMode or CartesianImpedanceControlMode");
			}
			// Position mode is refused on a dynamic task frame when the snapshot reports that the
			// control mode has changed.
			if (this._mode.getClass().equals(PositionControlMode.class)
					&& this._info.getDeviceMappingSnapshot()
							.isControlModeChanged()) {
				throw new IllegalArgumentException(
						"A switch from impedance control mode to position control mode "
								+ "is currently not supported on a dynamic task frame.");
			}
		}
	}

	/**
	 * Carries out the frame graph assignments of the SPR.
	 * 
	 * @param splineMotionSPR
	 * @param splineMotionModule
	 * @param robotPorts
	 * @param taskFrame
	 */
	private void doSplineMotionFrameGraphAssignments(SPR splineMotionSPR,
			SplineMotionModule splineMotionModule,
			DeviceMappingResult robotPorts, AbstractFrame taskFrame) {
		final FrameDefinitionList frameGraph = splineMotionSPR
				.getFrameDefinitions();
		// For a dynamic task frame the spline module gets NoDynamicModel = 1 and the device pipe a
		// maintain timeout of 1.0.
		if (!taskFrame.equals(World.Current.getRootFrame())) {
			splineMotionModule.addParameter(NO_DYNAMIC_MODEL, 1);
			ActiveDevice theDevice = robotPorts.getPipe();
			theDevice.addParameter(MAINTAINTIMEOUT, 1.0);
		}
		// Graph outports are looked up by the names of their two end frames joined with "->".
		OutPort outFrameGraphBase = frameGraph.getGraphOutport(PredefinedFrames.ROBOTBASEFRAME.getName()
						+ "->"
						+ PredefinedFrames.TASKFRAME.getName());
		OutPort outFrameGraphCartPosFrmCmdT1m = frameGraph.getGraphOutport(PredefinedFrames.TASKFRAME_MSR.getName()
						+ "->"
						+ PredefinedFrames.ALIGNMENTFRAME_CMDT1M.getName());
		OutPort outFrameGraphCartPosFrmMsr = frameGraph.getGraphOutport(PredefinedFrames.TASKFRAME_MSR.getName()
						+ "->"
						+ PredefinedFrames.ALIGNMENTFRAME_MSR.getName());
		splineMotionSPR.addAssignment(splineMotionModule.getBaseIn(), outFrameGraphBase);
		splineMotionSPR.addAssignment(splineMotionModule.getCartPosFrmCmdT1mIn(), outFrameGraphCartPosFrmCmdT1m);
		splineMotionSPR.addAssignment(splineMotionModule.getCartPosFrmMsrIn(), outFrameGraphCartPosFrmMsr);
		// For example a robot with seven joints takes this branch and reads null-space values from
		// the observer; a robot with six skips it.
		if (this._robot.getJointCount() > NON_REDUNDANT_JOINT_COUNT) {
			splineMotionSPR.addAssignment(splineMotionModule.getCartNullSpaceCmdT1mIn(), 
					robotPorts.getObserver().getCommandedNullSpaceOutport());
			splineMotionSPR.addAssignment(splineMotionModule.getCartNullSpaceMsrIn(),
					robotPorts.getObserver().getMeasuredCartNullSpaceOutport());
		}
	}

	private void addResetFlag(SplineMotionModule splineMotionModule) {
		// With no snapshot, neither the reset parameter nor IsFirstMotion is added to the module.
		if (this._info.getDeviceMappingSnapshot() != null) {
			final DeviceMappingSnapshot snapshot = this._info.getDeviceMappingSnapshot();
			final boolean isReset = snapshot.isReset();
			splineMotionModule.addResetParameter(isReset);
			if (isReset) {
				LOG.debug("RESET = TRUE for robot {}", this._robot.getName());
			} else {
				LOG.debug("RESET = FALSE, stays so.");
			}
			// The boolean is stored as the integer 1 or 0.
			splineMotionModule.addParameter(
					"IsFirstMotion",
					snapshot.isFirstMotion() ? Integer.valueOf(1) : Integer.valueOf(0));
			LOG.debug("IsFirstMotion = {}", snapshot.isFirstMotion());
			// Cleared only after both flags have been read.
			snapshot.clear();
		} else {
			LOG.debug("no device mapping snapshot found !");
		}
	}

	/**
	 * Adds a CartesianVelociyLimiter module to <code>motionSPR</code>.
	 * 
	 * @param robot
	 * @param motionSPR
	 * @param motionModule
	 * @param appStateModule
	 */
	public static void addCartVelLimiter(final Robot robot, final SPR motionSPR,
			final OverrideMappingHelper motionModule,
			final ApplicationStateModule appStateModule) {

		// The false passed here differs from the true used for the speed limit detector further
		// down.
		final CartesianVelocityLimiter cartVelocityLimiterModule = new CartesianVelocityLimiter(robot, false);
		motionSPR.addModule(cartVelocityLimiterModule);

		// Without an application state module the desired override input gets no inter-SPR
		// assignment.
		if (null != appStateModule) {
			motionSPR.addInterSprAssignment(
					cartVelocityLimiterModule.getOvDes(),
					appStateModule.getEffectiveOverrideOut());
		}
		cartVelocityLimiterModule.addCartesianVelocityAssignment(motionSPR);
		// The limiter reads the motion module's actual override and axis command, and its output
		// drives the module's commanded override.
		motionSPR.addLooseAssignment(cartVelocityLimiterModule.getOvAct(),
				motionModule.getOverrideActOut());
		motionSPR.addLooseAssignment(cartVelocityLimiterModule.getAxIn(),
				motionModule.getAxCmdOut());
		// Only a SplineMotionModule provides a tool output, so other override helpers leave the
		// limiter's tool input unassigned.
		if (motionModule instanceof SplineMotionModule) {
			motionSPR.addLooseAssignment(cartVelocityLimiterModule.getTool(),
					((SplineMotionModule) motionModule).getToolOut());
		}
		motionSPR.addAssignment(motionModule.getOverrideCmdIn(),
				cartVelocityLimiterModule.getOvOut());
	}

	private void setDeviceSpecificMapping(SPR splineMotionSPR) {
		this._info.setCurrentSPR(splineMotionSPR);
		this._info.setTag("NO_AXIS_LIMIT", new Object());
		this._info.setTag("NO_DEFAULT_STOP_STRATEGY",
				new Object());
	}

	/**
	 * Links the spline module to the observer's commanded joints and measured speed, the global
	 * system time, the application stop request and the stop evaluator, then routes its axis
	 * command to the device.
	 */
	private void addAssignments(final SPR splineMotionSPR, 
			SplineMotionModule splineMotionModule,
			StopEvaluatorModule stopEvaluator,
			DeviceMappingResult deviceMappingResult,
			ApplicationStateModule appStateModule) {
		final Controller controller = this._robot.getController();
		final int jointCount = this._robot.getJointCount();

		splineMotionSPR.addAssignment(
				splineMotionModule.getAxCmdT1mIn(),
				deviceMappingResult.getObserver().getCommandedJointOutport());
		splineMotionSPR.addAssignment(splineMotionModule.getAxSpeedMsrIn(), 
				deviceMappingResult.getObserver().getAxisQSpeedMsr());

		// Seconds and nanoseconds of the system time are copied by port name from the SPR's global
		// data service module.
		splineMotionSPR.addAssignment(splineMotionModule,
				"SRSystemTime.tv_sec",
				splineMotionSPR.getGlobalDataServiceModule(),
				"SRSystemTime.tv_sec");
		splineMotionSPR.addAssignment(splineMotionModule,
				"SRSystemTime.tv_nsec",
				splineMotionSPR.getGlobalDataServiceModule(),
				"SRSystemTime.tv_nsec");
		// The stop motion request is linked only when an application state module exists.
		if (appStateModule != null) {
			splineMotionSPR.addInterSprAssignment(
					splineMotionModule.getStopMotionRequestIn(),
					appStateModule.getStopMotionRequestOut());
		}
		StopMotionMappingHelper.addStopEvaluatorAssignments(stopEvaluator,
				splineMotionSPR,
				splineMotionModule.getAxCmdOut(),
				splineMotionModule.getIpoStoppedOut(), jointCount, appStateModule);
		addAxisQCmdAssignments(splineMotionSPR, splineMotionModule,
				deviceMappingResult, this._hasECO, this._robot, this._info );
	}

	private void addAxisQCmdAssignments(SPR splineMotionSPR, SplineMotionModule spline,
			DeviceMappingResult deviceMappingResult, boolean hasECO, Robot robot, SunriseMappingToken info) {
		// With ECO, the device's axisQIpo takes the uncompensated spline command, while axisQCmd
		// and the other command ports take the compensated values from the ECO module, which reads
		// the spline command and the observer's load parameters.
		if (hasECO) {
			ElasticityCompensationModule eco = new ElasticityCompensationModule();
			eco.configure( robot, info.getLoadData() );
			splineMotionSPR.addModule(eco);
			ActiveDevice pipe = splineMotionSPR.getActiveDevice();
			splineMotionSPR.addAssignment(pipe, "axisQIpo", spline, 
					spline.getAxCmdOut().getName());
			splineMotionSPR.addAssignment(eco.getAxisQCmd(), spline.getAxCmdOut());
			splineMotionSPR.addAssignment(eco, "load_params", deviceMappingResult.getObserver(), "load_params");
			splineMotionSPR.addAssignment(pipe, "axisQCmd", eco, 
					eco.getAxisQCmdEKOAb().getName());
			splineMotionSPR.addAssignment(pipe, "axisQSpeedCmdEKOAb", eco, 
					eco.getAxisQSpeedCmdEKOAb().getName());
			splineMotionSPR.addAssignment(pipe, "axisQAccCmdEKOAb", eco, 
					eco.getAxisQAccCmdEKOAb().getName());
			splineMotionSPR.addAssignment(pipe, "axisQCmdEKOAn", eco, 
					eco.getAxisQCmdEKOAn().getName());
			splineMotionSPR.addAssignment(pipe, "axisQSpeedCmdEKOAn", eco,
					eco.getAxisQSpeedCmdEKOAn().getName());
			splineMotionSPR.addAssignment(pipe, "axisQCmdEKODelta",  eco,
					eco.getAxisQCmdEKODelta().getName());
			splineMotionSPR.addAssignment(pipe, "stiffness", eco,
					eco.getStiffness().getName());
			splineMotionSPR.addAssignment(pipe, "axisTorqueCmd", eco, 
					eco.getAxisTorqueCmd().getName());
		} else {
			// Without ECO the spline's axis command goes straight to the mapped command inport.
			splineMotionSPR.addAssignment(deviceMappingResult.getCommandInPort(), spline.getAxCmdOut());
		}
	}

	private void addReturnValues(SPR splineMotionSPR,
			SplineMotionModule splineMotionModule) {
		// The spline's axis command output is the only value registered for return.
		splineMotionSPR.registerForReturnValues(splineMotionModule.getAxCmdOut());
	}
	
	private void addMotionFinishedStopCondition(final SPR splineMotionSPR,
			final SplineMotionModule splineMotionModule) {
		// An optional extra stop condition expression supplied through the token.
		final String motionSC = (String) this._info.getTag("MOTION_STOP_CONDITION");
		ExpressionStopCondition stopCondtion = new ExpressionStopCondition(
				ExpressionBuilder.expr().append(splineMotionModule.getMotionFinishedOut(),
						ExpressionBuilder.FULL_NAME).append(BOOLEAN_TRUE)
						.build());
		
		// When this tag is set, the finished condition and the tagged condition are joined with &&
		// into a single condition, so the motion-finished stop needs both; without a tagged
		// condition the finished condition is added alone.
		if (this._info.getTag("DEACTIVATE_MOTION_STOP_COMMAND") != null ) {
			if ( motionSC != null) {
				splineMotionSPR.addStopCondition(stopCondtion.toString() + " && " + motionSC);
			} else {
				splineMotionSPR.addStopCondition(stopCondtion.toString());
			}
		} else {
			// Otherwise each condition present is added separately, the tagged one first.
			if ( motionSC != null) {
				splineMotionSPR.addStopCondition(motionSC);
			}
			splineMotionSPR.addStopCondition(stopCondtion);
		}
	}
	
	private void addMotionIDListener(SPR splineMotionSPR,
			SplineMotionModule splineMotionModule) {
		SunriseExecutionContainer seContainer = this._info.getContainer();
		// A motion needs a motion execution container; any other container type aborts the build.
		if (!(seContainer instanceof SunriseMotionExecutionContainer)) {
			throw new IllegalStateException(
					"Unexpected: Although we are dealing with a motion,"
							+ "the execution container is not of type: "
							+ SunriseMotionExecutionContainer.class
									.getSimpleName() + ".");
		}
		SunriseMotionExecutionContainer seMotionContainer = (SunriseMotionExecutionContainer) seContainer;
		// The setter is registered as a hook on the SPR together with the container and the spline
		// module.
		splineMotionSPR.addRuntimeCreatedHook(
				new MotionIDSetter(seMotionContainer, splineMotionModule));
	}

	/**
	 * Adds a speed limit detector to <code>spr</code> in case that the
	 * <code>DeviceMappingSnapshot.isImpedanceSpeedLimitDetectionNeeded()</code>
	 * returns true.
	 * 
	 * @param spr
	 * @param splineMotionModule
	 * @param robotPorts
	 */
	private void addSpeedLimitDetector(final SPR spr,
			final SplineMotionModule splineMotionModule,
			final DeviceMappingResult robotPorts) {
		// Runs only when a snapshot exists and asks for impedance speed limit detection.
		if (this._info.getDeviceMappingSnapshot() != null
				&& this._info.getDeviceMappingSnapshot()
						.isImpedanceSpeedLimitDetectionNeeded()) {
			// This second limiter reads the measured joints rather than the commanded axes.
			final CartesianVelocityLimiter velLimiter = new CartesianVelocityLimiter(
					this._robot, true);
			spr.addModule(velLimiter);
			spr.addAssignment(velLimiter.getAxIn(), robotPorts.getObserver()
					.getMeasuredJointOutport());
			spr.addAssignment(velLimiter.getOvAct(),
					splineMotionModule.getOverrideActOut());
			spr.addAssignment(velLimiter.getTool(), splineMotionModule.getToolOut());
			SunriseStopCondition sc = spr
					.addStopCondition(velLimiter.getSpeedExceeded()
							.getFullName() + BOOLEAN_TRUE);
			// Exceeding the speed is an error stop of category Stop1; the finish-now output stops
			// as Stop1 without the error mark.
			sc.markAsErrorStopCondition("Maximum cartesian speed exceeded.");
			sc.markAsStop1StopCondition();
			sc = spr.addStopCondition(velLimiter.getFinishNowOut()
					.getFullName() + BOOLEAN_TRUE);
			sc.markAsStop1StopCondition();

			final InPort activeDeviceFinishInPort = spr.getActiveDevice()
					.getFinishMaintainingInport();
			final OutPort limiterFinishOutPort = velLimiter.getFinishNowOut();
			// A null result here would fail on getOutPort, so an assignment on this inport is
			// required.
			final Assignment finishMaintainingAssignment = spr
					.getAssignmentByInPort(activeDeviceFinishInPort);
			final OutPort previousOutport = finishMaintainingAssignment
					.getOutPort();
			// The limiter is inserted into the finish-maintaining path: the old source now feeds
			// the limiter's external finish input, and the limiter's finish output feeds the
			// device.
			spr.removeAssignment(finishMaintainingAssignment);
			final Assignment a1 = spr.addAssignment(velLimiter.getExtFinishedNow(), previousOutport);
			final Assignment a2 = spr.addAssignment(activeDeviceFinishInPort, limiterFinishOutPort);
			LOG.info("Removed {} and replaced with {} and {}", finishMaintainingAssignment, a1, a2);
		}
	}

	private void checkNotNull(final Object o, final String name) {
		if (o == null) {
			throw new IllegalStateException(name + " is null");
		}
	}

	/**
	 * Checks the required fields in a fixed order, so only the first missing one is reported.
	 */
	private void checkNotNull() {
		checkNotNull(this._name, "_name");
		checkNotNull(this._robot, "_robot");
		checkNotNull(this._info, "_info");
		checkNotNull(this._mapper, "_mapper");
		checkNotNull(this._commandParams, "_commandParams");
		checkNotNull(this._mode, "_mode");
		checkNotNull(this._motion, "_motion");
	}

	public SplineMotionSPRBuilder withName(final String name) {
		this._name = name;
		return this;
	}

	public SplineMotionSPRBuilder withRobot(final Robot robot) {
		this._robot = robot;
		return this;
	}

	public SplineMotionSPRBuilder withInfo(final SunriseMappingToken info) {
		this._info = info;
		return this;
	}

	public SplineMotionSPRBuilder withMapper(final CommandMapper mapper) {
		this._mapper = mapper;
		return this;
	}

	public SplineMotionSPRBuilder withCommandParams(
			final ParameterSet commandParams) {
		this._commandParams = commandParams;
		return this;
	}

	public SplineMotionSPRBuilder withMode(final IMotionControlMode mode) {
		this._mode = mode;
		return this;
	}

	public SplineMotionSPRBuilder withMotion(final IMotion motion) {
		this._motion = motion;
		return this;
	}

	/**
	 * Stored in the ECO flag read by addAxisQCmdAssignments.
	 */
	public SplineMotionSPRBuilder withEKO(final boolean hasEKO) {
		this._hasECO = hasEKO;
		return this;
	}
}
