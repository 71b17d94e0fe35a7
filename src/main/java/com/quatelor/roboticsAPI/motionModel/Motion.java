package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.Action;

/**
 * Common base class for all motions.
 * 
 * @param <T>
 *          the type of the fluent API
 */
public abstract class Motion<T extends Motion<T>> extends Action<T> implements IMotion {
  /**
   * Should only be called from the Motion subclasses.
   */
  protected Motion() {
  }
}
