package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.motionModel.CommandDataSource;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Module of a velocity controlled motion. While its SPR is active it sends the commanded velocities of the motion's
 * data source cyclically, faster than the watchdog tolerance, and it asks the module to finish once the data source
 * is cancelled.
 */
abstract class VelocityCommandModule extends Module
{
    /**
     * Sending every 20 ms under a 100 ms watchdog tolerance leaves five send cycles before the
     * alarm.
     */
    private static final int WATCHDOG_TOLERANCE_MS = 100;
    private static final long SEND_CYCLE_MS = 20;
    /**
     * A single daemon thread sends for all modules. It never keeps the JVM alive, and a slow send
     * delays the other modules.
     */
    private static final ScheduledExecutorService SENDER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "VelocityCommandSender");
        thread.setDaemon(true);
        return thread;
    });

    private final OutPort _velocities = addOutPort("Velocities");
    private final OutPort _watchdogAlarm = addOutPort("WatchdogAlarm");
    private final OutPort _tCurrRel = addOutPort("tCurrRel");
    private final SunriseController _controller;
    private final CommandDataSource _dataSource;
    /**
     * Volatile because the runtime-created hook may set the id on a different thread from the
     * sender that reads it.
     */
    private volatile long _runtimeId;
    private ScheduledFuture<?> _sending;

    VelocityCommandModule(String name, SPR spr, Controller controller, CommandDataSource dataSource)
    {
        super(name);
        addParameter("WatchdogTolerance", WATCHDOG_TOLERANCE_MS);
        _controller = (SunriseController) controller;
        _dataSource = dataSource;
        // The runtime id becomes known only when the SPR's runtime is created.
        spr.addRuntimeCreatedHook(runtime -> _runtimeId = runtime.getId());
    }

    /**
     * @return the velocities currently commanded by the data source
     */
    protected abstract double[] getCommandedVelocities();

    private void sendCommand()
    {
        // Cancel is checked first on every cycle, so no velocities go out after it.
        if (_dataSource.isCancel())
        {
            // Finish is sent once, then the schedule stops.
            _controller.sendAsynchronousSSR(SSRFactory.createCompoundRequest(_runtimeId, getInstanceName(), "Finish"));
            stopSending();
        }
        else
        {
            // Each cycle reads fresh velocities from the subclass.
            _controller.sendAsynchronousSSR(SSRFactory.createCompoundRequest(_runtimeId, getInstanceName(),
                    "SetVelocities", new SerializableDoubleArray(getCommandedVelocities())));
        }
    }

    private synchronized void stopSending()
    {
        if (_sending != null)
        {
            // cancel(false) lets a send that is already running complete instead of interrupting
            // it.
            _sending.cancel(false);
        }
    }

    @Override
    public synchronized void onSPRStateChanged(SPRState newState)
    {
        // Sending starts at most once; the null check ignores repeated ACTIVE notifications. Delay
        // 0 sends the first velocities at once.
        if (newState == SPRState.ACTIVE && _sending == null)
        {
            _sending = SENDER.scheduleAtFixedRate(this::sendCommand, 0, SEND_CYCLE_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onFinished()
    {
        // Stops the cyclic sending when the module finishes.
        stopSending();
    }

    public OutPort getVelocitiesOutport()
    {
        return _velocities;
    }

    /**
     * @return the port that becomes true when no velocities arrived within the watchdog tolerance
     */
    public OutPort getWatchdogAlarm()
    {
        return _watchdogAlarm;
    }

    /**
     * @return the watchdog tolerance in ms
     */
    public int getWatchdogTolerance()
    {
        return WATCHDOG_TOLERANCE_MS;
    }

    /**
     * @return the port with the relative time of the motion, which reaches 1 when the motion has finished
     */
    public OutPort getTCurrRel()
    {
        return _tCurrRel;
    }
}
