package com.quatelor.roboticsAPI.motionModel;

/**
 * Behavior types for the auxiliary point of CIRC motions.
 */
public enum CircAuxPointBehavior {
      /**
       * Considers the auxiliary point for position and orientation control.
       */
      CONSIDER,
      /**
       * Ignores the auxiliary point for position and orientation control.
       */
      IGNORE,
      /**
       * Interpolates between auxiliary point up to the next point.
       */
      INTERPOLATE;
}
