package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.recovery.IRecoveryStrategyFactory;

/**
 * Interface for overridable recovery sequences.
 */
public interface IOverridableRecovery
{
    /**
     * Sets the recovery strategy factory for this recovery sequence.
     * 
     * @param strategyFactory
     *            the new strategy to attach to this recovery sequence.
     */
    void setStrategy(IRecoveryStrategyFactory strategyFactory);
}
