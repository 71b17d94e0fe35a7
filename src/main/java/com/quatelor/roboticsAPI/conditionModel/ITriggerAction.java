package com.quatelor.roboticsAPI.conditionModel;

/**
 * Marker interface for actions that are executed when a trigger fires.
 *
 * @see SetIoAction
 * @see ICallbackAction
 */
public interface ITriggerAction extends IConditionListener {

}
