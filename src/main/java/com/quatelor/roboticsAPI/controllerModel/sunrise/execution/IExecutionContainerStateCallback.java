/*
 * Callback pair around a state change of a SunriseExecutionContainer, one before the new
 * ExecutionState is set and one after.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.executionModel.ExecutionState;

public interface IExecutionContainerStateCallback
{
    void beforeSetState(SunriseExecutionContainer executionContainer, ExecutionState state);

    void afterSetState(SunriseExecutionContainer executionContainer, ExecutionState state);
}
