package com.quatelor.util;

/**
 * Argument checks that throw {@link IllegalArgumentException}.
 */
public final class ValidateUtil {

    private ValidateUtil() {
    }

    public static <T> T notNull(final T value) {
        return notNull(value, "Argument must not be null");
    }

    /**
     * @return the value, if it is not null
     * @throws IllegalArgumentException with the given message if the value is null
     */
    public static <T> T notNull(final T value, final String message) {
        // Returns the value so the check can sit inline in an assignment.
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * @return the value, if it is neither null nor only white space
     */
    public static String notBlank(final String value) {
        // trim removes only characters up to U+0020, so a string made of other Unicode spaces is
        // not blank here.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("Argument must not be blank");
        }
        return value;
    }
}
