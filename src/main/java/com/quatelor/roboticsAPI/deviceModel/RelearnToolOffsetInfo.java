package com.quatelor.roboticsAPI.deviceModel;

/**
 * The tool offset a mastering check found for a joint, beside the offset in use, and whether it
 * is valid.
 */
public class RelearnToolOffsetInfo
{
    private final ToolOffsetValidity _toolOffsetValidity;
    private final double _toolOffsetNew;
    private final double _toolOffsetCurrent;

    /**
     * Both offsets are doubles, given as new then current, so a swap compiles unnoticed. Nothing
     * here compares them or checks the validity.
     */
    public RelearnToolOffsetInfo(final ToolOffsetValidity toolOffsetValidity, final double toolOffsetNew,
            final double toolOffsetCurrent)
    {
        _toolOffsetValidity = toolOffsetValidity;
        _toolOffsetNew = toolOffsetNew;
        _toolOffsetCurrent = toolOffsetCurrent;
    }

    public ToolOffsetValidity getToolOffsetValidity()
    {
        return _toolOffsetValidity;
    }

    public double getToolOffsetNew()
    {
        return _toolOffsetNew;
    }

    public double getToolOffsetCurrent()
    {
        return _toolOffsetCurrent;
    }
}
