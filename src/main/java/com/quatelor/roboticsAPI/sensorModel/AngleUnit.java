package com.quatelor.roboticsAPI.sensorModel;

/**
 * Enum to set the representation of angle measurements to either degrees or radians.
 * 
 * */
public enum AngleUnit
{
    /**
     * DEGREE and RADIAN are the only choices; the configurator uses RADIAN unless another unit is
     * set.
     */
    DEGREE, RADIAN
}
