package com.quatelor.roboticsAPI.conditionModel;

/**
 * A marker interface
 */
public interface IConditionListener {


}
