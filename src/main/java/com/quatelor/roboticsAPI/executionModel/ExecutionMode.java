package com.quatelor.roboticsAPI.executionModel;

/**
 * How an execution service runs its commands: one after another without stopping, or one step at a
 * time with a pause after each.
 */
public enum ExecutionMode
{
    /**
     * The mode is read and set through IExecutionService.getExecutionMode and setExecutionMode.
     */
    CONTINUOUS, STEP
}
