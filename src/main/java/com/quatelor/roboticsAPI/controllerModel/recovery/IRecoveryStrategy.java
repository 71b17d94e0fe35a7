package com.quatelor.roboticsAPI.controllerModel.recovery;

/**
 * Basic interface for all implementations of a RecoveryStrategy.
 */
public interface IRecoveryStrategy {

}
