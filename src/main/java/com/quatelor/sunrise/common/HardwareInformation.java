/*
 * Mutable holder whose setters fill the name, index and tags that the IHardwareInformation getters
 * return; getTags returns the live map, so callers see later setTag calls.
 */
package com.quatelor.sunrise.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Version information of one hardware group as read from the controller.
 */
public class HardwareInformation implements IHardwareInformation {

    private String _name;
    private String _index;
    /**
     * LinkedHashMap keeps the tags in the order they were put, as the interface promises; setTag
     * with a repeated key replaces the value but keeps its first position.
     */
    private final Map<String, String> _tags = new LinkedHashMap<String, String>();

    @Override
    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;
    }

    @Override
    public String getIndex() {
        return _index;
    }

    public void setIndex(final String index) {
        _index = index;
    }

    @Override
    public Map<String, String> getTags() {
        return _tags;
    }

    public void setTag(final String key, final String value) {
        _tags.put(key, value);
    }
}
