package com.quatelor.common.concurrent;

/**
 * A barrier that counts: each {@link #countUp()} sets it once more, each {@link #countDown()}
 * releases one of them, and it is reset when all are released.
 */
public class CountDownBarrier extends SetResetBarrier {

    public void countUp() {
        change(1);
    }

    /**
     * Count downs beyond zero have no effect; the count stays at zero.
     */
    public void countDown() {
        change(-1);
    }
}
