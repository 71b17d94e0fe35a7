package com.quatelor.roboticsAPI.motionModel;

/**
 * Determines tool orientation during the motion. It is relevant for spline motions with continuous path.
 */
public enum OrientationReferenceSystem {
  /**
   * The orientation is calculated along the tool path. If the tool path changes, then the orientation of the tool in
   * space also changes.
   */
  PATH,
  /**
   * The tool orientation remains constant during the motion.
   */
  BASE;

}
