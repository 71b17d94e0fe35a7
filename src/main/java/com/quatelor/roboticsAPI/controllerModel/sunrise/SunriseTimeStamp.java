package com.quatelor.roboticsAPI.controllerModel.sunrise;

/**
 * A time stamp held as whole seconds plus a nanosecond fraction. The fraction is not
 * range-checked, so a value of one second or more simply adds in.
 */
public class SunriseTimeStamp
{
    private long _timestampSec;
    private int _timestampNsec;

    /**
     * Constructor
     * 
     * @param sec
     *            unix - seconds
     * @param nsec
     *            nano seconds fraction
     */
    public SunriseTimeStamp(long sec, int nsec)
    {
        _timestampSec = 0;
        _timestampNsec = 0;
        _timestampSec = sec;
        _timestampNsec = nsec;
    }

    /**
     * Converts the time of this time stamp to milliseconds.
     * 
     * @return the time in milliseconds
     */
    public long toMillis()
    {
        return toMillis(_timestampSec, _timestampNsec);
    }

    /**
     * Converts the time of this time stamp to nanoseconds.
     * 
     * @return the time in nanoseconds
     */
    public long toNanos()
    {
        return toNanos(_timestampSec, _timestampNsec);
    }

    /**
     * Whole milliseconds; the nanosecond fraction is truncated toward zero. Example: sec=2,
     * nsec=1999999 gives 2001.
     */
    public static long toMillis(long sec, int nsec)
    {
        long retVal = nsec / 1000000 + sec * 1000L;
        return retVal;
    }

    /**
     * Example: sec=2, nsec=5 gives 2000000005. The result overflows a long only for sec beyond
     * about 9.2e9.
     */
    public static long toNanos(long sec, int nsec)
    {
        long retVal = nsec + sec * 1000000000L;
        return retVal;
    }
}
