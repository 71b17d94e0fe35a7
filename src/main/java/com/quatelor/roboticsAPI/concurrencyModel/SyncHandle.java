package com.quatelor.roboticsAPI.concurrencyModel;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sync handle for synchronizing threads.
 * 
 */
public final class SyncHandle extends CyclicBarrier
{
    private final String _name;

    /**
     * Instantiates a {@link SyncHandle} with specified name and
     * count of waiting threads.
     * 
     * @param name name of sync handle
     * @param count number of waiting threads
     */
    public SyncHandle(String name, int count)
    {
        // CyclicBarrier throws IllegalArgumentException for a count below 1, before the name is
        // checked.
        super(count);
        if (name == null || "".equals(name)) { throw new IllegalArgumentException("name may not be null or empty"); }
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Waits in the connected {@link Thread}s in a barrier until all
     * {@link Thread}s reached this point. This method will block the
     * {@link Thread} until all other {@link Thread}s called his method.
     * 
     * @return integer
     */
    @Override
    public int await()
    {
        try
        {
            // The barrier starts its next round itself once the last thread arrives.
            return super.await();
        }
        catch (final InterruptedException e)
        {
            // Resetting breaks the barrier for the other waiters, who then get
            // BrokenBarrierException wrapped in ConcurrencyException.
            reset();
            throw new ConcurrencyException(e);
        }
        catch (final Exception e)
        {
            // Also wraps BrokenBarrierException, which leaves the handle broken until the next
            // reset.
            throw new ConcurrencyException(e);
        }
    }

    /**
     * Method used to synchronize threads. See {@link CyclicBarrier#await}. In addition to that, if
     * the barrier is broken, freshly initialized threads can also use this handle again.
     */
    @Override
    public int await(long timeout, TimeUnit unit)
    {
        try
        {
            return super.await(timeout, unit);
        }
        catch (final InterruptedException e)
        {
            reset();
            throw new ConcurrencyException(e);
        }
        catch (final TimeoutException e)
        {
            // A timeout breaks the barrier for everyone, so the reset makes it usable again for
            // new threads.
            reset();
            throw new ConcurrencyException(e);
        }
        catch (final Exception e)
        {
            throw new ConcurrencyException(e);
        }
    }
    
    @Override
    public String toString()
    {
        return String.format("SyncHandle [total=%d, waiting=%d]", 
                                getParties(),
                                getNumberWaiting());
    }
}
