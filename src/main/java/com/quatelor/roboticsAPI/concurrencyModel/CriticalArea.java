package com.quatelor.roboticsAPI.concurrencyModel;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Critical area to which a thread (de)registers coming from synchronization
 * purpose.
 */
public final class CriticalArea
{
    /**
     * Fair lock: waiting threads enter in arrival order, so a thread re-entering at once cannot
     * overtake those already waiting.
     */
    private final Lock _lock = new ReentrantLock(true);
    private final String _name;

    public String getName()
    {
        return _name;
    }

    /**
     * Instantiates a {@link CriticalArea} with a specified name.
     * 
     * @param name name of critical area
     */
    public CriticalArea(String name)
    {
        // Names are registry keys in SyncManager, so empty names are rejected here as well.
        if (name == null || "".equals(name)) { throw new IllegalArgumentException("name may not be null or empty"); }
        _name = name;
    }

    /**
     * Enter the critical area. If an other Thread already entered the critical area and no
     * threads have left, this {@link Thread} will be blocked until access to the the critical area is possible.
     * 
     * @return success
     */
    public boolean enter()
    {
        try
        {
            // Interruptible so a blocked thread can be cancelled; the lock is reentrant, so each
            // enter must be matched by one exit.
            _lock.lockInterruptibly();
            return true;
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so callers further up still see the interruption; false
            // means the area was not entered and exit must not be called.
            Thread.currentThread().interrupt();
            return false;
        }
    }
    
    /**
     * Tries to enter the critical area. If the specified timeout expired the {@link Thread} will not enter the
     * critical area.
     * 
     * @param duration
     *            duration to wait for
     * @param unit
     *            of duration
     * @return entered
     */
    public boolean tryEnter(long duration, final TimeUnit unit)
    {
        try
        {
            // A zero or negative duration does not wait. Note that tryLock with a timeout still
            // honours fairness.
            return _lock.tryLock(duration, unit);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Exit the critical area.
     */
    public void exit()
    {
        // Throws IllegalMonitorStateException if the calling thread did not enter the area.
        _lock.unlock();
    }
}
