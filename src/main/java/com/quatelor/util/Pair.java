package com.quatelor.util;

import java.util.Objects;

/**
 * An immutable pair of two values; equal when both values are equal, so it serves as a map key.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public final class Pair<A, B> {

    private final A _a;
    private final B _b;

    public Pair(final A a, final B b) {
        _a = a;
        _b = b;
    }

    public static <A, B> Pair<A, B> create(final A a, final B b) {
        return new Pair<A, B>(a, b);
    }

    public A getA() {
        return _a;
    }

    public B getB() {
        return _b;
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof is also false for null, so equals(null) returns false. Type arguments are not
        // compared: any two Pairs with equal values are equal.
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(_a, other._a) && Objects.equals(_b, other._b);
    }

    @Override
    public int hashCode() {
        // Either value may be null. Objects.hash and Objects.equals both accept null, so the hash
        // code stays consistent with equals.
        return Objects.hash(_a, _b);
    }
}
