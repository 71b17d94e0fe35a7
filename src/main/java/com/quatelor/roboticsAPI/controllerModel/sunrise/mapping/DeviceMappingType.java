package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

/**
 * Identifies what type of mapping should be done. In particular, tell whether a mapping for a
 * joint-pipe or for a cartesian-pipe should be set up.
 *
 */
public enum DeviceMappingType
{
    /**
     * CARTESIAN sets up a Cartesian pipe; JOINT sets up a joint pipe.
     */
    CARTESIAN, JOINT
}
