package com.quatelor.motion;

/**
 * The states of a motion container, in the order it passes them. FINISHED, CANCELED and ERROR are
 * final.
 */
public enum MotionContainerState {
    CREATED, QUEUED, EXECUTING, FINISHED, CANCELED, ERROR;

    public boolean isFinal() {
        // Relies on the final states being declared last, from FINISHED on.
        return compareTo(FINISHED) >= 0;
    }
}
