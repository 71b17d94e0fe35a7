/*
 * Gate for an area that any number of threads may be inside at once: while open, threads enter and
 * leave freely, and once closed, new entrants block and the closer can wait until everyone inside
 * has left. A fair semaphore with Integer.MAX_VALUE permits does the counting. Closing withdraws
 * all permits, so the count drops below zero by the number of threads inside, and each leave moves
 * it back toward zero. Waiters register one-shot CountDownLatches that the semaphore counts down
 * when it opens, closes or empties. Public calls forward to a state object in an AtomicReference,
 * and after dispose that state rejects everything except leaving and a repeated dispose.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.common.concurrent.IWaitToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FencedArea implements IFencedArea {

    /**
     * The permit count doubles as an occupancy counter. _state and all listener lists are touched
     * only while holding this object's monitor, either in synchronized methods or in private
     * helpers called from them.
     */
    private static class MaxPermitSemaphore extends Semaphore {

        private static final long serialVersionUID = -2829743815708140794L;
        /**
         * With Integer.MAX_VALUE permits, acquire does not block while open, and subtracting the
         * same amount leaves exactly minus the number of threads still inside.
         */
        private static final int MAX_PERMITS = Integer.MAX_VALUE;

        private static enum PermitState {
            PERMITS_WITHDRAWN, PERMITS_ENABLED
        }

        /**
         * Wraps a latch so the three listener lists share one type; run counts the latch down
         * once.
         */
        private static class CountLatchDownClass {
            private final CountDownLatch _latch;

            public CountLatchDownClass(CountDownLatch latch) {
                _latch = latch;
            }

            public void run() {
                _latch.countDown();
            }
        }

        /**
         * Latches waiting for a transition; each list is cleared after it fires, so a registered
         * latch is counted down at most once.
         */
        private final List<CountLatchDownClass> _enabledListeners = new ArrayList<CountLatchDownClass>(2);
        private final List<CountLatchDownClass> _withdrawnListeners = new ArrayList<CountLatchDownClass>(2);
        private final List<CountLatchDownClass> _allPermitsHomeListeners = new ArrayList<CountLatchDownClass>(2);
        /**
         * Starts enabled, so a new area is open.
         */
        private PermitState _state = PermitState.PERMITS_ENABLED;
        private final String _areaIdentifier;

        public MaxPermitSemaphore(String areaIdentifier) {
            // Fairness makes blocked acquirers proceed in arrival order once permits are restored.
            super(MAX_PERMITS, true);
            _areaIdentifier = areaIdentifier;
        }

        @Override
        public void release() {
            // The permit is returned before the check; in the other order the last leaving thread
            // would still see -1 and the all-permits-home latches would not fire.
            super.release();
            callAllPermitsHomeListener();
        }

        /**
         * Returns true only for the call that actually closes; calling again while withdrawn
         * changes nothing and returns false.
         */
        public synchronized boolean drainAllPermits() {
            boolean permitsDrained = false;
            // Example: with 3 threads inside, available is MAX-3; reducing by MAX leaves -3, and
            // the three later releases bring it to exactly 0.
            if (_state == PermitState.PERMITS_ENABLED) {
                // Remove all permits. Now no more thread can acquire permission.
                reducePermits(MAX_PERMITS);
                _state = PermitState.PERMITS_WITHDRAWN;
                permitsDrained = true;
                LOG.debug("Permits withdrawn ({}).", _areaIdentifier);
                // Runs after _state is set, because callWithdrawListener returns early unless the
                // state is already withdrawn.
                callWithdrawListener();
                // Special case: the fenced area is already empty when close
                // was called. Therefore callAllPermitsHomeListener wasn't
                // called by a leaving thread.
                callAllPermitsHomeListener();
            }
            return permitsDrained;
        }

        /**
         * Uses the release(int) overload, which this class does not override, so no
         * all-permits-home check runs here; with k threads inside, available goes from -k to
         * MAX-k.
         */
        public synchronized void restoreAllPermits() {
            if (_state == PermitState.PERMITS_WITHDRAWN) {
                // Restore all permits. Now threads are allowed to acquire.
                release(MAX_PERMITS);
                _state = PermitState.PERMITS_ENABLED;
                LOG.debug("Permits restored ({}).", _areaIdentifier);
                callEnabledListener();
            }
        }

        /**
         * If already closed, the latch is counted down at once, so a waiter never misses a close
         * that happened before it registered; otherwise it waits for the next drainAllPermits.
         * Null is ignored.
         */
        public synchronized void addWithdrawnLatch(CountDownLatch latch) {
            if (latch == null) {
                return;
            }
            if (_state == PermitState.PERMITS_WITHDRAWN) {
                latch.countDown();
            } else {
                _withdrawnListeners.add(new CountLatchDownClass(latch));
                LOG.debug("Added latch to 'WithdrawListener' list ({}).", _areaIdentifier);
            }
        }

        /**
         * Fires at once only when closed with nobody inside (available exactly 0); while open the
         * latch stays parked until a later close empties the area.
         */
        public synchronized void addAllPermitsHomeLatch(CountDownLatch latch) {
            if (latch == null) {
                return;
            }
            if (_state == PermitState.PERMITS_WITHDRAWN && availablePermits() == 0) {
                latch.countDown();
            } else {
                _allPermitsHomeListeners.add(new CountLatchDownClass(latch));
                LOG.debug("Added latch to 'AllPermitsHome' list ({}).", _areaIdentifier);
            }
        }

        /**
         * Same pattern as addWithdrawnLatch, but for the open state.
         */
        public synchronized void addEnabledLatch(CountDownLatch latch) {
            if (latch == null) {
                return;
            }
            if (_state == PermitState.PERMITS_ENABLED) {
                latch.countDown();
            } else {
                _enabledListeners.add(new CountLatchDownClass(latch));
                LOG.debug("Added latch to 'EnabledListener' list ({}).", _areaIdentifier);
            }
        }

        public synchronized boolean arePermitsWithdrawn() {
            if (_state == PermitState.PERMITS_WITHDRAWN) {
                return true;
            }
            return false;
        }

        /**
         * getQueuedThreads is a snapshot taken now; each listed thread blocked in acquire gets an
         * InterruptedException, while threads that queue afterwards are not interrupted.
         */
        public void interruptWaitingThreads() {
            final Collection<Thread> coll = getQueuedThreads();
            for (final Thread thread : coll) {
                thread.interrupt();
                LOG.debug("Interrupted thread: {} ({}).", thread.toString(), _areaIdentifier);
            }
        }

        private void callEnabledListener() {
            if (_enabledListeners.isEmpty()) {
                return;
            }
            LOG.debug("Call 'EnabledListener' ({}).", _areaIdentifier);
            for (CountLatchDownClass listener : _enabledListeners) {
                listener.run();
            }
            // Clearing keeps each latch from firing twice and stops the list from growing over
            // repeated open and close cycles.
            _enabledListeners.clear();
        }

        private void callWithdrawListener() {
            if (!(_state == PermitState.PERMITS_WITHDRAWN) || _withdrawnListeners.isEmpty()) {
                return;
            }

            LOG.debug("Call 'WithDrawListener' ({}).", _areaIdentifier);
            for (CountLatchDownClass listener : _withdrawnListeners) {
                listener.run();
            }
            _withdrawnListeners.clear();
        }

        /**
         * Synchronized because release() calls it without holding the monitor. It fires only when
         * closed and available is exactly 0, meaning every thread that was inside at close time
         * has released.
         */
        private synchronized void callAllPermitsHomeListener() {
            if (!(_state == PermitState.PERMITS_WITHDRAWN) || availablePermits() != 0
                    || _allPermitsHomeListeners.isEmpty()) {
                return;
            }

            LOG.debug("Call 'AllPermitsHomeListener' ({}).", _areaIdentifier);
            for (CountLatchDownClass listener : _allPermitsHomeListeners) {
                listener.run();
            }
            _allPermitsHomeListeners.clear();
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(FencedArea.class);

    /**
     * Common type for the state objects that the public methods forward to.
     */
    private static interface IAreaState extends IFencedArea {
    }

    /**
     * Normal behaviour; each operation goes straight to the shared semaphore.
     */
    private class ActiveState implements IAreaState {

        private ActiveState() {
            // nop
        }

        @Override
        public void openGate() {
            // Has no effect if the gate is already open.
            _semaphore.restoreAllPermits();
            LOG.debug("Gate opened ({}).", FencedArea.this);
        }

        @Override
        public IWaitToken closeGate() {
            // Stays null when the gate was already closed, so only the caller that closed it gets
            // a token; callers must handle null.
            IWaitToken areEmptyWaittoken = null;
            final boolean permitsDrained = _semaphore.drainAllPermits();

            if (permitsDrained) {
                LOG.debug("Gate closed ({}).", FencedArea.this);
                final CountDownLatch latch = new CountDownLatch(1);
                // Registered after the drain, so the drain's own home check did not see it; if the
                // area is already empty, addAllPermitsHomeLatch counts it down immediately. Both
                // paths run under the monitor, so the last release cannot slip between them.
                _semaphore.addAllPermitsHomeLatch(latch);
                // Here this is the ActiveState instance, so the token's identifier comes from its
                // toString, not FencedArea.this.
                areEmptyWaittoken = new AreaEmptyWaitToken(this.toString(), latch);
            } else {
                LOG.debug("Gate was already closed ({}).", FencedArea.this);
            }
            return areEmptyWaittoken;
        }

        @Override
        public void enterArea() throws InterruptedException {
            // Blocks while the gate is closed; throws InterruptedException if interrupted while
            // waiting, including by dispose.
            _semaphore.acquire();
            LOG.debug("Thread enters area ({}, {}).", Thread.currentThread().toString(), FencedArea.this);
        }

        @Override
        public void leaveArea() {
            // Must pair with an earlier successful enterArea; otherwise the count no longer
            // reaches 0 when the last real occupant leaves.
            _semaphore.release();
            LOG.debug("Thread leaves area ({}, {}).", Thread.currentThread().toString(), FencedArea.this);
        }

        @Override
        public void await(GateState state) throws InterruptedException {
            // A fresh one-shot latch for each call; if the area is already in the requested state,
            // the add method counts it down and await returns at once.
            final CountDownLatch latch = new CountDownLatch(1);
            switch (state) {
            case OPEN:
                _semaphore.addEnabledLatch(latch);
                break;
            case CLOSED:
                _semaphore.addWithdrawnLatch(latch);
                break;
            default:
                // Reached only for a GateState constant other than OPEN or CLOSED.
                throw new IllegalStateException("Unknown gate state (" + FencedArea.this + ").");
            }
            latch.await();
        }

        @Override
        public boolean await(GateState state, long timeout, TimeUnit unit) throws InterruptedException {
            final CountDownLatch latch = new CountDownLatch(1);
            switch (state) {
            case OPEN:
                _semaphore.addEnabledLatch(latch);
                break;
            case CLOSED:
                _semaphore.addWithdrawnLatch(latch);
                break;
            default:
                throw new IllegalStateException("Unknown gate state (" + FencedArea.this + ").");
            }
            // Returns false on timeout; the latch then stays listed until the next matching
            // transition.
            return latch.await(timeout, unit);
        }

        @Override
        public boolean isGateClosed() {
            return _semaphore.arePermitsWithdrawn();
        }

        @Override
        public void dispose() {
            // compareAndSet lets exactly one caller move from active to dispose; any concurrent or
            // later caller gets false. From then on, public calls go to DisposeState.
            final boolean disposingStarted = _fencedAreaState.compareAndSet(_active, _dispose);
            if (!disposingStarted) {
                LOG.warn("Disposing already in progress or already finished {}.", FencedArea.this);
                return;
            }
            LOG.debug("Start disposing of {}.", FencedArea.this);
            // Calls this ActiveState's closeGate directly, because the forwarded call would now
            // throw; the returned token is discarded.
            closeGate();
            LOG.debug("Interrupt threads which are waiting to enter the fenced area ({}) ...", FencedArea.this);
            // Threads blocked in enterArea wake with InterruptedException; threads already inside
            // can still leave via DisposeState.leaveArea.
            _semaphore.interruptWaitingThreads();
            LOG.debug("Disposing complete ({}).", FencedArea.this);
        }
    }

    /**
     * Every operation except leaveArea and dispose throws IllegalStateException.
     */
    private class DisposeState extends ActiveState {

        private DisposeState() {
            super();
        }

        @Override
        public void openGate() {
            throw new IllegalStateException("Call to method not allowed in state: '" + getClass().getSimpleName()
                    + "' (" + FencedArea.this.toString() + ").");
        }

        @Override
        public IWaitToken closeGate() {
            throw new IllegalStateException("Call to method not allowed in state: '" + getClass().getSimpleName()
                    + "' (" + FencedArea.this.toString() + ").");
        }

        /**
         * Fails at once with IllegalStateException rather than blocking, so threads that arrive
         * after disposal never queue.
         */
        @Override
        public void enterArea() {
            throw new IllegalStateException("Call to method not allowed in state: '" + getClass().getSimpleName()
                    + "' (" + FencedArea.this.toString() + ").");
        }

        /**
         * Releases the permit, so the all-permits-home latch from dispose's close fires once the
         * last thread leaves after disposal.
         */
        @Override
        public void leaveArea() {
            // allowed
            _semaphore.release();
        }

        @Override
        public void await(GateState state) {
            throw new IllegalStateException("Call to method not allowed in state: '" + getClass().getSimpleName()
                    + "' (" + FencedArea.this.toString() + ").");
        }

        @Override
        public boolean await(GateState state, long timeout, TimeUnit unit) {
            throw new IllegalStateException("Call to method not allowed in state: '" + getClass().getSimpleName()
                    + "' (" + FencedArea.this.toString() + ").");
        }

        @Override
        public boolean isGateClosed() {
            throw new IllegalStateException("Call to method not allowed in state: '" + getClass().getSimpleName()
                    + "' (" + FencedArea.this.toString() + ").");
        }

        @Override
        public void dispose() {
            // A repeated dispose only logs a warning.
            LOG.warn("Dispose was already called ({}).", FencedArea.this);
        }
    }

    /**
     * Token handed out by closeGate; it is finished once the all-permits-home latch reaches zero,
     * meaning the area is closed and empty.
     */
    private static class AreaEmptyWaitToken implements IWaitToken {

        private final String _areaIdentifier;
        private final CountDownLatch _latch;

        public AreaEmptyWaitToken(String areaIdentifier, CountDownLatch latch) {
            if (latch == null) {
                throw new IllegalArgumentException("Parameter 'latch' must not be null.");
            }
            _areaIdentifier = areaIdentifier;
            _latch = latch;
        }

        @Override
        public void await() {
            try {
                _latch.await();
            }
            catch (InterruptedException e) {
                // The InterruptedException goes to ThreadInterruptedException.interruptAndThrow
                // instead of being declared.
                ThreadInterruptedException.interruptAndThrow(e);
            }
        }

        public void await(long timeout, TimeUnit unit) throws TimeoutException {
            try {
                // CountDownLatch.await returns false when time runs out, which is turned into a
                // TimeoutException.
                if (!_latch.await(timeout, unit)) {
                    throw new TimeoutException("Timed out waiting for " + _latch +"("+_areaIdentifier+").");
                }
            }
            catch (InterruptedException e) {
                ThreadInterruptedException.interruptAndThrow(e);
            }
        }

        /**
         * Non-blocking check that never waits on the latch.
         */
        public boolean isFinished() {
            if (_latch.getCount() == 0) {
                return true;
            }
            return false;
        }

    }

    /**
     * Initializers run top to bottom, so _active must be created before _fencedAreaState captures
     * it, or the reference would start as null.
     */
    private final MaxPermitSemaphore _semaphore = new MaxPermitSemaphore(this.toString());
    private final IAreaState _active = new ActiveState();
    private final IAreaState _dispose = new DisposeState();
    private final AtomicReference<IAreaState> _fencedAreaState = new AtomicReference<IAreaState>(_active);

    @Override
    public void openGate() {
        // Each public method reads the current state once and forwards to it; a call that read
        // _active just before dispose swapped the state still runs the active behaviour.
        _fencedAreaState.get().openGate();
    }

    @Override
    public IWaitToken closeGate() {
        return _fencedAreaState.get().closeGate();
    }

    @Override
    public void enterArea() throws InterruptedException {
        _fencedAreaState.get().enterArea();

    }

    @Override
    public void leaveArea() {
        _fencedAreaState.get().leaveArea();
    }

    @Override
    public void await(GateState state) throws InterruptedException {
        _fencedAreaState.get().await(state);
    }

    @Override
    public boolean await(GateState state, long timeout, TimeUnit unit) throws InterruptedException {
        return _fencedAreaState.get().await(state, timeout, unit);
    }

    @Override
    public boolean isGateClosed() {
        return _fencedAreaState.get().isGateClosed();
    }

    @Override
    public void dispose() {
        _fencedAreaState.get().dispose();
    }

    @Override
    public String toString() {
        // This identifier appears in every log line and is passed to the semaphore during
        // construction.
        return getClass().getSimpleName() + "-" + Integer.toHexString(hashCode());
    }
}
