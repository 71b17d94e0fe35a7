package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.commandModel.IAction;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

import java.util.Collection;

/**
 * Common interface for any Sunrise motion.
 */
public interface ISunriseMotion extends IMotion, IAction {
  /**
   * Determines if this motion can be executed with the given {@link IMotionControlMode}.
   * 
   * @param controlMode
   *          The control mode that will be used for execution.
   * 
   * @return True if it is applicable, false otherwise.
   */
  public boolean isApplicableFor(IMotionControlMode controlMode);

  /**
   * Returns the {@link IMotionControlMode} that will be used for execution of this motion.
   * 
   * @return The control mode that will be used for execution.
   */
  public IMotionControlMode getMode();

  /**
   * Gets a collection of all conditions supported by the motion.
   * 
   * @return A collection of all conditions supported by the motion.
   */
  Collection<ICondition> getConditions();

  /**
   * Returns information if condition were registered.
   * 
   * @return True if conditions are registered, false otherwise
   */
  boolean hasConditions();

  /**
   * Returns information if at least one trigger was registered.
   * 
   * @return True if triggers are registered, false otherwise
   */
  boolean hasTrigger();

  /**
   * Returns information if at least one motion overlay was registered.
   * 
   * @return True if motion overlays are registered, false otherwise
   */
  boolean hasMotionOverlay();
}
