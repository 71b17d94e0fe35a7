package com.quatelor.sunrise.common;

import java.util.Map;

/**
 * Version information of one hardware group: its name, index and version tags.
 */
public interface IHardwareInformation {

    String getName();

    /**
     * The index is kept as a string, as read, not as a number.
     */
    String getIndex();

    /**
     * @return the version tags (key to value) in the order they were read
     */
    Map<String, String> getTags();
}
