package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.executionModel.ExecutionState;

/**
 * Interface to be called back from the {@link SunriseExecutionContainer} when its state changes.
 * The callback methods implementations must be completed as soon as possible without synchronization or lengthy operations
 * 
 */
interface IExecutionContainerStateCallback {
    /** Called <strong>before</strong> the container's state is changed */
    void beforeSetState(final SunriseExecutionContainer container, final ExecutionState state);

    /** Called <strong>after</strong> the container's state is changed */
    void afterSetState(final SunriseExecutionContainer container);
}
