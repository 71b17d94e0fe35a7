package com.quatelor.roboticsAPI.executionModel;

/**
 * Hooks for observing container state changes and for throwing container exceptions.
 */
public final class ExecutionContainerDebugHelper
{
    private ExecutionContainerDebugHelper()
    {
    }

    /**
     * Intentionally empty hook, called on every state change and at construction.
     */
    static void containerStateChanged(ICommandContainer container, ExecutionState state)
    {
    }

    /**
     * Throws the given exception if <code>throwException</code> is set.
     * 
     * @param container
     * @param ex
     * @param throwException
     */
    static void throwContainerException(ICommandContainer container, ExecutionException ex, boolean throwException)
    {
        // With the flag false the exception is dropped and the caller continues.
        if (throwException)
        {
            throw ex;
        }
    }
}
