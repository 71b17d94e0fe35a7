package com.quatelor.functional;

import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Collects a stream that must hold exactly one element into that element.
 */
public final class SingleElementCollector {

    private SingleElementCollector() {
    }

    /**
     * @return a collector that yields the only element and throws {@link IllegalStateException}
     *         for none or more than one
     */
    public static <T> Collector<T, ?, T> singleElementCollector() {
        // The whole stream is collected before the count is checked; for example, three elements
        // fail with "found 3".
        return Collectors.collectingAndThen(Collectors.toList(), list -> {
            if (list.size() != 1) {
                throw new IllegalStateException("Expected exactly one element, found " + list.size());
            }
            return list.get(0);
        });
    }
}
