package com.quatelor.roboticsAPI.motionModel;

/**
 * Classifies the action that the motion code shall take after an error handling callback returned.
 */
public enum ErrorHandlingAction {
  /**
   * Motion shall ignore the error and continue execution.
   */
  IGNORE,
  /**
   * Motion shall pause.
   */
  PAUSE_MOTION,
  /**
   * Application shall be ended.
   */
  END_APPLICATION;
}
