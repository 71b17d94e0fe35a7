package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;

/**
 * Defines a spline motion of type PTP to a joint position destination.
 * <p>
 * It can be used only with a defined set of joint positions, independent of the currently active base or tool.
 * <p>
 * Option parameter can be used to influence the time to finish the motion or the way motions are blending.
 */
public final class PTP extends SplineMotionJP<PTP> implements IJointMotionWithDestination {
  /**
   * Never null: the constructor rejects a null destination.
   */
  private final JointPosition _destination;

  public PTP(JointPosition destination) {
    if (destination == null) {
      throw new IllegalArgumentException("destination is null");
    }

    this._destination = destination;
  }

  @Override
  public JointPosition getDestination() {
    return _destination;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getMotionName());
    sb.append("(");
    // The joint values are printed in degrees.
    sb.append(_destination.toStringDeg());
    sb.append(")");
    String param = formatParameterInfo();
    // Skips the trailing space when there are no parameters, unlike the other motions, which
    // always add it.
    if (!param.isEmpty()) {
      sb.append(" ");
      sb.append(param);
    }
    return sb.toString();
  }

  @Override
  protected String getMotionName() {
    return "PTP";
  }

  @Override
  public SplineType getType() {
    return SplineType.PTP;
  }
}
