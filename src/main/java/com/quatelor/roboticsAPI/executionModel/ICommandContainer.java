package com.quatelor.roboticsAPI.executionModel;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.conditionModel.ICondition;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Represents the execution of a command on the controller side: it can be awaited, cancelled and
 * asked how the execution ended.
 */
public interface ICommandContainer extends IExecutionContainer
{
    IControllerCommand getCommand();

    /**
     * Blocks until the execution has finished, then {@link #validate() validates} it.
     */
    void await();

    /**
     * Like {@link #await()}, but waits at most the given time.
     *
     * @throws TimeoutException
     *             if the execution has not finished in time
     */
    void await(long timeout, TimeUnit unit) throws TimeoutException;

    void cancel();

    /**
     * Throws the exception matching an abnormal end of the execution; returns normally otherwise.
     */
    void validate();

    boolean isFinished();

    /**
     * hasError and getErrorMessage let a caller inspect an abnormal end for which validate would
     * throw.
     */
    boolean hasError();

    String getErrorMessage();

    /**
     * Returns true if the given condition is the break condition that stopped the execution.
     */
    boolean hasFired(ICondition condition);

    IFiredConditionInfo getFiredBreakConditionInfo();

    ICommandRuntimeData getRuntimeData();
}
