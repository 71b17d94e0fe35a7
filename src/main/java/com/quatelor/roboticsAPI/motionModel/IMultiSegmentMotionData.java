package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;

/**
 * Implemented by classes that provide multi segment information.
 */
public interface IMultiSegmentMotionData extends ICommandRuntimeData {
  /**
   * @return The segment in the motion that is currently executed.
   */
  Motion<?> getCurrentSegment();

  /**
   * Adds a listener for multi segment events.
   * 
   * @param listener
   *          The listener that will be added.
   */
  void addListener(IMultiSegmentListener listener);

  /**
   * Removes a listener for multi segment events.
   * 
   * @param listener
   *          The listener that will be removed.
   */
  void removeListener(IMultiSegmentListener listener);
}
