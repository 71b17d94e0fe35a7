package com.quatelor.roboticsAPI.controllerModel;

/**
 * The state of a state port. It crosses the wire as its ordinal, so the order of the constants is
 * fixed.
 */
public enum StatePortState {
    /**
     * New constants go only at the end, so the ordinals already on the wire keep their meaning.
     */
    OK, WARNING, ERROR, UNKNOWN
}
