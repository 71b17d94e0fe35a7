package com.quatelor.threading;

/**
 * Unchecked form of {@link InterruptedException}: thrown where a thread is interrupted while it
 * waits, with the thread's interrupt flag set again.
 */
public class ThreadInterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ThreadInterruptedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Sets the interrupt flag of the current thread again and throws the exception as a
     * {@link ThreadInterruptedException}. Declared with a return type so that callers may write
     * <code>throw interruptAndThrow(e)</code>; it never returns.
     */
    public static ThreadInterruptedException interruptAndThrow(final InterruptedException e) {
        // Sets again the interrupt flag that the InterruptedException cleared, so code further up
        // still sees the interrupt.
        Thread.currentThread().interrupt();
        // Always throws; the return type only lets callers write throw.
        throw new ThreadInterruptedException("Thread " + Thread.currentThread().getName() + " was interrupted", e);
    }
}
