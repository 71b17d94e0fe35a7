package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.ICallbackAction;
import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;

/**
 * Extension of {@link ISunriseMotion} that adds break conditions, triggers, callbacks, overlays and a control mode.
 */
public interface ISunriseMotionExtended extends ISunriseMotion {
  /**
   * Conditional breaking of this motions during execution. If the condition becomes true the motion will be stopped.
   * It can be optionally used to terminate the motion on a logical event such as a external input signal.
   * 
   * @param condition
   *          Specifies the break condition.
   * 
   * @return This motion for chaining.
   */
  public ISunriseMotionExtended breakWhen(ICondition condition);

  /**
   * Defines a trigger that will be activated when the condition becomes true.
   * 
   * @param condition
   *          The condition that has to become true to call the trigger.
   * @param triggerAction
   *          The action to be executed when the condition becomes true.
   * 
   * @return This motion for chaining.
   */
  public ISunriseMotionExtended triggerWhen(ICondition condition, ITriggerAction triggerAction);

  /**
   * Adds a callback bound to the given condition.
   * 
   * @param condition
   *          The condition that has to become true to call the callback.
   * @param callbackAction
   *          The callback method to call.
   * 
   * @return This motion for chaining.
   */
  public ISunriseMotionExtended callbackWhen(ICondition condition, ICallbackAction callbackAction);

  /**
   * Adds an overlay to this motion.
   * 
   * @param motionOverlay
   *          The overlay to be considered during this motion.
   * 
   * @return This motion for chaining.
   */
  public ISunriseMotionExtended addMotionOverlay(IMotionOverlay motionOverlay);

  /**
   * Sets a new mode for this motion.
   * 
   * @param mode
   *          The mode that will be used for motions.
   * 
   * @return This motion for chaining.
   */
  public ISunriseMotionExtended setMode(IMotionControlMode mode);
}
