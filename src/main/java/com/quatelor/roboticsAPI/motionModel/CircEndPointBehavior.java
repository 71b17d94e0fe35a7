package com.quatelor.roboticsAPI.motionModel;

/**
 * Behavior types for the end point of CIRC motions.
 */
public enum CircEndPointBehavior {
      /**
       * Interpolates the end orientation up to the next point.
       */
      INTERPOLATE,
      /**
       * Extrapolates the orientation for the end point.
       */
      EXTRAPOLATE;
}
