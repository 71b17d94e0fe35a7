package com.quatelor.roboticsAPI.applicationModel.tasks;

/**
 * Defines the behaviour in case the cyclic run execution takes longer than the
 * specified period.
 * 
 */
public enum CycleBehavior
{

    /**
     * If used, the {@link CycleExceededException} will be thrown if the the
     * execution time of the {@link RoboticsAPICyclicBackgroundTask#runCyclic()}
     * takes more time than specified period.
     */
    STRICT,

    /**
     * If used, just run ASAP without additional Overrun Exceptions.
     */
    BEST_EFFORT;

}
