/*
 * Holds the result of checking one joint's mastering with one tool. It combines the remastering
 * values and the tool-offset values found by the check. All of it is set once in the constructor
 * and only read afterwards.
 */
package com.quatelor.roboticsAPI.deviceModel;

/**
 * The result of checking the mastering of one joint with one tool.
 */
public class MasteringCheckResult
{
    private final int _jointIndex;
    private final String _toolId;
    private final RemasteringInfo _remasteringInfo;
    private final RelearnToolOffsetInfo _relearnToolOffsetInfo;

    /**
     * No argument is checked, so a null info object or tool id given here comes back as null from
     * its getter.
     */
    public MasteringCheckResult(final int jointIndex, final String toolId, final RemasteringInfo remasteringInfo,
            final RelearnToolOffsetInfo relearnToolOffsetInfo)
    {
        _jointIndex = jointIndex;
        _toolId = toolId;
        _remasteringInfo = remasteringInfo;
        _relearnToolOffsetInfo = relearnToolOffsetInfo;
    }

    public int getJointIndex()
    {
        return _jointIndex;
    }

    public String getToolId()
    {
        return _toolId;
    }

    public RemasteringInfo getRemasteringInfo()
    {
        return _remasteringInfo;
    }

    public RelearnToolOffsetInfo getRelearnToolOffsetInfo()
    {
        return _relearnToolOffsetInfo;
    }
}
