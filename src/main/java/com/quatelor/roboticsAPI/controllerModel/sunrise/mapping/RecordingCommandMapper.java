/*
 * Builds an observer SPR that records robot data for a SunriseRecordingCommand. map creates the
 * SPR, registers it on the mapping token, and passes one shared DynDFELoggerModule through a fixed
 * sequence of helpers. Each helper adds logged entries (DFEs) to that logger and wires them by
 * assignments to robot observer outports, twist-wrench modules or frame-graph outports. The logger
 * is added to the SPR only after every helper has run. The instance counters _mapSizeCartForce and
 * _mapSizeCartTorque number the Cartesian force and torque entries and are reset at the start of
 * each map call.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseRecordingCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.FrameDefinitionList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.DataRecorderTriggerActionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.DynDFELoggerModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.GlobalDataServiceModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;
import com.quatelor.roboticsAPI.sensorModel.AngleUnit;
import com.quatelor.roboticsAPI.sensorModel.CartesianForceTorqueInformation;
import com.quatelor.roboticsAPI.sensorModel.CartesianPositionInformation;
import com.quatelor.roboticsAPI.sensorModel.RecorderConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;

/**
 * Maps a {@link SunriseRecordingCommand} to a data recording SPR object.
 */
public class RecordingCommandMapper extends CommandMapper {

    /**
     * Component suffixes returned by getComponent for indices 0 to 5 and appended to logged entry
     * names.
     */
    private static final String X = "X";
    private static final String Y = "Y";
    private static final String Z = "Z";
    private static final String TAU_X = "TauX";
    private static final String TAU_Y = "TauY";
    private static final String TAU_Z = "TauZ";

    /**
     * Name prefixes passed to buildKinematicChain so commanded and measured Cartesian positions
     * get distinct frame and entry names, e.g. "CartPosCmd1_X" versus "CartPosMsr1_X".
     */
    private static final String CART_POS_CMD = "CartPosCmd";
    private static final String CART_POS_MSR = "CartPosMsr";
    /**
     * Equals 180/π, about 57.2958, so multiplying a radian value by it gives degrees. It is
     * applied only to joint position entries, and only when the configured angle unit is DEGREE.
     */
    private static final double CONVERT_TO_DEGREE = (Math.toDegrees(1.0));

    /**
     * Per-call counters for Cartesian force and torque requests. Each is incremented before use,
     * so the first request is numbered 1 in entry names and mapping ids.
     */
    private int _mapSizeCartForce = 0;
    private int _mapSizeCartTorque = 0;

    @Override
    protected void map(SunriseMappingToken info) {
        // Resetting here restarts numbering at 1 for every command. Without it, a second command
        // mapped by the same instance would produce names such as "cartForce2_X" for its first
        // force request.
        _mapSizeCartForce = 0;
        _mapSizeCartTorque = 0;

        SunriseRecordingCommand sunriseRecordingCmd = (SunriseRecordingCommand) info.getObjectToMap();
        SPR recordingSPR = new SPR("DataRecordingSPR");
        // The hook hands the SPRRuntime to the command once the runtime has been created, so the
        // command can reach the running recording.
        recordingSPR.addRuntimeCreatedHook((SPRRuntime runtime) -> sunriseRecordingCmd.setRecordingSPRRuntime(runtime));
        // The SPR is registered before it is filled; modules, assignments and stop conditions are
        // added to the same object afterwards.
        info.addSprAsPrimitive(recordingSPR);

        // Shared by every helper below; all recorded values become entries of this single logger.
        DynDFELoggerModule dynDFELogger = new DynDFELoggerModule();

        RecorderConfiguration recorderConfiguration = sunriseRecordingCmd.getRecorderConfiguration();
        // Runs first, so the time stamp entries ZeitInSec and ZeitInNanoSec are added before any
        // data entries.
        mapRecording(dynDFELogger, recorderConfiguration, recordingSPR);
        mapExternalTorques(dynDFELogger, info, recorderConfiguration, recordingSPR);
        mapInternalTorques(dynDFELogger, info, recorderConfiguration, recordingSPR);
        mapCartesianForce(dynDFELogger, info, recorderConfiguration, recordingSPR);
        mapCartesianTorque(dynDFELogger, info, recorderConfiguration, recordingSPR);
        mapCurrentJointPosition(dynDFELogger, info, recorderConfiguration, recordingSPR);
        mapCommandedJointPosition(dynDFELogger, info, recorderConfiguration, recordingSPR);
        // These two helpers take no SPR argument; buildKinematicChain gets its SPR from
        // info.getCurrentSPR().
        mapCurrentCartesianPosition(dynDFELogger, info, recorderConfiguration);
        mapCommandedCartesianPosition(dynDFELogger, info, recorderConfiguration);

        // Added last, after every helper has registered its entries on the logger.
        recordingSPR.addModule(dynDFELogger);
        recordingSPR.setObserverSPR(true);
    }

    /**
     * Applies the optional file name, timeout and sample interval only when they are set, so unset
     * values leave the logger's own defaults in place. Also adds two stop conditions: one on the
     * logger's full buffer and one on the trigger action's StopRecording output.
     */
    private static void mapRecording(DynDFELoggerModule dynDFELogger, RecorderConfiguration recorderConfiguration,
            SPR recordingSPR) {

        String fileName = recorderConfiguration.getFileName();
        // A null or empty file name keeps the logger's default name.
        if (fileName != null && !fileName.isEmpty()) {
            dynDFELogger.setLogfileName(fileName);
        }

        int timeout = recorderConfiguration.getTimeoutMillisecs();
        // Zero or a negative timeout counts as unset.
        if (timeout > 0) {
            dynDFELogger.setTimeout(timeout);
        }

        // Condition text is built from the instance name. For an instance named "log" it reads
        // "log.isBufferFull ==b true".
        recordingSPR.addStopCondition(dynDFELogger.getInstanceName() + ".isBufferFull ==b true");

        // A value of zero or less keeps the logger's default sample interval.
        int sampleInterval = recorderConfiguration.getSampleInterval();
        if (sampleInterval > 0) {
            dynDFELogger.setSampleInterval(sampleInterval);
        }
        // Restricts logging to the RECORD_IN_ACTIVE state only.
        dynDFELogger.setRecordingStates(EnumSet.of(DynDFELoggerModule.RecordingState.RECORD_IN_ACTIVE));
        // Scalar integer entries holding the time stamp of each logged sample, split into seconds
        // and nanoseconds.
        dynDFELogger.addDFEToLog("ZeitInSec", DynDFELoggerModule.DataType.INTEGER, 1, 1);
        dynDFELogger.addDFEToLog("ZeitInNanoSec", DynDFELoggerModule.DataType.INTEGER, 1, 1);
        // Writing when the buffer is full goes together with the isBufferFull stop condition added
        // above.
        dynDFELogger.setWriteWhenBufferFull(true);

        GlobalDataServiceModule globalDataModule = recordingSPR.getGlobalDataServiceModule();
        // Feeds the time stamp entries from the SRSystemTime fields of the SPR's global data
        // service module.
        recordingSPR.addAssignment(dynDFELogger, "ZeitInSec", globalDataModule,
                "SRSystemTime.tv_sec");
        recordingSPR.addAssignment(dynDFELogger, "ZeitInNanoSec", globalDataModule,
                "SRSystemTime.tv_nsec");

        // Trigger action in DATA_RECORDER mode; its StopRecording output is the second stop
        // condition.
        DataRecorderTriggerActionModule recorderTriggerAction = new DataRecorderTriggerActionModule();
        recorderTriggerAction.addParameter("Mode", "DATA_RECORDER");
        recordingSPR.addModule(recorderTriggerAction);

        recordingSPR.addStopCondition(recorderTriggerAction.getInstanceName() + ".StopRecording ==b true");

    }

    /**
     * For each robot, adds one DOUBLE vector entry with one element per joint. The entry is named
     * after the observer's external torque outport plus "_" and the robot name, e.g.
     * "extTorque_lbr" for outport "extTorque" and robot "lbr".
     */
    private static void mapExternalTorques(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfig, SPR recordingSPR) {
        Collection<Robot> jointTorqueExternalList = recorderConfig.getExternalJointTorqueRecordingRobots();
        // An empty list adds no entries and no assignments.
        if (!jointTorqueExternalList.isEmpty()) {
            for (Robot robot : jointTorqueExternalList) {
                // The observer belongs to the robot within the current SPR; its outport name is
                // reused both in the entry name and as the assignment source.
                RobotObserver observer = info.getUniqueRobotObserverInstance(robot,
                        info.getCurrentSPR());
                String portName = observer.getExtMeasuredJointTorqueOutport().getName() + "_" + robot.getName();
                dynDFELogger.addDFEToLog(portName, DynDFELoggerModule.DataType.DOUBLE, robot.getJointCount(), 1);
                recordingSPR.addAssignment(dynDFELogger, portName, observer,
                        observer.getExtMeasuredJointTorqueOutport().getName());
            }
        }
    }

    /**
     * Same pattern as mapExternalTorques, but reads the measured joint torque outport.
     */
    private static void mapInternalTorques(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfig, SPR recordingSPR) {
        Collection<Robot> jointTorqueInternalList = recorderConfig.getInternalJointTorqueRecordingRobots();
        if (!jointTorqueInternalList.isEmpty()) {
            for (Robot robot : jointTorqueInternalList) {
                RobotObserver observer = info.getUniqueRobotObserverInstance(robot,
                        info.getCurrentSPR());
                String portName = observer.getMeasuredJointTorqueOutport().getName() + "_" + robot.getName();
                dynDFELogger.addDFEToLog(portName, DynDFELoggerModule.DataType.DOUBLE, robot.getJointCount(), 1);
                // A factor of -1.0 negates every logged element, so a torque of 2.5 is recorded as
                // -2.5.
                dynDFELogger.addConversionFactorToDFE(portName, -1.0);
                recordingSPR.addAssignment(dynDFELogger, portName, observer,
                        observer.getMeasuredJointTorqueOutport().getName());
            }
        }
    }

    /**
     * Logs one vector of joint positions per robot. Values are recorded unconverted unless the
     * angle unit is DEGREE, in which case 1.0 becomes about 57.2958.
     */
    private static void mapCurrentJointPosition(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfiguration, SPR recordingSPR) {
        Collection<Robot> currentJointPositionList = recorderConfiguration.getCurrentJointPositionRecordingRobots();
        if (!currentJointPositionList.isEmpty()) {
            for (Robot robot : currentJointPositionList) {
                RobotObserver observer = info.getUniqueRobotObserverInstance(robot,
                        info.getCurrentSPR());
                String portName = observer.getMeasuredJointOutport().getName() + "_" + robot.getName();
                dynDFELogger.addDFEToLog(portName, DynDFELoggerModule.DataType.DOUBLE, robot.getJointCount(), 1);
                // The unit is checked separately for each robot, but it comes from the same
                // configuration, so all robots in the list get the same treatment.
                if (AngleUnit.DEGREE == recorderConfiguration.getAngleUnit()) {
                    dynDFELogger.addConversionFactorToDFE(portName, CONVERT_TO_DEGREE);
                }
                recordingSPR.addAssignment(dynDFELogger, portName, observer,
                        observer.getMeasuredJointOutport().getName());
            }
        }
    }

    /**
     * Same as mapCurrentJointPosition, but the source is the observer's commanded joint outport.
     */
    private static void mapCommandedJointPosition(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfiguration, SPR recordingSPR) {
        Collection<Robot> commandedJointPositionList = recorderConfiguration
                .getCommandedJointPositionRecordingRobots();
        if (!commandedJointPositionList.isEmpty()) {
            for (Robot robot : commandedJointPositionList) {
                RobotObserver observer = info.getUniqueRobotObserverInstance(robot,
                        info.getCurrentSPR());
                String portName = observer.getCommandedJointOutport().getName() + "_" + robot.getName();
                dynDFELogger.addDFEToLog(portName, DynDFELoggerModule.DataType.DOUBLE, robot.getJointCount(), 1);
                if (AngleUnit.DEGREE == recorderConfiguration.getAngleUnit()) {
                    dynDFELogger.addConversionFactorToDFE(portName, CONVERT_TO_DEGREE);
                }
                recordingSPR.addAssignment(dynDFELogger, portName, observer,
                        observer.getCommandedJointOutport().getName());
            }
        }
    }

    /**
     * For each force request, adds three scalar value entries and three scalar variance entries,
     * one per X, Y and Z. If the measure frame is the robot flange and no other orientation frame
     * applies, the values come straight from the observer's force outport. Otherwise a
     * twist-wrench transformation is built for each component and its output ports are used
     * instead.
     */
    private void mapCartesianForce(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfig, SPR recordingSPR) {
        Collection<CartesianForceTorqueInformation> translOrientForce = recorderConfig
                .getCartesianForceRecordingInformation();
        if (!translOrientForce.isEmpty()) {
            for (CartesianForceTorqueInformation transForce : translOrientForce) {
                // Incremented once per request, before the component loop, so all three components
                // share the same number.
                _mapSizeCartForce++;
                for (int i = 0; i < 3; i++) {
                    // Concatenating the counter and the index gives 10 × counter + i, because i is
                    // a single digit. Counter 2 with i = 1 gives "21", which parses to 21.
                    String parameter = String.format("%d%d", _mapSizeCartForce, i);
                    int mappingIdForce = Integer.parseInt(parameter);
                    // The robot is found from the measure frame, so that frame must belong to a
                    // robot known to DeviceUtilities.
                    Robot robot = DeviceUtilities.searchRobot(transForce.getMeasureFrame());

                    /* Get Observer from Mapping Information **/
                    RobotObserver observer = info.getUniqueRobotObserverInstance(robot,
                            info.getCurrentSPR());

                    // For counter 1 and i = 0, the names are "cartForce1_X" and "cartForceVar1_X".
                    String portNameForce = ("cartForce" + _mapSizeCartForce + '_' + getComponent(i));
                    String portNameForceVariance = ("cartForceVar" + _mapSizeCartForce + '_' + getComponent(i));

                    dynDFELogger.addDFEToLog(portNameForce, DynDFELoggerModule.DataType.DOUBLE, 1, 1);
                    dynDFELogger.addDFEToLog(portNameForceVariance, DynDFELoggerModule.DataType.DOUBLE, 1, 1);

                    Frame measureFrameTorque = transForce.getMeasureFrame();
                    // A null orientation frame falls back to the measure frame, which makes the
                    // first equality in the next check true.
                    Frame orientationFrame = (transForce.getOrientationFrame() != null ? transForce
                            .getOrientationFrame() : measureFrameTorque);
                    // The direct path needs both frames to be the flange. Element i of the
                    // observer's force and variance outports then supplies the component, e.g.
                    // "[0]" for X.
                    if (measureFrameTorque.equals(orientationFrame) && measureFrameTorque.equals(robot.getFlange())) {
                        recordingSPR.addAssignment(dynDFELogger, portNameForce, observer,
                                observer.getMeasuredForceOutport().getName() + "[" + i + "]");
                        recordingSPR.addAssignment(dynDFELogger, portNameForceVariance, observer,
                                observer.getForceVarianceOutport().getName() + "[" + i + "]");
                    } else {
                        // A separate ForceMappingInformation, with its own id, is created for each
                        // component, so one request that takes this path yields three
                        // transformations.
                        ForceMappingInformation mappingInfo = new ForceMappingInformation(mappingIdForce,
                                info.getCurrentSPR(), robot, observer);
                        mappingInfo.addTwistWrenchTrafo(measureFrameTorque, orientationFrame);
                        recordingSPR.addAssignment(dynDFELogger, portNameForce,
                                mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getForcePort().getName() + "["
                                        + i + "]");
                        recordingSPR.addAssignment(dynDFELogger, portNameForceVariance,
                                mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getVariancePort().getName() + "["
                                        + i + "]");
                    }

                }
            }
        }
    }

    /**
     * Same as mapCartesianForce, but the indices run from 3 to 5, so the torque components are
     * elements 3 to 5 of the same force outports and are named TauX, TauY and TauZ. The variance
     * entries use the prefix "cartVarTorque", e.g. "cartVarTorque1_TauX".
     */
    private void mapCartesianTorque(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfig, SPR recordingSPR) {

        Collection<CartesianForceTorqueInformation> translOrientTorque = recorderConfig
                .getCartesianTorqueRecordingInformation();
        if (!translOrientTorque.isEmpty()) {
            for (CartesianForceTorqueInformation transTorque : translOrientTorque) {
                _mapSizeCartTorque++;
                // Index 3 maps to TAU_X in getComponent and selects element "[3]" of the outports.
                for (int i = 3; i < 6; i++) {
                    String parameter = String.format("%d%d", _mapSizeCartTorque, i);
                    // For the first torque request, the ids are 13, 14 and 15.
                    int mappingIdTorque = Integer.parseInt(parameter);
                    String portNameTorque = ("cartTorque" + _mapSizeCartTorque + '_' + getComponent(i));
                    dynDFELogger.addDFEToLog(portNameTorque, DynDFELoggerModule.DataType.DOUBLE, 1, 1);
                    String portNameVariance = ("cartVarTorque" + _mapSizeCartTorque + '_' + getComponent(i));
                    dynDFELogger.addDFEToLog(portNameVariance, DynDFELoggerModule.DataType.DOUBLE, 1, 1);

                    Robot robot = DeviceUtilities.searchRobot(transTorque.getMeasureFrame());
                    Frame measureFrameForce = transTorque.getMeasureFrame();
                    Frame orientationFrame = (transTorque.getOrientationFrame() != null ? transTorque
                            .getOrientationFrame() : measureFrameForce);
                    /* Get Observer from Mapping Information **/
                    RobotObserver observer = info.getUniqueRobotObserverInstance(robot,
                            info.getCurrentSPR());

                    // The rule is the same as for force: the direct observer path only applies
                    // when the measure and orientation frames are both the flange.
                    if (measureFrameForce.equals(orientationFrame) && measureFrameForce.equals(robot.getFlange())) {
                        recordingSPR.addAssignment(dynDFELogger, portNameTorque, observer,
                                observer.getMeasuredForceOutport().getName() + '[' + i + ']');
                        recordingSPR.addAssignment(dynDFELogger, portNameVariance, observer,
                                observer.getForceVarianceOutport().getName() + '[' + i + ']');
                    } else {
                        ForceMappingInformation mappingInfo = new ForceMappingInformation(mappingIdTorque,
                                info.getCurrentSPR(), robot, observer);
                        mappingInfo.addTwistWrenchTrafo(measureFrameForce, orientationFrame);
                        recordingSPR.addAssignment(dynDFELogger, portNameTorque,
                                mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getForcePort().getName() + '['
                                        + i + ']');
                        recordingSPR.addAssignment(dynDFELogger, portNameVariance,
                                mappingInfo.getTwistWrenchModuleInstance(), mappingInfo.getVariancePort().getName() + '['
                                        + i + ']');
                    }
                }
            }
        }

    }

    /**
     * Numbers the requests from 1 with a local counter and hands each one to buildKinematicChain
     * with CART_POS_CMD and the commanded flag set.
     */
    private static void mapCommandedCartesianPosition(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfiguration) {

        Collection<CartesianPositionInformation> commandedCartPos = recorderConfiguration
                .getCommandedCartesianPositionRecordingInformation();
        if (!commandedCartPos.isEmpty()) {
            // Local and restarted on every call, independent of the force and torque counters; the
            // dfeName prefix keeps these names apart from the measured ones.
            int i = 1;
            for (CartesianPositionInformation cartPosInfo : commandedCartPos) {
                Frame measureFrame = cartPosInfo.getMeasureFrame();
                Frame referenceFrame = cartPosInfo.getReferenceFrame();

                buildKinematicChain(referenceFrame, measureFrame, info, CART_POS_CMD, dynDFELogger, i, true);
                i++;
            }
        }
    }

    /**
     * Same as mapCommandedCartesianPosition, but uses CART_POS_MSR and the measured flange
     * position.
     */
    private static void mapCurrentCartesianPosition(DynDFELoggerModule dynDFELogger, SunriseMappingToken info,
            RecorderConfiguration recorderConfiguration) {

        Collection<CartesianPositionInformation> currentCartPos = recorderConfiguration
                .getCurrentCartesianPositionRecordingInformation();
        if (!currentCartPos.isEmpty()) {
            int i = 1;
            for (CartesianPositionInformation cartPosInfo : currentCartPos) {
                Frame measureFrame = cartPosInfo.getMeasureFrame();
                Frame referenceFrame = cartPosInfo.getReferenceFrame();

                buildKinematicChain(referenceFrame, measureFrame, info, CART_POS_MSR, dynDFELogger, i, false);
                i++;
            }
        }
    }

    /**
     * Adds three frame settings to the current SPR's frame definitions. world→flange is driven at
     * run time by the observer's Cartesian position outport, while world→reference and
     * flange→measure are fixed transformations computed now. It then logs rows 0 to 2 of column 3
     * of the graph outport for reference→measure frame as X, Y and Z.
     */
    private static void buildKinematicChain(Frame referenceFrame, Frame measureFrame, SunriseMappingToken info,
            String dfeName, DynDFELoggerModule dynDFELogger, int i, boolean isCommandedPosition) {

        // The robot is taken from the measure frame; the reference frame is reached through the
        // world root instead.
        Robot robot = DeviceUtilities.searchRobot(measureFrame);

        // Retrieve the observer of the robot
        RobotObserver observer = info.getUniqueRobotObserverInstance(robot, info.getCurrentSPR());
        FrameDefinitionList sprFrames = info.getCurrentSPR().getFrameDefinitions();
        // Both the frame definitions and the assignments use the current SPR, not a recordingSPR
        // argument.
        SPR recordingSPR = info.getCurrentSPR();

        // we need to measure the last link of the robot. so we need the flange
        // frame for further computation.
        OutPort worldToFlangeTrafoPort;
        // The flag selects whether the chain follows the commanded or the measured flange
        // position.
        if (isCommandedPosition) {
            worldToFlangeTrafoPort = observer.getCommandedCartPositionOutport();
        } else {
            worldToFlangeTrafoPort = observer.getMeasuredCartPositionOutport();
        }

        // transformation from the flange to the measure frame
        Transformation flange2MeasureFrame = robot.getFlange().calculateTransformationTo(measureFrame);

        // Computed once during mapping, so any later change of the reference frame is not
        // reflected in the recording.
        Frame worldRootFrame = robot.findWorld().getRootFrame();
        Transformation world2RefFrame = worldRootFrame.calculateTransformationTo(referenceFrame);
        // initialize a kinematic chain consisting of:
        // world system -> flange -> measure frame

        String world = "world" + i + dfeName;
        // Names carry the index and prefix, e.g. "flange2CartPosMsr", so several requests add
        // separate chains to the same frame definitions.
        String flange = "flange" + i + dfeName;
        String measuredFrame = "msrFrame" + i + dfeName;
        String refFrame = "refFrame" + i + dfeName;

        // The first two settings root both the flange and the reference frame at the same world
        // node, which lets the graph output express the measure frame relative to the reference
        // frame.
        sprFrames.addFrameSetting(world, worldToFlangeTrafoPort, flange);
        sprFrames.addFrameSetting(world, world2RefFrame, refFrame);
        sprFrames.addFrameSetting(flange, flange2MeasureFrame, measuredFrame);

        for (int portNr = 0; portNr < 3; portNr++) {
            // For i = 2 and CART_POS_MSR, the entry names are "CartPosMsr2_X", "CartPosMsr2_Y" and
            // "CartPosMsr2_Z", assigned from elements "[0,3]", "[1,3]" and "[2,3]".
            String portName = dfeName + i + '_' + getComponent(portNr);
            dynDFELogger.addDFEToLog(portName, DynDFELoggerModule.DataType.DOUBLE, 1, 1);
            recordingSPR.addAssignment(dynDFELogger, portName, sprFrames, sprFrames.getGraphOutport(
                    refFrame + "->" + measuredFrame).getName()
                    + '[' + portNr + ",3]");
        }
    }

    /**
     * Maps 0 to 5 to the component names. Any other index returns null, and every caller passes
     * only 0 to 5.
     */
    private static String getComponent(int i) {
        String retVal = null;
        switch (i) {
        case 0:
            retVal = X;
            break;
        case 1:
            retVal = Y;
            break;
        case 2:
            retVal = Z;
            break;
        case 3:
            retVal = TAU_X;
            break;
        case 4:
            retVal = TAU_Y;
            break;
        case 5:
            retVal = TAU_Z;
            break;
        default:
            break;
        }
        return retVal;
    }

    @Override
    public Collection<Class<?>> getMappingTypes() {
        // Returns a new list holding only SunriseRecordingCommand, so this mapper is only used for
        // recording commands.
        Collection<Class<?>> c = new ArrayList<Class<?>>();
        c.add(SunriseRecordingCommand.class);
        return c;
    }
}
