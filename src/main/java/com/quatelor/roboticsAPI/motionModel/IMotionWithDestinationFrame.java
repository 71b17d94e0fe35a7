package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.Frame;

/**
 * Implemented by motions that have a predefined frame destination.
 */
public interface IMotionWithDestinationFrame {
  /**
   * The Cartesian frame the motion moves to.
   */
  Frame getDestination();
}
