package com.quatelor.roboticsAPI.executionModel;

/**
 * Something executed on the controller side whose state changes are reported to an
 * {@link IContainerStateListener}.
 */
public interface IExecutionContainer
{
}
