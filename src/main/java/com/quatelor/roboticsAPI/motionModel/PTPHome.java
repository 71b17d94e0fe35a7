package com.quatelor.roboticsAPI.motionModel;

/**
 * Moves the robot back to the Home Position using a PTP motion.
 * <p>
 * Option parameter can be used to influence the time to finish the motion or the way motions are blending.
 */
public final class PTPHome extends SplineMotionJP<PTPHome> {
  /**
   * There is no destination field; the target is the home position, which is resolved elsewhere.
   */
  @Override
  protected String getMotionName() {
    return "PTPHome";
  }

  @Override
  public String toString() {
    // The text always ends with a space and the parameter info, even when that info is empty.
    return new StringBuilder(getMotionName()).append(" ").append(formatParameterInfo()).toString();
  }

  @Override
  public SplineType getType() {
    return SplineType.PTP_HOME;
  }
}
