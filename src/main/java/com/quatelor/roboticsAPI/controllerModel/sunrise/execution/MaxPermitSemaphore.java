/*
 * Wraps a fair semaphore holding Integer.MAX_VALUE permits, so one call can block all further
 * acquirers and another can let them through again, while callers wait on CountDownLatches for
 * these transitions. drainAllPermits lowers the available count by the maximum, which leaves it at
 * minus the number of permits held. Each later release raises the count, and once it is back at
 * zero while withdrawn, the all-permits-home latches are counted down. restoreAllPermits adds the
 * maximum back and counts down the enabled latches. The object monitor guards state changes and
 * the listener lists, and each list is emptied after notifying.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This semaphore implements a list of status informing listener objects. This class is for internal
 * use only!
 */
class MaxPermitSemaphore extends Semaphore
{
    /**
     * generated serial UID
     */
    private static final long serialVersionUID = -2829743815708140794L;

    private enum PermitState
    {
        PERMITS_WITHDRAWN, PERMITS_ENABLED
    }

    private static final Logger LOG = LoggerFactory.getLogger(MaxPermitSemaphore.class);

    /**
     * Maximum number of permits.
     */
    private static final int MAX_PERMITS = Integer.MAX_VALUE;

    private static class CountLatchDownClass
    {
        private final CountDownLatch _latch;

        CountLatchDownClass(CountDownLatch latch)
        {
            _latch = latch;
        }

        public void run()
        {
            _latch.countDown();
        }
    }

    private final List<CountLatchDownClass> _enabledListeners = new ArrayList<>(2);
    private final List<CountLatchDownClass> _withdrawnListeners = new ArrayList<>(2);
    private final List<CountLatchDownClass> _allPermitsHomeListeners = new ArrayList<>(2);

    /**
     * Starts enabled, matching the full permit count given to the constructor.
     */
    private PermitState _state = PermitState.PERMITS_ENABLED;

    private final String _areaIdentifier;

    /**
     * Create a <code>MaxPermitSemaphore</code>.
     */
    MaxPermitSemaphore(String areaIdentifier)
    {
        // Fair ordering, so blocked acquirers are served in arrival order once permits return.
        super(MAX_PERMITS, true);
        _areaIdentifier = areaIdentifier;
    }

    @Override
    public void release()
    {
        super.release();
        // Only this no-argument release checks for the all-permits-home condition; with three
        // permits held at drain time, the third release brings the count from -1 to 0 and fires
        // those latches.
        callAllPermitsHomeListener();
    }

    /**
     * Acquires all permits ( 2^31-1 ( <code>MAX_PERMITS</code>) ) from this <code>Semaphore</code>.
     */
    public synchronized boolean drainAllPermits()
    {
        boolean permitsDrained = false;
        if (_state == PermitState.PERMITS_ENABLED)
        {
            // Does not wait for holders: with three permits held, the count goes from MAX_VALUE-3
            // to -3, so new acquirers block until restore.
            super.reducePermits(MAX_PERMITS);
            _state = PermitState.PERMITS_WITHDRAWN;
            permitsDrained = true;
            LOG.debug("Permits withdrawn ({}).", this._areaIdentifier);
            // Withdrawn latches fire right away, and all-permits-home latches also fire if no
            // permit was held at this moment.
            callWithdrawListener();
            callAllPermitsHomeListener();
        }
        // False when already withdrawn, so only the caller that made the transition sees true.
        return permitsDrained;
    }

    /**
     * Release all permits ( 2^31-1 ( <code>MAX_PERMITS</code>) ) to this <code>Semaphore</code>.
     */
    public synchronized void restoreAllPermits()
    {
        if (_state == PermitState.PERMITS_WITHDRAWN)
        {
            // Adds back what drain took; for example, -3 becomes MAX_VALUE-3 while the three
            // holders still own their permits.
            super.release(MAX_PERMITS);
            _state = PermitState.PERMITS_ENABLED;
            LOG.debug("Permits restored ({}).", this._areaIdentifier);
            callEnabledListener();
        }
    }

    /**
     * Add a latch to the withdrawn list
     * 
     * @param latch
     *            the latch to be synchronized
     */
    public synchronized void addWithdrawnLatch(CountDownLatch latch)
    {
        if (latch == null)
        {
            return;
        }
        // Already withdrawn means the event has happened, so the latch is released at once instead
        // of being queued.
        if (_state == PermitState.PERMITS_WITHDRAWN)
        {
            latch.countDown();
        }
        else
        {
            _withdrawnListeners.add(new CountLatchDownClass(latch));
            LOG.debug("Added latch to 'WithdrawListener' list ({}).", this._areaIdentifier);
        }
    }

    /**
     * Add a latch to the all permits home list
     *
     */
    public synchronized void addAllPermitsHomeLatch(CountDownLatch latch)
    {
        if (latch == null)
        {
            return;
        }
        // Both conditions are needed, because the withdrawn state alone may still leave permits
        // outstanding with a negative count.
        if ((_state == PermitState.PERMITS_WITHDRAWN) && (availablePermits() == 0))
        {
            latch.countDown();
        }
        else
        {
            _allPermitsHomeListeners.add(new CountLatchDownClass(latch));
            LOG.debug("Added latch to 'AllPermitsHome' list ({}).", this._areaIdentifier);
        }
    }

    /**
     * Add a latch to the enabled list.
     * 
     * @param latch
     *            the latch to be synchronized
     */
    public synchronized void addEnabledLatch(CountDownLatch latch)
    {
        if (latch == null)
        {
            return;
        }
        // Same at-once rule as for the withdrawn latch, applied to the enabled state.
        if (_state == PermitState.PERMITS_ENABLED)
        {
            latch.countDown();
        }
        else
        {
            _enabledListeners.add(new CountLatchDownClass(latch));
            LOG.debug("Added latch to 'EnabledListener' list ({}).", this._areaIdentifier);
        }
    }

    public synchronized boolean arePermitsWithdrawn()
    {
        if (_state == PermitState.PERMITS_WITHDRAWN)
        {
            return true;
        }
        return false;
    }

    /**
     * Not synchronized; interrupts the threads that Semaphore reports as queued, so those blocked
     * in acquire wake with an interruption.
     */
    public void interruptWaitingThreads()
    {
        Collection<Thread> coll = getQueuedThreads();
        for (Thread thread : coll)
        {
            thread.interrupt();
            LOG.debug("Interrupted thread: {} ({}).", thread, this._areaIdentifier);
        }
    }

    /**
     * Releases all elements from the enabled latch list!
     */
    private void callEnabledListener()
    {
        if (_enabledListeners.isEmpty())
        {
            return;
        }
        LOG.debug("Call 'EnabledListener' ({}).", this._areaIdentifier);
        _enabledListeners.forEach(CountLatchDownClass::run);
        _enabledListeners.clear();
    }

    /**
     * Releases all elements from the withdrawn latch list!
     */
    private void callWithdrawListener()
    {
        // Guards on the withdrawn state, which drainAllPermits, its only caller, has just set.
        if (_state == PermitState.PERMITS_WITHDRAWN)
        {
            if (_withdrawnListeners.isEmpty())
            {
                return;
            }
            LOG.debug("Call 'WithDrawListener' ({}).", this._areaIdentifier);
            for (CountLatchDownClass listener : _withdrawnListeners)
            {
                listener.run();
            }
            _withdrawnListeners.clear();
        }
    }

    /**
     * Releases all elements from the 'all permits home' latch list!
     */
    private synchronized void callAllPermitsHomeListener()
    {
        // This runs from every release, not only after a drain, so both the state and a zero count
        // are rechecked; a count that is still negative means permits are out.
        if ((_state == PermitState.PERMITS_WITHDRAWN) && (availablePermits() == 0))
        {
            if (_allPermitsHomeListeners.isEmpty())
            {
                return;
            }
            LOG.debug("Call 'AllPermitsHomeListener' ({}).", this._areaIdentifier);
            for (CountLatchDownClass listener : _allPermitsHomeListeners)
            {
                listener.run();
            }
            _allPermitsHomeListeners.clear();
        }
    }
}
