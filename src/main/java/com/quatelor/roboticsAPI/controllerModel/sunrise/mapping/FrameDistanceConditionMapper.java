/*
 * Maps frame distance conditions into the controller's condition string and the SPR modules that
 * feed it. mapTriggerCondition and mapEventCondition both go through mapToSunriseConditionString,
 * which takes a fresh id from the token's shared trigger counter and builds frame settings and a
 * FrameDistanceCalculator whose names carry that id. It then returns an expression on the
 * calculator's isNear output. mapTriggerCondition then wires that output into the one
 * ConditionEvaluatorModule of the SPR. The calculator is kept in a field that each mapping
 * overwrites, so the wiring must follow the string mapping within the same call.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.math.CoordinateAxis;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.conditionModel.FrameDistanceComponentCondition;
import com.quatelor.roboticsAPI.conditionModel.FrameDistanceCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.FrameDefinitionList;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ConditionEvaluatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.FrameDistanceCalculator;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class FrameDistanceConditionMapper extends AbstractConditionMapper
{
    /**
     * Layout of the projection info: bit 7 marks a component condition and bit 6 a plain distance
     * condition; bits 5 to 0 come in pairs, one bit of each pair set per axis.
     */
    private static final int BIT7_ON = 1 << 7;
    private static final int BIT6_ON = 1 << 6;
    private static final int BIT5_ON = 1 << 5; // consider X-axis
    private static final int BIT4_ON = 1 << 4; // consider not X-axis
    private static final int BIT3_ON = 1 << 3; // consider Y-axis
    private static final int BIT2_ON = 1 << 2; // consider not Y-axis
    private static final int BIT1_ON = 1 << 1; // consider Z-axis
    private static final int BIT0_ON = 1; // consider not Z-axis
    private static final Collection<Class<?>> MAPPING_TYPES = Collections
            .unmodifiableCollection(Arrays.asList(new Class<?>[]{ FrameDistanceComponentCondition.class,
                FrameDistanceCondition.class }));

    /**
     * Last calculator created by addMappingInformation; mapTriggerCondition reads it right after
     * mapToSunriseConditionString has replaced it.
     */
    private FrameDistanceCalculator _frameDistCalcModule;

    @Override
    public String mapToSunriseConditionString(final SunriseMappingToken info,
            final ICondition condition)
    {
        // Any condition that is not a FrameDistanceCondition is rejected before any module or
        // frame is added to the SPR.
        if (!(condition instanceof FrameDistanceCondition))
        {
            throw new IllegalArgumentException(String.format(
                    "Class '%s' not supported by this mapper", condition.getClass()));
        }
        final FrameDistanceCondition fdc = (FrameDistanceCondition) condition;
        // The cast fails with a ClassCastException if the device attached to the moving frame is
        // not a Robot.
        final Robot robot = (Robot) fdc.getRobotAttachedToMovingFrame();
        final SPR spr = info.getCurrentSPR();
        final RobotObserver observer = info.getUniqueRobotObserverInstance(robot, spr);
        // The id suffixes every frame and module name created below, so several distance
        // conditions in one SPR get distinct names.
        final int id = increaseAndGetTriggerCounter(info);

        addMappingInformation(id, spr, robot, observer, fdc);

        // The calculator name already ends with the id, so the expression points at this mapping's
        // module.
        return String.format("%s.isNear ==b true", _frameDistCalcModule.getInstanceName());
    }

    @Override
    public String mapTriggerCondition(final ICondition condition, final SunriseMappingToken info)
    {
        // create boolean part
        final String returnValueString = mapToSunriseConditionString(info, condition);
        final SPR spr = info.getCurrentSPR();
        // create ConditionEvaluatorModule and add it, if it does not already exist
        ConditionEvaluatorModule conditionEvaluatorModule = spr
                .getModule(ConditionEvaluatorModule.class);
        // Reuses the evaluator if the SPR already holds one, so all conditions of an SPR share a
        // single evaluator.
        conditionEvaluatorModule = createObsAndEnableParameter(conditionEvaluatorModule, spr);
        // Adds one evaluator inport per mapped condition, named after the calculator's isNear
        // output it is assigned from.
        final InPort inPortIsNear = conditionEvaluatorModule.addInPort(String.format("%s.isNear",
            _frameDistCalcModule.getInstanceName()));
        spr.addAssignment(inPortIsNear, _frameDistCalcModule.getIsNear());

        return returnValueString;
    }

    @Override
    public String mapEventCondition(final ICondition condition, final SunriseMappingToken info)
    {
        // Events use exactly the same mapping and wiring as triggers.
        return mapTriggerCondition(condition, info);
    }

    @Override
    public Collection<Class<?>> getMappingTypes()
    {
        return MAPPING_TYPES;
    }

    /**
     * Increments the trigger counter, wrapping at 100, and returns the new value.
     */
    private static int increaseAndGetTriggerCounter(final SunriseMappingToken info)
    {
        // The counter wraps: 98 becomes 99, and 99 becomes (99 + 1) % 100 = 0, so ids stay in 0 to
        // 99 and the hundred-and-first mapping reuses the names of the first.
        info.setTriggerCounter((info.getTriggerCounter() + 1) % 100);
        return info.getTriggerCounter();
    }

    private void addMappingInformation(final int id, final SPR spr, final Robot robot,
            final RobotObserver observer, final ICondition condition)
    {
        // Frame names get the id as a suffix, for example motionedReferenceFrame7 and WorldSc7 for
        // id 7.
        final String motionedReferenceFrame = String.format("motionedReferenceFrame%d", id);
        final String fixedReferenceFrame = String.format("fixedReferenceFrame%d", id);
        final String worldRoot = String.format("WorldSc%d", id);
        final String flange = String.format("FlangeSc%d", id);
        final FrameDistanceCondition fdc = (FrameDistanceCondition) condition;

        // finish SPR
        final FrameDefinitionList sprFrames = spr.getFrameDefinitions();
        // add distance calculator module
        _frameDistCalcModule = new FrameDistanceCalculator();
        _frameDistCalcModule.addParameter("Threshold", fdc.getDistanceTreshold());
        _frameDistCalcModule.addParameter("OptionalProjectionInfo", getCoordinateAxesBitwise(fdc));
        // The id is appended to the calculator's existing instance name, so its default name
        // followed by 7 for id 7.
        _frameDistCalcModule.setInstanceName(new StringBuilder(String.valueOf(_frameDistCalcModule.getInstanceName()))
                .append(id).toString());
        spr.addModule(_frameDistCalcModule);
        final OutPort robrootBaseTrafo = observer.getMeasuredCartPositionOutport();
        // World root to flange follows the measured Cartesian position, so the moving frame tracks
        // the actual robot pose.
        sprFrames.addFrameSetting(worldRoot, robrootBaseTrafo, flange);
        // The flange to moving frame offset is computed once here and added as a fixed
        // transformation.
        final Transformation moveFrameTrafo = robot.getFlange()
                .calculateTransformationTo(fdc.getMovingFrame());
        sprFrames.addFrameSetting(flange, moveFrameTrafo, motionedReferenceFrame);
        // The fixed frame is placed relative to the root frame of the robot's root object, hung
        // under the same world root node.
        final Transformation worldRefTrafo = robot.findRootObject().getRootFrame()
                .calculateTransformationTo(fdc.getFixedFrame());
        sprFrames.addFrameSetting(worldRoot, worldRefTrafo, fixedReferenceFrame);
        // The graph outport from the moving frame to the fixed frame gives the calculator the
        // current relative transformation.
        spr.addAssignment(_frameDistCalcModule.getCurrentFrameTrafo(),
            sprFrames.getGraphOutport(new StringBuilder(motionedReferenceFrame).append("->")
                    .append(fixedReferenceFrame).toString()));
        // Only component conditions also feed an orientation, taken from the robot's root frame to
        // the condition's orientation frame.
        if (fdc instanceof FrameDistanceComponentCondition)
        {
            final FrameDistanceComponentCondition fdcc = (FrameDistanceComponentCondition) fdc;
            final String orientationReferenceFrame = String.format("orientationReferenceFrame%d", id);
            final Transformation orientationTrafo = robot.getRootFrame().calculateTransformationTo(
                fdcc.getOrientationFrame());
            sprFrames.addFrameSetting(worldRoot, orientationTrafo, orientationReferenceFrame);
            spr.addAssignment(_frameDistCalcModule.getCurrentOrientationTrafo(),
                sprFrames.getGraphOutport(new StringBuilder(orientationReferenceFrame).append("->")
                        .append(motionedReferenceFrame).toString()));
        }
    }

    /**
     * Returns the given {@link ConditionEvaluatorModule}, or creates a new one and adds it to the
     * given {@link SPR} if none is given.
     */
    private ConditionEvaluatorModule createObsAndEnableParameter(
            ConditionEvaluatorModule conditionObserverModule, final SPR spr)
    {
        // if the observer already exists, reuse it
        if (conditionObserverModule == null)
        {
            // A new evaluator is added to the SPR only when none was found there.
            final ConditionEvaluatorModule conditionObserverModuleNew = new ConditionEvaluatorModule();
            spr.addModule(conditionObserverModuleNew);
            return conditionObserverModuleNew;
        }
        else
        {
            return conditionObserverModule;
        }
    }

    /**
     * Example: a component condition with axes X and Z gives 128 | 32 | 4 | 2 = 166, because Y is
     * missing and sets bit 2. A plain distance condition gives 64.
     */
    private static int getCoordinateAxesBitwise(final FrameDistanceCondition fdc)
    {
        int bitw = 0;
        if (fdc instanceof FrameDistanceComponentCondition)
        {
            final FrameDistanceComponentCondition fdcc = (FrameDistanceComponentCondition) fdc;
            bitw |= BIT7_ON;
            bitw = fdcc.getCoordinateAxes().contains(CoordinateAxis.X) ? bitw | BIT5_ON : bitw
                    | BIT4_ON;
            bitw = fdcc.getCoordinateAxes().contains(CoordinateAxis.Y) ? bitw | BIT3_ON : bitw
                    | BIT2_ON;
            bitw = fdcc.getCoordinateAxes().contains(CoordinateAxis.Z) ? bitw | BIT1_ON : bitw
                    | BIT0_ON;

        }
        else
        {
            bitw |= BIT6_ON;
        }
        return bitw;
    }
}
