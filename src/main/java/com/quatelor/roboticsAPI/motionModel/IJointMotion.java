package com.quatelor.roboticsAPI.motionModel;

/**
 * Marker interface for joint based motions.
 */
public interface IJointMotion extends IMotion
{}
