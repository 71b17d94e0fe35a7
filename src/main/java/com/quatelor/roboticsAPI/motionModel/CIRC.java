package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.params.CircAngleParameter;
import com.quatelor.roboticsAPI.params.CircAuxPointBehaviorParameter;
import com.quatelor.roboticsAPI.params.CircEndPointBehaviorParameter;
import com.quatelor.roboticsAPI.params.OriRefSystemTypeParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.Locale;

/**
 * Defines a spline motion of type CIRC, a circular motion through an auxiliary frame to a destination frame.
 * <p>
 * It can be used with an arbitrary frame as destination.
 * <p>
 * Option parameter can be used to influence the time to finish the motion, the way motions are blending or the
 * reference system for orientations.
 */
public final class CIRC extends AbsoluteSplineMotionCP<CIRC> {
  /**
   * Never null: the constructor rejects a null auxiliary frame, so readers need no null check.
   */
  private final Frame _auxiliaryFrame;

  /**
   * The destination is handed to the superclass first, so its own checks on the destination run
   * before the auxiliary frame is validated.
   */
  public CIRC(Frame auxiliaryFrame, Frame destination) {
    super(destination);

    // A null auxiliary frame fails here at construction, not later during execution or in
    // toString.
    if (auxiliaryFrame == null) {
      throw new IllegalArgumentException("auxiliaryFrame is null");
    }

    this._auxiliaryFrame = auxiliaryFrame;
  }

  public Frame getAuxiliaryFrame() {
    return _auxiliaryFrame;
  }

  @Override
  protected String getMotionName() {
    return "CIRC";
  }

  /**
   * @return True if a {@link CircAngleParameter} is set for this CIRC motion
   */
  public boolean hasCircAngle() {
    // True only after setCircAngle has been called; it reflects whether the parameter is present,
    // not its value.
    return getParams().contains(RobotParameterSet.CIRC_ANGLE_TYPE_PARAM);
  }

  /**
   * Specifies the rotation angle for a CIRC motion in rad.
   * 
   * @param circAngle
   *          The CIRC angle to be used (in rad).
   * 
   * @return This CIRC for chaining.
   */
  public CIRC setCircAngle(double circAngle) {
    // The angle is passed through in radians as given; no range check or degree conversion happens
    // here.
    this.addParameter(new CircAngleParameter(circAngle));
    return self();
  }

  /**
   * @return True if an {@link OriRefSystemTypeParameter} is set for this CIRC motion
   */
  public boolean hasOrientationReferenceSystem() {
    return getParams().contains(RobotParameterSet.ORI_REFSYSTEM_TYPE_PARAM);
  }

  /**
   * Defines the reference system for orientation changes.
   * 
   * @param orientationReferenceSystem
   *          The orientation reference system to be used.
   * 
   * @return This CIRC for chaining.
   */
  public CIRC setOrientationReferenceSystem(OrientationReferenceSystem orientationReferenceSystem) {
    this.addParameter(new OriRefSystemTypeParameter(orientationReferenceSystem));
    return self();
  }

  /**
   * Defines the behavior for the auxiliary frame.
   * 
   * @param auxPointBehavior
   *          The behavior for auxiliary point to be used.
   * 
   * @return This CIRC for chaining.
   */
  public CIRC setAuxPointBehavior(CircAuxPointBehavior auxPointBehavior) {
    // Calling this again adds another parameter of the same type; what that does depends on
    // addParameter.
    this.addParameter(new CircAuxPointBehaviorParameter(auxPointBehavior));
    return self();
  }

  /**
   * @return True if a {@link CircAuxPointBehaviorParameter} is set for this CIRC motion
   */
  public boolean hasAuxPointBehavior() {
    return getParams().contains(RobotParameterSet.CIRC_AUX_POINT_BEHAVIOR_PARAM);
  }

  /**
   * Defines the behavior for the end point.
   * 
   * @param endPointBehavior
   *          The behavior for end point to be used.
   * 
   * @return This CIRC for chaining.
   */
  public CIRC setEndPointBehavior(CircEndPointBehavior endPointBehavior) {
    this.addParameter(new CircEndPointBehaviorParameter(endPointBehavior));
    return self();
  }

  /**
   * @return True if a {@link CircEndPointBehaviorParameter} is set for this CIRC motion
   */
  public boolean hasEndPointBehavior() {
    return getParams().contains(RobotParameterSet.CIRC_END_POINT_BEHAVIOR_PARAM);
  }

  @Override
  public String toString() {
    // Locale.ENGLISH keeps the number formatting in the frame text independent of the platform
    // locale.
    return String.format(Locale.ENGLISH, "%s to '%s', '%s' %s", getMotionName(), _auxiliaryFrame, getDestination(),
            formatParameterInfo());
  }

  @Override
  public SplineType getType() {
    return SplineType.CIRC;
  }
}
