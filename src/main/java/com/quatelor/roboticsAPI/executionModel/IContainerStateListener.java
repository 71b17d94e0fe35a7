package com.quatelor.roboticsAPI.executionModel;

/**
 * Notified when a command container changes its state.
 */
public interface IContainerStateListener
{
    /**
     * ExecutionState.isFinished and isError tell finished ends and error ends apart.
     */
    void onStateChanged(ICommandContainer container, ExecutionState state);
}
