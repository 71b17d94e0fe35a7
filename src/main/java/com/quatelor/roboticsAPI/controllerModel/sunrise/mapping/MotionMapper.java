/*
 * Translates four motion commands (gravity compensation, position hold, joint velocity motion and
 * Cartesian velocity motion) into SPR structures made of modules, port assignments, frame
 * definitions and stop conditions. map picks the mapping method by the runtime type of the token's
 * object. Before that, beforeMap rejects a position hold without wait-for-stop that follows a
 * spline with elasticity compensation. The position hold and velocity mappings first register
 * their SPR with the token, then call startDeviceMapping for the device command inport and
 * observer, and wire their modules to those ports. Token tags carry values between these steps,
 * above all MOTION_STOP_CONDITION, a stop expression that is set during mapping and added as a
 * stop condition at the end.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.commandModel.IAction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.FrameDefinitionList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.PredefinedFrames;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.CartesianVelocityLimiter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.CartesianVelocityModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.GravCompModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.JointSpacePipe;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.JointVelocityModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.MeasureToCommandModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.OnlinePlanner;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.PhysicsUtils;
import com.quatelor.roboticsAPI.motionModel.GravComp;
import com.quatelor.roboticsAPI.motionModel.ISunriseMotion;
import com.quatelor.roboticsAPI.motionModel.PositionHold;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.AbstractImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.velocityControlled.VelocityControlledCartesianMotion;
import com.quatelor.roboticsAPI.motionModel.velocityControlled.VelocityControlledJointMotion;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MotionMapper extends CommandMapper {
	/**
	 * Name of a MeasureToCommandModule parameter. addCmd2Msr sets it to 0 for impedance modes and
	 * to 1 for position mode. The position hold's state listener then sets it to 1 once the SPR
	 * becomes ACTIVE.
	 */
	private static final String CMD_T1M2_CMD = "CmdT1m2Cmd";

	private static final Logger LOG = LoggerFactory.getLogger(MotionMapper.class);

	@Override
	public Collection<Class<?>> getMappingTypes() {
		// The list must match the instanceof branches in map; an object of any other class reaches
		// map and is left unmapped without an error.
		Collection<Class<?>> c = new ArrayList<Class<?>>();
		c.add(GravComp.class);
		c.add(PositionHold.class);
		c.add(VelocityControlledJointMotion.class);
		c.add(VelocityControlledCartesianMotion.class);
		return c;
	}

	@Override
	protected void map(SunriseMappingToken info) {

		// Throws ClassCastException if the mapped object is not an IAction.
		IAction action = (IAction) info.getObjectToMap();
		if (action instanceof GravComp) {
			mapGravComp(info);
		} else if (action instanceof PositionHold) {
			mapPositionHold(info);
		} else if (action instanceof VelocityControlledJointMotion) {
			mapJointVelocityMotion(info);
		} else if (action instanceof VelocityControlledCartesianMotion) {
			mapCartesianVelocityMotion(info);
		}
	}

	@Override
	protected void beforeMap(SunriseMappingToken info) {
		// Only motions are checked; other objects go straight to the base-class preparation.
		if (info.getObjectToMap() instanceof ISunriseMotion) {
			ISunriseMotion motion = (ISunriseMotion) info.getObjectToMap();
			DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();

			// Without a snapshot there is no record of the previous motion, so the transition
			// check is skipped.
			if (snapshot != null) {
				// Both must hold: the last mapped motion was a spline and it had elasticity
				// compensation.
				boolean wasLastMotionSplineWithECO = snapshot.wasLastMappedMotionSplineMotion()
						&& snapshot.hasLastMotionElasticityCompensation();
				checkValidMotionTransitionRegardingECO(motion, wasLastMotionSplineWithECO);
			}
		}
		// Runs after the check, so a rejected transition throws before any base-class preparation
		// happens.
		super.beforeMap(info);
	}

	/**
	 * Throws an exception if the last spline motion was splineMotionECO and
	 * motion is a PositionHold without WaitForStop
	 * 
	 * @param wasLastMotionWithECO
	 *            <i>true</i> if last carried out motion was SplineMotionECO
	 */
	private void checkValidMotionTransitionRegardingECO(ISunriseMotion motion,
			boolean wasLastMotionWithECO) {
		// Throws only when all three conditions hold: the previous motion was a spline with ECO,
		// this motion is a PositionHold, and its wait-for-stop flag is false.
		boolean isPositionHold = (motion instanceof PositionHold);
		if (wasLastMotionWithECO && isPositionHold) {
			PositionHold positionHold = (PositionHold) motion;
			if (!positionHold.getWaitForStop()) {
				throw new IllegalStateException(
						"spline w. ECO -> position hold without wait for stop not possible");
			}
		}
	}

	/**
	 * Builds a single SPR in which a MeasureToCommandModule produces the joint command from
	 * measured and commanded positions. A StopEvaluatorModule closes the brakes through a stop-1
	 * condition, and optional timeout and speed-limit stop conditions are added.
	 */
	private void mapPositionHold(SunriseMappingToken info) {

		PositionHold hold = (PositionHold) info.getObjectToMap();

		// Create SPR
		SPR positionHoldSPR = new SPR("PositionHold");
		// The SPR is added as a primitive and set as the token's current SPR before the tag and
		// the device mapping below.
		addPositionHoldPrimitiveToToken(info, positionHoldSPR);

		// tag so that a stop evaluator can be used below
		info.setTag("NO_DEFAULT_STOP_STRATEGY", new Object());

		// Throws ClassCastException if the current device is not a Robot.
		Robot robot = (Robot) info.getCurrentDevice();

		IMotionControlMode mode = hold.getMode();
		// Validated before any module is created or wired.
		checkControlModeValid(mode, robot, hold);

		// The hook runs once the runtime for this SPR is created. The listener fires on every
		// state change, and on each entry into ACTIVE it sets CmdT1m2Cmd to 1, overriding the 0
		// that addCmd2Msr sets for impedance modes.
		positionHoldSPR.addRuntimeCreatedHook(runtime -> runtime.addStateListener(new ISPRStateListener() {
			@Override
			public void onSPRStateChanged(SPRRuntime sprRuntime, SPRState newState) {
				if (newState == SPRState.ACTIVE) {
					sprRuntime.getSPR().getModule(MeasureToCommandModule.class).addParameter(CMD_T1M2_CMD, 1);
				}
			}
		}));

		// Add Cmd2Msr module
		MeasureToCommandModule cmd2msrModule = addCmd2Msr(info, positionHoldSPR, robot, hold);

		// Add stop evaluator
		StopEvaluatorModule stopEvaluatorModule = new StopEvaluatorModule(robot.getJointCount(), false,
				1, 0);
		// Added before device mapping, so its ports exist when the stop evaluator assignments
		// below are made.
		positionHoldSPR.addModule(stopEvaluatorModule);

		// Set stop conditions for Timeout if required
		if (hold.getTimeoutMillis() >= 0) {
			// A timeout of 0 is also used; only negative values disable it. Locale.US keeps a
			// decimal point, e.g. 1500 ms gives "<timeInActive port> > 1.500".
			info.setTag("MOTION_STOP_CONDITION", String.format(Locale.US, "%s > %.3f",
					cmd2msrModule.getTimeInActive().getFullName(), hold.getTimeoutMillis() / 1000.0));
		}

		// Joint-space device mapping with the hold's control mode; the result supplies the device
		// command inport and the robot observer.
		DeviceMappingResult devicePorts = startDeviceMapping(info, DeviceMappingType.JOINT, mode);
		RobotObserver observer = devicePorts.getObserver();

		// Assign command position output of the Cmd2Msr module to the device
		// command input
		positionHoldSPR.addAssignment(devicePorts.getCommandInPort(), cmd2msrModule.getAxisQCmd());

		// Assign measured position from observer to measured position input of
		// the Cmd2Msr module
		positionHoldSPR.addAssignment(cmd2msrModule.getAxisQMsr(), observer.getMeasuredJointOutport());

		// Assign commanded position from observer to the commanded position
		// input of the Cmd2Msr module
		positionHoldSPR.addAssignment(cmd2msrModule.getAxisQCmdT1m(), observer.getCommandedJointOutport());

		// The stop request must not be assigned, because the tag
		// NO_DEFAULT_STOP_STRATEGY was set before.
		Assignment stopRequestAssignment = positionHoldSPR.getAssignmentByInPort(
				positionHoldSPR.getActiveDevice().getStopRequest());
		// Any existing assignment to the stop request inport counts as a failure, because this SPR
		// routes stop handling through its own modules instead.
		if (stopRequestAssignment != null) {
			throw new IllegalStateException(
					"The stop request must not be assigned, because the tag NO_DEFAULT_STOP_STRATEGY was set");
		}

		// The application's stop motion request goes to the MeasureToCommandModule rather than to
		// the device.
		StopMotionMappingHelper.assignStopMotionRequestTo(cmd2msrModule.getStopMotionRequestIn(),
				info.getApplicationStateModule());

		// The stop evaluator watches the commanded axis positions and the ipo-stopped signal of
		// the MeasureToCommandModule.
		StopMotionMappingHelper.addStopEvaluatorAssignments(stopEvaluatorModule, positionHoldSPR,
				cmd2msrModule.getAxisQCmd(), cmd2msrModule.getIpoStopped(),
				robot.getJointCount(), info.getApplicationStateModule());

		// Add Stop-Condition
		SunriseStopCondition sc = positionHoldSPR
				.addStopCondition(stopEvaluatorModule.getCloseBrakesOut().getFullName() + " ==b true");
		// The motion ends as a stop-1 condition once the stop evaluator asks for the brakes to
		// close.
		sc.markAsStop1StopCondition();

		// Only added when a snapshot exists and it reports that impedance speed limit detection is
		// needed.
		if (info.getDeviceMappingSnapshot() != null
				&& info.getDeviceMappingSnapshot().isImpedanceSpeedLimitDetectionNeeded()) {
			addSpeedLimitDetector(robot, devicePorts, positionHoldSPR, cmd2msrModule);
		}

		// The ramp time is capped by the timeout, if any, and converted from ms to seconds, e.g.
		// ramp 500 ms with timeout 200 ms gives 0.2.
		positionHoldSPR.getActiveDevice().addParameter("rampTime", (hold.getTimeoutMillis() < 0
				? hold.getRampTimeMs() : Math.min(hold.getRampTimeMs(), hold.getTimeoutMillis())) / 1000.0);

		// Add useful stopConditions
		if (info.getTag("MOTION_STOP_CONDITION") != null) {
			// In this method the tag is set only when a timeout was given, so a negative timeout
			// normally adds no time stop condition here.
			positionHoldSPR.addStopCondition((String) info.getTag("MOTION_STOP_CONDITION"));
		}
		// Must come after addCmd2Msr has added the module, since it uses the module's SPR.
		registerForLastCmdJointPos(robot, cmd2msrModule);
	}

	/**
	 * Creates the MeasureToCommandModule, adds it to the SPR and returns it. A position control
	 * mode without wait-for-stop throws before the module is added.
	 */
	private MeasureToCommandModule addCmd2Msr(SunriseMappingToken info, SPR positionHoldSPR, Robot robot,
			PositionHold hold) {
		// Create Command-to-Measure module
		MeasureToCommandModule cmd2msrModule = new MeasureToCommandModule();
		cmd2msrModule.addParameter("NumDOF", robot.getJointCount());
		// Tool offset from the flange to the token's default motion frame, passed as an Euler
		// array in radians.
		ITransformation toTool = SPRUtilities.getToolOffset(robot, info.getDefaultMotionFrame());
		cmd2msrModule.addParameter("Tool", PhysicsUtils.convertToEulerArrayRad(toTool));

		if (hold.getMode() instanceof AbstractImpedanceControlMode) {
			// In impedance modes the velocity check is enabled (1) only when the hold waits for
			// stop, otherwise 0.
			cmd2msrModule.addParameter("DoCheckVelocity", hold.getWaitForStop() ? 1 : 0);
			cmd2msrModule.addParameter(CMD_T1M2_CMD, 0);
		} else if (hold.getWaitForStop()) {
			// position control mode with wait for stop
			cmd2msrModule.addParameter(CMD_T1M2_CMD, 1);
		} else {
			throw new IllegalStateException(
					"Position hold with WaitForStop == false is not possible in position control mode. Use an impedance control mode.");
		}

		// add module
		positionHoldSPR.addModule(cmd2msrModule);
		return cmd2msrModule;
	}

	/**
	 * The final commanded joint position is registered as a return value. The buffer is sized to
	 * the joint count, e.g. 7 doubles for a 7-joint robot.
	 */
	private void registerForLastCmdJointPos(Robot robot, MeasureToCommandModule cmd2msrModule) {
		cmd2msrModule.getSPR().registerForReturnValues(cmd2msrModule.getAxisQCmd(), new double[robot.getJointCount()]);
	}

	/**
	 * Wraps the SPR in a primitive for the token's container and makes it the token's current SPR.
	 */
	private void addPositionHoldPrimitiveToToken(SunriseMappingToken info, SPR positionHoldSPR) {
		info.addPrimitive(new SPRPrimitive(info.getContainer(), positionHoldSPR));
		info.setCurrentSPR(positionHoldSPR);
	}

	/**
	 * Adds a CartesianVelocityLimiter fed by the measured joints, the override and the tool frame.
	 * It can end the hold, and the device's finish-maintaining signal is routed through it. It
	 * needs device mapping to have already assigned the finish-maintaining inport, because that
	 * assignment is read back and replaced.
	 */
	private void addSpeedLimitDetector(Robot robot, DeviceMappingResult devicePorts, SPR positionHoldSPR,
			MeasureToCommandModule cmd2msrModule) {
		CartesianVelocityLimiter velLimiter = new CartesianVelocityLimiter(robot, true);
		positionHoldSPR.addModule(velLimiter);
		positionHoldSPR.addAssignment(velLimiter.getAxIn(), devicePorts.getObserver().getMeasuredJointOutport());
		positionHoldSPR.addAssignment(velLimiter.getOvAct(),
				positionHoldSPR.getGlobalDataServiceModule().getOverrideCmdOutport());
		positionHoldSPR.addAssignment(velLimiter.getTool(), cmd2msrModule.getTool());

		SunriseStopCondition sc = positionHoldSPR
				.addStopCondition(velLimiter.getSpeedExceeded().getFullName() + " ==b true");
		// Exceeding the Cartesian speed ends the motion as an error with this message and as a
		// stop 1.
		sc.markAsErrorStopCondition("Maximum cartesian speed exceeded.");
		sc.markAsStop1StopCondition();
		// The limiter's finish-now output also ends the motion as a stop 1, without an error.
		sc = positionHoldSPR.addStopCondition(velLimiter.getFinishNowOut().getFullName() + " ==b true");
		sc.markAsStop1StopCondition();

		InPort activeDeviceFinishInPort = positionHoldSPR.getActiveDevice().getFinishMaintainingInport();
		OutPort limiterFinishOutPort = velLimiter.getFinishNowOut();
		// route the existing finish maintaining signal through the limiter
		Assignment finishMaintainingAssignment = positionHoldSPR.getAssignmentByInPort(activeDeviceFinishInPort);
		// The previous source of the device's finish signal is kept so it can still reach the
		// device, now through the limiter's external input.
		OutPort previousOutport = finishMaintainingAssignment.getOutPort();
		// The old assignment is removed first so the inport ends up with only the limiter's output
		// as its source.
		positionHoldSPR.removeAssignment(finishMaintainingAssignment);
		Assignment a1 = positionHoldSPR.addAssignment(velLimiter.getExtFinishedNow(), previousOutport);
		Assignment a2 = positionHoldSPR.addAssignment(activeDeviceFinishInPort, limiterFinishOutPort);
		LOG.info("Removed {} and replaced with {} and {}", finishMaintainingAssignment, a1, a2);
	}

	/**
	 * Builds an SPR where gravity compensation, fed by the robot observer, drives a joint
	 * impedance pipe that is the active device. Unlike the other mappings it does not call
	 * startDeviceMapping and adds no stop condition.
	 */
	private void mapGravComp(SunriseMappingToken info) {
		Robot robot = (Robot) info.getCurrentDevice();

		SPR spr = new SPR("GravCompSPR");

		RobotObserver observer = RobotMapper.createObserver(robot, spr);
		info.addSprAsPrimitive(spr);

		GravCompModule gravCompModule = new GravCompModule();
		spr.addModule(gravCompModule);

		// joint impedance pipe fed by the gravity compensation module
		PipeWithControlMode pipe = new JointSpacePipe();
		pipe.setPipeName("JntImp");
		((ISunriseRobot) robot).configure(pipe, info.getLoadData());
		spr.setActiveDevice(pipe);
		// The stop motion request goes straight to the pipe, since no other module here handles
		// stopping.
		StopMotionMappingHelper.assignStopMotionRequestToActiveDevice(spr, info.getApplicationStateModule());

		// These are module-level assignments; they connect the observer to the gravity module, and
		// both the gravity module and the observer to the pipe.
		spr.addAssignment(gravCompModule, observer);
		spr.addAssignment(pipe, gravCompModule);
		spr.addAssignment(pipe, observer);

		RobotMapper.forceMeasuredCommand(robot);
	}

	/**
	 * Builds an SPR where a JointVelocityModule supplies joint velocities and a watchdog alarm to
	 * a joint-space OnlinePlanner. The planner's new position is the device command, and its
	 * position input is the observer's commanded joint position.
	 */
	private void mapJointVelocityMotion(SunriseMappingToken info) {
		SPR spr = new SPR(null);
		info.addSprAsPrimitive(spr);
		Robot robot = (Robot) info.getCurrentDevice();
		VelocityControlledJointMotion motion = (VelocityControlledJointMotion) info.getObjectToMap();
		// Binds the motion's data source to the current robot if it is bound to another device.
		if (motion.getDataSource().getDevice() != robot) {
			motion.getDataSource().setDevice(robot);
		}
		// Effective parameters of the motion combined with those held by the token.
		ParameterSet currentParams = info.getCombinedParameters(motion.getParams());

		// setup online planner
		OnlinePlanner op = new OnlinePlanner(false);
		op.setAxesCount(robot.getJointCount());
		// Relative acceleration defaults to 1.0 when the parameter set has none.
		op.setAcceleration(
				(Double) currentParams.optionalValue(RobotParameterSet.ACCELERATION_REL_PARAM, 1.0));
		spr.addModule(op);

		// insert velocity module
		JointVelocityModule jvm = new JointVelocityModule(spr, robot.getController(), motion);
		spr.addModule(jvm);
		// The watchdog alarm alone is a stop condition, marked as an error whose message includes
		// the tolerance in milliseconds.
		spr.addStopCondition(jvm.getWatchdogAlarm().getFullName())
				.markAsErrorStopCondition("Watchdog cycle rate (" + jvm.getWatchdogTolerance() + " ms) exceeded!");

		// The motion ends once the module's TCurrRel output reaches 1.
		info.setTag("MOTION_STOP_CONDITION", jvm.getTCurrRel().getFullName() + " >= 1");

		// Control mode defaults to null when absent and is validated before device mapping.
		IMotionControlMode mode = (IMotionControlMode) currentParams
				.optionalValue(RobotParameterSet.CONTROL_MODE_PARAM, null);
		checkControlModeValid(mode, robot, motion);
		DeviceMappingResult robotPorts = startDeviceMapping(info, DeviceMappingType.JOINT, mode);

		spr.addAssignment(op.getVelocitiesInport(), jvm.getVelocitiesOutport());
		spr.addAssignment(op.getWatchdogInport(), jvm.getWatchdogAlarm());

		spr.addAssignment(robotPorts.getCommandInPort(), op.getNewRobotPositionOutport());
		// The planner integrates from the observer's commanded joint positions, so it continues
		// from the last command rather than the measured pose.
		spr.addAssignment(op.getRobotPositionInport(), robotPorts.getObserver().getCommandedJointOutport());
		// The stop condition is read back from the tag set above and added last.
		spr.addStopCondition((String) info.getTag("MOTION_STOP_CONDITION"));
	}

	/**
	 * Builds an SPR where a CartesianVelocityModule drives a Cartesian OnlinePlanner. The
	 * planner's pose and the robot's poses are connected through the SPR's frame definitions. For
	 * an LBR, the observer's alpha is also routed through the planner to the pipe.
	 */
	private void mapCartesianVelocityMotion(SunriseMappingToken info) {
		SPR spr = new SPR(null);
		info.addSprAsPrimitive(spr);
		Robot robot = (Robot) info.getCurrentDevice();
		VelocityControlledCartesianMotion motion = (VelocityControlledCartesianMotion) info
				.getObjectToMap();
		ParameterSet currentParams = info.getCombinedParameters(motion.getParams());

		// setup online planner
		OnlinePlanner op = new OnlinePlanner(true);
		// The planner uses 7 axes for an LBR and 6 for any other robot.
		if (robot instanceof LBR) {
			op.setAxesCount(7);
		} else {
			op.setAxesCount(6);
		}
		op.setAcceleration(
				(Double) currentParams.optionalValue(RobotParameterSet.ACCELERATION_REL_PARAM, 1.0));
		spr.addModule(op);

		// insert velocity module
		CartesianVelocityModule cvm = new CartesianVelocityModule(spr, robot.getController(), motion);
		spr.addModule(cvm);
		// The watchdog alarm ends the motion as an error stating the tolerance in milliseconds.
		spr.addStopCondition(cvm.getWatchdogAlarm().getFullName())
				.markAsErrorStopCondition("Watchdog cycle rate (" + cvm.getWatchdogTolerance() + " ms) exceeded!");

		// find and add Stop Condition
		info.setTag("MOTION_STOP_CONDITION", cvm.getTCurrRel().getFullName() + " >= 1");

		IMotionControlMode mode = (IMotionControlMode) currentParams
				.optionalValue(RobotParameterSet.CONTROL_MODE_PARAM, null);
		checkControlModeValid(mode, robot, motion);
		DeviceMappingResult robotPorts = startDeviceMapping(info, DeviceMappingType.CARTESIAN, mode);

		spr.addAssignment(op.getVelocitiesInport(), cvm.getVelocitiesOutport());
		spr.addAssignment(op.getWatchdogInport(), cvm.getWatchdogAlarm());

		// assign robot position to op input
		Transformation flange2Tool = SPRUtilities.getToolOffset(robot, info.getDefaultMotionFrame());

		// The reference frame decides which frames the planner's task frame is tied to.
		AbstractFrame referenceFrame = motion.getReferenceFrame();
		String robotBaseName = "RF@" + robot.getName();
		String robotFlangeName = "FF@" + robot.getName();
		FrameDefinitionList frameDefinitions = spr.getFrameDefinitions();

		OutPort cartPositionOutport = RobotMapper.getObserverCartPositionOutport(robot,
				robotPorts.getObserver());

		// Reference frames with a static path to the flange get the task frame from the observed
		// flange pose plus the tool offset. In this branch no assignment to the planner's position
		// input is made.
		if (referenceFrame.hasStaticPathTo(robot.getFlange())) {
			frameDefinitions.addFrameSetting(robotBaseName, cartPositionOutport, "flange2");
			frameDefinitions.addFrameSetting("flange2", flange2Tool, PredefinedFrames.TASKFRAME.getName());
		} else {
			// reference frame relative to world as task frame
			Transformation referenceToWorld = referenceFrame.transformationTo(World.Current.getRootFrame());
			frameDefinitions.addFrameSetting(PredefinedFrames.TASKFRAME.getName(), referenceToWorld, robotBaseName);

			// movementBase is added in order to observe position relative to
			// the reference
			frameDefinitions.addFrameSetting("movementBase", referenceToWorld, "robotBase");

			// observed cartesian position from robot base to flange
			frameDefinitions.addFrameSetting("robotBase", cartPositionOutport, "robotFlange");
			// tool offset from flange to TCP
			frameDefinitions.addFrameSetting("robotFlange", flange2Tool, "robotTool");

			// The planner's current position is read from the frame graph from movementBase to
			// robotTool.
			spr.addAssignment(op.getRobotPositionInport(), frameDefinitions.getGraphOutport("movementBase->robotTool"));
		}

		// The device command is taken from the frame graph between the robot base and flange
		// frames named above.
		spr.addAssignment(robotPorts.getCommandInPort(),
				frameDefinitions.getGraphOutport(robotBaseName + "->" + robotFlangeName));

		// Flange and alignment frame are related by the tool offset.
		spr.getFrameDefinitions().addFrameSetting(robotFlangeName, flange2Tool,
				PredefinedFrames.ALIGNMENTFRAME.getName());
		// The task frame and the control action frame are related by the planner's new position
		// output.
		spr.getFrameDefinitions().addFrameSetting(PredefinedFrames.TASKFRAME.getName(),
				op.getNewRobotPositionOutport(), PredefinedFrames.CONTROLACTIONFRAME.getName());

		// LBR: route the observed alpha through the OnlinePlanner to the pipe
		if (robot instanceof LBR) {
			// The pipe's alpha inport is the one device mapping stored in this tag. Any assignment
			// to it is removed first, so it gets the planner's alpha output as its only source.
			InPort pipeAlphaInport = (InPort) info.getTag("DeviceMappingAlphaInport");
			Assignment alphaAssignment = SPRUtilities.findAssignment(spr, pipeAlphaInport);
			if (alphaAssignment != null) {
				spr.removeAssignment(alphaAssignment);
			}

			OutPort observerAlphaOutport = RobotMapper.getObserverAlphaOutport(robot, robotPorts.getObserver());
			spr.addAssignment(op.getAlphaInport(), observerAlphaOutport);
			spr.addAssignment(pipeAlphaInport, op.getAlphaOutport());
		}
		// Added last from the tag set after the velocity module was created.
		spr.addStopCondition((String) info.getTag("MOTION_STOP_CONDITION"));
	}
}
