package com.quatelor.common.concurrent;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helpers for atomic updates.
 */
public final class ConcurrentUtil {

    private ConcurrentUtil() {
    }

    /**
     * Sets the reference to the new value if its value equals (by {@link Object#equals(Object)})
     * the expected one, atomically.
     *
     * @return whether the value was set
     */
    public static <T> boolean isEqualAndSet(final AtomicReference<T> reference, final T expected, final T newValue) {
        // Compares by equals, then swaps the exact object read; if another thread changed it in
        // between, the loop reads again.
        while (true) {
            final T current = reference.get();
            if (!Objects.equals(current, expected)) {
                return false;
            }
            if (reference.compareAndSet(current, newValue)) {
                return true;
            }
        }
    }
}
