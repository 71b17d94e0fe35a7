/*
 * Class that cannot be instantiated and only holds two enums: the motion event kinds, and the
 * names of motion info parameters such as segment and planning markers and a time stamp.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

public final class MotionEvents {

    public static enum MotionEvent {
        NO_EVENT, MOTION_BCO_INVALID, MOTION_ERROR, MOTION_INFO
    }

    public static enum MotionInfoParams {
        SEGMENT_START, SEGMENT_END, SEGMENT_CHANGE, SEGMENT_CHANGE_SPLINE_ID, SEGMENT_CHANGE_SEGMENT_ID, PLANNING_STARTED, PLANNING_FINISHED, PLANNING_INVALID, AXIS_ACT, TimeStamp
    }

    private MotionEvents() {
    }
}
