package com.quatelor.common.concurrent;

/**
 * Waits for a condition that another thread brings about.
 */
public interface IWaitToken {

    /**
     * Blocks until the condition holds; an interrupt is rethrown as
     * {@link com.quatelor.threading.ThreadInterruptedException}.
     */
    void await();
}
