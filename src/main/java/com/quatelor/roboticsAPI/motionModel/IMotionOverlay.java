package com.quatelor.roboticsAPI.motionModel;

/**
 * Marker interface for motion overlays.
 */
public interface IMotionOverlay {
}
