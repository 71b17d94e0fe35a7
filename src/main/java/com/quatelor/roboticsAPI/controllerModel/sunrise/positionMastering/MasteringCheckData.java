package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;

/**
 * The status data of the mastering check
 *
 */
public class MasteringCheckData
{
    /**
     * Both fields are set only in the constructor and have no setters, so an instance does not
     * change after creation.
     */
    private MasteringCheckResult _masteringCheckResult;
    private boolean _isMove2MamesRequired;

    /**
     * Constructor for {@link MasteringCheckData}
     *
     * @param masteringCheckResultValue
     *            - the {@link MasteringCheckResult} value.
     * @param isMoveToMamesRequiredValue
     *            - true, if moving to static position is required.
     */
    public MasteringCheckData(final MasteringCheckResult masteringCheckResultValue,
            final boolean isMoveToMamesRequiredValue)
    {
        _masteringCheckResult = masteringCheckResultValue;
        _isMove2MamesRequired = isMoveToMamesRequiredValue;
    }

    /**
     * Returns the mastering check result of the controller.
     *
     * @return the check result.
     */
    public MasteringCheckResult getMasteringCheckResult()
    {
        return _masteringCheckResult;
    }

    /**
     * Returns whether moving to static position is required before running the check for the next axis or
     * axis group.
     *
     * @return true, if move2Mames is required for the next axis.
     */
    public boolean isMoveToMamesRequired()
    {
        // Tells the caller whether to drive to the static position before checking the next axis
        // or axis group.
        return _isMove2MamesRequired;
    }
}
