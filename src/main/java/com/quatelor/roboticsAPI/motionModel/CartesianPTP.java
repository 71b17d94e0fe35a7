package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.params.UseClosestSolutionBooleanParameter;

import java.util.Locale;

/**
 * Defines a spline motion of type PTP to a Cartesian destination frame.
 * <p>
 * It can be used with an arbitrary frame as destination.
 * <p>
 * Option parameter can be used to influence the time to finish the motion or the way motions are blending.
 */
public final class CartesianPTP extends SplineMotionJP<CartesianPTP> implements IMotionWithDestinationFrame {
  /**
   * Never null: the constructor rejects a null destination.
   */
  private final Frame _destination;

  /**
   * This class keeps its own destination field instead of using a shared base, so it does the null
   * check itself.
   */
  public CartesianPTP(Frame destination) {
    if (destination == null) {
      throw new IllegalArgumentException("destination is null");
    }

    this._destination = destination;
  }

  @Override
  protected String getMotionName() {
    return "CartesianPTP";
  }

  @Override
  public String toString() {
    return String.format(Locale.ENGLISH, "%s to '%s', %s", getMotionName(), getDestination(),
            formatParameterInfo());
  }

  @Override
  public Frame getDestination() {
    return _destination;
  }

  @Override
  public SplineType getType() {
    return SplineType.CARTESIAN_PTP;
  }

  /**
   * Specifies that the closest solution to the starting position is used. Use this method if the robot position jumps
   * between different redundant solutions for the same target pose.
   * 
   * @return This CartesianPTP for chaining.
   */
  public CartesianPTP useClosestSolutionToStartingPosition() {
    // The parameter has no value; its presence alone switches on the closest-solution behaviour.
    this.addParameter(new UseClosestSolutionBooleanParameter());
    // Returns this directly where the other motions use self(); the result is the same because the
    // class is final.
    return this;
  }
}
