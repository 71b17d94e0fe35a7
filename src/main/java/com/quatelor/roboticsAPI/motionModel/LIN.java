package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Defines a spline motion of type LIN, a linear motion to a destination frame.
 * <p>
 * It can be used with an arbitrary frame as destination.
 * <p>
 * Option parameter can be used to influence the time to finish the motion, the way motions are blending or the
 * reference system for orientations.
 */
public final class LIN extends AbsoluteSplineMotionCP<LIN> {
  /**
   * Validation of the destination happens in the superclass constructor.
   */
  public LIN(Frame destination) {
    super(destination);
  }

  @Override
  protected String getMotionName() {
    return "LIN";
  }

  /**
   * The spline type decides how the motion is interpolated; it must match the class.
   */
  @Override
  public SplineType getType() {
    return SplineType.LIN;
  }
}
