package com.quatelor.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An object that carries named tags: additional objects attached to it, such as the template it
 * was created from.
 */
public abstract class TaggableObject {

    private final Map<String, Object> _tags = new ConcurrentHashMap<String, Object>();

    /**
     * Attaches the value under the name, or removes the tag when the value is null.
     */
    public void setTag(final String name, final Object value) {
        // ConcurrentHashMap rejects null values, so null means removal; a null name throws
        // NullPointerException.
        if (value == null) {
            _tags.remove(name);
        } else {
            _tags.put(name, value);
        }
    }
}
