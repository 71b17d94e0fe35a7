package com.quatelor.util;

import com.quatelor.threading.ThreadInterruptedException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers shared by the controller link and the model classes.
 */
public final class CommonUtil {

    private static final Logger LOG = LoggerFactory.getLogger(CommonUtil.class);

    private CommonUtil() {
    }

    /**
     * Closes the given stream or socket quietly; null is ignored and a close failure is only logged.
     */
    public static void close(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final IOException e) {
            // The IOException is logged at debug level and swallowed, so callers never see it.
            LOG.debug("Closing {} failed", closeable, e);
        }
    }

    /**
     * @return 1 for true, 0 for false (the controller's boolean encoding)
     */
    public static int booleanToInt(final boolean value) {
        return value ? 1 : 0;
    }

    /**
     * @return true for every value other than 0
     */
    public static boolean numberToBoolean(final Number value) {
        // Compared as a double, so 0.5 and NaN count as true, while 0.0 and -0.0 count as false.
        return value.doubleValue() != 0;
    }

    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    public static boolean objectEquals(final Object a, final Object b) {
        // Null-safe: two nulls are equal, and null never equals a non-null value.
        return Objects.equals(a, b);
    }

    /**
     * Joins the string forms of the elements, separated by the given separator.
     */
    public static String stringJoin(final List<?> elements, final String separator) {
        // Null elements appear as "null", and an empty list gives an empty string.
        return elements.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    /**
     * Converts a controller time stamp (seconds, nanoseconds) to a date.
     */
    public static Date convertSunriseTime(final int[] time) {
        // 1000L makes the seconds product a long, so it cannot overflow int. Nanoseconds are
        // truncated to whole milliseconds, e.g. {2, 1999999} gives 2001 ms.
        return new Date(time[0] * 1000L + time[1] / 1000000);
    }

    /**
     * Waits for the latch; an interrupt is rethrown as {@link ThreadInterruptedException}.
     *
     * @return true if the latch reached zero, false on timeout
     */
    public static boolean waitOnLatch(final CountDownLatch latch, final long timeout, final TimeUnit unit) {
        try {
            // A zero or negative timeout only checks the count and does not wait.
            return latch.await(timeout, unit);
        } catch (final InterruptedException e) {
            throw ThreadInterruptedException.interruptAndThrow(e);
        }
    }
}
