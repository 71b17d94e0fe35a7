package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.RoboticsAPIUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableTransformationMatrix;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRRuntimeManagementHooks;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.StopConditionType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.TwistWrenchTrafoModule;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.motionModel.stopConditions.DoubleRange;
import com.quatelor.roboticsAPI.motionModel.stopConditions.ForceStopCondition;
import com.quatelor.roboticsAPI.motionModel.stopConditions.JointStopCondition;
import com.quatelor.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/**
 * Mapper for stop conditions.
 */
public class LegacyStopConditionMapper extends SunriseMapper
{
  private static final Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(
        Arrays.asList(ForceStopCondition.class, JointStopCondition.class));
  
  private int _twistWrenchIdCount = 0;
  private int _lastSprHash = 0;

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<Class<?>> getMappingTypes()
  {
    return MAPPING_TYPES;
  }

  /**
   * Maps a stop condition definition.
   * 
   * @param info
   *          The mapping information.
   */
  @Override
  protected void map(SunriseMappingToken info)
  {
    Object toMap = info.getObjectToMap();
    if(toMap instanceof ForceStopCondition)
    {
      mapForceStopCondition(info, (ForceStopCondition)toMap);
    }
    else if(toMap instanceof JointStopCondition)
    {
      mapJointStopCondition(info, (JointStopCondition)toMap);
    }
    else
    {
      // Only the types in MAPPING_TYPES are expected here, and a null object fails with a
      // NullPointerException on getClass.
      throw new IllegalArgumentException("Unknown object type in mapper: " + toMap.getClass());
    }
  }
  
  /**
   * Maps a {@link JointStopCondition} definition.
   * 
   * @param info
   *          The mapping information.
   * @param jointStopCondition
   *          The {@link JointStopCondition}.
   */
  private void mapJointStopCondition(SunriseMappingToken info, JointStopCondition jointStopCondition)
  {
    DoubleRange[] ranges = jointStopCondition.getRanges();
    Robot robot = jointStopCondition.getRobot();
    if(robot == null)
    {
      // robot not defined -> take the current device
      robot = (Robot)info.getCurrentDevice();
    }

    // The condition may name fewer joints than the robot has, but never more, because each range
    // index becomes a joint index in the condition string.
    if(ranges.length > robot.getJointCount())
    {
      throw new IllegalArgumentException("JointStopCondition has " + ranges.length + " joints, but may have max. "
          + robot.getJointCount());
    }
    String instanceName = info.getUniqueRobotObserverInstance(robot, info.getCurrentSPR()).getName();
    SunriseStopCondition sc = info.getCurrentSPR().addStopCondition(
        buildStopCondition(ranges, Math.min(ranges.length, robot.getJointCount()), instanceName, "axisQMsr",
            jointStopCondition.getFeasibleMin(), jointStopCondition.getFeasibleMax()));
    sc.setUserDefinedStopCondition(jointStopCondition);
    // Only conditions with an error message become error stop conditions. Others just stop the
    // motion.
    if(jointStopCondition.getErrorMessage() != null)
    {
      sc.markAsErrorStopCondition(jointStopCondition.getErrorMessage());
    }
  }

  /**
   * Maps a {@link ForceStopCondition} definition.
   * 
   * @param info
   *          The mapping information.
   * @param forceStopCondition
   *          The {@link ForceStopCondition}.
   */
  private void mapForceStopCondition(SunriseMappingToken info, ForceStopCondition forceStopCondition)
  {
    String instanceName;
    String portName = "extForceMsr";
    DoubleRange[] ranges = forceStopCondition.getRanges();
    ObjectFrame measureFrame = forceStopCondition.getMeasureFrame();
    if(measureFrame == null)
    {
      // A null measure frame falls back to the default motion frame, so the robot search below
      // always gets a frame.
      measureFrame = info.getDefaultMotionFrame();
    }
    Robot robotWithMeasureFrame = RoboticsAPIUtilities.searchDevice(Robot.class, measureFrame);
    RobotObserver observer = info.getUniqueRobotObserverInstance(robotWithMeasureFrame, info.getCurrentSPR());

    // Identity comparison: when the measure frame is the flange itself, the observer's force port
    // is read directly. Any other frame routes the force through a transformation module, and the
    // condition reads its wrench output instead.
    if(measureFrame == robotWithMeasureFrame.getFlange())
    {
      instanceName = observer.getName();
    }
    else
    {
      Transformation transformation = robotWithMeasureFrame.getFlange().staticTransformationTo(measureFrame);
      TwistWrenchTrafoModule module = addTwistWrenchTrafo(info, observer, transformation);
      instanceName = module.getInstanceName();
      portName = module.getWrench1OutPort().getName();
    }
    SunriseStopCondition sc = info.getCurrentSPR().addStopCondition(
        buildStopCondition(ranges, ranges.length, instanceName, portName, forceStopCondition.getFeasibleMin(),
            forceStopCondition.getFeasibleMax()));
    sc.setUserDefinedStopCondition(forceStopCondition);
    if(forceStopCondition.getErrorMessage() != null)
    {
      sc.markAsErrorStopCondition(forceStopCondition.getErrorMessage());
    }
    Transformation worldBase = World.Current.getRootFrame().transformationTo(robotWithMeasureFrame.getRootFrame());
    Transformation flangeTool = robotWithMeasureFrame.getFlange().staticTransformationTo(measureFrame);
    
    SerializableTransformationMatrix retVal = new SerializableTransformationMatrix();
    Robot robot = (Robot)info.getCurrentDevice();
    OutPort cartPositionOutport = RobotMapper.getObserverCartPositionOutport(robot, observer);
    // retVal is filled when the SPR returns its values, before the state they belong to, so the
    // condition takes the holder's value again before each state change is passed on. The
    // cartesian position comes from the current device, which may differ from the robot owning
    // the measure frame.
    info.getCurrentSPR().registerForReturnValues(cartPositionOutport, retVal);
    forceStopCondition.setReturnValues(worldBase, retVal.getValue(), flangeTool);
    info.getCurrentSPR().addRuntimeCreatedHook(runtime -> runtime.addManagementHooks(new ISPRRuntimeManagementHooks()
    {
      @Override
      public Pair<SPRState, StopConditionType> beforePossibleStateChange(SPRRuntime sprRuntime, SPRState currentState,
          Pair<SPRState, StopConditionType> newState)
      {
        forceStopCondition.setReturnValues(worldBase, retVal.getValue(), flangeTool);
        return newState;
      }
    }));
  }

  /**
   * Adds a {@link TwistWrenchTrafoModule} for measurement frame transformation.
   * 
   * @param info
   *          The mapping information.
   * @param observer
   *          The observer.
   * @param transformation
   *          The transformation of measurement frame.
   * @return The module.
   */
  private TwistWrenchTrafoModule addTwistWrenchTrafo(SunriseMappingToken info, RobotObserver observer,
      Transformation transformation)
  {
    SPR spr = info.getCurrentSPR();
    TwistWrenchTrafoModule twistWrenchTrafo = new TwistWrenchTrafoModule();
    // The id must be taken before any name is built so the module and its three frame names share
    // one suffix.
    String id = getAndIncrementTwistWrenchId(spr);
    twistWrenchTrafo.setInstanceName("TwistWrenchTrafo" + id);
    spr.addModule(twistWrenchTrafo);
    String flangeSc = "FlangeSC" + id;
    String toolHelperSc = "ToolHelperSC" + id;
    String toolSc = "ToolSC" + id;
    // The frame chain runs FlangeSC -> ToolHelperSC (flange-to-measure-frame transformation) ->
    // ToolSC (identity). The module's offset input reads the combined FlangeSC->ToolSC output. All
    // names carry the same id so several modules can sit in one SPR.
    spr.getFrameDefinitions().addFrameSetting(flangeSc, transformation, toolHelperSc);
    spr.getFrameDefinitions().addFrameSetting(toolHelperSc, MatrixTransformation.IDENTITY, toolSc);
    spr.addAssignment(twistWrenchTrafo.getOffsetFrameInPort(), spr.getFrameDefinitions().getGraphOutport(
        flangeSc + "->" + toolSc));
    spr.addAssignment(twistWrenchTrafo.getWrench1InPort(), observer.getMeasuredForceOutport());
    spr.addAssignment(twistWrenchTrafo.getWrench2InPort(), observer.getForceVarianceOutport());
    return twistWrenchTrafo;
  }

  /**
   * Creates stop constraints for each axis using the defined feasible range.
   * 
   * @param ranges
   *          Ranges of the stop conditions.
   * @param usedRanges
   *          The number of used ranges.
   * @param instanceName
   *          Instance name of the observer.
   * @param portName
   *          Port name of the port to observe.
   * @param minFeasible
   *          Lower bound of feasible range.
   * @param maxFeasible
   *          Upper bound of feasible range.
   * @return resulting condition string with the axis indices filled in.
   */
  private String buildStopCondition(DoubleRange[] ranges, int usedRanges, String instanceName, String portName,
      double minFeasible, double maxFeasible)
  {
    // determine range for all axes and insert the axis number
    StringBuilder commandString = new StringBuilder();
    for(int i = 0; i < usedRanges; i++)
    {
      // skip axes without a range
      DoubleRange range = ranges[i];
      if(range != null)
      {
        // Each axis adds "outside the range" as two comparisons, min and max, each clamped to the
        // feasible bounds. Locale.ENGLISH keeps the decimal point a dot; %.4f rounds, so 12.34567
        // becomes 12.3457.
        commandString.append(String.format(Locale.ENGLISH, " || %s.%s[%d] < %.4f || %s.%s[%d] > %.4f", instanceName,
            portName, i, adjustValue(range.getMin(), minFeasible, maxFeasible), instanceName, portName, i, adjustValue(
                range.getMax(), minFeasible, maxFeasible)));
      }
    }
    String retVal = commandString.toString();
    // remove the leading " || "
    if(!"".equals(retVal))
    {
      // Drops the leading " || " (four characters) of the first clause, so "a || b" remains; with
      // no non-null range the result stays an empty string.
      retVal = retVal.substring(4);
    }
    return retVal;
  }

  /**
   * Adjust a value to a given range.
   * 
   * @param value
   *          to be adjusted
   * @param minFeasible
   *          lower bound
   * @param maxFeasible
   *          upper bound
   * @return adjusted value
   */
  private double adjustValue(double value, double minFeasible, double maxFeasible)
  {
    // Clamps into [minFeasible, maxFeasible]; for example 250 with bounds [-200, 200] gives 200.
    // NaN fails both tests and is returned unchanged.
    if(value < minFeasible)
    {
      return minFeasible;
    }
    else if(value > maxFeasible)
    {
      return maxFeasible;
    }
    else
    {
      return value;
    }
  }

  /**
   * Generates a String value that is appended to the name of the twist wrench
   * trafo module. The counter restarts whenever a different SPR is passed.
   * 
   * @param spr
   *          Current spr.
   * @return The id.
   */
  private synchronized String getAndIncrementTwistWrenchId(SPR spr)
  {
    // The counter restarts when the hash of the SPR changes, so ids start at 0 in each new SPR.
    // Two different SPRs with equal hashes would keep counting, which only lengthens ids.
    // Synchronized because the counter and last hash are shared mapper state.
    if(spr.hashCode() != _lastSprHash)
    {
      _lastSprHash = spr.hashCode();
      _twistWrenchIdCount = 0;
    }
    String retVal = Integer.toString(_twistWrenchIdCount);
    _twistWrenchIdCount++;
    return retVal;
  }
}
