package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;

/**
 * Implemented by motions that have a predefined joint destination.
 */
public interface IJointMotionWithDestination {
  /**
   * The joint position the motion moves to.
   */
  JointPosition getDestination();
}
