/*
 * Blocks the calling thread until an injected pausable execution service reports that it has
 * paused and, for halt, until it later reports that it has resumed. The constructor registers an
 * inner pause listener with the service, and dispose removes it again. pause and halt each create
 * a CountDownLatch, start or check the pause, and then wait on it. The listener's callbacks count
 * those latches down. Both public waiting methods synchronize on the instance, so concurrent calls
 * run one after the other, and halt keeps the monitor for its whole wait.
 */
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.executionModel.IPauseListener;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;
import com.quatelor.threading.IDisposable;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoboticsAPIApplicationControl implements IApplicationControl, IDisposable
{

    private final static Logger LOG = LoggerFactory.getLogger(RoboticsAPIApplicationControl.class);

    private static final String APPLICATION_PAUSE_INTERRUPTED = "Application-pause has been interrupted";
    /**
     * Set only while a pause commanded by pause() is outstanding. The listener counts down only
     * when this flag is set, so pause events that no pause() call is waiting for are ignored.
     */
    private boolean _isExecutionServicePaused = false;
    /**
     * Guards the pause latch and the flag together, so the listener cannot see a new latch before
     * the flag is set.
     */
    final private Object _pauseLatchLock = new Object();

    private IPausableExecutionService _executionService;
    private CountDownLatch _resumeLatch;
    private CountDownLatch _pauseLatch;

    private IPauseListener _pauseListener = new IPauseListener()
    {
        @Override
        public void onExecutionResumed(IPausableExecutionService controller, ResumeMode resumeMode)
        {
            // Resume events that arrive while no halt is waiting find a null latch and are only
            // logged.
            if (_resumeLatch == null)
            {
                LOG.debug("The number of controllers for resuming the execution is null");
            }
            else
            {
                _resumeLatch.countDown();
                LOG.debug("Execution resumed for {}", controller);
            }
        }

        @Override
        public void onExecutionPaused(IPausableExecutionService controller)
        {
            synchronized (_pauseLatchLock)
            {
                if (_pauseLatch != null && _isExecutionServicePaused)
                {
                    LOG.debug("Execution paused for '{}'.", controller);
                    // Clearing the flag here makes a second pause callback for the same command
                    // leave the latch alone.
                    _isExecutionServicePaused = false;
                    _pauseLatch.countDown();
                }
            }
        }
    };

    @Inject
    public RoboticsAPIApplicationControl(IPausableExecutionService executionService)
    {
        _executionService = executionService;
        _executionService.addPauseListener(_pauseListener);
    }

    @Override
    public synchronized void halt()
    {
        LOG.debug("Halt called.");
        // The resume latch is created before pausing, so a resume reported during or right after
        // the pause counts it down rather than being dropped by the null check in the listener.
        _resumeLatch = new CountDownLatch(1);

        pause();

        try
        {
            LOG.debug("Wait till SunriseExecutionService is resumed.");
            // Returns only after the listener reports a resume. On interruption, the latch is
            // cleared in the finally block and a ThreadInterruptedException is thrown.
            _resumeLatch.await();
            LOG.debug("The SunriseExecutionService is resumed.");
        }
        catch (InterruptedException e)
        {
            LOG.info(APPLICATION_PAUSE_INTERRUPTED);
            throw new ThreadInterruptedException(APPLICATION_PAUSE_INTERRUPTED, e);
        }
        finally
        {
            _resumeLatch = null;
        }

    }

    @Override
    public synchronized void pause()
    {
        LOG.debug("Pause called.");
        synchronized (_pauseLatchLock)
        {
            int numOfServicesToWaitFor = 0;
            // Example: if the service is already PAUSED, the count stays 0 and the await below
            // returns at once. Otherwise the count is 1, the pause is started, and the await lasts
            // until onExecutionPaused fires.
            if (_executionService.getState() != IPausableExecutionService.State.PAUSED)
            {
                LOG.debug("Command pause for '{}'.", _executionService);
                _isExecutionServicePaused = true;
                numOfServicesToWaitFor++;
                _pauseLatch = new CountDownLatch(numOfServicesToWaitFor);
                _executionService.startPause();
            }
            else
            {
                // Service is already paused, so there is nothing to wait for
                LOG.debug("'{}' was already paused.", _executionService);
                _pauseLatch = new CountDownLatch(numOfServicesToWaitFor);
            }
        }
        try
        {
            LOG.debug("Wait till SunriseExecutionService is paused.");
            _pauseLatch.await();
            LOG.debug("The SunriseExecutionService is paused.");
        }
        catch (InterruptedException e)
        {
            LOG.info(APPLICATION_PAUSE_INTERRUPTED);
            throw new ThreadInterruptedException(APPLICATION_PAUSE_INTERRUPTED, e);
        }
        finally
        {
            // Clearing both fields, including after an interruption, leaves later pause callbacks
            // with nothing to count down.
            _pauseLatch = null;
            _isExecutionServicePaused = false;
        }
    }

    @Override
    public void registerMotionErrorHandler(IMotionErrorHandler handler)
    {
        if (handler == null)
        {
            throw new IllegalArgumentException("Paramater 'handler' must not be null!");
        }
        ((IMotionExecutionService) _executionService).setErrorHandler(handler);
    }

    @Override
    public void dispose()
    {
        _executionService.removePauseListener(_pauseListener);
    }
}
