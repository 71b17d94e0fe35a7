/*
 * Translates a motion command into the controller's SPR structures. Each step runs through the
 * shared mapper table using one SunriseMappingToken. Callers set the token's object to map and its
 * tags, then pass the token to the table. The token therefore carries both the input and the
 * results between mappers, and device mapping reads its result back from a tag. Overlay,
 * stop-condition and trigger mapping each merge batch-level parameters ahead of motion-level ones
 * from the token's combined parameters. A DeviceMappingSnapshot, when present, remembers whether
 * the previous motion had overlays and was synchronous, so overlays can be reset between motions.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.device.IJointDevice;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableTransformationMatrix;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.MotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;
import com.quatelor.roboticsAPI.motionModel.ISunriseMotion;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.params.BatchMotionOverlayParameter;
import com.quatelor.roboticsAPI.params.BatchStopConditionsParameter;
import com.quatelor.roboticsAPI.params.BatchTriggerParameter;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.roboticsAPI.params.StopConditionsParameter;
import com.quatelor.roboticsAPI.params.TriggerParameter;
import com.quatelor.util.Pair;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandMapper extends SunriseMapper
{
    /**
     * Stores the control mode and the mapping type on the token and runs the table's mapping for
     * the control mode. It then returns whatever that mapping left under the "DeviceMappingPorts"
     * tag, so the cast requires that tag to hold a DeviceMappingResult. The token's object to map
     * stays set to the control mode afterwards.
     */
    public DeviceMappingResult startDeviceMapping(SunriseMappingToken info, DeviceMappingType mappingType,
            IMotionControlMode controlMode)
    {
        info.setObjectToMap(controlMode);
        info.setTag("DeviceMappingTypeKey", mappingType);
        getMapperTable().startMapping(info);
        return (DeviceMappingResult) info.getTag("DeviceMappingPorts");
    }

    /**
     * Sets the object to map back to the control mode before finishing, so the table finishes the
     * mapping for that mode whatever the token held in between.
     */
    public void finishDeviceMapping(SunriseMappingToken info, IMotionControlMode controlMode)
    {
        info.setObjectToMap(controlMode);
        getMapperTable().finishMapping(info);
    }

    protected void mapMotionOverlay(SunriseMappingToken info, ISunriseMotion motion)
    {
        // Saved so it can be restored at the end, because the overlay loop below overwrites the
        // object to map with each overlay.
        Object oldObjectToMap = info.getObjectToMap();
        ParameterSet overlayParams = info.getCombinedParameters(motion.getParams());
        // Get SE Container and Motion container
        SunriseExecutionContainer seContainer = info.getContainer();
        // The cast requires the token to hold a motion execution container, whose synchronous flag
        // is written into the snapshot below.
        MotionContainer container = ((SunriseMotionExecutionContainer) seContainer).getMotionContainer();
        // Get static parameters and batch parameters of type MotionOverlay
        List<IMotionOverlay> motionOverlay = overlayParams.optionalValue(MotionOverlayParameter.class,
                new ArrayList<IMotionOverlay>());
        List<IMotionOverlay> batchMotionOverlay = overlayParams.optionalValue(
                BatchMotionOverlayParameter.class, new ArrayList<IMotionOverlay>());

        // Create a list of all motion overlay parameters to use them afterwards
        List<IMotionOverlay> allMotionOverlays = new ArrayList<IMotionOverlay>();
        // Batch overlays are added first, so they are mapped before motion-level overlays.
        allMotionOverlays.addAll(batchMotionOverlay);
        allMotionOverlays.addAll(motionOverlay);

        // get the MotionOverlayModule
        Module motionOverlayModule = info.getCurrentSPR().getModuleWithInterface(IMotionOverlay.class);

        // get snapshot
        DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();

        // No more overlays active, so reset all active overlays
        if (snapshot != null && allMotionOverlays.isEmpty() && snapshot.hasLastMotionAnOverlay())
        {
            // Overlays from the previous motion stay active unless reset, so the module, if this
            // SPR has one, gets Reset set to 1. The snapshot is updated even when no module
            // exists. Example: the previous motion had an overlay and this one has none, so Reset
            // is sent and the snapshot records no overlay. If neither motion has overlays, nothing
            // happens.
            if (motionOverlayModule != null)
            {
                motionOverlayModule.addParameter("Reset", 1);
            }
            // update snapshot
            snapshot.setMotionHasOverlay(false);
            snapshot.setMotionIsSyncMotion(container.isSynchron());
        }
        else if (!allMotionOverlays.isEmpty())
        {
            // Map all overlay parameter to current SPR
            for (IMotionOverlay motionOverlayAction : allMotionOverlays)
            {
                // Each overlay becomes the object to map in turn, so the table picks the mapper
                // registered for that overlay's class.
                info.setObjectToMap(motionOverlayAction);
                getMapperTable().startMapping(info);
            }

            // update snapshot
            if (snapshot != null)
            {
                // New overlays after a synchronous motion that also had overlays reset the old
                // ones. After a non-synchronous motion, existing overlays are not reset here.
                if (snapshot.wasLastMotionSync() && snapshot.hasLastMotionAnOverlay() && motionOverlayModule != null)
                {
                    // previous motion was sync, reset overlays
                    motionOverlayModule.addParameter("Reset", 1);

                }
                // Records this motion's state so the next call can decide whether a reset is
                // needed.
                snapshot.setMotionHasOverlay(true);
                snapshot.setMotionIsSyncMotion(container.isSynchron());
            }
        }
        // Restores the object to map the caller had before overlay mapping.
        info.setObjectToMap(oldObjectToMap);
    }

    /**
     * Maps each stop condition through the table's mapper for its class. The ConditionType tag
     * tells condition mappers to produce stop-condition strings, and it stays set after the loop.
     * With no conditions, nothing is mapped and the tag is not touched.
     */
    protected void mapStopConditions(SunriseMappingToken info, ISunriseMotion motion)
    {
        ParameterSet cParams = info.getCombinedParameters(motion.getParams());
        List<ICondition> allStopCond = getStopConditionsToMap(cParams);

        for (ICondition sc : allStopCond)
        {
            info.setTag("ConditionType", ConditionTypes.STOP_CONDITION);
            getMapperTable().startMappingFor(sc, info);
        }
    }

    /**
     * Merges batch stop conditions ahead of motion ones. The result is empty when neither
     * parameter is set, because both default to empty lists.
     */
    private static List<ICondition> getStopConditionsToMap(ParameterSet cParams)
    {
        // Get static parameters and batch parameters of type StopConditions
        List<ICondition> batchStopConds = cParams.optionalValue(BatchStopConditionsParameter.class,
                new ArrayList<ICondition>());
        List<ICondition> motionStopConds = cParams.optionalValue(StopConditionsParameter.class,
                new ArrayList<ICondition>());

        // Create a list of all stop conditions to use them afterwards
        List<ICondition> allStopConds = new ArrayList<ICondition>();
        allStopConds.addAll(batchStopConds);
        allStopConds.addAll(motionStopConds);

        return allStopConds;
    }

    /**
     * Each pair maps its condition with the TRIGGER_CONDITION tag and puts its action in the
     * TriggerAction tag for the condition's mapper to read. Both tags are overwritten for every
     * pair, so during each mapping only the current pair's action is visible.
     */
    protected void mapTrigger(SunriseMappingToken info, ISunriseMotion motion)
    {
        ParameterSet cParams = info.getCombinedParameters(motion.getParams());
        // Get static parameters and batch parameters of type trigger condition
        List<Pair<ICondition, ITriggerAction>> batchTriggers = cParams.optionalValue(BatchTriggerParameter.class,
                new ArrayList<Pair<ICondition, ITriggerAction>>());
        List<Pair<ICondition, ITriggerAction>> motionTriggers = cParams.optionalValue(TriggerParameter.class,
                new ArrayList<Pair<ICondition, ITriggerAction>>());

        // Create a list of all trigger conditions to use them afterwards
        List<Pair<ICondition, ITriggerAction>> allTriggers = new ArrayList<Pair<ICondition, ITriggerAction>>();
        allTriggers.addAll(batchTriggers);
        allTriggers.addAll(motionTriggers);

        for (Pair<ICondition, ITriggerAction> triggerActionPair : allTriggers)
        {
            info.setTag("ConditionType", ConditionTypes.TRIGGER_CONDITION);
            info.setTag("TriggerAction", triggerActionPair.getB());
            getMapperTable().startMappingFor(triggerActionPair.getA(), info);
        }
    }

    /**
     * Registers every RobotObserver module in the current SPR for return values on its commanded
     * and measured joint, Cartesian, status and turn outports, each with a matching container.
     * Joint arrays are sized from the current device's joint count, and the cast requires that
     * device to expose IJointDevice. Null-space ports are added only above six joints, so a
     * seven-joint robot registers ten ports per observer and a six-joint robot eight.
     */
    protected static void registerForRobotObserverReturnValues(SunriseMappingToken info)
    {
        SPR spr = info.getCurrentSPR();
        IJointDevice robot = (IJointDevice) info.getCurrentDevice().getCapability(IJointDevice.class);
        int jointsCount = robot.getJointCount();
        Iterable<RobotObserver> robotObservers = spr.getModules(RobotObserver.class);

        for (RobotObserver robotObserver : robotObservers)
        {
            spr.registerForReturnValuesIfUnregistered(robotObserver.getCommandedJointOutport(),
                    new SerializableDoubleArray(jointsCount));
            spr.registerForReturnValuesIfUnregistered(robotObserver.getMeasuredJointOutport(),
                    new SerializableDoubleArray(jointsCount));
            spr.registerForReturnValuesIfUnregistered(robotObserver.getCommandedCartPositionOutport(),
                    new SerializableTransformationMatrix());
            spr.registerForReturnValuesIfUnregistered(robotObserver.getMeasuredCartPositionOutport(),
                    new SerializableTransformationMatrix());
            spr.registerForReturnValuesIfUnregistered(robotObserver.getCommandedStatusOutport(),
                    new SerializableInteger());
            spr.registerForReturnValuesIfUnregistered(robotObserver.getMeasuredStatusOutport(),
                    new SerializableInteger());
            spr.registerForReturnValuesIfUnregistered(robotObserver.getCommandedTurnOutport(),
                    new SerializableInteger());
            spr.registerForReturnValuesIfUnregistered(robotObserver.getMeasuredTurnOutport(),
                    new SerializableInteger());
            if (jointsCount > 6)
            {
                spr.registerForReturnValuesIfUnregistered(robotObserver.getCommandedNullSpaceOutport(),
                        new SerializableDouble());
                spr.registerForReturnValuesIfUnregistered(robotObserver.getMeasuredCartNullSpaceOutport(),
                        new SerializableDouble());
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a null mode, for a mode the robot does not accept, or
     * for a mode the motion cannot use; otherwise it returns normally.
     */
    protected void checkControlModeValid(IMotionControlMode mode, ICapabilityContainer robot, ISunriseMotion motion)
    {
        if (mode == null)
        {
            throw new IllegalArgumentException("MotionControlMode is null for motion '" + motion + "' and robot ' "
                    + robot + "'");
        }
        else if (robot.hasCapability(ISunriseRobot.class)
                && ((ISunriseRobot) robot.getCapability(ISunriseRobot.class)).getPipeName(mode) != null
                || mode.isDeviceSupported(robot))
        {
            // To reach this point, the robot either exposes ISunriseRobot with a pipe name for the
            // mode, or the mode supports the device. && binds tighter than ||, so a device the
            // mode supports passes even without ISunriseRobot.
            if (!motion.isApplicableFor(mode))
            {
                throw new IllegalArgumentException("MotionControlMode '" + mode + "' is not supported by motion '"
                        + motion + "'");
            }
        }
        else
        {
            throw new IllegalArgumentException("MotionControlMode '" + mode + "' is not supported by robot '" + robot
                    + "'");
        }
    }

}
