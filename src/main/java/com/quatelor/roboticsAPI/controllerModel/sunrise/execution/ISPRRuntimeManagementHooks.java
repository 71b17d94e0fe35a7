/*
 * Optional hooks for runtime bookkeeping; both defaults do nothing, so implementers override only
 * what they need.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.util.Pair;

public interface ISPRRuntimeManagementHooks
{
    default void removeFinishedSPRRuntime(SPRRuntime runtime)
    {
    }

    /**
     * The default keeps the proposed state and stop condition type unchanged.
     */
    default Pair<SPRState, StopConditionType> beforePossibleStateChange(SPRRuntime sprRuntime,
            SPRState currentState, Pair<SPRState, StopConditionType> newState)
    {
        return newState;
    }
}
