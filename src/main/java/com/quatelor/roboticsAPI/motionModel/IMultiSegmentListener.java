package com.quatelor.roboticsAPI.motionModel;

/**
 * Implemented by classes that listen to multi segment events.
 */
public interface IMultiSegmentListener {
  /**
   * Called when the motion has switched to a new segment.
   * 
   * @param newSegment
   *          The new segment to which the motion has switched.
   */
  void currentSegmentChanged(Motion<?> newSegment);
}
