package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

/**
 * Holds the motion event kinds and motion info parameter names; not meant to be instantiated.
 */
public final class MotionEvents {

    public static enum MotionEvent {
        /**
         * No event occurred.
         */
        NO_EVENT,
        /**
         * BCO of evented motion was invalid.
         */
        MOTION_BCO_INVALID,
        /**
         * An error occurred.
         */
        MOTION_ERROR,
        /**
         * A motion information is available.
         */
        MOTION_INFO;
    }

    /**
     * Info parameter kinds that come with a MOTION_INFO event.
     */
    public static enum MotionInfoParams {
        /**
         * Start of segment.
         */
        SEGMENT_START,
        /**
         * End of segment.
         */
        SEGMENT_END,
        /**
         * Change of current motion segment.
         */
        SEGMENT_CHANGE,
        /**
         * Spline ID of new segment on segment change.
         */
        SEGMENT_CHANGE_SPLINE_ID,
        /**
         * Segment ID of new segment on segment change.
         */
        SEGMENT_CHANGE_SEGMENT_ID,
        /**
         * Planning was started.
         */
        PLANNING_STARTED,
        /**
         * Planning was finished.
         */
        PLANNING_FINISHED,
        /**
         * Planning failed.
         */
        PLANNING_INVALID,
        /**
         * Actual axis position information.
         */
        AXIS_ACT,
        /**
         * Timestamp.
         */
        TIMESTAMP;
    }

    private MotionEvents() {
    }
}
