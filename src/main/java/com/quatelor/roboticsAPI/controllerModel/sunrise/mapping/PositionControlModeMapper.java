package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseRobot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.PipeWithControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;

import java.util.Collection;
import java.util.Collections;

/**
 * Mapper for position control mode.
 */
public class PositionControlModeMapper extends RobotMapper
{
  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<Class<?>> getMappingTypes()
  {
    return Collections.<Class<?>> singleton(PositionControlMode.class);
  }

  /**
   * See {@link RobotMapper#normalizeControlMode(SunriseMappingToken, IMotionControlMode)}.
   */
  @Override
  protected PositionControlMode normalizeControlMode(SunriseMappingToken info, IMotionControlMode originalMode)
  {
    // Works on a copy so that normalization leaves the caller's mode object unmodified. The cast
    // assumes the mode is a PositionControlMode, which getMappingTypes restricts this mapper to.
    return new PositionControlMode((PositionControlMode)originalMode);
  }

  /**
   * Sets the name of the underlying pipe.
   * 
   * @param info
   *          The mapping information.
   * @param mode
   *          The normalized control mode definition
   * @param mapResult
   *          The device mapping result
   */
  @Override
  protected void mapControlMode(SunriseMappingToken info, IMotionControlMode mode, DeviceMappingResult mapResult)
  {
    PipeWithControlMode pipe = mapResult.getPipe();
    ISunriseRobot device = (ISunriseRobot)info.getCurrentDevice();
    // The device decides the pipe name for this mode. The current device must implement
    // ISunriseRobot, or the cast fails.
    String pipeName = device.getPipeName(mode);
    if(pipeName != null)
    {
      pipe.setPipeName(pipeName);
    }
    else
    {
      // With no pipe name the pipe cannot be addressed, so mapping stops here instead of leaving
      // an unnamed pipe.
      throw new IllegalStateException("No pipe-name supplied by device '" + info.getCurrentDevice().getName()
          + "' for control mode '" + mode + "'");
    }
  }
}
