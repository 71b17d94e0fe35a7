package com.quatelor.sunrise.common;

import java.util.Collections;
import java.util.List;

/**
 * Thrown when the hardware information cannot be read completely. A fatal one carries no
 * information; a non fatal one carries what was read.
 */
public class HardwareInformationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final boolean _fatal;
    private final List<IHardwareInformation> _information;

    public HardwareInformationException(final boolean fatal) {
        // A fatal failure carries an empty, immutable list rather than null.
        this(fatal, Collections.<IHardwareInformation> emptyList());
    }

    public HardwareInformationException(final boolean fatal, final List<IHardwareInformation> information) {
        // The message tells only fatal from incomplete; it does not include the information list.
        super(fatal ? "Hardware information could not be read" : "Hardware information is incomplete");
        _fatal = fatal;
        // The list is stored as passed, so later changes by the caller show through
        // getInformation.
        _information = information;
    }

    public boolean isFatal() {
        return _fatal;
    }

    /**
     * @return the information read before the failure
     */
    public List<IHardwareInformation> getInformation() {
        return _information;
    }
}
