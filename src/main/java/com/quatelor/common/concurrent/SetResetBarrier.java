package com.quatelor.common.concurrent;

import com.quatelor.threading.ThreadInterruptedException;

/**
 * A barrier that is either set (closed) or reset (open); threads wait on its reset token until it
 * is reset. It starts reset.
 */
public class SetResetBarrier {

    private int _count;

    public synchronized void set() {
        // Sets the count to one whatever it was, so a single countDown resets it again.
        _count = 1;
    }

    public synchronized void reset() {
        // Goes through change, so the count reaches zero and waiting threads wake.
        change(-_count);
    }

    public synchronized boolean isSet() {
        return _count > 0;
    }

    /**
     * @return a token whose {@link IWaitToken#await()} returns once the barrier is reset
     */
    public IWaitToken getResetToken() {
        return this::awaitReset;
    }

    /**
     * Changes the count of the barrier, which is set while the count is above zero; the count does
     * not go below zero.
     */
    protected synchronized void change(final int delta) {
        // For example, count 1 and delta -3 give 0, not -2.
        _count = Math.max(0, _count + delta);
        if (_count == 0) {
            notifyAll();
        }
    }

    private synchronized void awaitReset() {
        try {
            // Rechecked after each wake, as a spurious wakeup or a new set can leave the barrier
            // set.
            while (_count > 0) {
                wait();
            }
        } catch (final InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }
}
