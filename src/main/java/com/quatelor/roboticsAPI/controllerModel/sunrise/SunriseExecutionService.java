package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.common.concurrent.IWaitToken;
import com.quatelor.common.concurrent.SetResetBarrier;
import com.quatelor.common.events.EventProvider;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.common.events.IEventListener;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.ExecutionListenerAdapter;
import com.quatelor.roboticsAPI.controllerModel.ExecutionService;
import com.quatelor.roboticsAPI.controllerModel.IExecutionListener;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryManager;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.ErrStateDrivesCondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMapperTable;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.MovableDevice;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.executionModel.ApplicationExitException;
import com.quatelor.roboticsAPI.executionModel.CommandInvalidException;
import com.quatelor.roboticsAPI.executionModel.ExecutionException;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.motionModel.AbstractMotionContainer;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IErrorHandler;
import com.quatelor.roboticsAPI.motionModel.IJoggingMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.MotionInstruction;
import com.quatelor.roboticsAPI.requestModel.PausingRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Implements {@link ExecutionService} for Sunrise.
 */
public class SunriseExecutionService extends ExecutionService implements IPausableExecutionService
{
    /** Name under which the executor for commands without device is registered. */
    static final String NO_DEVICE_EXECUTOR_NAME = "";

    public interface IPauseListener extends IEventListener
    {
        void beforeExecutionFinallyPausedCallback();

        /**
         * Called synchronously while resuming, after paused motions were resumed, cancelled or
         * resent and before the "Resumed" request is sent.
         */
        void beforeExecutionFinallyResumedCallback();
    }

    /**
     * Event caller that invokes beforeExecutionFinallyPausedCallback on one pause listener.
     */
    private static final class BeforeExecutionFinallyPausedEventCaller implements IEventCaller<IPauseListener>
    {
        @Override
        public void callFor(IPauseListener listener)
        {
            listener.beforeExecutionFinallyPausedCallback();
        }
    }

    /**
     * Event caller that invokes beforeExecutionFinallyResumedCallback on one pause listener.
     */
    private static final class BeforeExecutionFinallyResumedEventCaller implements IEventCaller<IPauseListener>
    {
        @Override
        public void callFor(IPauseListener listener)
        {
            listener.beforeExecutionFinallyResumedCallback();
        }
    }

    /**
     * Event caller that reports a queued execution container; the container is captured at
     * construction so that an asynchronous delivery sees the right instance.
     */
    private static final class ContainerQueuedCaller implements IEventCaller<IContainerQueuedListener>
    {
        private final SunriseExecutionContainer _executionContainer;

        private ContainerQueuedCaller(SunriseExecutionContainer executionContainer)
        {
            _executionContainer = executionContainer;
        }

        @Override
        public void callFor(IContainerQueuedListener listener)
        {
            listener.onExecutionContainerQueued(_executionContainer);
        }
    }

    /**
     * Event caller that carries the new mode together with the controller read at the moment of
     * the change.
     */
    private static final class ExecutionModeChangedEventCaller implements IEventCaller<IExecutionListener>
    {
        private final ExecutionMode _newMode;
        private final Controller _controller;

        private ExecutionModeChangedEventCaller(ExecutionMode newMode, Controller controller)
        {
            _newMode = newMode;
            _controller = controller;
        }

        @Override
        public void callFor(IExecutionListener listener)
        {
            listener.onExecutionModeChanged(_controller, _newMode);
        }
    }

    /**
     * Event caller that carries the resume mode together with the controller read when the resume
     * completed.
     */
    private static final class ExecutionResumedEventCaller implements IEventCaller<IExecutionListener>
    {
        private final Controller _controller;
        private final ResumeMode _mode;

        private ExecutionResumedEventCaller(Controller controller, ResumeMode mode)
        {
            _controller = controller;
            _mode = mode;
        }

        @Override
        public void callFor(IExecutionListener listener)
        {
            listener.onExecutionResumed(_controller, _mode);
        }
    }

    /**
     * Event caller that reports a queued motion container to IContainerQueuedListener objects.
     */
    private static final class MotionQueuedEventCaller implements IEventCaller<IContainerQueuedListener>
    {
        private final SunriseMotionContainer _motionContainer;

        private MotionQueuedEventCaller(SunriseMotionContainer motionContainer)
        {
            _motionContainer = motionContainer;
        }

        @Override
        public void callFor(IContainerQueuedListener listener)
        {
            listener.onMotionContainerQueued(_motionContainer);
        }
    }

    /**
     * Represents a listener that is called when all DeviceExecutors notified this service. The last DeviceExecutor that
     * calls the function {@link IAsyncCallbackListener#onAsyncCallback()} will trigger the action defined in
     * {@link #allDevicesFinished()}.
     */
    private static abstract class DeviceExecutorsListener implements IAsyncCallbackListener
    {
        /**
         * Counts down once per device executor; starts at the executor count given to the
         * constructor.
         */
        private AtomicInteger _count = new AtomicInteger();

        /**
         * Initializes the listener object.
         * 
         * @param count
         *            The number of DeviceExecutor objects.
         */
        DeviceExecutorsListener(int count)
        {
            _count.set(count);
        }

        @Override
        public void onAsyncCallback()
        {
            // Only the call that brings the count to exactly zero triggers the action, so it runs
            // once even if callbacks arrive on different threads. With a count of 3, the third
            // callback fires it; a fourth call would go to -1 and fire nothing. A count of 0 never
            // fires.
            if (_count.decrementAndGet() == 0)
            {
                allDevicesFinished();
            }
        }

        /**
         * Action that should be executed when all DeviceExecutors finished.
         */
        protected abstract void allDevicesFinished();
    }

    /**
     * Represents a listener that is called when all DeviceExecutors notified this service that they reached the PAUSED
     * state.
     */
    private class PausedListener extends DeviceExecutorsListener
    {
        /**
         * Initializes the listener.
         * 
         * @param numDeviceExecutor
         *            The number of DeviceExecutor objects.
         */
        public PausedListener(int numDeviceExecutor)
        {
            super(numDeviceExecutor);
        }

        @Override
        protected void allDevicesFinished()
        {
            // Runs on the thread of the last device executor that reported PAUSED.
            enterPaused();
        }
    }

    /**
     * Enters the pause state.
     * 
     * This is called if all DeviceExecutor objects were notified that the PAUSED state is achieved. See
     * {@link PausedListener#allDevicesFinished()}.
     */
    private void enterPaused()
    {
        // The pause flag is set by doPausing, or by a failed resume just before calling this, so
        // any other caller is a state error.
        if (!_isBeingPaused.get())
        {
            throw new IllegalStateException("enterPaused must be called while in PAUSING state.");
        }

        // The "Paused" request goes out synchronously before the cancel phase is handed to the SPR
        // state worker, so finishPaused never runs before the controller has been told.
        sendPausedRequest();

        // finishPaused is queued on the single SPR state worker so it is ordered with SPR state
        // and return messages that are also handled there.
        _sprStateWorker.execute(new Runnable()
        {
            @Override
            public void run()
            {
                LOG.debug("Entering PAUSED state ({}).", SunriseExecutionService.this);
                finishPaused();
            }
        });
    }

    /**
     * Represents a listener that is called when all DeviceExecutors notified this service.
     */
    private class DeviceExecutorsPausedListener extends DeviceExecutorsListener
    {
        /**
         * Initializes the listener.
         * 
         * @param count
         *            The number of DeviceExecutor objects.
         */
        public DeviceExecutorsPausedListener(int count)
        {
            super(count);
        }

        @Override
        protected void allDevicesFinished()
        {
            // The list is a synchronized list; iterating it needs the list's own lock to avoid
            // concurrent modification by the container state callback.
            synchronized (_currentActiveExecutionContainers)
            {
                for (SunriseExecutionContainer seContainer : _currentActiveExecutionContainers)
                {
                    saveRecoveryInfoWhenContainerPause(seContainer);
                }
            }

            // Listeners must run before the pause flag is cleared, because isPausedAndStopped
            // reports true as soon as the flag is false.
            fireBeforeExecutionFinallyPausedEvent();

            // Clearing this flag marks the pause as complete; resumeExecution refuses to run while
            // it is still set.
            _isBeingPaused.set(false);

            // The asynchronous paused event is sent last so listeners observe a fully finished
            // pause.
            fireExecutionPausedEvent();

            LOG.debug("Pause mechanism is finished ({}).", SunriseExecutionService.this);
        }
    }

    /**
     * Starts a pause on all DeviceExecutor objects.
     * 
     * If a DeviceExecutor objects finished this pause, the DeviceExecutor will notify this service by using a
     * {@link PausedListener} object.
     */
    private class TriggerPauseInAllDeviceExecutors implements Runnable
    {
        private final int _numDeviceExecutor;

        /**
         * Initializes TriggerPauseInAllDeviceExecutors object.
         * 
         * @param numDeviceExecutor
         *            The number of DeviceExecutor objects.
         */
        public TriggerPauseInAllDeviceExecutors(int numDeviceExecutor)
        {
            _numDeviceExecutor = numDeviceExecutor;
        }

        @Override
        public void run()
        {
            // One shared listener for all executors; its count equals the number of executors,
            // including the executor for commands without device.
            IAsyncCallbackListener pauseListener = new PausedListener(_numDeviceExecutor);
            LOG.debug("Start pause for all devices ({}).", SunriseExecutionService.this);

            // Every executor must call back exactly once, otherwise the count never reaches zero
            // and enterPaused never runs.
            for (DeviceExecutor executor : _deviceExecutors.values())
            {
                executor.startPause(pauseListener);
            }
        }
    }

    /**
     * Waits until the fenced execution area is empty. After that schedules a
     * {@link TriggerPauseInAllDeviceExecutors} object on the SPR state worker.
     */
    private class WaitTillAreaEmptyRunner implements Runnable
    {
        private final int _numDeviceExecutor;
        private final IWaitToken _executionAreaEmptyWaitToken;

        /**
         * Initializes WaitTillAreaEmptyRunner object.
         * 
         * @param numDeviceExecutor
         *            The number of DeviceExecutor objects.
         * @param token
         *            The IWaitToken which can be used to wait for empty fenced execution area.
         */
        public WaitTillAreaEmptyRunner(int numDeviceExecutor, IWaitToken token)
        {
            _numDeviceExecutor = numDeviceExecutor;
            _executionAreaEmptyWaitToken = token;
        }

        @Override
        public void run()
        {
            LOG.debug("Wait for empty execution area ({}).", SunriseExecutionService.this);
            // Blocks this worker thread until every container that was inside the fenced area has
            // left it; new containers cannot enter because the gate is already closed.
            _executionAreaEmptyWaitToken.await();
            // Handed to the SPR state worker instead of running here so pause triggering is
            // serialized with SPR message handling.
            _sprStateWorker.execute(new TriggerPauseInAllDeviceExecutors(_numDeviceExecutor));
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SunriseExecutionService.class);

    /**
     * Static, so the setting applies to all instances of this service.
     */
    private static boolean _printSPRs = false;

    /** The SunriseConnection instance that is used by the SunriseExecutionService. */
    private final SunriseConnection _connection;
    /** List of all SPR hooks in this SunriseExecutionService. */
    private final List<ISPRHook> _hooks = new ArrayList<>();
    /** Map that maps IMotion objects to Primitive objects. */
    private SunriseMapperTable _mapperTable;
    /** Fenced Area that is used to realize pause/resume in a thread-safe way. */
    private final IFencedArea _fencedExecutionArea = new FencedArea();
    /** If true a pause is already requested, otherwise false. */
    private final AtomicBoolean _pauseAlreadyRequested = new AtomicBoolean(false);

    /** Map the device name to a DeviceExecutor object. */
    private final Map<String, DeviceExecutor> _deviceExecutors = new LinkedHashMap<>();
    /**
     * If true the container execution is blocked (for example in case of disposing), otherwise false and the containers
     * can be executed.
     */
    private final AtomicBoolean _executeBlockedForDispose = new AtomicBoolean(false);
    /** True since first call of {@link #dispose()}, otherwise false. */
    private final AtomicBoolean _isBeingDisposed = new AtomicBoolean(false);
    /** True while execution service is finishing pausing routines, otherwise false. */
    private final AtomicBoolean _isBeingPaused = new AtomicBoolean(false);
    /** True while execution service is finishing resuming routines, otherwise false. */
    private final AtomicBoolean _isBeingResumed = new AtomicBoolean(false);
    /** True if a pause was requested while resuming, otherwise false. */
    private final AtomicBoolean _pauseRequestedWhileResuming = new AtomicBoolean(false);
    /**
     * Defines how the containers should be executed, possible values of modes are defined in {@link ExecutionMode}.
     */
    private volatile ExecutionMode _executionMode = ExecutionMode.Continuous;
    /** The list of all current active SunriseExecutionContainers that were not reached his end. */
    private final List<SunriseExecutionContainer> _currentActiveExecutionContainers = Collections.synchronizedList(new ArrayList<SunriseExecutionContainer>());
    /** The list of all current active IMotionContainers that were not reached his end. */
    private final List<IMotionContainer> _currentActiveMotionContainers = Collections.synchronizedList(new ArrayList<IMotionContainer>());
    /** The Barrier which blocks execution until the last IMotionContainer is finished. */
    private final SetResetBarrier _stepBarrier = new SetResetBarrier();
    /** During a pause the flag indicates that the execution mode has been changed. */
    private boolean _executionModeChangedInPause;

    /** Event thread needed for thread safe events. */
    private final ExecutorService _eventsExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(
            "SunriseExecutionServiceEvents", true));
    /** Used to fire execution specific events. */
    private final EventProvider<IExecutionListener> _executionEventProvider = new EventProvider<>(_eventsExecutor);
    /** Used to fire container start events. */
    private final EventProvider<IContainerQueuedListener> _containerQueuedEventProvider = new EventProvider<>(
            _eventsExecutor);
    /**
     * Created with a null executor; these listeners are only invoked through callListenersSync, on
     * the calling thread.
     */
    private final EventProvider<SunriseExecutionService.IPauseListener> _pausedEventProvider = new EventProvider<>(
            (ExecutorService)null);

    /** Worker to wait till the fenced execution area is free. */
    private final ExecutorService _waitTillAreaEmptyWorker = Executors
            .newSingleThreadExecutor(new NamedThreadFactory("Thread to wait for empty fenced execution area.", true));
    /** Worker for concurrent execution of Listeners of SPRSs. */
    private final ExecutorService _sprStateWorker = Executors.newSingleThreadExecutor(new NamedThreadFactory(
            "SPR state setting thread.", true));

    /** Recovery information for safety. */
    private final AtomicReference<RecoveryManager> _recoveryFeature = new AtomicReference<>();

    /** Listens for current safety state to disable the step mode if the controller leaves test mode */
    private final ISunriseControllerStateListener _controllerStateListener = new SunriseControllerStateListenerAdapter()
    {
        @Override
        public void onSafetyStateChanged(Device device, SunriseSafetyState newSafetyState)
        {
            // Devices other than robots are treated as being in test mode, so only a robot's
            // safety state can switch Step mode off.
            boolean isTestMode = true;
            if (device instanceof Robot)
            {
                isTestMode = newSafetyState.getOperationMode().isTestMode();
            }
            // Step mode is only allowed in a test operation mode; when a robot leaves it the
            // service falls back to Continuous, which also cancels all SPRs.
            if (!isTestMode && _executionMode.equals(ExecutionMode.Step))
            {
                setExecutionMode(ExecutionMode.Continuous);
            }
        }
    };

    /** Error handler, default is {@link DefaultErrorHandler}. */
    private IErrorHandler _errorHandler = new DefaultErrorHandler();
    /** Contains the {@link SunriseConditionObserver} objects that trigger a pause on drive warnings. */
    private final List<SunriseConditionObserver> _stopObservers = new ArrayList<>();

    /**
     * Returns the controller for which the receiver was created.
     * 
     * @return The controller for which this execution service was created
     */
    @Override
    public SunriseController getController()
    {
        return (SunriseController)super.getController();
    }

    public static void printSPRs(boolean printSPRs)
    {
        _printSPRs = printSPRs;
    }

    public void addContainerQueuedListener(IContainerQueuedListener listener)
    {
        _containerQueuedEventProvider.addListener(listener);
    }

    public void removeContainerQueuedListener(IContainerQueuedListener listener)
    {
        _containerQueuedEventProvider.removeListener(listener);
    }

    public void addPauseListener(SunriseExecutionService.IPauseListener listener)
    {
        _pausedEventProvider.addListener(listener);
    }

    public void removePauseListener(SunriseExecutionService.IPauseListener listener)
    {
        _pausedEventProvider.removeListener(listener);
    }

    /**
     * Creates a new instance of SunriseExecutionService.
     * 
     * @param connection
     *            the SunriseConnection to which this service belongs, must not be null.
     */
    SunriseExecutionService(SunriseConnection connection)
    {
        // Fails fast because dispose and the SPR workers depend on the connection.
        if (connection == null)
        {
            throw new IllegalArgumentException("connection is null");
        }
        _connection = connection;
    }

    @Override
    protected void initialize()
    {
        // Must run before the mapper table is created, because getContext comes from the base
        // class initialization.
        super.initialize();
        _mapperTable = new SunriseMapperTable(getContext());

        // The "Element" parameter is optional; without it the mapper table keeps its default
        // configuration.
        Element element = (Element)getController().getParameters().optionalParameter("Element", null);
        if (element != null)
        {
            _mapperTable.getConfiguration().loadFromElement(element);
        }

        getController().addControllerListener(_controllerStateListener);
    }

    private void createErrStateDriveObservers()
    {
        // Only robots get an observer; other devices and the executor without device are skipped.
        for (DeviceExecutor devex : _deviceExecutors.values())
        {
            if (!(devex.getDevice() instanceof Robot))
            {
                continue;
            }
            Robot robot = (Robot)devex.getDevice();
            createErrStateDrivesObserverForRobot(robot);
        }
    }

    /**
     * Creates an observer that triggers a pause whenever a warning (high or normal) in the ErrStateDrives of the robot
     * occurs.
     * 
     * @param robot
     *            The robot.
     */
    private void createErrStateDrivesObserverForRobot(Robot robot)
    {
        // Trigger a pause
        IConditionListener risingEdgeListener = new IRisingEdgeListener()
        {

            @Override
            public void onRisingEdge(ConditionObserver conditionObserver, Date time, int missedEvents)
            {
                LOG.debug("Calling SunriseExecutionService.startPause() due to the following condition: "
                        + conditionObserver.getCondition() + "\n Affected service: '" + SunriseExecutionService.this.toString()
                        + "'");
                startPause();
            }
        };

        // No container state listener is attached to the observer.
        IContainerStateListener containerStateListener = null;

        // Both WarningHigh and Warning are watched; the observer reports edges only, so a warning
        // that stays set triggers one pause, not repeated ones.
        ErrStateDrivesCondition errStateDriveCond = new ErrStateDrivesCondition(robot,
                EnumSet.of(ErrStateDrivesCondition.ErrStateDrives.WarningHigh,
                        ErrStateDrivesCondition.ErrStateDrives.Warning));
        SunriseConditionObserver observer = SunriseConditionService.createNewObserver(errStateDriveCond,
                NotificationType.EdgesOnly, risingEdgeListener, this, containerStateListener, true);
        _stopObservers.add(observer);
    }

    /** Creates all DeviceExecutors needed for the execution. */
    void initializeDeviceExecutors()
    {
        // One executor per device, keyed by device name; a second device with the same name would
        // replace the first.
        for (Device dev : getController().getDevices())
        {
            _deviceExecutors.put(dev.getName(), new DeviceExecutor(dev, this));
        }
        // Registered last under the name constant, so iteration over the LinkedHashMap visits
        // device executors first.
        _deviceExecutors.put(NO_DEVICE_EXECUTOR_NAME, new NoDeviceExecutor(this));

        // Needs the executors filled in because it walks _deviceExecutors to find robots.
        createErrStateDriveObservers();
    }

    @Override
    protected void dispose()
    {
        // Only the first call disposes; later calls return at once.
        if (!_isBeingDisposed.compareAndSet(false, true))
        {
            return;
        }
        LOG.debug("Dispose: {}.", toString());
        try
        {
            // Blocks new commands first so nothing is queued while executors are being disposed.
            blockExecution();
            for (SunriseConditionObserver obs : _stopObservers)
            {
                obs.dispose();
            }

            for (DeviceExecutor devExec : _deviceExecutors.values())
            {
                // Passes the connection state so executors can skip talking to the controller when
                // the link is down.
                devExec.dispose(_connection.isConnected());
            }
            for (IMotionContainer cont : _currentActiveMotionContainers)
            {
                if (cont instanceof AbstractMotionContainer)
                {
                    ((AbstractMotionContainer)cont).cleanTriggerObservers();
                }
            }
        }
        finally
        {
            // Runs even if disposing an observer or executor threw, so the worker threads and the
            // fenced area are always released.
            _eventsExecutor.shutdown();
            _executionEventProvider.dispose();
            _containerQueuedEventProvider.dispose();
            // shutdownNow interrupts a WaitTillAreaEmptyRunner that may be blocked on the
            // empty-area token.
            _sprStateWorker.shutdownNow();
            _waitTillAreaEmptyWorker.shutdownNow();
            _fencedExecutionArea.dispose();
            getController().removeControllerListener(_controllerStateListener);
            super.dispose();
            LOG.debug("Disposed: {}.", toString());
        }
    }

    @Override
    public ICommandContainer execute(IControllerCommand command, IContainerStateListener listener)
    {
        // Synchronous execution: the container is started, then the caller blocks until it
        // finishes and validate reports its outcome.
        ICommandContainer c = beginExecutionInternal(command, true, listener);
        LOG.debug("Start waiting for command container '{}'.", c.toString());
        c.await();
        c.validate();
        LOG.debug("'ICommandContainer' finished.");
        return c;
    }

    @Override
    public ICommandContainer beginExecution(IControllerCommand command, IContainerStateListener listener)
    {
        return beginExecutionInternal(command, false, listener);
    }

    private ICommandContainer beginExecutionInternal(IControllerCommand command, boolean synchronous,
            IContainerStateListener listener)
    {
        LOG.debug("{} {} {}", command, synchronous, listener);

        // Checked before anything is created, so no container is queued once disposing has
        // started.
        if (_executeBlockedForDispose.get())
        {
            throw new ApplicationExitException(null,
                    "Execution Service is being disposed. Execution of commands is not possible.");
        }
        if (command instanceof MotionInstruction)
        {
            // The motion container is created with the synchronous flag; that flag later decides
            // whether an invalid motion goes to the error handler.
            SunriseMotionContainer motionContainer = new SunriseMotionContainer(((MotionInstruction)command),
                    synchronous, this);
            if (listener != null)
            {
                motionContainer.addContainerListener(listener);
            }
            // Listeners are told about the motion before its sub-containers are sent.
            onMotionQueued(motionContainer);
            // Copied so iteration is not affected if the motion container changes its own list
            // while containers execute.
            List<ICommandContainer> containersToSend = new ArrayList<>(motionContainer.getCommandContainers());

            for (ICommandContainer cc : containersToSend)
            {
                executeActiveContainer((SunriseExecutionContainer)cc);
            }
            return motionContainer;
        }
        else
        {
            SunriseExecutionContainer container = new SunriseExecutionContainer(command,
                    getContainerEventWorker(), listener);
            // Active containers go through the fenced area and Step mode; non-active ones bypass
            // both and are never held by a pause.
            if (container.isActive())
            {
                executeActiveContainer(container);
            }
            else
            {
                executeNonActiveContainer(container);
            }
            return container;
        }
    }

    /**
     * Adds a motion container to the list {@link #_currentActiveMotionContainers} of active motions.
     * <p>
     * The duplicate motion containers will be ignored.
     * 
     * @param motionContainer
     *            the motion container that will be added to the list {@link #_currentActiveMotionContainers}, can be
     *            null, in this case the method will do nothing.
     */
    void addActiveMotionContainer(IMotionContainer motionContainer)
    {
        // Null is accepted and ignored.
        if (motionContainer == null)
        {
            return;
        }
        // The check and the add happen under one lock so two threads cannot add the same container
        // twice.
        synchronized (_currentActiveMotionContainers)
        {
            if (!_currentActiveMotionContainers.contains(motionContainer))
            {
                _currentActiveMotionContainers.add(motionContainer);
            }
        }
    }

    /**
     * Called when a execution container is queued. A container is queued after it was mapped from CommandModel to
     * ConnectionLib.
     * 
     * @param executionContainer
     *            The new queued execution container.
     */
    void onContainerQueued(final SunriseExecutionContainer executionContainer)
    {
        _containerQueuedEventProvider.callListenersAsync(new ContainerQueuedCaller(executionContainer));
    }

    /**
     * Calls all registered IContainerQueuedListener objects in {@link #_containerQueuedEventProvider} with a new
     * container as parameter.
     * 
     * @param motionContainer
     *            the container that should send to all ContainerQueuedListener objects, can be not null.
     */
    private void onMotionQueued(final SunriseMotionContainer motionContainer)
    {
        _containerQueuedEventProvider.callListenersAsync(new MotionQueuedEventCaller(motionContainer));
    }

    /**
     * Executes a non active container in a way that the fenced area is not blocking the execution.
     * 
     * @param container
     *            the container that is executed after the fenced area, can be not null.
     */
    private void executeNonActiveContainer(SunriseExecutionContainer container)
    {
        // Mapped outside the fenced area, so a closed gate does not delay this container.
        performMapping(container);

        // Always uses the executor registered for commands without device, whatever device the
        // container names.
        _deviceExecutors.get(NO_DEVICE_EXECUTOR_NAME).executeContainer(container);
    }

    /**
     * Executes a active container in a way that all execution occur in the fenced execution area.
     * 
     * @param container
     *            the container that is executed in the fenced area.
     */
    void executeActiveContainer(SunriseExecutionContainer container)
    {
        // In Step mode, waits until the step barrier is reset (previous step finished and paused)
        // and sets it again so the next container waits for this one.
        if (_executionMode == ExecutionMode.Step)
        {
            LOG.debug("Wait till previous container is finished (StepMode, {}).", this);
            _stepBarrier.getResetToken().await();
            LOG.debug("Set step barrier to block execution of next container (StepMode, {}).", this);
            _stepBarrier.set();
        }
        try
        {
            LOG.debug("Try to acquire resources for container (container: {}, {}).", container, this);
            // Resources are acquired before entering the area, so a container waiting on resources
            // does not keep the area from becoming empty for a pause.
            container.acquireResources();

            LOG.debug("Container tries to to enter execution area (container: {}, {}).", container, this);
            try
            {
                // Blocks while the gate is closed for a pause.
                _fencedExecutionArea.enterArea();
            }
            catch (InterruptedException e)
            {
                // An interrupted entry ends the application for this container; the outer handler
                // still resets the step barrier.
                throw new ApplicationExitException(container,
                        "Container could not enter execution area => container will not be executed (container: " + container + ", " + this + ").");
            }
            LOG.debug("Container entered execution area (container: {}, {}).", container, this);
            try
            {
                mapAndExecuteContainer(container);
            }
            finally
            {
                // Always leaves the area, even when mapping or sending fails; otherwise a pending
                // pause would wait forever for an empty area.
                _fencedExecutionArea.leaveArea();
                LOG.debug("Container left execution area (container: {}, {}).", container, this);
            }
        }
        catch (RuntimeException ex)
        {
            // On failure the step barrier is released, otherwise the next container would wait
            // forever in Step mode.
            if (_executionMode == ExecutionMode.Step)
            {
                _stepBarrier.reset();
            }
            throw ex;
        }
        // In Step mode the caller blocks until this container finishes and the step pause is
        // resumed by the user.
        if (_executionMode == ExecutionMode.Step)
        {
            LOG.debug("Step Mode active => wait for container finish ({}).", this);
            container.await();
            LOG.debug("Step Mode active, container finished, pause executed => wait till user resumes application ({}).",
                    this);
            waitForResumed();
        }
    }

    /**
     * Registers the container as active, adds the state callback, maps the container and sends it to its device
     * executor.
     * 
     * @param container
     *            the container that should mapped and send to execution.
     */
    private void mapAndExecuteContainer(SunriseExecutionContainer container)
    {
        // Added to the active list before mapping, so a pause started now sees the container and
        // resume can resend it.
        _currentActiveExecutionContainers.add(container);
        LOG.debug("Added container to list '_currentActiveExecutionContainers' (container: {}, {}).", container, this);
        // The callback removes the container from the active list when it reaches a finished
        // state.
        container.addStateCallback(_containerCallback);
        LOG.debug("Map container (container: {}, {}).", container, this);
        performMapping(container);
        DeviceExecutor deviceExecutor = _deviceExecutors.get(container.getDeviceName());
        // A device name with no registered executor fails after the container was already added to
        // the active list.
        if (deviceExecutor == null)
        {
            String errorMessage = "Cannot execute the command " + container.getCommand()
                    + " because no device with name '" + container.getDeviceName()
                    + "' found for this command.";
            throw new ExecutionException(container, errorMessage);
        }
        deviceExecutor.executeContainer(container);
    }

    /**
     * Resends the active container to the DeviceExecutor for execution.
     * 
     * @param container
     *            the container that will be executed again.
     */
    private void resendActiveContainer(SunriseExecutionContainer container)
    {
        // The container is mapped again because resending needs fresh primitives for the current
        // position.
        performMapping(container);
        DeviceExecutor deviceExecutor = _deviceExecutors.get(container.getDeviceName());
        if (deviceExecutor == null)
        {
            String errorMessage = "Can not resume execution of the command " + container.getCommand()
                    + " because no device executor with name '" + container.getDeviceName()
                    + "' found for this command.";
            throw new ExecutionException(container, errorMessage);
        }
        // Uses reexecuteContainer instead of executeContainer, and neither the fenced area nor
        // Step mode is involved.
        deviceExecutor.reexecuteContainer(container);
    }

    /**
     * Executes the mapping of a container.
     * 
     * @param container
     *            Determines which motion from the MotionCommand should be mapped to a Primitive.
     */
    private void performMapping(SunriseExecutionContainer container)
    {
        try
        {
            // The returned primitive list is not needed here; the mapping token is stored on the
            // container.
            generatePrimitiveList(container);
        }
        catch (RuntimeException e)
        {
            // Any runtime failure during mapping is wrapped in an ExecutionException with the
            // original as cause.
            throw new ExecutionException(container, "Cannot map the command " + container.getCommand()
                    + ".\nReason: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isPaused()
    {
        // Paused means the gate is closed, which is also the case while the pause is still in
        // progress.
        return _fencedExecutionArea.isGateClosed();
    }

    @Override
    public boolean isPausedAndStopped()
    {
        // True only after the pause procedure has fully completed, not while it is still running.
        if (isPaused() && !_isBeingPaused.get())
        {
            return true;
        }
        return false;
    }

    /**
     * Waits until the current pause procedure is finished.
     */
    public void waitForPaused()
    {
        try
        {
            // Returns as soon as the gate is closed; that may happen before the pause procedure
            // has finished.
            _fencedExecutionArea.await(IFencedArea.GateState.CLOSED);
        }
        catch (InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    /**
     * Waits until the current pause procedure is finished.
     * 
     * @param timeout
     *            the maximal waiting time.
     * @param unit
     *            the time unit of the timeout argument.
     * @return true is the method was ready before the timeout, false if timeout is elapsed.
     */
    public boolean waitForPaused(long timeout, TimeUnit unit)
    {
        // Keeps true if the wait is interrupted, but interruptAndThrow throws, so the value is
        // only returned after a completed wait.
        boolean resumed = true;

        try
        {
            // False means the timeout elapsed before the gate closed.
            resumed = _fencedExecutionArea.await(IFencedArea.GateState.CLOSED, timeout, unit);
        }
        catch (InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }
        return resumed;
    }

    /**
     * Waits until the current resuming procedure is finished.
     */
    public void waitForResumed()
    {
        try
        {
            _fencedExecutionArea.await(IFencedArea.GateState.OPEN);
        }
        catch (InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    /**
     * Waits until the current resuming procedure is finished.
     * 
     * @param timeout
     *            the maximal waiting time.
     * @param unit
     *            the time unit of the timeout argument.
     * @return true is the method was ready before the timeout, false if timeout is elapsed.
     */
    public boolean waitForResumed(long timeout, TimeUnit unit)
    {
        boolean resumed = true;

        try
        {
            // False means the timeout elapsed before the gate opened.
            resumed = _fencedExecutionArea.await(IFencedArea.GateState.OPEN, timeout, unit);
        }
        catch (InterruptedException e)
        {
            ThreadInterruptedException.interruptAndThrow(e);
        }

        return resumed;
    }

    @Override
    public void startPause()
    {
        // A controller that cannot pause gets all SPRs cancelled instead, without cancelling
        // observers.
        if (!getController().isPausable())
        {
            LOG.debug("{} is unable to handle pausing request - cancel all cmd sprs", getController());
            cancelAllControllerSprs(false);
            return;
        }
        // During a resume the request is only remembered; the resume then fails or pauses again
        // once it completes.
        if (_isBeingResumed.get())
        {
            requestPauseWhileResuming();
            return;
        }
        if (isPaused())
        {
            LOG.debug("Pause already active ({}).", this);
            return;
        }
        // Only the first caller sends a PausingRequest; the flag is cleared again after a
        // successful resume.
        if (_pauseAlreadyRequested.compareAndSet(false, true))
        {
            LOG.debug("Pause mechanism triggered ({}).", this);
            getController().getRequestService().performRequest(new PausingRequest());
        }
        else
        {
            LOG.debug("Pause already requested ({}).", this);
        }
    }

    /** Handles pause request while resume mechanism is active. */
    private void requestPauseWhileResuming()
    {
        if (!_pauseRequestedWhileResuming.getAndSet(true))
        {
            LOG.debug("Requesting pause while resuming ({}).", this);
        }
    }

    /** Sends the "Paused" request. */
    private boolean sendPausedRequest()
    {
        LOG.debug("Sending \"Paused\" request... ({})", this);

        // The answer is checked by the application state module; the result is ignored by
        // enterPaused.
        ApplicationStateModule appStateModule = getController().getApplicationStateModule();
        SSR ssr = appStateModule.createPausedRequest();
        return appStateModule.checkAnswer(getController().sendSynchronousSSR(ssr));
    }

    /** Sends the "Resuming" request. */
    private boolean sendResumingRequest()
    {
        LOG.debug("Sending \"Resuming\" request... ({})", this);
        ApplicationStateModule appStateModule = getController().getApplicationStateModule();
        SSR ssr = appStateModule.createResumingRequest();
        return appStateModule.checkAnswer(getController().sendSynchronousSSR(ssr));
    }

    /** Sends the "Resumed" request. */
    private boolean sendResumedRequest()
    {
        LOG.debug("Sending \"Resume\" request... ({})", this);
        ApplicationStateModule appStateModule = getController().getApplicationStateModule();
        SSR ssr = appStateModule.createResumedRequest();
        return appStateModule.checkAnswer(getController().sendSynchronousSSR(ssr));
    }

    /** Called by the {@link PausingRequest} when starting the pause mechanism. */
    public void doPausing()
    {
        // During disposing the gate stays open, so blocked containers are not held by a pause.
        if (_executeBlockedForDispose.get())
        {
            LOG.debug("Pause request ignored by execution service. Reason: execution service is being disposed ({}).", this);
            return;
        }

        // A null token means the gate was already closed and no second pause is started.
        IWaitToken fencedAreaEmptyWaitToken = _fencedExecutionArea.closeGate();
        if (fencedAreaEmptyWaitToken == null)
        {
            LOG.debug("Pause request ignored by execution service. Reason: pause already active. ({})", this);
            return;// fast return if pause is already active
        }
        // Set before the waiting runner is queued so resumeExecution refuses to run during the
        // pause.
        _isBeingPaused.set(true);

        // Reset per pause so only mode changes made during this pause affect how resume handles
        // paused SPRs.
        _executionModeChangedInPause = false;
        LOG.debug("Pause triggered ({}).", this);

        // Waiting is done on its own worker because it can block until active containers leave the
        // area.
        _waitTillAreaEmptyWorker.execute(new WaitTillAreaEmptyRunner(_deviceExecutors.size(),
                fencedAreaEmptyWaitToken));
    }

    @Override
    public boolean resumeExecution(ResumeMode mode)
    {
        // Not paused counts as a successful resume.
        if (!_fencedExecutionArea.isGateClosed())
        {
            LOG.debug("Not paused => nothing to resume ({})", this);
            return true;
        }
        // A resume is refused while a pause is still being finished.
        if (_isBeingPaused.get())
        {
            LOG.warn("Trying to resume execution when pausing of the execution service is not finished (Resume mode: {}, {}).",
                    mode, this);
            return false;
        }
        // Only one resume at a time; a second concurrent call returns false.
        if (!_isBeingResumed.compareAndSet(false, true))
        {
            LOG.warn("Trying to resume execution when already being resumed ({}).", this);
            return false;
        }

        // Cleared at the start so only pause requests made during this resume are seen.
        _pauseRequestedWhileResuming.set(false);
        LOG.debug("Resuming execution (Resume mode: {}, {}).", mode, this);

        boolean resumeSuccessful = resumeExecutionInternal(mode);
        if (!resumeSuccessful)
        {
            // Unsuccessfully resumed. Set pause flag and execution service state...
            _isBeingResumed.set(false);
            // A failed resume re-enters the paused state: the flag is set again because
            // enterPaused requires it.
            _isBeingPaused.set(true);
            enterPaused();
            return false;
        }
        else
        {
            // Successfully resumed. Unset pause and resume flags. Open gate.
            LOG.debug("Execution resumed. Change state to RUNNING ({}).", this);

            // Executors are unblocked before the gate opens so containers entering the area can be
            // sent at once.
            for (DeviceExecutor devExec : _deviceExecutors.values())
            {
                devExec.blockExecution(false);
            }
            // Opening the gate releases threads blocked in enterArea and in waitForResumed.
            _fencedExecutionArea.openGate();
            _isBeingResumed.set(false);
            // Cleared only after a successful resume, so startPause can send a new PausingRequest.
            _pauseAlreadyRequested.set(false);
            fireExecutionResumedEvent(mode);

            // A pause request that came in after resumeExecutionInternal checked the flag is acted
            // on here.
            if (_pauseRequestedWhileResuming.get())
            {
                LOG.debug("Pause request detected after RESUMING. Triggering another pause ({}).", this);
                startPause();
            }
            LOG.debug("Clearing obsolete recovery information in all currently active containers");
            // Recovery information saved for the pause no longer applies once motion continues.
            clearRecoveryInformation();
            return true;
        }
    }

    /** Clears all recovery information in SunriseMotionExecutionContainers */
    private void clearRecoveryInformation()
    {
        synchronized (_currentActiveExecutionContainers)
        {
            for (SunriseExecutionContainer seContainer : _currentActiveExecutionContainers)
            {
                if (seContainer instanceof SunriseMotionExecutionContainer)
                {
                    SunriseMotionExecutionContainer smec = (SunriseMotionExecutionContainer)seContainer;
                    smec.clearRecoveryInformation();
                }
            }
        }
    }

    /** Resumes execution. */
    private boolean resumeExecutionInternal(ResumeMode mode)
    {
        // A refused "Resuming" request clears the resume flag and throws.
        if (!sendResumingRequest())
        {
            _isBeingResumed.set(false);
            throw new IllegalStateException("Sunrise RT denied MotionResuming request.");
        }

        resumeMotionsOnDeviceExecutors(mode);
        fireBeforeExecutionFinallyResumedEvent();

        // A pause requested during resuming skips the "Resumed" request and makes the caller
        // re-enter the paused state.
        if (_pauseRequestedWhileResuming.get())
        {
            LOG.debug("Pause request detected while RESUMING ({}).", this);
            return false;
        }

        if (sendResumedRequest() == false)
        {
            LOG.debug("Sunrise RT denied MotionResume request ({}).", this);
            return false;
        }
        return true;
    }

    /**
     * Resumes all suspended motions (SPRs).
     * 
     * @param mode
     *            Determines how the resuming mechanism should work.
     */
    private void resumeMotionsOnDeviceExecutors(ResumeMode mode)
    {
        // NoMotion discards the suspended SPRs, so the paused motions never continue.
        if (mode == ResumeMode.NoMotion)
        {
            // does not resume suspended SPRs, cancel them instead in a thread safe way
            for (DeviceExecutor devExec : _deviceExecutors.values())
            {
                LOG.debug("Cancel paused SPRs for DeviceExecutor: {} ({}).", devExec.toString(), this);
                devExec.cancelPausedSprs();
            }
        }
        else if ((mode == ResumeMode.OnPath) && (!_executionModeChangedInPause))
        {
            // here: do NOT reset position of suspended SPRs
            for (DeviceExecutor devExec : _deviceExecutors.values())
            {
                LOG.debug("Resend paused SPRs for DeviceExecutor: {} ({}).", devExec.toString(), this);
                devExec.resendPausedSprs();
            }
        }
        else
        {
            // Otherwise the paused SPR lists are dropped and all active containers are mapped
            // again and resent.
            for (DeviceExecutor devExec : _deviceExecutors.values())
            {
                devExec.clearPausedSPRListAndUnblockContainer();
            }
            LOG.debug("Resend paused containers ({}).", this);
            resendPausedContainers();
        }
    }

    private void resendPausedContainers()
    {
        // A copy of the synchronized list is taken under its lock and iterated; resendActiveContainer
        // can throw for a container whose device has no executor.
        for (SunriseExecutionContainer container : new ArrayList<>(_currentActiveExecutionContainers))
        {
            resendActiveContainer(container);
        }
    }

    /** Equivalent to calling {@link #resumeExecution(ResumeMode)} with {@link ResumeMode#NoMotion}. */
    @Override
    public void cancelPause()
    {
        // The return value of resumeExecution is discarded.
        resumeExecution(ResumeMode.NoMotion);
    }

    /** Prevents further executions of commands on this {@link ExecutionService}. */
    public void blockExecution()
    {
        // Only sets the flag; containers already running are not affected.
        _executeBlockedForDispose.set(true);
    }

    /**
     * Returns the mapping snapshot of a device executor.
     * 
     * @param deviceName
     *            the name of the device executor.
     * @return the mapping snapshot, null if no device executor with the given name exists.
     */
    private DeviceMappingSnapshot getDeviceMappingSnapshot(String deviceName)
    {
        DeviceExecutor deviceExecutor = _deviceExecutors.get(deviceName);
        return deviceExecutor != null ? deviceExecutor.getDeviceMappingSnapshot() : null;
    }

    /**
     * Generates the primitive list for execution.
     * 
     * @param container
     *            Determines which motion from the MotionCommand mapped to the SPR.
     * @return List of all mapped primitives
     */
    private List<Primitive> generatePrimitiveList(SunriseExecutionContainer container)
    {
        // Null when the container names no registered executor; the mapping token is then built
        // without a snapshot.
        DeviceMappingSnapshot snapshot = getDeviceMappingSnapshot(container.getDeviceName());
        SunriseMappingToken mapInfo = new SunriseMappingToken(container, snapshot);

        // The token is stored before mapping so cancel can reach the primitives through the
        // container.
        container.setMappingToken(mapInfo);
        _mapperTable.startMapping(mapInfo);

        return mapInfo.getPrimitives();
    }

    /**
     * Cancels all commands executed in this execution service.
     */
    @Override
    public void cancelAll()
    {
        cancelAllControllerSprs(false);
    }

    /** Cancels all active commands on the specified device. */
    public void cancelAllOn(Device device)
    {
        if (device == null)
        {
            throw new IllegalArgumentException("device is null");
        }
        if (device.getController() != getController())
        {
            throw new IllegalArgumentException("Device " + device + "doesn't belong to controller "
                    + getController());
        }
        // The device belongs to this controller, so an executor with its name was created in
        // initializeDeviceExecutors.
        DeviceExecutor devExec = _deviceExecutors.get(device.getName());
        devExec.cancelAllDeviceSprs(false);
    }

    private void cancelAllControllerSprs(boolean cancelObservers)
    {
        for (DeviceExecutor devExec : _deviceExecutors.values())
        {
            devExec.cancelAllDeviceSprs(cancelObservers);
        }
    }

    /**
     * Cancels the {@link ICommandContainer} if not already finished.
     * 
     * @param container
     *            The {@link ICommandContainer} to cancel.
     */
    @Override
    public void cancel(ICommandContainer container)
    {
        if (container == null)
        {
            throw new IllegalArgumentException("container is null");
        }
        if (!(container instanceof SunriseExecutionContainer))
        {
            throw new IllegalArgumentException("container does not have expected type");
        }
        SunriseMappingToken token = ((SunriseExecutionContainer)container).getMappingToken();

        // A container without a mapping token has nothing sent yet and is cancelled by setting its
        // state directly.
        if (token != null)
        {
            List<Primitive> primitives = token.getPrimitives();
            for (Primitive prim : primitives)
            {
                prim.cancel();
            }
        }
        else
        {
            ((SunriseExecutionContainer)container).setState(ExecutionState.Cancelled);
        }
    }

    /**
     * Returns the mapping table.
     * 
     * @return the mapping table
     */
    public SunriseMapperTable getMapperTable()
    {
        return _mapperTable;
    }

    /** Creates an {@link SPRCommand} out of the given SPR, and execute it asynchronously. */
    public ICommandContainer executeSPR(SPR spr)
    {
        // The SPR is wrapped in an SPRCommand and runs asynchronously with no state listener.
        if (spr == null)
        {
            throw new IllegalArgumentException("spr is null");
        }
        return beginExecution(new SPRCommand(spr, getController()), null);
    }

    /**
     * Removes a hook from SPR hook list.
     * 
     * @param hook
     *            hook to be removed
     */
    public void removeSPRHook(ISPRHook hook)
    {
        if (hook == null)
        {
            throw new IllegalArgumentException("hook is null");
        }

        _hooks.remove(hook);
    }

    /**
     * Adds a hook to SPR hook list, if it is not already contained.
     * 
     * @param hook
     *            hook to be added
     */
    public void addSPRHook(ISPRHook hook)
    {
        if (hook == null)
        {
            throw new IllegalArgumentException("hook is null");
        }

        // Duplicates are ignored, so a hook runs at most once per SPR.
        if (!_hooks.contains(hook))
        {
            _hooks.add(hook);
        }
    }

    /**
     * Searches for SPRRuntime object with the given ID. The search looks through all device executors.
     * 
     * @param sprId
     *            the id of the SPR.
     * @return the SPRRuntime object with the given ID, null when no SPR with the given id is found.
     */
    protected SPRRuntime findSPRRuntime(long sprId)
    {
        SPRRuntime retSPR = null;

        // Executors are searched in registration order and the first match wins.
        for (DeviceExecutor executor : _deviceExecutors.values())
        {
            retSPR = executor.getSPRRuntime(sprId);
            if (retSPR != null)
            {
                break;
            }
        }

        return retSPR;
    }

    /**
     * Searches SPRRuntime object that is responsible for the given motion. The search looks through all device
     * executors.
     * 
     * @param motionId
     *            The ID of the motion.
     * @return the SPRRuntime object responsible for the motion, null when the motion is not found.
     */
    protected SPRRuntime findSPRRuntimeByMotionId(long motionId)
    {
        SPRRuntime retSPR = null;

        for (DeviceExecutor executor : _deviceExecutors.values())
        {
            retSPR = executor.getSPRRuntimeByMotionId(motionId);
            if (retSPR != null)
            {
                break;
            }
        }

        return retSPR;
    }

    void handleCmdAnswerMessage(Message message)
    {
        // Only Update answers are handled; they are logged as errors but the SPR is still told the
        // update finished.
        if (message.getParamInt(0) == SunriseCommandType.Update.getId())
        {
            LOG.error("Unexpected CmdAnswer message received.");
            SPRRuntime spr = findSPRRuntime(message.getId());
            if (spr != null)
            {
                spr.updateFinished();
            }
        }
    }

    private static final class SPRRuntimeStateMessageRunner implements Runnable
    {
        private final SPRRuntime _changedSPRRuntime;
        private final Message _message;

        private SPRRuntimeStateMessageRunner(SPRRuntime changedSPRRuntime, Message message)
        {
            _changedSPRRuntime = changedSPRRuntime;
            _message = message;
        }

        @Override
        public void run()
        {
            _changedSPRRuntime.handleStateMessage(_message);
        }
    }

    /**
     * Handle a Message from the connection lib to update the SPR state.
     * 
     * @param message
     *            Message to handle
     */
    void handleStateMessage(final Message message)
    {
        final long sprId = message.getId();
        // Messages for SPRs no executor knows are dropped.
        final SPRRuntime changedSPRRuntime = findSPRRuntime(sprId);
        // ignore message for unknown sprs
        if (changedSPRRuntime == null)
        {
            return;
        }

        LOG.trace("Received SPR {} state message {}", SPRUtilities.sprIdToString(sprId, "."), message);
        // Handled on the single SPR state worker so state changes of all SPRs are applied in
        // arrival order.
        _sprStateWorker.execute(new SPRRuntimeStateMessageRunner(changedSPRRuntime, message));
    }

    /**
     * Decides whether a connectionLib event is a motion segment event or an event for an SPR and forwards it
     * accordingly.
     * 
     * @param message
     */
    void handleCompoundEvent(Message message)
    {
        LOG.trace("handleCompoundEvent({})", message);

        if (handleMotionSegmentInfos(message))
        {
            // is motion event
            return;
        }
        // Messages that are not motion segment infos are passed to the SPR whose id matches the
        // message id.
        SPRRuntime sprRuntime = findSPRRuntime(message.getId());
        if (sprRuntime != null)
        {
            LOG.debug("Compound Event for {}\n{}", sprRuntime.getSPR(), message);
            sprRuntime.callCompoundEventListeners(message);
        }

    }

    /** @return true if is motion event */
    private boolean handleMotionSegmentInfos(Message message)
    {
        boolean isMotionSegmentInfo = false;
        // A motion info message has the event name as its second parameter; parameter 0 is copied
        // unchanged into each forwarded message.
        if ((message.getParamCount() > 1)
                && (MotionEvents.MotionEvent.MOTION_INFO.name().equals(message.getParamString(1))))
        {
            isMotionSegmentInfo = true;

            ISerializableType axisActParam = null;
            ISerializableType timeStampParam = null;
            ISerializableType segIdParam = null;

            List<ISerializableType> segmentBlobs = new LinkedList<>();
            // Parameters from index 2 on are sorted by name; any unknown name marks the whole
            // message as not a motion segment info.
            for (int i = 2; i < message.getParamCount(); ++i)
            {
                final ISerializableType param = message.getParam(i);
                final String paramName = param.getParameterName();
                if (param instanceof SerializableBLOB && paramName != null
                        && paramName.startsWith("SEGMENT_"))
                {
                    segmentBlobs.add(param);
                }
                else if (MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SEGMENT_ID.name().equals(paramName))
                {
                    segIdParam = param;
                }
                else if (MotionEvents.MotionInfoParams.TimeStamp.name().equals(paramName))
                {
                    timeStampParam = param;
                }
                else if (MotionEvents.MotionInfoParams.AXIS_ACT.name().equals(paramName))
                {
                    axisActParam = param;
                }
                else
                {
                    // unknown parameter: not a motion segment info
                    segmentBlobs.clear();
                    isMotionSegmentInfo = false;
                    break;
                }
            }

            for (ISerializableType blob : segmentBlobs)
            {
                // Each segment blob starts with the motion id as a long at offset 0.
                FastByteBuffer fbb = FastByteBuffer.allocate(blob.getLength());
                blob.toByteBuffer(fbb, 0);
                long motionId = fbb.getLong(0);

                // Blobs for motions no executor knows are skipped silently.
                SPRRuntime sprRuntime = findSPRRuntimeByMotionId(motionId);

                if (sprRuntime != null)
                {
                    // A new message is built per blob, addressed to the SPR that owns the motion,
                    // so each SPR only sees its own segment.
                    Message msg = new Message(sprRuntime.getId(), message.getType());
                    msg.addParam(message.getParam(0));
                    msg.addParam(message.getParam(1));
                    msg.addParam(blob);

                    // The segment id is only added for spline segment change blobs.
                    if (MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SPLINE_ID.name().equals(blob.getParameterName()))
                    {
                        if (segIdParam != null)
                        {
                            msg.addParam(segIdParam);
                        }
                    }
                    // Timestamp and axis values are added even when absent from the source
                    // message, in which case null is added.
                    msg.addParam(timeStampParam);
                    msg.addParam(axisActParam);

                    LOG.debug("Segment Event for motion {} in {}\n{}",
                            SPRUtilities.sprIdToString(motionId, ""), sprRuntime.getSPR(), msg);
                    sprRuntime.callCompoundEventListeners(msg);
                }
            }
        }
        return isMotionSegmentInfo;
    }

    /**
     * Handles a COMPOUND_IO_CONFIG_MESSAGE from the connection lib.
     * 
     * @param message
     *            The message to handle.
     */
    void handleCompoundIOConfigMessage(Message message)
    {
        LOG.trace("handleCompoundIOConfigMessage({})", message);
        // set the order of the return values to support the access of return values by their name
        SPRRuntime spr = findSPRRuntime(message.getId());
        if (spr != null)
        {
            // The order received here lets return values be accessed by name.
            spr.getSPR().getReturnValues().registerValueOrder(message);
        }
    }

    /**
     * Handle the Connection lib message ERROR_MESSAGE.
     * 
     * @param message
     *            The message to handle.
     */
    void handleErrorMessage(Message message)
    {
        // Error messages are only acted on during pausing or resuming.
        if (!(_isBeingPaused.get() || _isBeingResumed.get()))
        {
            return;
        }
        for (final DeviceExecutor executor : _deviceExecutors.values())
        {
            SPRRuntime retSPR = executor.getSPRRuntime(message.getId());
            if (retSPR != null)
            {
                final SPRRuntime sprRuntime = retSPR;
                // Handled on the SPR state worker so it is ordered with state messages of the same
                // SPR.
                _sprStateWorker.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        executor.handleErrorMessageInPausing(sprRuntime);
                    }
                });
                break;
            }
        }
    }

    private static final class SPRRuntimeReturnMessageRunner implements Runnable
    {
        private final SPRRuntime _sprRuntime;
        private final Message _message;

        private SPRRuntimeReturnMessageRunner(SPRRuntime sprRuntime, Message message)
        {
            _sprRuntime = sprRuntime;
            _message = message;
        }

        @Override
        public void run()
        {
            _sprRuntime.handleReturnStateMessage(_message);
        }
    }

    /**
     * Handle the Connection lib message when the SPR returns.
     * 
     * @param message
     *            The message to handle.
     */
    void handleReturnStateMessage(Message message)
    {
        LOG.trace("handleReturnStateMessage({})", message);

        SPRRuntime sprRuntime = findSPRRuntime(message.getId());

        if (sprRuntime != null)
        {
            // Handled on the SPR state worker so a return message is processed after earlier state
            // messages of the same SPR.
            _sprStateWorker.execute(new SPRRuntimeReturnMessageRunner(sprRuntime, message));
        }
    }

    /** Returns the associated connection object. */
    SunriseConnection getConnection()
    {
        return _connection;
    }

    /**
     * Calls the {@link IExecutionListener#onExecutionPaused(Controller)} in another thread.
     */
    private void fireExecutionPausedEvent()
    {
        LOG.debug("Sending \"onExecutionPaused\" event ({}).", this);

        _executionEventProvider.callListenersAsync(new IEventCaller<IExecutionListener>()
        {
            @Override
            public void callFor(IExecutionListener listener)
            {
                listener.onExecutionPaused(getController());
            }
        });
    }

    /**
     * Calls the {@link SunriseExecutionService.IPauseListener#beforeExecutionFinallyPausedCallback()} synchronous.
     */
    private void fireBeforeExecutionFinallyPausedEvent()
    {
        _pausedEventProvider.callListenersSync(new BeforeExecutionFinallyPausedEventCaller());
    }

    /**
     * Calls the {@link SunriseExecutionService.IPauseListener#beforeExecutionFinallyResumedCallback()} synchronous.
     */
    private void fireBeforeExecutionFinallyResumedEvent()
    {
        _pausedEventProvider.callListenersSync(new BeforeExecutionFinallyResumedEventCaller());
    }

    /**
     * Calls the {@link IExecutionListener#onExecutionModeChanged(Controller, ExecutionMode)} in another thread.
     * 
     * @param newMode
     *            The new execution mode (one of the ExecutionMode).
     */
    private void fireExecutionModeChangedEvent(ExecutionMode newMode)
    {
        // Assure that the passed controller object
        // and the execution mode are consistent.
        Controller controller = getController();

        _executionEventProvider.callListenersAsync(new ExecutionModeChangedEventCaller(newMode, controller));
    }

    /**
     * Calls the {@link IExecutionListener#onExecutionResumed(Controller, ResumeMode)} in another thread.
     * 
     * @param mode
     *            the used resume mode (see {@link ResumeMode}).
     */
    private void fireExecutionResumedEvent(ResumeMode mode)
    {
        // Assure that the passed controller object
        // and the resume mode are consistent.
        Controller controller = getController();

        _executionEventProvider.callListenersAsync(new ExecutionResumedEventCaller(controller, mode));
    }

    /** Returns the current execution mode. */
    public ExecutionMode getExecutionMode()
    {
        return _executionMode;
    }

    /** Sets the execution mode. */
    public void setExecutionMode(ExecutionMode newExecutionMode)
    {
        // Setting the current mode again does nothing, so SPRs are not cancelled.
        if (newExecutionMode.equals(_executionMode))
        {
            return;
        }

        // The mode may only change while paused or when no container is active.
        if (!isPaused() && !_currentActiveExecutionContainers.isEmpty())
        {
            throw new IllegalStateException(
                    "Can not change execution mode - execution is not paused and there are active commands.");
        }

        // Throws before anything changes if Step mode is requested outside a test operation mode.
        checkOperationMode(newExecutionMode);
        _executionMode = newExecutionMode;

        // All running SPRs are cancelled on every mode change.
        cancelAllControllerSprs(false);
        // Set even when not paused; doPausing resets it at the start of the next pause.
        _executionModeChangedInPause = true;

        if (_executionMode == ExecutionMode.Step)
        {
            // Entering Step mode while paused sets the barrier so the next container waits until
            // the current step completes.
            if (isPaused())
            {
                LOG.debug("Set 'stepBarrier' for '{}' because execution mode changed to 'StepMode' and pause is active.", this.toString());
                _stepBarrier.set();
            }

        }
        else
        {
            LOG.debug("BLAU: _stepBarrier.reset()");
            // Leaving Step mode releases any thread waiting at the step barrier.
            _stepBarrier.reset();
        }
        fireExecutionModeChangedEvent(newExecutionMode);
    }

    /** Check if the current {@link OperationMode} matches to the desired {@link ExecutionMode} */
    private void checkOperationMode(ExecutionMode newExecutionMode)
    {
        // Each movable device is checked with its own mode; non-movable devices are skipped.
        OperationMode opMode = OperationMode.Unknown;
        for (Device device : getController().getDevices())
        {
            if (device instanceof MovableDevice)
            {
                opMode = ((MovableDevice)device).getOperationMode();
            }
            // Only Step mode is restricted; other execution modes pass for any operation mode.
            if (!(device instanceof MovableDevice) || opMode.isTestMode() || newExecutionMode != ExecutionMode.Step)
            {
                continue;
            }
            throw new IllegalStateException("Step mode not allowed in operation mode: " + opMode);
        }
    }

    private final IExecutionContainerStateCallback _containerCallback = new IExecutionContainerStateCallback()
    {
        @Override
        public void beforeSetState(SunriseExecutionContainer container, ExecutionState newState)
        {
            // must remove container from list before new state is fired
            boolean isFinishedState = newState.isFinished();

            boolean listContainsContainer = false;

            if (isFinishedState)
            {
                // Removal happens before the state is published, so listeners of the new state
                // already see the container gone.
                listContainsContainer = _currentActiveExecutionContainers.remove(container);
                if (listContainsContainer)
                {
                    LOG.debug("Removed {} from list '_currentActiveExecutionContainers'.",
                            container.toString());
                }
            }

            // In Step mode each finished active container triggers a pause; the step barrier is
            // only reset when that pause completes.
            if (isFinishedState && (listContainsContainer) && (_executionMode == ExecutionMode.Step))
            {
                final String containerDescr = container.toString();
                addExecutionListener(new ExecutionListenerAdapter()
                {
                    @Override
                    public void onExecutionPaused(Controller controller)
                    {
                        LOG.debug("Remove execution listener from {}.", this.toString());
                        // The listener removes itself, so each finished step resets the barrier
                        // once.
                        removeExecutionListener(this);
                        LOG.debug("Reset '_stepBarrier' ({}).", containerDescr);
                        _stepBarrier.reset();
                    }
                });
                LOG.debug("Trigger pause ({}).", containerDescr);
                startPause();
            }
        }

        @Override
        public void afterSetState(SunriseExecutionContainer container)
        {
            // Runs after the state is set, so recovery information is only stored for containers
            // that are now Finished.
            saveRecoveryInfoWhenContainerFinished(container);
        }
    };

    /** Returns true if the SPR's content should be printed on the console when using sending an SPR, otherwise false. */
    static boolean shouldPrintSPRs()
    {
        return _printSPRs;
    }

    /**
     * Returns a list of all SPRHooks in this SunriseExecutionService.
     * 
     * @return A list containing all SPRHooks of this instance.
     */
    List<ISPRHook> getHooks()
    {
        // Returns the live list, not a copy.
        return _hooks;
    }

    /** Worker which is used for container events. */
    @Override
    protected ExecutorService getContainerEventWorker()
    {
        return super.getContainerEventWorker();
    }

    /** Worker which is used for cleaning resources (e.g. detriggering observers). */
    @Override
    protected ExecutorService getContainerCleanupWorker()
    {
        return super.getContainerCleanupWorker();
    }

    /**
     * Executor that is used for executing the listener of ICommandContainer objects.
     * 
     * @return the executor.
     */
    protected ExecutorService getSprListenerWorker()
    {
        return _sprStateWorker;
    }

    /**
     * Is called when an IMotionContainer is finished. Invalid containers are passed to the error handling.
     * 
     * @param finishedMotionContainer
     *            The finished container to get the error from.
     * @param handlerFinished
     *            The handler counter to countdown after error handling is finished.
     */
    void onMotionContainerFinished(final SunriseMotionContainer finishedMotionContainer,
            final CountDownLatch handlerFinished)
    {
        // Containers that are not Invalid are just removed from the active list; the latch is
        // always counted down.
        if (finishedMotionContainer.getState() != ExecutionState.Invalid)
        {
            _currentActiveMotionContainers.remove(finishedMotionContainer);
            handlerFinished.countDown();
            return;
        }
        // During disposing invalid containers are not handled.
        if (_executeBlockedForDispose.get())
        {
            handlerFinished.countDown();
            return;
        }

        final DeviceExecutor deviceExecutor = _deviceExecutors.get(finishedMotionContainer.getCommand().getDevice()
                .getName());
        // Only asynchronous, non-jogging motions go to the error handler; synchronous or jogging
        // ones only acknowledge the error.
        if (!finishedMotionContainer.isSynchron()
                && (!(finishedMotionContainer.getLastExecutedMotion() instanceof IJoggingMotion)))
        {

            LOG.debug("Async command {} got invalid", finishedMotionContainer.getCommand());
            // The device executor is blocked until the error handler has finished, so no queued
            // motion runs meanwhile.
            deviceExecutor.blockExecution(true);

            List<IMotionContainer> removedContainers = clearQueueAndCancelAllActiveMotionContainers(finishedMotionContainer);

            // The handler thread joins the caller's thread group so an exception from it is seen
            // by that group.
            final Thread handlerThread = new Thread(finishedMotionContainer.getCallingThread().getThreadGroup(),
                    new ErrorHandlerRunner(removedContainers, handlerFinished, finishedMotionContainer,
                            deviceExecutor));

            handlerThread.setName("Error handler thread for the group " + handlerThread.getThreadGroup().getName());
            handlerThread.start();
        }
        else
        {
            try
            {
                _currentActiveMotionContainers.remove(finishedMotionContainer);
                getController().acknowledgeError();
            }
            catch (RuntimeException ex)
            {
                LOG.error("Error acknowleging error on sunrise controller", ex);
            }
            finally
            {
                // The executor is unblocked and the latch counted down even if acknowledging the
                // error throws.
                deviceExecutor.blockExecution(false);
                handlerFinished.countDown();
            }

        }
    }

    /**
     * Cancels all container and clears the container list.
     */
    public void clearExecutionContainerQueues()
    {
        List<IMotionContainer> motionContainers;
        // The list is copied and cleared under its lock, then cancelled outside the lock so cancel
        // callbacks cannot block on it.
        synchronized (_currentActiveMotionContainers)
        {
            motionContainers = new ArrayList<>(_currentActiveMotionContainers);
            _currentActiveMotionContainers.clear();
        }

        for (IMotionContainer cont : motionContainers)
        {
            if (cont instanceof SunriseMotionContainer)
            {
                ((SunriseMotionContainer)cont).silentCancel();
            }
            else
            {
                cont.cancel();
            }
        }

        List<SunriseExecutionContainer> executionContainers;
        // Same copy-then-cancel order for execution containers.
        synchronized (_currentActiveExecutionContainers)
        {
            executionContainers = new ArrayList<>(_currentActiveExecutionContainers);
            _currentActiveExecutionContainers.clear();
            LOG.debug("Cleared list '_currentActiveExecutionContainers'.");
        }

        for (SunriseExecutionContainer cont : executionContainers)
        {
            cont.cancel();
        }
    }

    /**
     * Returns the number of active execution containers.
     * 
     * @return the number of active execution containers.
     */
    public int getActiveContainerCount()
    {
        synchronized (_currentActiveExecutionContainers)
        {
            return _currentActiveExecutionContainers.size();
        }
    }

    /**
     * Cancel and clear the active execution containers.
     * 
     * @param failedMotionContainer
     *            The container who reached an illegal position. This container is removed from the clear process of
     *            {@link #_currentActiveMotionContainers}.
     * @return list of all canceled motion containers.
     */
    private List<IMotionContainer> clearQueueAndCancelAllActiveMotionContainers(SunriseMotionContainer failedMotionContainer)
    {
        List<IMotionContainer> canceledContainers = new ArrayList<>();

        synchronized (_currentActiveMotionContainers)
        {
            // The failed container is removed first so it is not cancelled with the others and is
            // passed to the handler on its own.
            _currentActiveMotionContainers.remove(failedMotionContainer);
            canceledContainers.addAll(_currentActiveMotionContainers);
        }

        // The cast assumes every active motion container is a SunriseMotionContainer.
        for (IMotionContainer cont : canceledContainers)
        {
            ((SunriseMotionContainer)cont).silentCancel();
        }

        return canceledContainers;
    }

    private final class ErrorHandlerRunner implements Runnable
    {
        private final List<IMotionContainer> _removedContainers;
        private final CountDownLatch _handlerFinished;
        private final SunriseMotionContainer _finishedMotionContainer;
        private final DeviceExecutor _deviceExecutor;

        private ErrorHandlerRunner(List<IMotionContainer> removedContainers, CountDownLatch handlerFinished,
                SunriseMotionContainer finishedMotionContainer, DeviceExecutor deviceExecutor)
        {
            _removedContainers = removedContainers;
            _handlerFinished = handlerFinished;
            _finishedMotionContainer = finishedMotionContainer;
            _deviceExecutor = deviceExecutor;
        }

        @Override
        public void run()
        {
            ErrorHandlingAction handlingResult = null;
            try
            {

                handlingResult = getErrorHandler().handleError(_finishedMotionContainer.getCommand().getDevice(),
                        _finishedMotionContainer, _removedContainers);
                LOG.debug("Error handler for '" + _finishedMotionContainer + "' returned " + handlingResult);
                if (handlingResult == null)
                {
                    // A null result from the handler is treated as EndApplication.
                    handlingResult = ErrorHandlingAction.EndApplication;
                }

                switch (handlingResult)
                {
                    case Ignore:
                        // do not pause
                        getController().acknowledgeError();
                        break;
                    case PauseMotion:
                        // The pause is requested before the error is acknowledged.
                        startPause();
                        getController().acknowledgeError();
                        break;
                    case EndApplication:
                        // The exception is thrown on the handler thread and goes to the thread
                        // group; the finally block still unblocks the executor.
                        throw new CommandInvalidException(_finishedMotionContainer,
                                "Error while executing " + _finishedMotionContainer.getCommand() + ". "
                                        + _finishedMotionContainer.getErrorMessage());
                    default:
                        break;
                }
            }
            catch (CommandInvalidException ex)
            {
                // Rethrown unchanged so it is not wrapped by the generic handler below.
                throw ex;
            }
            catch (RuntimeException ex)
            {
                LOG.warn("Error calling an error handler for " + _finishedMotionContainer.getCommand(), ex);
                throw new ExecutionException(_finishedMotionContainer, "Error calling an error handler for "
                        + _finishedMotionContainer.getCommand(), ex);
            }
            finally
            {
                // Always unblocks the executor and counts down the latch, whatever the handler
                // did.
                _deviceExecutor.blockExecution(false);
                _handlerFinished.countDown();
            }
        }
    }

    /**
     * @return the errorHandler
     */
    public IErrorHandler getErrorHandler()
    {
        return _errorHandler;
    }

    /**
     * @param errorHandler
     *            the errorHandler to set
     */
    public void setErrorHandler(IErrorHandler errorHandler)
    {
        if (errorHandler == null)
        {
            throw new IllegalArgumentException("errorHandler is null");
        }
        _errorHandler = errorHandler;
    }

    /**
     * Sets the always-reset flag in the mapping snapshot of each device executor.
     * 
     * @param alwaysReset
     *            the flag value to set
     */
    public void setAlwaysResetOnMotion(boolean alwaysReset)
    {
        for (DeviceExecutor deviceExecutor : _deviceExecutors.values())
        {
            deviceExecutor.getDeviceMappingSnapshot().setAlwaysReset(alwaysReset);
        }
    }

    @Override
    public RecoveryManager getRecovery()
    {
        // Created lazily; if two threads race, compareAndSet keeps the first instance and both
        // return it.
        RecoveryManager recoveryFeature = _recoveryFeature.get();

        if (recoveryFeature == null)
        {
            recoveryFeature = new RecoveryManager(getController().getDevices(), this);
            _recoveryFeature.compareAndSet(null, recoveryFeature);
        }

        return _recoveryFeature.get();
    }

    /**
     * Writes the recovery information extracted out of a container to the recovery manager.
     * 
     * @param container
     *            The container that provides the recovery information.
     */
    private void saveRecoveryInfoInRecoveryFeature(SunriseMotionExecutionContainer container)
    {
        Device device = container.getCommand().getDevice();
        // Recovery information is only kept for robots; any other device throws.
        if (!(device instanceof Robot))
        {
            throw new IllegalStateException("Device is not of type: '" + Robot.class.getSimpleName() + "'.");
        }
        getRecovery().setRecoveryInfo((Robot)device, container.getRecoveryInformation());
    }

    /**
     * Is called when a pause of a SunriseExecutionContainer is triggered.
     * 
     * @param seContainer
     *            an active execution container at the time of the pause. This container need not be a motion
     *            container.
     */
    private void saveRecoveryInfoWhenContainerPause(SunriseExecutionContainer seContainer)
    {
        if (!(seContainer instanceof SunriseMotionExecutionContainer))
        {
            return;
        }

        // Only containers in the Executing state at the moment of the pause store recovery
        // information.
        if (seContainer.getState().compareTo(ExecutionState.Executing) != 0)
        {
            return;
        }
        LOG.debug(
                "Triggered storage of recovery information for paused movement (container = {}, container state = '{}').",
                seContainer.toString(), seContainer.getState());
        saveRecoveryInfoInRecoveryFeature((SunriseMotionExecutionContainer)seContainer);
    }

    /**
     * Is called when a motion of a SunriseExecutionContainer finished.
     * 
     * @param seContainer
     *            the execution container whose state was set. This container need not be a motion container.
     */
    private void saveRecoveryInfoWhenContainerFinished(SunriseExecutionContainer seContainer)
    {
        if (!(seContainer instanceof SunriseMotionExecutionContainer))
        {
            return;
        }

        if ((seContainer.getState() != ExecutionState.Finished))
        {
            return;
        }
        LOG.debug("Triggered storage of recovery information for finished movement ('{}').", seContainer.toString());
        saveRecoveryInfoInRecoveryFeature((SunriseMotionExecutionContainer)seContainer);
    }

    /**
     * After all executors finished the pause preparing, this method is called. Pausing will be finished (finally
     * paused).
     */
    void finishPaused()
    {
        // One shared listener for all executors, counting each executor including the executor for
        // commands without device.
        final IAsyncCallbackListener cancelledListener = new DeviceExecutorsPausedListener(_deviceExecutors.size());

        LOG.debug("Start cancelling for all devices in '{}' (Reason: pause mechanism).", this);
        for (final DeviceExecutor executor : _deviceExecutors.values())
        {
            executor.cancelSPRSInPausedState(cancelledListener);
        }
    }

    /**
     * Enables the movement command guard for every mapper.
     */
    public void setEnforceMsr2Cmd()
    {
        for (DeviceExecutor devExecutor : _deviceExecutors.values())
        {
            devExecutor.getDeviceMappingSnapshot().setEnforceMsr2Cmd(true);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @param listener
     *            the listener
     */
    @Override
    public void addExecutionListener(IExecutionListener listener)
    {
        _executionEventProvider.addListener(listener);
    }

    @Override
    public void removeExecutionListener(IExecutionListener listener)
    {
        _executionEventProvider.removeListener(listener);
    }

    @Override
    public String toString()
    {
        // The hash code tells apart several services for the same controller in the logs.
        return getClass().getSimpleName() + "-" + Integer.toHexString(hashCode()) + " for "
                + getController().getName();
    }

    void onSafetyStopChanged(MovableDevice movableDevice, SunriseSafetyState.SafetyStopType safetyStopSignal)
    {
        // Only a STOP0 safety stop is handled.
        if (safetyStopSignal != SunriseSafetyState.SafetyStopType.STOP0)
        {
            return;
        }

        // A STOP0 during a resume makes the resume fail and pause again.
        if (_isBeingResumed.get())
        {
            requestPauseWhileResuming();
        }

        // A completed pause with no resume running needs no action; in every other state the
        // device executor handles the stop itself, and a missing executor for the device name
        // throws.
        if ((_fencedExecutionArea.isGateClosed() && !_isBeingPaused.get())
                && (!_isBeingResumed.get()))
        {
            // app works as expected, no need to do anything
        }
        else
        {
            // app is in a special state, stop application immediately.
            _deviceExecutors.get(movableDevice.getName()).onPausingStop0();
        }
    }
}
