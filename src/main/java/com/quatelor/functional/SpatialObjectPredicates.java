package com.quatelor.functional;

import com.quatelor.roboticsAPI.geometricModel.SpatialObject;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Predicates to find {@link SpatialObject}s.
 */
public final class SpatialObjectPredicates {

    private SpatialObjectPredicates() {
    }

    /**
     * @return a predicate for the objects that are instances of the type
     */
    public static Predicate<SpatialObject> instanceOf(final Class<?> type) {
        // Matches instances of subtypes as well.
        return type::isInstance;
    }

    /**
     * @return a predicate for the objects that have all the capabilities
     */
    public static Predicate<SpatialObject> capabilities(final Class<?>... capabilities) {
        // With no capabilities given, allMatch is true, so every object matches.
        return object -> Arrays.stream(capabilities).allMatch(object::hasCapability);
    }
}
