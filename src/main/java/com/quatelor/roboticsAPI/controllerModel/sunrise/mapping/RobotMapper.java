package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.util.Pair;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ExpressionStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionSprPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.ExpressionBuilder;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.FreezeModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.InverseKinematicsModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.JointSpacePipe;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.VelAccEstimatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for robot mappers which performs common robot device mappings.
 */
public abstract class RobotMapper extends SunriseMapper {
    /* Hints to be passed in the DeviceMappingToken tag values during mapping to tell RobotMapper to do additional stuff. */
    public static final String NO_AXIS_LIMIT = "NO_AXIS_LIMIT";
    public static final String NO_DEFAULT_STOP_STRATEGY = "NO_DEFAULT_STOP_STRATEGY";
    public static final String IGNORE_MASTERING_STATE = "IGNORE_MASTERING_STATE";
    /* Static members */
    private static final Map<Pair<String, String>, IMotionControlMode> LastControlModes = new ConcurrentHashMap<Pair<String, String>, IMotionControlMode>();
    private static Map<Pair<String, String>, ValueType> LastValueTypes = new ConcurrentHashMap<>();
    private static final Logger LOG = LoggerFactory.getLogger(RobotMapper.class);
    /* DeviceMappingToken tags */
    protected static final String DEVICE_MAPPING_TYPE_KEY = "DeviceMappingTypeKey";
    protected static final String DEVICE_MAPPING_PORTS_KEY = "DeviceMappingPorts";
    protected static final String DEVICE_MAPPING_ALPHA_INPORT = "DeviceMappingAlphaInport";

    /**
     * Performs common robot device mappings.
     * <p>
     * Depending on the {@link DeviceMappingType} stored in the token's tags,
     * one of the following mappings are executed initially:
     *  - {@link #doCartesianRobotMapping(SunriseMappingToken, IMotionControlMode)} or
     *  - {@link #doJointRobotMapping(SunriseMappingToken, IMotionControlMode)}
     * <p>
     * Depending on the mapping type (Cartesian or Joint), a respective {@link DeviceMappingResult}
     * is created and returned to the derived class via {@link SunriseMappingToken#setTag(String, Object)}.
     * In a second step, the method {@link #mapControlMode(SunriseMappingToken, IMotionControlMode, DeviceMappingResult)}
     * is invoked, which must be implemented for all derived mappers.
     *
     * @see SunriseMapper#map(SunriseMappingToken)
     */
    @Override
    public final void map(SunriseMappingToken info) {
        // The normalized mode, not the raw object to map, is what every later step and the stored
        // last-mode map see; it may be null.
        final IMotionControlMode mode = normalizeControlMode(info, (IMotionControlMode) info.getObjectToMap());
        // A missing tag gives null here, and switching on a null enum throws NullPointerException
        // before the default branch is reached.
        final DeviceMappingType mappingType = (DeviceMappingType) info.getTag(DEVICE_MAPPING_TYPE_KEY);
        DeviceMappingResult deviceMappingResult;
        switch (mappingType) {
            case CARTESIAN:
                deviceMappingResult = doCartesianRobotMapping(info, mode);
                break;
            case JOINT:
                deviceMappingResult = doJointRobotMapping(info, mode);
                break;
            default:
                throw new IllegalArgumentException("Unsupported DeviceMappingType: " + mappingType);
        }
        // Must be called also when mode == null!
        createAndSetMeasuredCommandSPR(info, mode);
        // Reset the impedance speed limit detection flag of the snapshot.
        if (info.getDeviceMappingSnapshot() != null) {
            // Cleared on every mapping, so the flag applies to one mapping only and has to be set
            // again before the next one.
            info.getDeviceMappingSnapshot().setNeedImpedanceSpeedLimitDetection(false);
        }
        // Now call the subclass to map the control mode.
        mapControlMode(info, mode, deviceMappingResult);
        // Finally store the DeviceMappingResult in the token.
        info.setTag(DEVICE_MAPPING_PORTS_KEY, deviceMappingResult);
        // Must come last: createAndSetMeasuredCommandSPR reads the previous mode from
        // LastControlModes, so updating earlier would compare the new mode with itself. A null
        // mode removes the entry, which makes the next mapping treat the robot as having no
        // previous mode.
        updateLastControlMode((Device) info.getCurrentDevice(), mode);
    }

    /**
     * Normalizes the control mode, that means if there is already a mapping for this
     * device, the right control parameters are derived and set to the planed control mode,
     * so the result can be used as input for robot's pipe configuration.
     *
     * @param info        the device mapping token
     * @param motionMode the motion mode
     * @return the normalized control mode
     */
    protected abstract IMotionControlMode normalizeControlMode(SunriseMappingToken info, IMotionControlMode motionMode);

    /**
     * Performs the actual control mode mapping.
     */
    protected abstract void mapControlMode(SunriseMappingToken info, IMotionControlMode mode, DeviceMappingResult deviceMappingResult);

    /**
     * Performs the joint-space mapping for robot devices.
     * @param info the {@link SunriseMappingToken}
     * @param mode the control mode (already normalized, can be null)
     * @return the result of the basic robot mapping
     */
    private DeviceMappingResult doBasicRobotMapping(SunriseMappingToken info, IMotionControlMode mode) {
        final Robot robot = (Robot) info.getCurrentDevice();
        final SPR spr = info.getCurrentSPR();

        // Add basic modules.
        final DeviceMappingResult deviceMappingResult;
        final JointSpacePipe pipe = new JointSpacePipe();

        // Set before robot.configure below, so the pipe is configured for the normalized mode;
        // null is passed through unchanged.
        pipe.setControlMode(mode);
        spr.setActiveDevice(pipe);
        if (useDefaultSafetyStopStrategy(info)) {
            // Skipped when the token carries any value under NO_DEFAULT_STOP_STRATEGY; only the
            // tag's presence counts, not its value.
            StopMotionMappingHelper.assignStopMotionRequestToActiveDevice(spr, info.getApplicationStateModule());
        }
        final RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
        spr.addModule(observer);

        ((ISunriseRobot) robot).configure(pipe, info.getLoadData());

        InPort cmdPortToReturn = pipe.getAxisQCmdInPort();
        // Commands go to the estimator's position input when that module is already in the SPR,
        // instead of straight into the pipe.
        cmdPortToReturn = updateCmdPortIfVelAccEstimatorIsPresent(spr, cmdPortToReturn);

        if (addAxisValidator((ISunriseRobot) robot)) {
            // The validator is placed in front of the current command port, so the returned port
            // is the validator's input and commands pass through validation first.
            cmdPortToReturn = addAxisValidatorAssignments(robot, info, mode, spr, observer, cmdPortToReturn);
        }

        // The observer is assigned to the pipe only after all inputs are wired, so it is the last
        // assignment of the basic mapping.
        spr.addAssignment(pipe, observer);

        addMasteringLostStopCondition(info, spr, observer);

        // Create DeviceMappingResult
        deviceMappingResult = new DeviceMappingResult(pipe, cmdPortToReturn, observer);

        return deviceMappingResult;
    }

    /**
     * Performs the joint-space mapping for robot devices.
     * @param info the {@link SunriseMappingToken}
     * @param mode the control mode (already normalized, can be null)
     * @return the result of the basic robot mapping
     */
    private DeviceMappingResult doJointRobotMapping(SunriseMappingToken info, IMotionControlMode mode) {
        // Joint mapping adds nothing on top of the basic mapping; its command port stays in joint
        // space.
        final DeviceMappingResult result = doBasicRobotMapping(info, mode);
        return result;
    }

    private InPort addAxisValidatorAssignments(final Robot robot, final SunriseMappingToken info, final IMotionControlMode mode,
            final SPR spr, final RobotObserver observer, InPort cmdPortToReturn) {
        // Add AxisValidator and its assignments.
        final AxisValidatorModule axisValidator = new AxisValidatorModule(((ISunriseRobot) robot).getValidatorModuleName());
        axisValidator.configure(robot.getJointCount(), robot.getName(), mode, spr, useAxisLimit(info));
        spr.addModule(axisValidator);
        spr.addAssignment(axisValidator, observer);

        // Chains validated output into the previous command target, e.g. validator -> estimator ->
        // pipe when both modules exist.
        spr.addAssignment(cmdPortToReturn, axisValidator.getValidatedValuesOutPort());
        cmdPortToReturn = axisValidator.getNewValuesInPort();
        return cmdPortToReturn;
    }

    /**
     * The validator is added exactly when the robot names a validator module; a null name means no
     * validation stage.
     */
    protected boolean addAxisValidator(final ISunriseRobot robot) {
        if (robot.getValidatorModuleName() == null) {
            return false;
        } else {
            return true;
        }
    }

    private InPort updateCmdPortIfVelAccEstimatorIsPresent(final SPR spr, InPort cmdPortToReturn) {
        // If present, commands are routed to the VelAccEstimatorModule's position input.
        VelAccEstimatorModule velAccEstModule = spr.getModule(VelAccEstimatorModule.class);
        if (velAccEstModule != null) {
            cmdPortToReturn = velAccEstModule.getPositionIn();
        }
        return cmdPortToReturn;
    }

    /**
     * Performs the Cartesian mapping for robot devices.
     * @param info the {@link SunriseMappingToken}
     * @param mode the control mode (already normalized, can be null)
     * @return the result of the basic robot mapping
     */
    private DeviceMappingResult doCartesianRobotMapping(SunriseMappingToken info, IMotionControlMode mode) {
        // First do the basic robot mapping.
        final DeviceMappingResult mapResult = doBasicRobotMapping(info, mode);
        final SPR spr = info.getCurrentSPR();
        // In order to do Cartesian mapping, inverse kinematics is needed.
        // Add InverseKinematics module.
        final InverseKinematicsModule invKin = new InverseKinematicsModule();
        spr.addModule(invKin);
        // Publishing the alpha inport lets subclasses find it in the tags; it is written before
        // the alpha assignments are made.
        info.setTag(DEVICE_MAPPING_ALPHA_INPORT, invKin.getAlphaInport());
        // The alpha value to be frozen depends on the last used value type: if the
        // last control mode did not need measured values, the commanded value of the
        // observer is used, otherwise the measured one.

        // Assign axisQCmd -> invKin.jointOut.
        // Assign invKin.jointIn -> observer.axisQMsr.
        if (mapResult.getCommandInPort() != null) {
            // With a null command port the IK joint output stays unconnected.
            spr.addAssignment(mapResult.getCommandInPort(), invKin.getJointOutPort());
        }
        // IK always takes measured joint angles as its reference input, whatever value type the
        // alpha freeze uses.
        spr.addAssignment(invKin.getJointInPort(), mapResult.getObserver().addOutPort("axisQMsr"));
        // Add the freezer module.
        final FreezeModule poseFreezer = SPRUtilities.getFreezer(info);
        final Pair<InPort, OutPort> frozenAlpha = poseFreezer.getNextDoublePair();

        // Choose the right ObserverOutport
        final Robot robot = (Robot) info.getCurrentDevice();
        // Alpha comes from commanded or measured values according to the last stored value type;
        // with no entry it is measured.
        final OutPort observerAlphaOutport = getObserverAlphaOutport(robot, mapResult.getObserver());

        // Freezing takes the alpha at start, so IK works from a fixed alpha, not one that follows
        // the running motion.
        spr.addAssignment(frozenAlpha.getA(), observerAlphaOutport);
        // And feed it to the InverseKinematics model.
        spr.addAssignment(invKin.getAlphaInport(), frozenAlpha.getB());
        // Stop on speed-limit violations and invalid IK solutions.
        spr.addStopCondition(invKin.getInstanceName() + ".illegalSpeedLimitDetected != 0")
                .markAsErrorStopCondition("Speed limit detected.");
        // Both stop conditions are error stops, so an invalid IK solution or a detected speed
        // limit aborts the SPR instead of letting it end normally.
        spr.addStopCondition(invKin.getInstanceName() + ".isSolutionValid == 0")
                .markAsErrorStopCondition("Inverse kinematics produced an invalid solution.");
        // Build the final DeviceMappingResult.
        final DeviceMappingResult deviceMappingResult = new DeviceMappingResult(
                mapResult.getPipe(),
                invKin.getFrameInPort(),
                mapResult.getObserver()
        );
        // Callers send Cartesian frames to the IK frame input, while pipe and observer stay those
        // of the basic mapping.
        return deviceMappingResult;
    }

    /**
     * Creates and assigns the measured command-SPR (if not already done earlier).
     * @param info                  the device mapping token
     * @param newControlMode    the new control mode
     */
    private void createAndSetMeasuredCommandSPR(SunriseMappingToken info, IMotionControlMode newControlMode) {
        boolean cmd2MsrShouldBeSuppressed = false;
        final Robot robot = (Robot) info.getCurrentDevice();
        final Pair<String, String> uniqueRobot = new Pair<>(robot.getController().getName(), robot.getName());
        IMotionControlMode oldMode = LastControlModes.get(uniqueRobot);
        DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();
        // Without a snapshot no forced transfer happens; only a null mode or a mode needing
        // measured values then triggers it.
        boolean performCmd2Msr = snapshot != null ? snapshot.isPerformInitialCmd2Msr() || snapshot.isEnforceMsr2Cmd() : false;
        if (snapshot != null) {
            // The enforce request is used once: it is read above and cleared here, whether or not
            // the SPR gets built.
            snapshot.setEnforceMsr2Cmd(false);
            if (snapshot.isCmd2MsrSPRSuppressed()) {
                cmd2MsrShouldBeSuppressed = true;
            }
        }
        // A null new mode always triggers the measured-to-command SPR; with no stored old mode,
        // needsMeasuredValues receives null.
        if (newControlMode == null || newControlMode.needsMeasuredValues(oldMode) || performCmd2Msr) {
            if (cmd2MsrShouldBeSuppressed) {
                LOG.debug("Cmd2Msr will be suppressed.");
            } else {
                LOG.debug("Robot Mapper: Creating MeasureCommandSPR, new ControlMode: {}, old ControlMode: {}", newControlMode != null ? newControlMode : "NULL", oldMode != null ? oldMode : "NULL");
                SPR msr2Cmd = MeasureToCommandSPRBuilder.builder()
                        .withRobot(robot).withLoadData(info.getLoadData())
                        .withApplicationStateModule(info.getApplicationStateModule()).build();
                // Added as first primitive, so commands are set from measured values before the
                // motion itself runs.
                info.addAsFirstPrimitive(new MotionSprPrimitive(info.getContainer(), msr2Cmd, false));
                checkValidateInitial(snapshot, msr2Cmd);
            }
        }
        if (snapshot != null) {
            // Cleared after every mapping, so validation covers only the mapping that set it.
            snapshot.setValidateInitialCmd2Msr(false);
        }
        // Parameter changes are judged only when both modes exist; another class counts as not
        // changed.
        if (newControlMode != null && oldMode != null && snapshot != null) {
            boolean isSameControlMode = newControlMode.getClass() == oldMode.getClass();
            boolean controlModeParametersChanged = isSameControlMode ? (!newControlMode.equals(oldMode)) : false;
            LOG.debug("Same control mode {}, controlModeParametersChanged {}",
                    isSameControlMode, controlModeParametersChanged);
            snapshot.setControlModeParametersChanged(controlModeParametersChanged);
        }
    }

    private void checkValidateInitial(final DeviceMappingSnapshot snapshot, final SPR msr2Cmd) {
        if (snapshot != null && snapshot.isPerformInitialCmd2Msr()) {
            // The initial request is used up here, so later mappings do not repeat it unless the
            // listener sets it again.
            snapshot.setPerformInitialCmd2Msr(false);
            if (snapshot.isValidateInitialCmd2Msr()) {
                addSPRStateListener(snapshot, msr2Cmd);
            }
        }
    }

    private void addSPRStateListener(final DeviceMappingSnapshot snapshot, final SPR msr2Cmd) {
        msr2Cmd.addRuntimeCreatedHook(runtime -> runtime.addStateListener(new ISPRStateListener() {
            @Override
            public void onSPRStateChanged(SPRRuntime sprRuntime, SPRState newState) {
                if (newState.isFinalState()) {
                    // A cancel before the SPR became pre-active means the transfer never ran, so
                    // the initial request is set again for the next mapping.
                    if (sprRuntime.isCancelledBeforePreActive()) {
                        snapshot.setPerformInitialCmd2Msr(true);
                    }
                }
            }
        }));
    }

    /**
     * Gets the name of the pipe for the given control mode. Throws an exception if there is no
     * pipe-name supplied by {@link ISunriseRobot#getPipeName(IMotionControlMode)}.
     */
    protected static String getPipeName(ISunriseRobot robot, IMotionControlMode motionMode) {
        String pipeName = robot.getPipeName(motionMode);
        if (pipeName == null) {
            throw new IllegalStateException("No pipe-name " + "supplied by device type '"
                    + robot.getClass() + "' for control mode '" + motionMode + "'");
        }
        return pipeName;
    }

    private void addMasteringLostStopCondition(SunriseMappingToken info, SPR spr,
                                               RobotObserver observer) {
        if (!ignoreMasteringState(info)) {
            ExpressionStopCondition stopCondition = new ExpressionStopCondition(
                ExpressionBuilder.expr().append(observer.getAreAllAxesMastered(), ExpressionBuilder.FULL_NAME).append(" == 0")
                    .build());
            stopCondition.markAsErrorStopCondition("Robot not mastered.");
            spr.addStopCondition(stopCondition);
        }
    }

    /**
     * Forces to map the measured command SPR by setting the last used control mode to null.
     *
     * @param robot the robot.
     */
    static void forceMeasuredCommand(final Robot robot) {
        updateLastControlMode(robot, null);
    }

    /**
     * Updates the internal map, which holds the type of the value which should be used when reading values
     * from observer ports.
     * The type is set to COMMANDED only if there is a previous control mode and the new control mode
     * doesn't need measured values; otherwise it is set to MEASURED.
     *
     * @param uniqueDeviceKey the unique key for the device.
     * @param oldMode         the last used control mode.
     * @param newMode         the new control mode which will be applied.
     */
    private static void updateLastValueType(final Pair<String, String> uniqueDeviceKey, final IMotionControlMode oldMode, final IMotionControlMode newMode) {
        final ValueType valueType;
        // Example: oldMode null with any newMode gives MEASURED; commanded values are used only
        // when a known old mode is followed by one that does not need measured values.
        if ((newMode == null) || (newMode.needsMeasuredValues(oldMode)) || (oldMode == null)) {
            valueType = ValueType.MEASURED;
        } else {
            valueType = ValueType.COMMANDED;
        }
        LastValueTypes.put(uniqueDeviceKey, valueType);
    }

    /**
     * Retrieves the last used value type for the given device.
     *
     * @param robot the robot/device.
     * @return the last type of value, which was used in the last mapped control mode,
     * or {@link ValueType#MEASURED} if there was no previous control mode found.
     */
    private static ValueType getLastValueType(final Device robot) {
        final Pair<String, String> uniqueDeviceKey = makeUniqueDeviceKey(robot);
        // containsKey then get is not atomic, but entries are only ever put, never removed, so a
        // present key stays present.
        return LastValueTypes.containsKey(uniqueDeviceKey) ? LastValueTypes.get(uniqueDeviceKey) : ValueType.MEASURED;
    }

    /**
     * Returns the appropriate Cartesian position OutPort (commanded or measured), which can be used
     * for anything with the actual robots frame/pose.
     *
     * @param robot    the given robot which is currently mapped.
     * @param observer the observer for the given robot with all observer ports.
     * @return the appropriate outport, which holds the last commanded or measured Cartesian position.
     */
    protected static OutPort getObserverCartPositionOutport(final Robot robot, final RobotObserver observer) {
        OutPort outPort;
        if (getLastValueType(robot) == ValueType.COMMANDED) {
            outPort = observer.getCommandedCartPositionOutport();
        } else {
            outPort = observer.getMeasuredCartPositionOutport();
        }
        return outPort;
    }

    /**
     * Returns the appropriate Alpha OutPort (commanded or measured), which can be used to anything
     * with the actual robots angles, like inverse kinematics or axis limit detection.
     *
     * @param robot    the given robot which is currently mapped.
     * @param observer the observer for the given robot with all observer ports.
     * @return the appropriate outport, which holds the last commanded or measured axis angles.
     */
    protected static OutPort getObserverAlphaOutport(final Robot robot, final RobotObserver observer) {
        OutPort outPort;
        if (getLastValueType(robot) == ValueType.COMMANDED) {
            outPort = observer.getCommandedNullSpaceOutport();
        } else {
            outPort = observer.getMeasuredCartNullSpaceOutport();
        }
        return outPort;
    }

    /**
     * Updates the internal map with the given control mode for the given robot.
     *
     * @param robot            the robot which is currently mapped.
     * @param newControlMode the current control mode.
     */
    private static void updateLastControlMode(final Device robot, final IMotionControlMode newControlMode) {
        final Pair<String, String> uniqueDeviceKey = makeUniqueDeviceKey(robot);
        if (newControlMode != null) {
            final IMotionControlMode oldControlMode = LastControlModes.get(uniqueDeviceKey);
            updateLastValueType(uniqueDeviceKey, oldControlMode, newControlMode);
            LOG.debug("Setting new control mode {} for robot {}, old control mode {}", newControlMode, robot, oldControlMode);
            LastControlModes.put(uniqueDeviceKey, newControlMode);
        } else {
            // Removing the mode leaves the last value type in place; the next mapping reads it
            // while the old mode stays unknown.
            LastControlModes.remove(uniqueDeviceKey);
        }
    }

    /**
     * Gets the last applied control mode for the given robot.
     *
     * @param currentRobot the robot, for which the last known control mode should be returned.
     * @return the last applied control mode for the given robot.
     */
    public static IMotionControlMode getCurrentMotionControlMode(final Device currentRobot) {
        if (currentRobot == null) {
            throw new IllegalArgumentException("currentRobot to get controlmode is null");
        }
        // Returns null when no mode has been stored for the robot or it was cleared by
        // forceMeasuredCommand.
        return LastControlModes.get(makeUniqueDeviceKey(currentRobot));
    }

    /**
     * Creates a new instance of the robot observer module, based on the given robot instance.
     *
     * @param robot the robot/device.
     * @param spr   the active SPR to which the observer should be assigned to.
     * @return an instance of the robot observer module for the active SPR.
     */
    public static RobotObserver createObserver(final Robot robot, final SPR spr) {
        final ISunriseRobot sunriseRobot = (ISunriseRobot) robot;
        return new RobotObserver(sunriseRobot.getObserverName(), robot.getName(), spr);
    }

    /**
     * Creates a unique key for the robot.
     *
     * @param robot the robot.
     * @return the unique key of the robot.
     */
    private static Pair<String, String> makeUniqueDeviceKey(final Device robot) {
        // Keyed by controller name and robot name, so same-named robots on different controllers
        // keep separate state.
        return new Pair<String, String>(robot.getController().getName(), robot.getName());
    }

    private static boolean useAxisLimit(SunriseMappingToken token) {
        if (token.getTag(NO_AXIS_LIMIT) == null) {
            return true;
        }
        return false;
    }

    private static boolean useDefaultSafetyStopStrategy(SunriseMappingToken token) {
        if (token.getTag(NO_DEFAULT_STOP_STRATEGY) == null) {
            return true;
        }
        return false;
    }

    private static boolean ignoreMasteringState(SunriseMappingToken token) {
        if (token.getTag(IGNORE_MASTERING_STATE) != null) {
            return true;
        }
        return false;
    }

    public enum ValueType {
        MEASURED, COMMANDED
    }

}
