package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

/**
 * Value object to retrieve information about current state of the tool offset persistence
 */
public class ToolOffsetMemoryStatus
{

    /**
     * the number of tool offsets that are currently stored
     */
    private int _toolIdCountCurrent;

    /**
     * the maximum number of tool offsets that can be stored
     */
    private int _toolIdCountMax;

    /**
     * @param toolIdCountCurrent
     *            the number of tools that are currently stored
     * @param toolIdCountMax
     *            the number of tools that can be stored
     */
    public ToolOffsetMemoryStatus(int toolIdCountCurrent, int toolIdCountMax)
    {
        // Neither value is checked, so the current count may start above the maximum.
        this._toolIdCountCurrent = toolIdCountCurrent;
        this._toolIdCountMax = toolIdCountMax;
    }

    public int getToolIdCountCurrent()
    {
        return _toolIdCountCurrent;
    }

    public int getToolIdCountMax()
    {
        return _toolIdCountMax;
    }

    /**
     * Increment the current tool id count by 1
     */
    public void incrementToolIdCount()
    {
        // No check against the maximum, so the count can grow past toolIdCountMax; callers must
        // compare it themselves.
        _toolIdCountCurrent = _toolIdCountCurrent + 1;
    }

}
