/*
 * Builds SPR objects for a robot. createMeasureCommmandSPR wires a MeasureToCommandModule, a
 * device observer, a joint-space pipe and a stop evaluator into one SPR.
 * createsSplineMotionModuleSPR assembles a spline-motion SPR by running the private helpers below
 * in a fixed order: resolve and store the task frame, add the modules and Cartesian velocity
 * limiters, tag the token, and ask the CommandMapper for the robot's ports. Only then does it wire
 * frame-graph ports, assignments, return values, stop conditions, the motion ID listener and the
 * reset flags. The SunriseMappingToken is the shared state: its tags switch optional behaviour,
 * and its DeviceMappingSnapshot feeds the task-frame, reset and speed-limit decisions.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.AbstractSunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionIDSetter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ActiveDevice;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DefaultAssignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.DeviceObserverModule;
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
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.JointSpacePipe;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.MeasureToCommandModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.OverrideMappingHelper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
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
 * Class, managing the assembly and handling of motion specific SPRs.
 * 
 */
public final class MotionSPRFactory {

    private static final Logger LOG = LoggerFactory
            .getLogger(MotionSPRFactory.class);

    /**
     * Property name handed to ExpressionBuilder.append together with a port; both builder-made
     * stop conditions in this class use it.
     */
    private static final String FULLNAME_PARAM = "FullName";
    /**
     * Suffix appended to a port's full name to form a stop-condition expression that holds when
     * that boolean port is true, e.g. "<port full name> ==b true".
     */
    private static final String BOOLEAN_TRUE = " ==b true";
    /**
     * Spline-module parameter, set to 1 only when the task frame differs from the world root
     * frame.
     */
    private static final String NO_DYNAMIC_MODEL = "NoDynamicModel";
    /**
     * Joint-count threshold: a robot with more joints than this, e.g. 7, gets the null-space frame
     * inputs wired; a 6-joint robot does not.
     */
    private static final int NON_REDUNDANT_JOINT_COUNT = 6;
    /**
     * Pipe parameter name; it is set to 0.5 for a dynamic task frame, while the measure-to-command
     * SPR uses setMaintainTimeout(1.5) instead.
     */
    private static final String MAINTAINTIMEOUT = "MAINTAINTIMEOUT";

    /**
     * All members are static, so the class is never instantiated.
     */
    private MotionSPRFactory() {

    }

    /**
     * Builds an SPR named "Cmd2MsrSPR" that runs a MeasureToCommandModule against a joint-space
     * pipe in position control and ends once the module reports a command as set. The robot must
     * implement ISunriseRobot; otherwise the cast below throws ClassCastException.
     */
    public static SPR createMeasureCommmandSPR(final Robot robot,
            final LoadData loadData) {

        SPR cmd2msrSPR = new SPR("Cmd2MsrSPR", 1,
                robot.getName());

        ISunriseRobot sunriseRobot = (ISunriseRobot) robot;
        DeviceObserverModule obs = new DeviceObserverModule(
                sunriseRobot.getObserverName(), robot.getName(), cmd2msrSPR);

        MeasureToCommandModule cmd2msrModule = new MeasureToCommandModule();
        // The robot's joint count sizes this module, the stop evaluator and the return-value
        // buffer alike, so the three stay consistent.
        cmd2msrModule.addParameter("NumDOF", robot.getJointCount());
        cmd2msrModule
        .addParameter("CmdT1m2Cmd", 0);
        cmd2msrSPR.addModule(cmd2msrModule);

        PipeWithControlMode activeDevice = new JointSpacePipe();

        // The pipe name is always looked up for a fresh PositionControlMode, whatever mode the
        // robot used before.
        activeDevice.setPipeName(sunriseRobot
                .getPipeName(new PositionControlMode()));
        activeDevice.setMaintainTimeout(1.5);

        cmd2msrSPR.setActiveDevice(activeDevice);

        // configure runs only after the pipe is named and set as the SPR's active device; the
        // zeroVelAcc4Torq parameter is added after configure.
        sunriseRobot.configure(activeDevice, loadData);

        activeDevice.addParameter("zeroVelAcc4Torq", 1);

        StopEvaluatorModule stopEvaluatorModule = new StopEvaluatorModule(
                robot.getJointCount(), false, 1, 0);
        cmd2msrSPR.addModule(stopEvaluatorModule);

        // Default assignments link pipe with module, module with observer, and pipe with observer;
        // which ports are connected is decided inside DefaultAssignment.
        cmd2msrSPR.addAssignment(new DefaultAssignment(activeDevice,
                cmd2msrModule));
        cmd2msrSPR
                .addAssignment(new DefaultAssignment(cmd2msrModule, obs));
        cmd2msrSPR.addAssignment(new DefaultAssignment(activeDevice, obs));

        // The stop evaluator watches the module's axis queue command and its ipo-stopped output,
        // and the controller's stop-motion request is routed into the module.
        StopMotionMappingHelper.addStopEvaluatorAssignments(stopEvaluatorModule,
                cmd2msrSPR, robot.getController(),
                cmd2msrModule.getAxisQueueCommand(),
                cmd2msrModule.getIpoStopped(), robot.getJointCount());

        StopMotionMappingHelper.assignStopMotionRequestTo(
                cmd2msrModule.getStopMotionRequestIn(),
                robot.getController());

        // The SPR ends when the module's IsCmdSet output equals 1.
        cmd2msrSPR.addStopCondition(new ExpressionStopCondition(ExpressionBuilder
                .expr()
                .append(cmd2msrModule.getIsCmdSet(), FULLNAME_PARAM)
                .append(" == ").append(Integer.valueOf(1)).build()));

        // The axis queue command is returned to the caller, with a zero-filled array of
        // joint-count length as the initial value, e.g. seven zeros for a 7-joint robot.
        cmd2msrSPR.registerForReturnValues(cmd2msrModule.getAxisQueueCommand(),
                new double[robot.getJointCount()]);

        return cmd2msrSPR;
    }

    /**
     * Builds a spline-motion SPR. The order matters: the task frame is resolved before the module
     * that takes it is built, and the token's tags and current SPR are set before
     * startDeviceMapping runs with that token. The frame graph, assignments and stop conditions
     * all use the ports that call returns. addFinishNowStopCondition comes before
     * addSpeedLimitDetector, which reroutes the finish-maintaining assignment and calls getOutPort
     * on it directly.
     */
    public static SPR createsSplineMotionModuleSPR(final String name,
            final Robot robot, final SunriseMappingToken info,
            final CommandMapper mapper, final ParameterSet commandParams,
            final IMotionControlMode mode, final IMotion motion) {

        // Also stores the chosen frame in the token's snapshot, and throws
        // IllegalArgumentException for an unsupported dynamic task frame.
        AbstractFrame taskFrame = determineTaskFrame(robot, info, motion, mode);

        SPR splineMotionSPR = new SPR(name, 1, robot.getName());

        SplineMotionModule splineMotionModule = new SplineMotionModule(robot,
                info, commandParams, motion, taskFrame);
        splineMotionSPR.addModule(splineMotionModule);

        StopEvaluatorModule stopEvaluatorModule = new StopEvaluatorModule(
                robot.getJointCount());
        splineMotionSPR.addModule(stopEvaluatorModule);

        // Null for a controller that is not an AbstractSunriseController, in which case the
        // override and stop-request inter-SPR links are skipped.
        ApplicationStateModule appStateModule = MotionSPRFactory
                .getApplicationStateModule(robot.getController());

        // With the IGNORE_MASTERING_STATE tag present, the limiters are added without the
        // application-state module, so no desired override is linked to the calculating limiter.
        if (info.getTag("IGNORE_MASTERING_STATE") != null) {
            MotionSPRFactory.addCartVelLimiter(robot, splineMotionSPR,
                    splineMotionModule, null);
        } else {
            MotionSPRFactory.addCartVelLimiter(robot, splineMotionSPR,
                    splineMotionModule, appStateModule);
        }

        // Sets the current SPR and the marker tags on the token before startDeviceMapping is
        // called with it.
        MotionSPRFactory.setDeviceSpecificMapping(info, splineMotionSPR);

        // The joint mapping yields the pipe, the observer and the command port that the later
        // steps wire against.
        DeviceMappingResult robotPorts = mapper.startDeviceMapping(info,
                DeviceMappingType.Joint, mode);

        // Frame-graph wiring is done only for Spline motions; for other motions the module's base
        // and Cartesian position inputs are not assigned here.
        if (motion instanceof Spline) {
            FrameGraphHelper.taskFrameMapping(
                    splineMotionSPR.getFrameDefinitions(),
                    info, robot, robotPorts, taskFrame);
            doSplineMotionFrameGraphAssignments(splineMotionSPR,
                    splineMotionModule, robot, robotPorts, taskFrame);
        }

        MotionSPRFactory.addAssignments(splineMotionSPR, splineMotionModule,
                stopEvaluatorModule, robotPorts, appStateModule,
                robot.getController(),
                robot.getJointCount());

        MotionSPRFactory.addReturnValues(splineMotionSPR, splineMotionModule);

        // The motion-finished condition comes first, followed by the Stop1 finish-maintaining
        // condition.
        MotionSPRFactory.addMotionFinishedStopCondition(info,
                splineMotionSPR, splineMotionModule);

        MotionSPRFactory.addFinishNowStopCondition(splineMotionSPR,
                stopEvaluatorModule, robotPorts);

        MotionSPRFactory.addMotionIDListener(info,
                splineMotionSPR,
                splineMotionModule);

        // Copies the snapshot's reset and first-motion flags into the module, then clears the
        // snapshot.
        MotionSPRFactory.addResetFlag(robot, info, splineMotionModule);

        // Adds the impedance speed-limit detector only if the snapshot asks for it.
        MotionSPRFactory.addSpeedLimitDetector(robot, info, splineMotionSPR,
                splineMotionModule, robotPorts);

        return splineMotionSPR;
    }

    /**
     * Picks the task frame. It is the world root frame by default; for a Spline it is the frame
     * that FrameGraphHelper.searchTaskFrame finds from the destination of the first
     * AbsoluteSplineMotionCP segment. Relative and other segments ahead of it only log and the
     * loop goes on: segments [relative, absolute A, absolute B] yield A's task frame, and B is
     * never examined. A non-spline motion, or a spline with no absolute segment, keeps the root
     * frame.
     */
    private static AbstractFrame determineTaskFrame(final Robot robot,
            final SunriseMappingToken info, final IMotion motion,
            final IMotionControlMode mode) {
        AbstractFrame taskFrame = World.Current.getRootFrame();

        // Take the task frame of a spline from its first AbsoluteSplineMotionCP segment
        if (motion instanceof Spline) {
            Spline mySpline = (Spline) motion;
            for (SplineMotion<?> s : mySpline.getMotions()) {
                if (s instanceof AbsoluteSplineMotionCP) {
                    AbstractFrame targetFrame =
                            ((AbsoluteSplineMotionCP) s).getDestination();
                    taskFrame = FrameGraphHelper.searchTaskFrame(targetFrame);
                    // Only the chosen frame is validated, and the break ends the search at the
                    // first absolute segment.
                    checkTaskFrame(taskFrame, robot, mode, info);
                    break;
                } else if (s instanceof RelativeSplineMotionCP) {
                    LOG.info("Default task frame is used ");
                } else {
                    LOG.info("Default task frame is used ");
                }
            }
        }

        // The result is written to the token's snapshot as well as returned, so later mapping
        // steps can read it there.
        DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();
        snapshot.setTaskFrame(taskFrame);

        return taskFrame;
    }

    /**
     * Rejects a dynamic task frame, meaning any frame other than the world root frame, unless all
     * of these hold: the control mode's class is exactly PositionControlMode or
     * CartesianImpedanceControlMode (subclasses fail the equals test), and the transformation from
     * the world root to the robot's root frame is the identity. For position control, the snapshot
     * must also report no control-mode change. The root frame itself passes after the world check
     * alone.
     */
    private static void checkTaskFrame(final AbstractFrame taskFrame,
            final Robot robot, final IMotionControlMode mode,
            final SunriseMappingToken info) {

        // This world check runs for every frame, including the root frame.
        FrameGraphHelper.checkTaskFrameInWorld(taskFrame, robot);

        if (!taskFrame.equals(World.Current.getRootFrame())) {
            if (mode.getClass().equals(PositionControlMode.class)
                    || mode.getClass().equals(
                            CartesianImpedanceControlMode.class)) {
                if (!World.Current.getRootFrame()
                        .transformationTo(robot.getRootFrame())
                        .equals(Transformation.IDENTITY)) {
                    throw new IllegalArgumentException(
                            "A dynamic task frame is currently not supported for changed "
                                    + "installation position of the robot");
                }
                if (mode.getClass().equals(PositionControlMode.class)
                        && info.getDeviceMappingSnapshot()
                                .isControlModeChanged()) {
                    throw new IllegalArgumentException(
                            "A switch from impedance control mode to position control mode is currently "
                                    + "not supported on a dynamic task frame.");
                }
            } else {
                throw new IllegalArgumentException(
                        "A dynamic task frame is currently supported "
                                + "in PositionControlMode or CartesianImpedanceControlMode");
            }
        }
    }

    private static void doSplineMotionFrameGraphAssignments(
            final SPR splineMotionSPR,
            final SplineMotionModule splineMotionModule, final Robot robot,
            final DeviceMappingResult robotPorts,
            final AbstractFrame taskFrame) {
        FrameDefinitionList frameGraph = splineMotionSPR.getFrameDefinitions();
        OutPort outFrameGraphBase;
        OutPort outFrameGraphCartPosFrmCmdT1m;
        OutPort outFrameGraphCartPosFrmMsr;

        // For a dynamic task frame the module gets NoDynamicModel = 1 and the pipe a 0.5 maintain
        // timeout; for the root frame neither parameter is set.
        if (!taskFrame.equals(World.Current.getRootFrame())) {
            splineMotionModule.addParameter(NO_DYNAMIC_MODEL, 1);
            ActiveDevice theDevice = robotPorts.getPipe();
            theDevice.addParameter(MAINTAINTIMEOUT, 0.5);
        }

        // Graph outports are looked up by "source->target" names built from predefined frames:
        // robot base to task frame, and measured task frame to the commanded and to the measured
        // alignment frame.
        outFrameGraphBase = frameGraph
                .getGraphOutport(PredefinedFrames.RobotBaseFrame.getName()
                        + "->" + PredefinedFrames.TaskFrame.getName());
        outFrameGraphCartPosFrmCmdT1m = frameGraph
                .getGraphOutport(PredefinedFrames.TaskFrame_Msr.getName()
                        + "->"
                        + PredefinedFrames.AlignmentFrame_CmdT1m.getName());
        outFrameGraphCartPosFrmMsr = frameGraph
                .getGraphOutport(PredefinedFrames.TaskFrame_Msr.getName()
                        + "->"
                        + PredefinedFrames.AlignmentFrame_Msr.getName());

        // These three outports feed the module's base input and its commanded and measured
        // Cartesian position inputs.
        splineMotionSPR.addAssignment(splineMotionModule.getBaseIn(),
                outFrameGraphBase);
        splineMotionSPR.addAssignment(
                splineMotionModule.getCartPosFrmCmdT1mIn(),
                outFrameGraphCartPosFrmCmdT1m);
        splineMotionSPR.addAssignment(
                splineMotionModule.getCartPosFrmMsrIn(),
                outFrameGraphCartPosFrmMsr);

        // Only robots with more than six joints get the null-space inputs, fed from the observer's
        // commanded and measured alpha outputs.
        if (robot.getJointCount() > NON_REDUNDANT_JOINT_COUNT) {
            splineMotionSPR.addAssignment(splineMotionModule
                    .getCartNullSpaceCmdT1mIn(), robotPorts.getObserver()
                    .getCommandedAlphaOutport());
            splineMotionSPR.addAssignment(splineMotionModule
                    .getCartNullSpaceMsrIn(), robotPorts.getObserver()
                    .getMeasuredAlphaOutport());
        }
    }

    /**
     * Copies the snapshot's reset flag and its first-motion flag (as 1 or 0) into the module, then
     * clears the snapshot. Without a snapshot, neither parameter is added and only a debug message
     * is logged.
     */
    private static void addResetFlag(final Robot robot,
            final SunriseMappingToken info,
            final SplineMotionModule splineMotionModule) {
        if (info.getDeviceMappingSnapshot() != null) {
            DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();

            boolean isReset = snapshot.isReset();
            splineMotionModule.addResetParameter(isReset);
            if (isReset) {
                LOG.debug("RESET = TRUE for robot {}", robot.getName());
            } else {
                LOG.debug("RESET = FALSE, stays so.");
            }

            splineMotionModule.addParameter("IsFirstMotion",
                    snapshot.isFirstMotion() ? Integer.valueOf(1) : Integer.valueOf(0));
            LOG.debug("IsFirstMotion = {}", snapshot.isFirstMotion());

            snapshot.clear();

        } else {
            LOG.debug("no device mapping snapshot found !");
        }
    }

    /**
     * Adds two CartesianVelocityLimiter instances with opposite flag pairs. LimiterOverride
     * (false, true) drives the motion module's commanded override; LimiterCalc (true, false) reads
     * the module's actual override and commanded axes. Any OverrideMappingHelper module can be
     * passed in.
     */
    public static void addCartVelLimiter(
            final Robot robot,
            final SPR motionSPR,
            final OverrideMappingHelper motionModule,
            final ApplicationStateModule appStateModule) {
        CartesianVelocityLimiter limiterModuleOverride = new CartesianVelocityLimiter(
                robot, false, true);
        CartesianVelocityLimiter limiterModuleCalc = new CartesianVelocityLimiter(
                robot, true, false);

        limiterModuleOverride.setInstanceName("LimiterOverride");
        limiterModuleCalc.setInstanceName("LimiterCalc");

        motionSPR.addModule(limiterModuleOverride);
        motionSPR.addModule(limiterModuleCalc);

        // The desired override crosses SPR boundaries from the application-state module. When null
        // is passed, as with IGNORE_MASTERING_STATE or a non-Sunrise controller, this method links
        // no desired override to LimiterCalc.
        if (appStateModule != null) {
            motionSPR.addInterSprAssignment(limiterModuleCalc.getOvDes(),
                    appStateModule.getEffectiveOverrideOut());
        }

        motionSPR.addAssignment(limiterModuleCalc.getOvAct(),
                motionModule.getOverrideActOut());

        motionSPR.addAssignment(motionModule.getOverrideCmdIn(),
                limiterModuleOverride.getOvOut());
        motionSPR.addAssignment(limiterModuleCalc.getAxIn(),
                motionModule.getAxCmdOut());

        // Only a SplineMotionModule offers a tool output here, so for other modules LimiterCalc's
        // tool input is left unassigned.
        if (motionModule instanceof SplineMotionModule) {
            motionSPR.addAssignment(limiterModuleCalc.getTool(),
                    ((SplineMotionModule) motionModule).getToolOut());
        }
    }

    /**
     * Points the token at this SPR and sets NO_AXIS_LIMIT and NO_DEFAULT_STOP_STRATEGY. The values
     * are bare Objects; the tags read in this class are only tested against null.
     */
    private static void setDeviceSpecificMapping(
            final SunriseMappingToken info, final SPR splineMotionSPR) {
        info.setCurrentSPR(splineMotionSPR);
        info.setTag("NO_AXIS_LIMIT", new Object());
        info.setTag("NO_DEFAULT_STOP_STRATEGY", new Object());
    }

    /**
     * Wires the module's commanded axes into the robot's command inport and feeds back the
     * observer's commanded joints and measured axis speed. It copies the system time from the
     * SPR's global data service, links the application-state stop request when that module exists,
     * and attaches the stop evaluator to the commanded axes and the ipo-stopped output.
     */
    private static void addAssignments(final SPR splineMotionSPR,
            final SplineMotionModule splineMotionModule,
            final StopEvaluatorModule stopEvaluator,
            final DeviceMappingResult robotPorts,
            final ApplicationStateModule appStateModule,
            final Controller controller, final int jointCount) {

        splineMotionSPR.addAssignment(robotPorts.getCommandInPort(),
                splineMotionModule.getAxCmdOut());
        splineMotionSPR.addAssignment(
                splineMotionModule.getAxCmdT1mIn(),
                robotPorts.getObserver()
                        .getCommandedJointOutport());
        splineMotionSPR.addAssignment(
                splineMotionModule.getAxSpeedMsrIn(), robotPorts.getObserver()
                        .getAxisQSpeedMsr());

        // Seconds and nanoseconds of the system time are assigned as two separate fields.
        splineMotionSPR.addAssignment(splineMotionModule,
                "SRSystemTime.tv_sec",
                splineMotionSPR.getGlobalDataServiceModule(),
                "SRSystemTime.tv_sec");
        splineMotionSPR.addAssignment(splineMotionModule,
                "SRSystemTime.tv_nsec",
                splineMotionSPR.getGlobalDataServiceModule(),
                "SRSystemTime.tv_nsec");

        if (appStateModule != null) {
            splineMotionSPR.addInterSprAssignment(
                    splineMotionModule.getStopMotionRequestIn(),
                    appStateModule.getStopMotionRequestOut());
        }

        StopMotionMappingHelper.addStopEvaluatorAssignments(
                stopEvaluator, splineMotionSPR, controller,
                splineMotionModule.getAxCmdOut(),
                splineMotionModule.getIpoStoppedOut(),
                jointCount);
    }

    /**
     * Registers the commanded axes for return values; unlike the measure-to-command SPR, no
     * initial array is given.
     */
    private static void addReturnValues(final SPR splineMotionSPR,
            final SplineMotionModule splineMotionModule) {
        splineMotionSPR.registerForReturnValues(splineMotionModule
                .getAxCmdOut());
    }

    /**
     * Returns the ApplicationStateModule of a Sunrise controller's application-state SPR and null
     * for any other controller type. A Sunrise controller without that SPR raises
     * IllegalStateException, so the override and stop-request links are never silently dropped in
     * that case.
     */
    public static ApplicationStateModule getApplicationStateModule(
            final Controller controller) {
        if (controller instanceof AbstractSunriseController) {
            SPR appStateSPR = ((AbstractSunriseController) controller)
                    .getApplicationStateSPR();
            if (appStateSPR != null) {
                return appStateSPR.getModule(ApplicationStateModule.class);
            } else {
               throw new IllegalStateException(
                        "ApplicationStateSPR does not exists!");
            }
        }

        else {
            return null;
        }
    }

    /**
     * Adds the motion-finished condition, "<finished port> ==b true", together with an optional
     * expression from the MOTION_STOP_CONDITION tag, which must be a String or the cast throws
     * ClassCastException. With DEACTIVATE_MOTION_STOP_COMMAND present, one condition joins both
     * with &&, e.g. "F ==b true && X", or holds the finished condition alone when no custom
     * condition exists. Without that tag, X and the finished condition are added as two separate
     * conditions.
     */
    private static void addMotionFinishedStopCondition(
            final SunriseMappingToken info, final SPR splineMotionSPR,
            final SplineMotionModule splineMotionModule) {
        String motionSC = (String) info.getTag("MOTION_STOP_CONDITION");

        ExpressionStopCondition stopCondtion = new ExpressionStopCondition(ExpressionBuilder
                .expr()
                .append(splineMotionModule.getMotionFinishedOut(), FULLNAME_PARAM)
                .append(BOOLEAN_TRUE).build());

        if (info
                .getTag("DEACTIVATE_MOTION_STOP_COMMAND") != null) {
            if (motionSC != null) {
                splineMotionSPR.addStopCondition(stopCondtion.toString()
                        + " && " + motionSC);
            } else {
                splineMotionSPR.addStopCondition(stopCondtion.toString());
            }
        } else {
            if (motionSC != null) {
                splineMotionSPR.addStopCondition(motionSC);
            }

            splineMotionSPR.addStopCondition(stopCondtion);
        }
    }

    /**
     * Makes sure the pipe's finish-maintaining inport has a source, wiring the stop evaluator's
     * close-brakes output only if no assignment exists yet. It then adds a Stop1 condition that
     * holds when that source is true; a source set earlier by another mapping step is reused as it
     * is.
     */
    public static void addFinishNowStopCondition(
            final SPR splineMotionSPR, final StopEvaluatorModule stopEvaluator,
            final DeviceMappingResult robotPorts) {

        InPort finishMaintaining = robotPorts.getPipe()
                .getFinishMaintainingInport();
        Assignment finishMaintainingAssignment = splineMotionSPR
                .getAssignmentByInPort(finishMaintaining);

        if (finishMaintainingAssignment == null) {
            finishMaintainingAssignment = splineMotionSPR.addAssignment(
                    finishMaintaining,
                    stopEvaluator.getCloseBrakesOut());

        }

        SunriseStopCondition sc = splineMotionSPR.addStopCondition(
                finishMaintainingAssignment.getOutPort().getFullName()
                        + BOOLEAN_TRUE);

        sc.markAsStop1StopCondition();
    }

    /**
     * Registers a MotionIDSetter built from the token's container and the module on the SPR
     * runtime. A container that is not a SunriseMotionExecutionContainer, null included, raises
     * IllegalStateException.
     */
    private static void addMotionIDListener(
            final SunriseMappingToken info,
            final SPR splineMotionSPR,
            final SplineMotionModule splineMotionModule) {
        SunriseExecutionContainer seContainer = info.getContainer();
        if (!(seContainer instanceof SunriseMotionExecutionContainer)) {
            throw new IllegalStateException(
                    "Unexpected: Although we are dealing with a motion,"
                            + "the execution container is not of type: "
                            + SunriseMotionExecutionContainer.class.getSimpleName() + ".");
        } else {
            SunriseMotionExecutionContainer seMotionContainer = (SunriseMotionExecutionContainer) seContainer;
            splineMotionSPR
                    .getRuntime()
                    .addIdListener(
                            new MotionIDSetter(seMotionContainer,
                                    splineMotionModule));
        }
    }

    /**
     * Only when a snapshot exists and asks for impedance speed-limit detection, adds a third
     * CartesianVelocityLimiter (false, false) fed by measured joints, the actual override and the
     * tool output. Its speed-exceeded output raises an error Stop1 condition, and its finish-now
     * output raises a plain Stop1 condition.
     */
    private static void addSpeedLimitDetector(final Robot robot,
            final SunriseMappingToken info, final SPR spr,
            final SplineMotionModule splineMotionModule,
            final DeviceMappingResult robotPorts) {
        if (info.getDeviceMappingSnapshot() != null
                && info.getDeviceMappingSnapshot()
                        .isImpedanceSpeedLimitDetectionNeeded()) {
        CartesianVelocityLimiter velLimiter = new CartesianVelocityLimiter(
                    robot, false, false);
        spr.addModule(velLimiter);
        spr.addAssignment(velLimiter.getAxIn(), robotPorts.getObserver()
                .getMeasuredJointOutport());
        spr.addAssignment(velLimiter.getOvAct(),
                    splineMotionModule.getOverrideActOut());
        spr.addAssignment(velLimiter.getTool(), splineMotionModule.getToolOut());

            SunriseStopCondition sc = spr.addStopCondition(velLimiter
                    .getSpeedExceeded().getFullName() + BOOLEAN_TRUE);
            sc.markAsErrorStopCondition("Maximum cartesian speed exceeded.");
            sc.markAsStop1StopCondition();

            sc = spr.addStopCondition(velLimiter.getFinishNowOut()
                    .getFullName() + BOOLEAN_TRUE);
            sc.markAsStop1StopCondition();

            // Rerouting: the assignment into the active device's finish-maintaining inport is
            // removed, its source now feeds the limiter's external finish input, and the limiter's
            // finish-now output drives the device. Before, S drives the device; afterwards S
            // drives the limiter and the limiter drives the device, so the earlier signal still
            // reaches it. An assignment must already exist on that inport, since getOutPort is
            // called on it directly.
            InPort activeDeviceFinishInPort = spr.getActiveDevice()
                    .getFinishMaintainingInport();
            OutPort limiterFinishOutPort = velLimiter.getFinishNowOut();

            // Route the previous finish signal through the limiter
            Assignment finishMaintainingAssignment =
                    spr.getAssignmentByInPort(activeDeviceFinishInPort);
            OutPort previousOutport = finishMaintainingAssignment.getOutPort();
            spr.removeAssignment(finishMaintainingAssignment);

            Assignment a1 = spr.addAssignment(velLimiter.getExtFinishedNow(),
                    previousOutport);
            Assignment a2 = spr.addAssignment(activeDeviceFinishInPort,
                    limiterFinishOutPort);

            // Logs the removed assignment together with its two replacements.
            LOG.info("Removed {} and replaced with {} and {}",
                    finishMaintainingAssignment, a1, a2);
        }
    }
}
