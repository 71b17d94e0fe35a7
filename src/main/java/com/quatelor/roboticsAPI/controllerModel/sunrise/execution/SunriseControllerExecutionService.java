/*
 * Runs controller commands and robot motions on a Sunrise controller and manages their pause,
 * resume and step execution. Each execution container goes to a per-device executor looked up by
 * device name, and containers without a device share one executor. A state machine (RUNNING,
 * PAUSING, PAUSED, RESUMING, DISPOSING) is guarded by the service's monitor, and threads waiting
 * on it are woken with notifyAll. Pausing is agreed with the real-time side through the
 * application-state SPR handler: the service waits for the execution area to empty, pauses every
 * device executor, and then reports PAUSED. A state callback tracks the active containers, stores
 * recovery data and drives step mode, and compound event messages with motion segment info are
 * forwarded to the SPR runtime that owns each motion.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.common.concurrent.SetResetBarrier;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.device.IControllerDevice;
import com.quatelor.event.AsyncEventProvider;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.MotionContainerState;
import com.quatelor.motion.MotionException;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.motion.execution.IMotionQueuedListener;
import com.quatelor.motion.execution.internal.DefaultMotionErrorHandler;
import com.quatelor.resource.IResource;
import com.quatelor.robotics.sunrise.pause.IApplicationStateStopRequestMappers;
import com.quatelor.roboticsAPI.commandModel.ICommandExecutionService;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.conditionModel.IConditionListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.controllerModel.ExecutionService;
import com.quatelor.roboticsAPI.controllerModel.mapping.MapperConfiguration;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecoveryStrategyFactory;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryInformation;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryManager;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseConnection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseTools;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.conditions.SunriseConditionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.FastByteBuffer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMapperTable;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.deviceModel.IDeviceList;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.executionModel.ApplicationExitException;
import com.quatelor.roboticsAPI.executionModel.ExecutionException;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.controllerModel.IExecutionListener;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.executionModel.IPauseListener;
import com.quatelor.roboticsAPI.executionModel.PauseListenerAdapter;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IJoggingMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;
import com.quatelor.roboticsAPI.safetyModel.ControllerSafetyState;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;
import com.quatelor.roboticsAPI.safetyModel.ISafetyStateListener;
import com.quatelor.thread.NamedThreadFactory;
import com.quatelor.threading.IDisposable;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * One object serves as the command, motion, SPR, pausable and recovery service. Each event kind
 * has its own AsyncEventProvider, so listeners registered through the add/remove methods are
 * called asynchronously and outside this service's locks.
 */
public class SunriseControllerExecutionService extends ExecutionService
        implements IPausableExecutionService, ICommandExecutionService, IMotionExecutionService, ISPRExecutorService,
        IOverridableRecovery, IDisposable {

    /**
     * Number of seconds pauseAllDeviceExecutorsInternal waits for every device executor to count
     * down the pause latch; when it times out, only an error is logged and PAUSED is never set.
     */
    private static final int WAIT_FOR_PAUSED_SEC = 10;
    /**
     * Key of the executor that runs commands without a device; DeviceExecutorContextImpl returns
     * it for a null device, and getDeviceExecutor uses it for a motion container whose device is
     * null.
     */
    public static final String NO_DEVICE_EXECUTOR_NAME = "";
    private static final Logger LOG = LoggerFactory.getLogger(SunriseControllerExecutionService.class);

    /**
     * Hooks called in registration order by callSPRHooks after a command is mapped; addSPRHook
     * skips a hook that is already present.
     */
    private final List<ISPRCommandHook> _hooks = new ArrayList<>();

    private final SunriseMapperTable _mapperTable;
    /**
     * Fixed pool of five threads, handed to collaborators through getContainerCleanupWorker;
     * thread names start with this instance's hex identity hash, and dispose shuts the pool down
     * unless it is already shut down.
     */
    private final ExecutorService _containerCleanupWorker = Executors.newFixedThreadPool(5,
            new NamedThreadFactory(Integer.toHexString(hashCode()) + "-ContainerCleanup", true));
    /**
     * Insertion order is kept, so the no-device executor created first is also first in every
     * pause, resume, cancel and lookup loop; createDeviceExecutors fills the map and
     * triggerShutdown empties it.
     */
    private final Map<String, DeviceExecutor> _deviceExecutors = new LinkedHashMap<>();

    /**
     * Read and written only under the service monitor (getState/setState); each transition that
     * waiters depend on is followed by notifyAll.
     */
    private IPausableExecutionService.State _state = IPausableExecutionService.State.RUNNING;
    /**
     * Number of threads between enterExecutionArea and leaveExecutionArea; pausing waits until it
     * is zero before it asks the device executors to pause.
     */
    private int _numExecutingContainers;
    /**
     * Set when startPause moves RUNNING to PAUSING and cleared after a successful resume or a
     * pause request that could not be sent; while it is set, further startPause calls only log a
     * warning.
     */
    private boolean _pauseAlreadyRequested;
    /**
     * Records a pause asked for during RESUMING; resumeExecutionInternal then aborts before
     * reporting resumed, and resumeExecution starts a new pause after a completed resume.
     */
    private boolean _pauseRequestedWhileResuming;
    private ExecutionMode _executionMode = ExecutionMode.CONTINUOUS;
    /**
     * Set by every accepted execution-mode change and cleared when doPausing begins a pause; while
     * it is set, an ON_PATH resume falls back to resuming from point.
     */
    private boolean _executionModeChangedInPause;
    /**
     * Starts as a handler that answers IGNORE; setErrorHandler rejects null, so this field is
     * never null.
     */
    private IMotionErrorHandler _errorHandler = new DefaultMotionErrorHandler(ErrorHandlingAction.IGNORE);
    /**
     * Active containers that have been mapped at least once; _containerCallback removes each one
     * when it reaches a finished state. Iterate it only while holding the list's own lock.
     */
    private final List<SunriseExecutionContainer> _currentActiveExecutionContainers = Collections
            .synchronizedList(new ArrayList<>());
    /**
     * Motion containers that own at least one active execution container, each listed once; error
     * handling cancels these containers silently.
     */
    private final List<MotionContainer> _currentActiveMotionContainers = Collections
            .synchronizedList(new ArrayList<>());
    /**
     * Gate for step mode: it is set while one container is allowed to run, and the next container
     * waits for its reset token. It is reset when the step pause completes, when a container fails
     * to start, or when the mode leaves STEP.
     */
    private final SetResetBarrier _stepBarrier = new SetResetBarrier();

    /**
     * Exchanges pausing, paused, resuming and resumed requests with the real-time application
     * state and reports pausing events back through AppStateSprHandlerContextImpl.
     */
    private final AppStateSprHandler _appStateSprHandler;

    /**
     * Each provider is named for its event kind and is disposed in dispose.
     */
    private final AsyncEventProvider<IExecutionListener> _executionEventProvider = new AsyncEventProvider<>(
            "SCES_ExecMode");
    private final AsyncEventProvider<IPauseListener> _pauseEventProvider = new AsyncEventProvider<>("SCES_Pause");
    private final AsyncEventProvider<IContainerQueuedListener> _containerQueuedEventProvider = new AsyncEventProvider<>(
            "SCES_ExecConQueued");
    private final AsyncEventProvider<IMotionQueuedListener> _motionQueuedEventProvider = new AsyncEventProvider<>(
            "SCES_MoConQueued");

    /**
     * A single thread runs all pause work, so waiting for the empty execution area and for the
     * device latch never blocks the caller of doPausing or resumeExecution, and pauses are handled
     * one after another.
     */
    private final ExecutorService _pauseWorker = Executors
            .newSingleThreadExecutor(new NamedThreadFactory("SCES_PauseWorker", true));

    /**
     * Created lazily by getRecovery; the AtomicReference also serves as the lock for that
     * creation.
     */
    private final AtomicReference<RecoveryManager> _recoveryFeature = new AtomicReference<>();
    /**
     * Latest controller safety state; it is written by the listener below under the service
     * monitor and read by checkOperationMode.
     */
    private ControllerSafetyState _controllerSafetyState;
    /**
     * The listener stores the state and wakes waiters inside the lock, then forces CONTINUOUS
     * outside it. When the mode is already CONTINUOUS, setExecutionMode returns at once; otherwise
     * it throws IllegalStateException if the service is not paused and containers are active.
     */
    private final ISafetyStateListener<ControllerSafetyState> _controllerSafetyStateListener = (oldSafetyState,
            newSafetyState) -> {
        synchronized (this) {
            _controllerSafetyState = newSafetyState;
            notifyAll();
        }

        if (!newSafetyState.getOperationMode().isTestMode()) {
            // Reset execution mode to continuous because step mode is not allowed in other
            // operation modes.
            setExecutionMode(ExecutionMode.CONTINUOUS);
        }
    };
    /**
     * When this is false, startPause cancels all SPRs on every executor and leaves the state
     * unchanged.
     */
    private final boolean _isPausable;

    public SunriseControllerExecutionService(String controllerName, MapperConfiguration mapperConfiguration,
            IDeviceList deviceList, ISSRExecutor ssrExecutor, ISPRExecutor sprExecutor,
            IControllerSafety controllerSafety, ISunriseTools tools, ISunriseConnection connection,
            IApplicationStateStopRequestMappers stopRequestMappers, boolean pausable) {
        // The order matters: collaborators are assigned first, then the optional mapper
        // configuration is loaded, the message visitor and safety listener are registered, and the
        // executors are created. The application-state handler starts last, so a pausing event it
        // delivers already finds a populated executor map.
        _controller = controllerName;
        LOG.debug("Created {}", this);
        _deviceList = deviceList;
        _ssrExecutor = ssrExecutor;
        _sprExecutor = sprExecutor;
        _tools = tools;
        _connection = connection;
        _isPausable = pausable;
        _controllerSafety = controllerSafety;
        _controllerSafetyState = controllerSafety.getSafetyState();

        _mapperTable = new SunriseMapperTable();

        // A null parent element leaves the mapper table at its default configuration.
        final Element element = mapperConfiguration.getParentElement();
        if (element != null) {
            _mapperTable.getConfiguration().loadFromElement(element);
        }

        // _messageVisitor is declared at the end of the class, but field initializers run before
        // the constructor body, so it is already set here.
        _connection.addMessageVisitor(_messageVisitor);
        _controllerSafety.addSafetyStateListener(_controllerSafetyStateListener);
        _appStateSprHandler = new AppStateSprHandler(new AppStateSprHandlerContextImpl(), stopRequestMappers);

        createDeviceExecutors();
        _appStateSprHandler.start();
    }

    /**
     * Package-private so that AppStateSprHandlerContextImpl can report it to the handler.
     */
    boolean isPausable() {
        return _isPausable;
    }

    @Override
    public void addContainerQueuedListener(IContainerQueuedListener listener) {
        _containerQueuedEventProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removeContainerQueuedListener(IContainerQueuedListener listener) {
        _containerQueuedEventProvider.getListenerProvider().removeListener(listener);
    }

    @Override
    public void addMotionQueuedListener(IMotionQueuedListener listener) {
        _motionQueuedEventProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removeMotionQueuedListener(IMotionQueuedListener listener) {
        _motionQueuedEventProvider.getListenerProvider().removeListener(listener);
    }

    /**
     * Called from the constructor and from resumeFromShutdown. A later device whose name equals an
     * earlier key replaces that entry, because Map.put overwrites.
     */
    private void createDeviceExecutors() {
        // create device executor for commands without device name
        final DeviceExecutor.Context contextForNoDeviceExecutor = new DeviceExecutorContextImpl(null);
        final NoDeviceExecutor noDeviceExecutor = new NoDeviceExecutor(contextForNoDeviceExecutor);
        _deviceExecutors.put(contextForNoDeviceExecutor.getDeviceName(), noDeviceExecutor);
        LOG.debug("Created {}", noDeviceExecutor);

        for (final IResource resource : _deviceList.getDevices()) {
            final DeviceExecutor.Context context = new DeviceExecutorContextImpl(resource);
            final DeviceExecutor deviceExecutor = new DeviceExecutor(context);
            _deviceExecutors.put(context.getDeviceName(), deviceExecutor);
            LOG.debug("Created {}", deviceExecutor);
        }
    }

    public SPRRuntime getApplicationStateSPRRuntime() {
        return _appStateSprHandler.getApplicationStateSPRRuntime();
    }

    public ApplicationStateModule getApplicationStateModule() {
        return _appStateSprHandler.getApplicationStateModule();
    }

    /**
     * Sends the stop-request safety-signal SSR synchronously before tearing anything down, then
     * disposes and removes every executor and disposes the handler. Until resumeFromShutdown runs,
     * executor lookups find nothing and executeContainerOnDeviceExecutor throws
     * ExecutionException. The pause state is not changed.
     */
    public void triggerShutdown() {
        final SSR stopRequestSsr = SSRFactory.createSimulateSafetySignalSSR();
        stopRequestSsr.addParam("StopRequest");
        stopRequestSsr.addParam(2);
        _ssrExecutor.sendSynchronousSSR(stopRequestSsr);
        LOG.info("Trigger shutdown on device executors");
        _deviceExecutors.values().forEach(DeviceExecutor::dispose);
        _deviceExecutors.clear();
        LOG.info("Trigger shutdown of ApplicationStateHandler");
        _appStateSprHandler.dispose();
    }

    /**
     * Undoes triggerShutdown in reverse: the controller error is acknowledged first, then fresh
     * executors are created and the handler is restarted.
     */
    public void resumeFromShutdown() {
        LOG.debug("AcknowledgeError resumeFromShutdown");
        _tools.acknowledgeError();
        LOG.info("Restart 'ConditionObserver'");
        createDeviceExecutors();
        LOG.info("Restart 'ApplicationStateHandler'");
        _appStateSprHandler.start();
    }

    /**
     * Safe to call more than once: a second call sees DISPOSING and returns. notifyAll wakes every
     * thread waiting on the monitor so it checks the new state again.
     */
    @Override
    public void dispose() {
        synchronized (this) {
            if (_state == IPausableExecutionService.State.DISPOSING) {
                return;
            }
            setState(IPausableExecutionService.State.DISPOSING);
            notifyAll();
        }

        LOG.debug("Disposing: {}.", this);

        try {
            // stop all device executors to stop SPR and contition observers
            _deviceExecutors.values().forEach(DeviceExecutor::dispose);

            // The snapshot is taken under the list lock, so cleanUp runs without holding that lock
            // and removals during cleanup do not disturb the loop.
            final List<MotionContainer> containers;
            synchronized (_currentActiveMotionContainers) {
                containers = new ArrayList<>(_currentActiveMotionContainers);
            }

            for (final MotionContainer cont : containers) {
                cont.cleanUp();
            }

            _appStateSprHandler.dispose();
        } finally {
            _connection.removeMessageVisitor(_messageVisitor);
            _executionEventProvider.dispose();
            _pauseEventProvider.dispose();
            _containerQueuedEventProvider.dispose();
            _motionQueuedEventProvider.dispose();
            // shutdownNow interrupts pause work that is in progress; pauseAllDeviceExecutors then
            // logs and rethrows the interrupt as ThreadInterruptedException.
            _pauseWorker.shutdownNow();
            _controllerSafety.removeSafetyStateListener(_controllerSafetyStateListener);
            if (!_containerCleanupWorker.isShutdown()) {
                _containerCleanupWorker.shutdown();
            }
            LOG.debug("Disposed: {}.", this);
        }
    }

    @Override
    public ICommandContainer executeCommand(IControllerCommand command, IContainerStateListener listener) {
        // Blocks the caller until the container has finished; in STEP mode the submission itself
        // already waits for the step pause and the resume.
        final ICommandContainer commandContainer = beginExecuteCommandInternal(command, true, listener);
        LOG.debug("Start waiting for command container {}", commandContainer);
        commandContainer.await();
        LOG.debug("Command container {} finished", commandContainer);
        return commandContainer;
    }

    @Override
    public ICommandContainer beginExecuteCommand(IControllerCommand command, IContainerStateListener listener) {
        return beginExecuteCommandInternal(command, false, listener);
    }

    /**
     * Order: reject when disposing, resolve the geometry, build the MotionContainer, attach the
     * listener, fire the queued event, then submit each of its execution containers through
     * executeActiveContainer, so that step and pause gating applies to each one. A
     * ThreadInterruptedException is rethrown unchanged; any other RuntimeException is wrapped in a
     * MotionException that includes the motion.
     */
    private IMotionContainer executeAsyncInternal(IResource device, final ObjectFrame motionFrame, final IMotion motion,
            final IMotionContainerListener listener, final boolean synchronous) {
        // Check that we are still "alive"
        if (getState() == IPausableExecutionService.State.DISPOSING) {
            throw new MotionException("Execution Service is being disposed. Execution of commands is not possible.");
        }
        try {
            final SpatialObject resourceGeometry = findSpatialObject(device, motionFrame);
            LOG.debug("Executing motion: {}, resource: {}, geom. object: {}, motion frame: {}, listener: {}, sync: {}",
                    motion, device, resourceGeometry, motionFrame, listener, synchronous);
            final MotionContainer motionContainer = new MotionContainer(device, resourceGeometry, motion, motionFrame,
                    synchronous, this);
            if (listener != null) {
                motionContainer.addContainerListener(listener);
            }
            fireMotionQueuedEvent(motionContainer);
            // Create a copy of the list to avoid concurrent modifications...
            final List<SunriseMotionExecutionContainer> containersToSend = new ArrayList<>(
                    motionContainer.getCommandContainers());

            for (final SunriseMotionExecutionContainer cc : containersToSend) {
                executeActiveContainer(cc);
            }
            return motionContainer;
        } catch (final ThreadInterruptedException ex) {
            throw ex;
        } catch (final RuntimeException e) {
            throw new MotionException("Could not execute motion " + motion + " : " + e.getMessage(), e);
        }
    }

    /**
     * Inactive containers go directly to the no-device executor and skip both the step barrier and
     * the execution area. Active containers pass through executeActiveContainer, so in STEP mode
     * even beginExecuteCommand blocks until the container finishes and the service is resumed.
     */
    private ICommandContainer beginExecuteCommandInternal(final IControllerCommand command, final boolean synchronous,
            final IContainerStateListener listener) {
        LOG.debug("Begin executing command: {} {} {}", command, synchronous, listener);
        // Check that we are still "alive"
        if (getState() == IPausableExecutionService.State.DISPOSING) {
            throw new ApplicationExitException(null,
                    "Execution Service is being disposed. Execution of commands is not possible.");
        }
        final SunriseExecutionContainer container = new SunriseExecutionContainer(command, this);
        if (listener != null) {
            container.addStateListener(listener);
        }
        if (container.isActive()) {
            executeActiveContainer(container);
        } else {
            executeNonActiveContainer(container);
        }
        return container;
    }

    /**
     * Called from performMapping only on a first mapping (resend false), so a container resent
     * after a pause is not listed twice. The queued event fires for every mapped container,
     * whether it is active or not.
     */
    void addContainerToListsOfActiveContainers(SunriseExecutionContainer container) {
        if (container.isActive()) {
            _currentActiveExecutionContainers.add(container);
            LOG.debug("Added container to list '_currentActiveExecutionContainers' (container: {}, {}).", container,
                    this);
            // The callback removes the container from the list when it finishes and drives
            // step-mode pausing and recovery information.
            container.addStateCallback(_containerCallback);

            if (container instanceof SunriseMotionExecutionContainer) {
                final MotionContainer motionContainer = ((SunriseMotionExecutionContainer) container)
                        .getMotionContainer();
                synchronized (_currentActiveMotionContainers) {
                    // A motion container can own several execution containers, so the contains
                    // check keeps it in the list only once.
                    if (!_currentActiveMotionContainers.contains(motionContainer)) {
                        _currentActiveMotionContainers.add(motionContainer);
                    }
                }
            }
        }
        fireContainerQueuedEvent(container);
    }

    private void fireContainerQueuedEvent(SunriseExecutionContainer executionContainer) {
        _containerQueuedEventProvider
                .callListenersAsync(listener -> listener.onExecutionContainerQueued(executionContainer));
    }

    private void fireMotionQueuedEvent(MotionContainer motionContainer) {
        _motionQueuedEventProvider.callListenersAsync(listener -> listener.onMotionContainerQueued(motionContainer));
    }

    /**
     * Containers that are not active need no device, so they all share the executor stored under
     * NO_DEVICE_EXECUTOR_NAME.
     */
    private void executeNonActiveContainer(SunriseExecutionContainer container) {
        _deviceExecutors.get(NO_DEVICE_EXECUTOR_NAME).executeContainer(container);
    }

    /**
     * The mode is read once, and that value decides every step-mode branch of this call. In STEP
     * mode, container A waits for the barrier to be reset, sets it and runs; this thread then
     * waits for A to finish. A's finished callback starts a pause and resets the barrier once
     * PAUSED, and waitForResumed holds this thread until the user resumes. Container B can start
     * only after that reset.
     */
    void executeActiveContainer(SunriseExecutionContainer container) {
        final ExecutionMode executionMode = getExecutionMode();
        if (executionMode == ExecutionMode.STEP) {
            LOG.debug("Wait till previous container is finished (StepMode, {}).", this);
            _stepBarrier.getResetToken().await();
            LOG.debug("Set step barrier to block execution of next container (StepMode, {}).", this);
            _stepBarrier.set();
        }

        try {
            enterExecutionArea(container);
            try {
                executeContainerOnDeviceExecutor(container);
            } finally {
                leaveExecutionArea(container);
            }
        } catch (final RuntimeException ex) {
            // container can not be executed => reset barrier
            if (executionMode == ExecutionMode.STEP) {
                _stepBarrier.reset();
            }
            throw ex;
        }

        if (executionMode == ExecutionMode.STEP) {
            LOG.debug("Step Mode active => wait for container finish ({}).", this);
            container.await();
            LOG.debug(
                    "Step Mode active, container finished, pause executed => wait till user resumes application ({}).",
                    this);
            waitForResumed();
        }
    }

    /**
     * Holds new containers back in every state except RUNNING, so nothing starts during PAUSING,
     * PAUSED, RESUMING or DISPOSING. An interrupt while waiting becomes an
     * ApplicationExitException, and the container is not executed.
     */
    private synchronized void enterExecutionArea(SunriseExecutionContainer container) {
        LOG.debug("Container tries to enter execution area (container: {}, {}).", container, this);
        try {
            while (_state != IPausableExecutionService.State.RUNNING) {
                wait();
            }
            _numExecutingContainers++;
            LOG.debug("Container entered execution area (container: {}, {}).", container, this);
            notifyAll();
        } catch (final InterruptedException e) {
            throw new ApplicationExitException(container,
                    "Container could not enter execution area => container will not be executed (container: "
                            + container + ", " + this + ").");
        }
    }

    /**
     * Must pair with exactly one successful enterExecutionArea; the guard throws if the count
     * would drop below zero. notifyAll wakes the pause thread that waits for the count to reach
     * zero.
     */
    private synchronized void leaveExecutionArea(SunriseExecutionContainer container) {
        if (_numExecutingContainers <= 0) {
            throw new IllegalStateException("enterExecutionArea/leaveExecutionArea mismatch");
        }
        _numExecutingContainers--;
        LOG.debug("Container left execution area (container: {}, {}).", container, this);
        notifyAll();
    }

    /**
     * The executor is found by the container's device name; when no executor matches, for example
     * after triggerShutdown, an ExecutionException names both the command and the device name.
     */
    private void executeContainerOnDeviceExecutor(SunriseExecutionContainer container) {
        final DeviceExecutor deviceExecutor = _deviceExecutors.get(container.getDeviceName());
        if (deviceExecutor == null) {
            final String errorMessage = String.format(
                    "Cannot execute the command %s because no device with name %s found for this command.",
                    container.getCommand(), container.getDeviceName());
            throw new ExecutionException(container, errorMessage);
        }
        deviceExecutor.executeContainer(container);
    }

    /**
     * Same lookup as executeContainerOnDeviceExecutor, but it calls reexecuteContainer; used when
     * resuming from point re-sends containers that were paused.
     */
    private void resendActiveContainer(SunriseExecutionContainer container) {
        final DeviceExecutor deviceExecutor = _deviceExecutors.get(container.getDeviceName());
        if (deviceExecutor == null) {
            final String errorMessage = "Can not resume execution of the command " + container.getCommand()
                    + " because no device executor with name '" + container.getDeviceName() + "' found for this command.";
            throw new ExecutionException(container, errorMessage);
        }
        deviceExecutor.reexecuteContainer(container);
    }

    @Override
    public synchronized void waitForResumed() {
        try {
            // Loops because notifyAll is also sent for changes that do not mean RUNNING, such as
            // PAUSING to PAUSED.
            while (_state != IPausableExecutionService.State.RUNNING) {
                wait();
            }
        } catch (final InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public synchronized boolean waitForResumed(long timeout, TimeUnit unit) {
        // The deadline is fixed once, and each wakeup waits only for the time left. With a 2 s
        // timeout and an unrelated notifyAll after 500 ms, the next wait lasts 1500 ms. Checking
        // now >= deadline first keeps wait from being called with 0, which would wait without
        // limit.
        final long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        try {
            while (_state != IPausableExecutionService.State.RUNNING) {
                final long now = System.currentTimeMillis();
                if (now >= deadline) {
                    return false;
                }
                wait(deadline - now);
            }
            return true;
        } catch (final InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
            return true;
        }
    }

    @Override
    public void startPause() {
        // When pausing is unsupported, cancelling every SPR replaces the pause, and the state
        // stays RUNNING.
        if (!_isPausable) {
            LOG.warn("{} is unable to handle pausing request - cancel all cmd sprs", _controller);
            cancelAllControllerSprs(false);
            return;
        }

        synchronized (this) {
            // A pause asked for during RESUMING is deferred; resumeExecution starts it after the
            // resume completes.
            if (_state == IPausableExecutionService.State.RESUMING) {
                requestPauseWhileResuming();
                return;
            }

            if (_state != IPausableExecutionService.State.RUNNING) {
                LOG.debug("Pause already active ({}). State:{}", this, _state);
                return;
            }

            if (_pauseAlreadyRequested) {
                LOG.warn("Pause already requested ({}).", this);
                return;
            }

            // Only a RUNNING service that has no pending request reaches this point. The state
            // change happens under the lock, but the request to the real-time side is sent outside
            // it; the actual pause begins when the real-time pausing event reaches doPausing.
            _pauseAlreadyRequested = true;
            setState(IPausableExecutionService.State.PAUSING);
            notifyAll();
        }
        LOG.debug("Pause mechanism triggered ({}).", this);
        boolean sentSuccessfully = false;
        try {
            sentSuccessfully = _appStateSprHandler.sendPausingRequest();
            if (!sentSuccessfully) {
                throw new IllegalStateException("Pause request was denied by Sunrise RT: " + this);
            }
            LOG.debug("Successfully requested pause from Sunrise RT ({}).", this);
        } finally {
            // Also runs when sendPausingRequest throws, so _pauseAlreadyRequested is cleared
            // whenever the request did not go through.
            if (!sentSuccessfully) {
                synchronized (this) {
                    _pauseAlreadyRequested = false;
                    notifyAll();
                }
            }
        }
    }

    /**
     * Only sets a flag; both callers, startPause and handleStop0FromDevice, already hold the
     * service monitor.
     */
    void requestPauseWhileResuming() {
        if (!_pauseRequestedWhileResuming) {
            LOG.debug("Requesting pause while resuming ({}).", this);
            _pauseRequestedWhileResuming = true;
        }
    }

    /**
     * Runs when the real-time side reports a pausing event. RUNNING is accepted for a pause that
     * starts on the real-time side, and PAUSING for one started by startPause. An event that
     * arrives during RESUMING is remembered and replayed by resumeExecution, and during DISPOSING
     * it is dropped.
     */
    void doPausing() {
       synchronized (this) {
            if (_state == IPausableExecutionService.State.DISPOSING) {
                LOG.debug("Pause request ignored by execution service. "
                        + "Reason: execution service is being disposed ({}).", this);
                return;
            }

            if (_state == IPausableExecutionService.State.RESUMING) {
                _pausingEventDuringResuming = true;
                LOG.debug("Pause request postponed by execution service. "
                        + "Reason: Pausing requested during {}", _state);
                return;
            }

            if (!(_state == IPausableExecutionService.State.RUNNING
                    || _state == IPausableExecutionService.State.PAUSING)) {
                LOG.error("Pause request ignored by execution service. "
                        + "Reason: unexpected motion pausing event from RT in state {}", _state);
                return;
            }

            setState(IPausableExecutionService.State.PAUSING);
            _pausingEventDuringResuming = false;
            // Mode changes are now tracked from the start of this pause, so a later ON_PATH resume
            // falls back only if the mode changed while this pause was active.
            _executionModeChangedInPause = false;
            notifyAll();
        }

        LOG.debug("Pause triggered ({}).", this);
        enterPaused(true);
    }

    /**
     * The work runs on the single pause worker, so the caller returns at once. The flag is true
     * for a new pause; the path back into pause after a failed resume passes false, because that
     * path never unblocked the executors.
     */
    private void enterPaused(final boolean blockDeviceExecutors) {
        _pauseWorker.execute(() -> {
            pauseAllDeviceExecutors(blockDeviceExecutors);
        });
    }

    private void pauseAllDeviceExecutors(boolean blockDeviceExecutors) {
        try {
            pauseAllDeviceExecutorsInternal(blockDeviceExecutors);
        } catch (final InterruptedException e) {
            LOG.warn("Interrupted while waiting for pause to finish ({})", this);
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    /**
     * Waits for the execution area to empty, then gives every executor the same latch, sized to
     * the executor count. With the no-device executor and two robots, the latch starts at 3 and
     * all three must count down within 10 seconds; only then are the paused request and
     * finishPaused sent.
     */
    private void pauseAllDeviceExecutorsInternal(boolean blockDeviceExecutors) throws InterruptedException {
        LOG.debug("Wait for empty execution area ({}).", this);

        synchronized (this) {
            while (_numExecutingContainers > 0) {
                wait();
            }
        }

        LOG.debug("Execution area empty. Waiting for {} device executors to pause.", _deviceExecutors.size());
        // wait for all device executors to be paused
        final CountDownLatch waitLatch = new CountDownLatch(_deviceExecutors.size());
        for (final DeviceExecutor executor : _deviceExecutors.values()) {
            // block start command submission
            if (blockDeviceExecutors) {
                // Blocking comes before startPause for each executor, so no executor submits a new
                // command while it is pausing.
                executor.blockExecution(true);
            }
            executor.startPause(waitLatch);
        }

        final boolean sentSuccessfully = waitLatch.await(WAIT_FOR_PAUSED_SEC, TimeUnit.SECONDS);
        if (sentSuccessfully) {
            LOG.debug("Motion stopped for all devices ({}).", this);
            _appStateSprHandler.sendPausedRequest();
            finishPaused();
        } else {
            LOG.error("Pause was not finished in {} seconds. {} is in undefined state...", WAIT_FOR_PAUSED_SEC, this);
        }
    }

    /**
     * Resuming is not possible while the state is pausing or resuming.
     *
     * @see com.quatelor.roboticsAPI.executionModel.IPausableExecutionService#resumeExecution(ResumeMode
     *      mode)
     */
    @Override
    public boolean resumeExecution(ResumeMode mode) {
        // Goes ahead in any state other than RUNNING, PAUSING or RESUMING; the real resume runs
        // outside the lock. On failure, the state returns to PAUSING and the pause work runs again
        // without re-blocking. On success, the executors are unblocked, RUNNING is published and
        // waiters are woken. An exception from resumeExecutionInternal propagates after it has set
        // PAUSED.
        LOG.debug("Resuming execution (Resume mode: {}, {}).", mode, this);
        synchronized (this) {
            if (_state == IPausableExecutionService.State.RUNNING) {
                LOG.debug("Not paused => nothing to resume ({})", this);
                return false;
            }

            if (_state == IPausableExecutionService.State.PAUSING) {
                LOG.warn("Trying to resume execution when pausing of the execution service is not finished "
                        + "(Resume mode: {}, {}).", mode, this);
                return false;
            }

            if (_state == IPausableExecutionService.State.RESUMING) {
                LOG.warn("Trying to resume execution when already being resumed ({}).", this);
                return false;
            }

            setState(IPausableExecutionService.State.RESUMING);
            _pauseRequestedWhileResuming = false;
        }
        final boolean resumeSuccessful = resumeExecutionInternal(mode);

        if (!resumeSuccessful) {
            LOG.debug("Resuming execution unsuccessful, set to PAUSING ({}) {}.", mode, this);
            synchronized (this) {
                setState(IPausableExecutionService.State.PAUSING);
                enterPaused(false);
            }
            return false;
        }
        LOG.debug("Execution resumed. Change state to RUNNING ({}).", this);
        // set to RUNNING for unblocking of devices executors thread
        _deviceExecutors.values().forEach(devExec -> devExec.blockExecution(false));
        synchronized (this) {
            setState(IPausableExecutionService.State.RUNNING);
            _pauseAlreadyRequested = false;
            notifyAll();
        }

        fireExecutionResumedEvent(mode);

        LOG.debug("Execution resumed: DONE ({}).", this);

        // A real-time pausing event postponed during RESUMING takes priority; a pause asked for
        // locally during RESUMING is started only when no such event is waiting.
        if (_pausingEventDuringResuming) {
            LOG.debug("Restarting Pausing request after Resume ({}).", this);
            doPausing();
        } else if (_pauseRequestedWhileResuming) {
            LOG.debug("Pause request detected after RESUMING. Triggering another pause ({}).", this);
            startPause();
        }
        return true;
    }

    /**
     * Examples: NO_MOTION cancels the paused containers. ON_PATH with no mode change in this pause
     * re-sends the paused SPRs. ON_PATH after a mode change, or any other mode, clears the paused
     * SPRs and re-sends every active container from scratch.
     */
    private void resumeMotionsOnDeviceExecutors(ResumeMode mode) {
        if (mode == ResumeMode.NO_MOTION) {
            resumeNoMotion();
        } else if (mode == ResumeMode.ON_PATH && !_executionModeChangedInPause) {
            resumeOnPath();
        } else {
            resumeFromPoint();
        }
    }

    private boolean resumeExecutionInternal(ResumeMode mode) {

        // A denied resuming request returns the service to PAUSED and throws instead of returning
        // false.
        final boolean sendSuccessful = _appStateSprHandler.sendResumingRequest();
        if (!sendSuccessful) {
            finishPaused();
            throw new IllegalStateException("Sunrise RT denied resuming request (" + this + ").");
        }

        // Happens before the device executors resume, so any work they do while resuming sees the
        // new generation.
        incrementPauseGenerationID();// increments pause generation ID in
        // all device mapping snapshots
        resumeMotionsOnDeviceExecutors(mode);

        // Pausing something while resuming application...
        synchronized (this) {
            // Returning here skips the resumed request, so the real-time side is never told that
            // motion resumed; the caller goes back into pause.
            if (_pauseRequestedWhileResuming) {
                LOG.debug("Pause request detected while RESUMING. Change state to PAUSING ({}).", this);
                return false;
            }
        }

        final boolean resumed = _appStateSprHandler.sendResumedRequest();
        if (!resumed) {
            LOG.debug("Sunrise RT denied MotionResume request. Change state to PAUSING ({}).", this);
            return false;
        }
        return true;
    }

    /**
     * Each executor first drops its paused SPRs and unblocks its containers; then every active
     * container is re-sent and mapped again.
     */
    private void resumeFromPoint() {
        for (final DeviceExecutor devExec : _deviceExecutors.values()) {
            devExec.clearPausedSPRListAndUnblockContainer();
        }
        LOG.debug("Resend paused containers ({}).", this);
        resendPausedContainers();
    }

    /**
     * Continues the interrupted SPRs as they were; used only when the execution mode did not
     * change during the pause.
     */
    private void resumeOnPath() {
        for (final DeviceExecutor devExec : _deviceExecutors.values()) {
            devExec.resendPausedSprs();
        }
    }

    private void resumeNoMotion() {
        for (final DeviceExecutor devExec : _deviceExecutors.values()) {
            devExec.cancelPausedContainers();
        }
    }

    private void incrementPauseGenerationID() {
        for (final DeviceExecutor devExec : _deviceExecutors.values()) {
            devExec.getDeviceMappingSnapshot().incrementPauseGenerationID();
        }
    }

    /**
     * The snapshot lets re-sending run without the list lock. An executor that is missing for one
     * container throws ExecutionException, and the remaining containers are not re-sent.
     */
    private void resendPausedContainers() {
        LOG.debug("Resending paused containers ({}).", this);
        final List<SunriseExecutionContainer> containersToResend;
        synchronized (_currentActiveExecutionContainers) {
            containersToResend = new ArrayList<>(_currentActiveExecutionContainers);
        }

        for (SunriseExecutionContainer container : containersToResend) {
            resendActiveContainer(container);
        }
    }

    @Override
    public void cancelPause() {
        resumeExecution(ResumeMode.NO_MOTION);
    }

    @Override
    public void cancelAll() {
        // Every call of cancelAllControllerSprs in this class passes false as cancelObservers.
        cancelAllControllerSprs(false);
    }

    @Override
    public void cancelAllOn(String deviceName) {
        // A null name is rejected, while a name with no executor is silently ignored.
        if (deviceName == null) {
            throw new IllegalArgumentException("device is null");
        }

        final DeviceExecutor devExec = _deviceExecutors.get(deviceName);
        if (devExec != null) {
            devExec.cancelAllDeviceContainers();
        }
    }

    private void cancelAllControllerSprs(boolean cancelObservers) {
        for (final DeviceExecutor devExec : _deviceExecutors.values()) {
            devExec.cancelAllDeviceSprs(cancelObservers);
        }
    }

    public SunriseMapperTable getMapperTable() {
        return _mapperTable;
    }

    @Override
    @Deprecated
    public ICommandContainer executeSPRAsCommand(SPR spr) {
        // Wraps the SPR in an SPRCommand and submits it asynchronously with no state listener.
        if (spr == null) {
            throw new IllegalArgumentException("spr is null");
        }
        return beginExecuteCommand(new SPRCommand(spr), null);
    }

    @Override
    public void removeSPRHook(ISPRCommandHook hook) {
        if (hook == null) {
            throw new IllegalArgumentException("hook is null");
        }
        _hooks.remove(hook);
    }

    @Override
    public void addSPRHook(ISPRCommandHook hook) {
        if (hook == null) {
            throw new IllegalArgumentException("hook is null");
        }
        if (!_hooks.contains(hook)) {
            _hooks.add(hook);
        }
    }

    /**
     * Executors are asked in map order, and the first non-null runtime wins; null means no
     * executor owns the motion id.
     */
    private SPRRuntime findSPRRuntimeByMotionId(long motionId) {
        SPRRuntime retSPR = null;
        for (final DeviceExecutor executor : _deviceExecutors.values()) {
            retSPR = executor.getSPRRuntimeByMotionId(motionId);
            if (retSPR != null) {
                break;
            }
        }
        return retSPR;
    }

    /**
     * Handles only messages whose second parameter is MOTION_INFO. Parameters from index 2 on must
     * each be a segment BLOB, the segment id, the timestamp or the axis values; any other
     * parameter makes the method return false. Each blob is re-sent to the runtime that owns its
     * motion, and the result is true only if every blob found an owner, which includes the case of
     * no blobs.
     */
    private boolean handleMotionSegmentInfos(Message message) {
        if (message.getParamCount() > 1
                && MotionEvents.MotionEvent.MOTION_INFO.name().equals(message.getParamString(1))) {
            ISerializableType axisActParam = null;
            ISerializableType timeStampParam = null;
            ISerializableType segIdParam = null;
            final List<SerializableBLOB> segmentBlobs = new LinkedList<>();

            // collect the known parameters; any unknown parameter means the message is not handled here
            for (int i = 2; i < message.getParamCount(); ++i) {
                final ISerializableType param = message.getParam(i);
                final String paramName = param.getParameterName();
                // A BLOB whose name starts with SEGMENT_ counts as a segment blob before any of
                // the named checks is tried.
                if (param instanceof SerializableBLOB && paramName != null && paramName.startsWith("SEGMENT_")) {
                    segmentBlobs.add((SerializableBLOB) param);
                } else if (MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SEGMENT_ID.name().equals(paramName)) {
                    segIdParam = param;
                } else if (MotionEvents.MotionInfoParams.TIMESTAMP.name().equals(paramName)) {
                    timeStampParam = param;
                } else if (MotionEvents.MotionInfoParams.AXIS_ACT.name().equals(paramName)) {
                    axisActParam = param;
                } else {
                    return false;
                }
            }

            // dispatch each segment blob to the SPR runtime owning its motion id
            boolean wasMessageHandled = true;
            for (final SerializableBLOB blob : segmentBlobs) {
                // The buffer matches the blob's length; the motion id is the long at offset 0.
                final FastByteBuffer fbb = FastByteBuffer.allocate(blob.getLength());
                blob.toByteBuffer(fbb, 0);
                final long motionId = fbb.getLong(0);

                final SPRRuntime sprRuntime = findSPRRuntimeByMotionId(motionId);
                if (sprRuntime != null) {
                    // The new message is addressed to the runtime's id and keeps the original type
                    // and first two parameters, followed by the blob. The segment id is attached
                    // only to a SEGMENT_CHANGE_SPLINE_ID blob; timestamp and axis values are added
                    // when present.
                    final Message msg = new Message(sprRuntime.getId(), message.getType());
                    msg.addParam(message.getParam(0));
                    msg.addParam(message.getParam(1));
                    msg.addParam(blob);
                    if (MotionEvents.MotionInfoParams.SEGMENT_CHANGE_SPLINE_ID.name()
                            .equals(blob.getParameterName()) && segIdParam != null) {
                        msg.addParam(segIdParam);
                    }
                    if (timeStampParam != null) {
                        msg.addParam(timeStampParam);
                    }
                    if (axisActParam != null) {
                        msg.addParam(axisActParam);
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Segment Event for motion {} in {}\n{}", SPRUtilities.sprIdToString(motionId, ""),
                                sprRuntime.getSPR(), msg);
                    }

                    // Listeners run on the SPR executor, not on the thread that delivered the
                    // connection message.
                    _sprExecutor.submit(() -> sprRuntime.callCompoundEventListeners(msg));
                } else {
                    // For example, with two blobs where only the first motion id is known, the
                    // first is forwarded, the second is dropped, and false leaves the message
                    // marked unhandled.
                    wasMessageHandled = false;
                }
            }

            return wasMessageHandled;
        }
        return false;
    }

    /**
     * The paused event is delivered asynchronously; the step-mode listener added by
     * _containerCallback uses it to reset the step barrier.
     */
    private void fireExecutionPausedEvent() {
        LOG.debug("Sending \"onExecutionPaused\" event ({}).", this);
        _pauseEventProvider.callListenersAsync(listener -> listener.onExecutionPaused(this));
    }

    private void fireExecutionModeChangedEvent(final ExecutionMode newMode) {
        _executionEventProvider.callListenersAsync(listener -> listener.onExecutionModeChanged(newMode));
    }

    private void fireExecutionResumedEvent(final ResumeMode mode) {
        _pauseEventProvider.callListenersAsync(listener -> listener.onExecutionResumed(this, mode));
    }

    @Override
    public synchronized ExecutionMode getExecutionMode() {
        return _executionMode;
    }

    @Override
    public void setExecutionMode(final ExecutionMode newExecutionMode) {
        synchronized (this) {
            if (newExecutionMode == _executionMode) {
                return;
            }

            if (!(_state == IPausableExecutionService.State.PAUSED || _currentActiveExecutionContainers.isEmpty())) {
                throw new IllegalStateException("Can not change execution mode - execution is not "
                        + "paused and there are active commands.");
            }

            // check operation mode
            checkOperationMode(newExecutionMode);

            _executionMode = newExecutionMode;
            _executionModeChangedInPause = true;
            notifyAll();

            if (newExecutionMode == ExecutionMode.STEP) {
                if (_state == IPausableExecutionService.State.PAUSED) {
                    LOG.debug("Set 'stepBarrier' for '{}' because execution mode changed to "
                            + "'StepMode' and pause is active.", this);
                    _stepBarrier.set();
                }
            } else {
                LOG.debug("BLAU: _stepBarrier.reset()");
                _stepBarrier.reset();
            }
        }
        // remove all SPRs on the sunrise controller
        // since the ExecutionMode has changed all SPRs which depend on it
        // are now invalid and might not be executed
        cancelAllControllerSprs(false);

        fireExecutionModeChangedEvent(newExecutionMode);
    }

    /**
     * Only STEP is restricted; CONTINUOUS is accepted in every operation mode.
     */
    private synchronized void checkOperationMode(final ExecutionMode newExecutionMode) {
        final OperationMode opMode = _controllerSafetyState.getOperationMode();
        if (opMode.isTestMode() == false && newExecutionMode == ExecutionMode.STEP) {
            throw new IllegalStateException("Step mode not allowed in operation mode: " + opMode);
        }
    }

    List<ISPRCommandHook> getHooks() {
        return _hooks;
    }

    ExecutorService getContainerCleanupWorker() {
        return _containerCleanupWorker;
    }

    /**
     * Each path that returns normally counts the latch down once. A result other than ERROR
     * removes the container from the list, and during disposal nothing more happens. An
     * asynchronous, non-jogging failure blocks the executor, cancels the other active motion
     * containers, asks the error handler and unblocks unless the answer is END_APPLICATION.
     * Synchronous or jogging failures only remove the container and acknowledge the error, and the
     * executor is always unblocked.
     */
    void onMotionContainerFinished(MotionContainer finishedMotionContainer, CountDownLatch handlerFinished) {
        // Do we have a 'normal' result?
        if (finishedMotionContainer.getState() != MotionContainerState.ERROR) {
            _currentActiveMotionContainers.remove(finishedMotionContainer);
            handlerFinished.countDown();
            return;
        }
        // Are we shutting down?
        if (getState() == IPausableExecutionService.State.DISPOSING) {
            handlerFinished.countDown();
            return;
        }

        final DeviceExecutor deviceExecutor = getDeviceExecutor(finishedMotionContainer);

        if (!finishedMotionContainer.isSynchron()
                && !(finishedMotionContainer.getLastExecutedMotion() instanceof IJoggingMotion)) {
            LOG.debug("Async command {} got invalid", finishedMotionContainer);
            // synchron to actual device executor threads (in case of error they might call
            // startPause()
            deviceExecutor.blockExecution(true);
            // cancel all 'active' containers here,
            // since their motion might be based on the invalidated one!
            final List<IMotionContainer> removedContainers = new ArrayList<>(
                    clearQueueAndCancelAllActiveMotionContainers(finishedMotionContainer));
            LOG.debug("Calling handleExecutionError({}, {}) on {}", finishedMotionContainer, removedContainers,
                    _errorHandler);
            ErrorHandlingAction action = _errorHandler.handleExecutionError(finishedMotionContainer,
                    removedContainers);
            action = performErrorHandlingAction(finishedMotionContainer, action);
            if (ErrorHandlingAction.END_APPLICATION != action) {
                deviceExecutor.blockExecution(false);
            }
            handlerFinished.countDown();
        } else {
            try {
                LOG.debug("AcknowledgeError {}", finishedMotionContainer);
                _currentActiveMotionContainers.remove(finishedMotionContainer);
                _tools.acknowledgeError();
            } catch (final RuntimeException ex) {
                LOG.error("Error acknowledging error on sunrise controller", ex);
            } finally {
                deviceExecutor.blockExecution(false);
                handlerFinished.countDown();
            }
        }
    }

    /**
     * A null answer from the handler counts as END_APPLICATION. PAUSE_MOTION starts a pause before
     * the error is acknowledged. The action actually taken is returned, so the caller can decide
     * whether to unblock the executor.
     */
    private ErrorHandlingAction performErrorHandlingAction(MotionContainer motionContainer,
            ErrorHandlingAction handlingResult) {
        final ErrorHandlingAction actionToTake = handlingResult != null ? handlingResult
                : ErrorHandlingAction.END_APPLICATION;
        LOG.debug("Error handler for '{}' returned {}", motionContainer, actionToTake);
        if (ErrorHandlingAction.PAUSE_MOTION == actionToTake) {
            startPause();
        }
        LOG.debug("AcknowledgeError");
        getTools().acknowledgeError();

        return actionToTake;
    }

    /**
     * The lookup key is the device name, or NO_DEVICE_EXECUTOR_NAME when the container has no
     * device.
     */
    private DeviceExecutor getDeviceExecutor(MotionContainer motionContainer) {
        final IResource device = motionContainer.getDevice();
        return _deviceExecutors.get(device == null ? NO_DEVICE_EXECUTOR_NAME : device.getName());
    }

    /**
     * Unlike the execution-error path, the failed container is not removed first, so it is
     * cancelled and passed to the handler with the others if it is still listed. All listed motion
     * containers are cancelled silently, and the list is not cleared here.
     */
    void onMaintainingFailed(MotionContainer motionContainer, String errorMessage) {
        // Are we shutting down?
        if (getState() == IPausableExecutionService.State.DISPOSING) {
            return;
        }

        LOG.debug("Command {} has been invalidated after completion", motionContainer);
        final DeviceExecutor deviceExecutor = getDeviceExecutor(motionContainer);
        // synchron to actual device executor threads (in case of error they might call
        // startPause()
        deviceExecutor.blockExecution(true);
        // cancel all 'active' containers here, since their motion might be based on the
        // invalidated one!
        // These commands are silently canceled
        final List<MotionContainer> canceledContainers = new ArrayList<>();
        synchronized (_currentActiveMotionContainers) {
            canceledContainers.addAll(_currentActiveMotionContainers);
        }

        for (final MotionContainer cont : canceledContainers) {
            cont.silentCancel();
        }

        LOG.debug("Calling handleMaintainingError({}, {}, \"{}\") on {}", motionContainer, canceledContainers,
                errorMessage, _errorHandler);
        ErrorHandlingAction action = _errorHandler.handleMaintainingError(motionContainer,
                new ArrayList<>(canceledContainers), errorMessage);
        action = performErrorHandlingAction(motionContainer, action);
        if (ErrorHandlingAction.END_APPLICATION != action) {
            deviceExecutor.blockExecution(false);
        }
    }

    /**
     * Both lists are copied and emptied under their own locks before anything is cancelled, so
     * finished callbacks that try to remove entries find them already gone. Motion containers are
     * cancelled silently first, then the execution containers are cancelled.
     */
    public void clearExecutionContainerQueues() {
        final List<MotionContainer> motionContainers;
        synchronized (_currentActiveMotionContainers) {
            motionContainers = new ArrayList<>(_currentActiveMotionContainers);
            _currentActiveMotionContainers.clear();
        }

        for (final MotionContainer cont : motionContainers) {
            cont.silentCancel();
        }

        final List<SunriseExecutionContainer> executionContainers;
        synchronized (_currentActiveExecutionContainers) {
            executionContainers = new ArrayList<>(_currentActiveExecutionContainers);
            _currentActiveExecutionContainers.clear();
            LOG.debug("Cleared list '_currentActiveExecutionContainers'.");
        }

        for (final SunriseExecutionContainer cont : executionContainers) {
            cont.cancel();
        }
    }

    public int getActiveContainerCount() {
        return _currentActiveExecutionContainers.size();
    }

    /**
     * The failed container is removed before the snapshot, so the returned list, which is passed
     * to the error handler, holds only the other containers, each already cancelled silently.
     */
    private List<MotionContainer> clearQueueAndCancelAllActiveMotionContainers(
            MotionContainer failedMotionContainer) {
        final List<MotionContainer> canceledContainers = new ArrayList<>();
        synchronized (_currentActiveMotionContainers) {
            _currentActiveMotionContainers.remove(failedMotionContainer);
            canceledContainers.addAll(_currentActiveMotionContainers);
        }

        for (final MotionContainer cont : canceledContainers) {
            cont.silentCancel();
        }
        return canceledContainers;
    }

    @Override
    public synchronized IMotionErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    @Override
    public synchronized void setErrorHandler(final IMotionErrorHandler errorHandler) {
        if (errorHandler == null) {
            throw new IllegalArgumentException("errorHandler is null");
        }
        LOG.trace("setErrorHandler {}", errorHandler);
        _errorHandler = errorHandler;
        notifyAll();
    }

    /**
     * Applies only to executors that exist at the time of the call; executors created later by
     * resumeFromShutdown are not updated.
     */
    public void setAlwaysResetOnMotion(final boolean alwaysReset) {
        for (final DeviceExecutor deviceExecutor : _deviceExecutors.values()) {
            deviceExecutor.getDeviceMappingSnapshot().setAlwaysReset(alwaysReset);
        }
    }

    @Override
    public void setStrategy(final IRecoveryStrategyFactory newStrategy) {
        getRecovery().setStrategy(newStrategy);
    }

    @Override
    public RecoveryManager getRecovery() {
        synchronized (_recoveryFeature) {
            RecoveryManager recovery = _recoveryFeature.get();
            if (recovery == null) {
                recovery = new RecoveryManager(_deviceList.getDevices(), this);
                _recoveryFeature.set(recovery);
            }
            return recovery;
        }
    }

    /**
     * Recovery data is stored only for motion containers that are still EXECUTING. Streaming a
     * synchronized list needs its lock, which is held for the whole pass. The service then becomes
     * PAUSED, waiters are woken, and the paused event fires. This also runs when a resuming
     * request is denied.
     */
    private void finishPaused() {
        synchronized (_currentActiveExecutionContainers) {
            _currentActiveExecutionContainers.stream()
                    .filter(container -> container.getState() == ExecutionState.EXECUTING)
                    .filter(SunriseMotionExecutionContainer.class::isInstance)
                    .map(SunriseMotionExecutionContainer.class::cast)
                    .forEachOrdered(this::saveRecoveryInfoWhenContainerPause);
        }

        synchronized (this) {
            setState(IPausableExecutionService.State.PAUSED);
            notifyAll();
        }
        fireExecutionPausedEvent();
        LOG.debug("Pause mechanism is finished ({}).", this);
    }

    private void saveRecoveryInfoWhenContainerPause(SunriseMotionExecutionContainer smeContainer) {
        LOG.debug("Storing recovery information for paused motion (container = {}, container state = '{}').",
                smeContainer, smeContainer.getState());
        final RecoveryInformation recoveryInfo = smeContainer.getRecoveryInformation();
        getRecovery().setRecoveryInfo(smeContainer.getDeviceName(), recoveryInfo);
    }

    /**
     * There is no way to switch this back to false, and it applies only to executors that exist at
     * the time of the call.
     */
    public void setEnforceMsr2Cmd() {
        for (DeviceExecutor devExecutor : _deviceExecutors.values()) {
            devExecutor.getDeviceMappingSnapshot().setEnforceMsr2Cmd(true);
        }
    }

    @Override
    public void addExecutionListener(IExecutionListener listener) {
        _executionEventProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removeExecutionListener(IExecutionListener listener) {
        _executionEventProvider.getListenerProvider().removeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Used in nearly every log message; the hex identity hash tells apart services for the
        // same controller.
        return getClass().getSimpleName() + "-" + Integer.toHexString(hashCode()) + " for " + _controller;
    }

    @Override
    public final IMotionContainer executeMotion(IResource device, final ObjectFrame motionFrame, final IMotion motion,
            final IMotionContainerListener listener) {
        // true marks the container as synchronous, so on an error onMotionContainerFinished only
        // acknowledges the error and does not call the error handler.
        final IMotionContainer c = executeAsyncInternal(device, motionFrame, motion, listener, true);
        LOG.debug("Start waiting for motion container {}", c);
        c.await();
        LOG.debug("Motion container {} finished", c);
        return c;
    }

    @Override
    public final IMotionContainer executeMotionAsync(IResource device, final ObjectFrame motionFrame,
            final IMotion motion, final IMotionContainerListener listener) {
        // false marks the container as asynchronous; on an error the error handler decides, and
        // the other active motion containers are cancelled.
        return executeAsyncInternal(device, motionFrame, motion, listener, false);
    }

    /**
     * A null frame yields null. Otherwise the frame's owner is returned if it is a controller
     * device with the resource's name; if not, the first matching ancestor from
     * findObjectsAscending is returned. No match throws IllegalStateException, which
     * executeAsyncInternal wraps in a MotionException.
     */
    private static SpatialObject findSpatialObject(IResource device, ObjectFrame motionFrame) {

        if (motionFrame == null) {
            // Special case: we're executing on the fly
            return null;
        }

        final SpatialObject frameOwner = motionFrame.getOwner();

        if (checkObject(frameOwner, device.getName())) {
            return frameOwner;
        }
        final Collection<SpatialObject> parentsWithRightName = frameOwner
                .findObjectsAscending(t -> checkObject(t, device.getName()));

        if (parentsWithRightName.isEmpty()) {
            throw new IllegalStateException("Thre is no geometrical representation of resource " + device.getName()
                    + " among the ascendants of the frame " + motionFrame);
        }

        return parentsWithRightName.iterator().next();
    }

    /**
     * Both conditions must hold: the object has the IControllerDevice capability and its name
     * equals the resource name exactly.
     */
    private static boolean checkObject(final SpatialObject obj, final String resourceName) {
        if (obj.hasCapability(IControllerDevice.class) && obj.getName().equals(resourceName)) {
            return true;
        }
        return false;
    }

    @Override
    public void addPauseListener(IPauseListener listener) {
        _pauseEventProvider.getListenerProvider().addListener(listener);
    }

    @Override
    public void removePauseListener(IPauseListener listener) {
        _pauseEventProvider.getListenerProvider().removeListener(listener);
    }

    public ISSRExecutor getSSRExecutor() {
        return _ssrExecutor;
    }

    ISunriseTools getTools() {
        return _tools;
    }

    ISPRExecutor getSPRExecutor() {
        return _sprExecutor;
    }

    @Override
    public synchronized IPausableExecutionService.State getState() {
        return _state;
    }

    /**
     * Logs only when the state actually changes; callers send notifyAll themselves when waiters
     * need to see the change.
     */
    private synchronized void setState(IPausableExecutionService.State newState) {
        if (_state != newState) {
            LOG.debug("State change ({} --> {}) ({}).", _state, newState, this);
            _state = newState;
        }
    }

    /**
     * Reading the state and deferring the pause happen under one lock, so a resume cannot finish
     * between the check and the flag being set.
     */
    private synchronized IPausableExecutionService.State handleStop0FromDevice() {
        final IPausableExecutionService.State state = getState();
        if (state == IPausableExecutionService.State.RESUMING) {
            requestPauseWhileResuming();
        }
        return state;
    }

    /**
     * Routes handler callbacks to the outer service; a pausing event runs doPausing on the thread
     * that delivers it.
     */
    private final class AppStateSprHandlerContextImpl implements AppStateSprHandler.Context {

        @Override
        public void onMotionPausingEventReceived() {
            LOG.debug("Received pausing event => execute pause mechanism ({}).", SunriseControllerExecutionService.this);
            SunriseControllerExecutionService.this.doPausing();
        }

        @Override
        public boolean isPausable() {
            return SunriseControllerExecutionService.this.isPausable();
        }

        @Override
        public SPRRuntime executeSPR(SPR spr) {
            return SunriseControllerExecutionService.this.getSPRExecutor().executeSPR(spr);
        }

        @Override
        public Message sendSynchronousSSR(SSR ssr) {
            return SunriseControllerExecutionService.this.getSSRExecutor().sendSynchronousSSR(ssr);
        }
    }

    /**
     * One context per executor; the context with a null device belongs to the executor that runs
     * commands without a device.
     */
    private final class DeviceExecutorContextImpl implements DeviceExecutor.Context {

        private final IResource _device;

        private DeviceExecutorContextImpl(IResource device) {
            super();
            _device = device;
        }

        @Override
        public IResource getDevice() {
            return _device;
        }

        @Override
        public String getDeviceName() {
            return _device == null ? NO_DEVICE_EXECUTOR_NAME : _device.getName();
        }

        /**
         * Returns true in every state except PAUSED, including RESUMING, where the stop also
         * records a deferred pause.
         */
        @Override
        public boolean onStop0() {
            final IPausableExecutionService.State serviceState = handleStop0FromDevice();
            if (serviceState != IPausableExecutionService.State.PAUSED) {
                return true;
            }
            return false;
        }

        /**
         * Here, this in the log is the context, so the output shows the device name together with
         * the service.
         */
        @Override
        public void onDeviceError(ICondition condition) {
            LOG.debug("Calling startPause() due to device error with the following condition: {} \\n "
                    + "Affected service: '{}'", condition, this);
            SunriseControllerExecutionService.this.startPause();
        }

        /**
         * The SSR executor comes from the device's controller capabilities, so this needs a
         * non-null device with the IControllerDevice capability.
         */
        @Override
        public SunriseConditionObserver createNewObserver(ICondition condition, NotificationType notificationType,
                final IConditionListener edgeListener, final IContainerStateListener containerStateListener,
                final boolean isEnabledOnStart) {
            return SunriseConditionService.createNewObserver(condition, notificationType, edgeListener,
                    SunriseControllerExecutionService.this, containerStateListener, isEnabledOnStart,
                    ((IControllerDevice) _device.getCapability(IControllerDevice.class)).getControllerCapabilities()
                            .getCapability(ISSRExecutor.class));
        }

        @Override
        public SPRRuntime executeSPR(SPR spr) {
            return _sprExecutor.executeSPR(spr);
        }

        /**
         * The token records the current application-state module and execution mode, is attached
         * to the container and starts the mapping. Only a first mapping registers the container as
         * active and fires the queued event; a resend does neither.
         */
        @Override
        public void performMapping(SunriseExecutionContainer container, DeviceMappingSnapshot snapshot,
                boolean resend) {
            final SunriseMappingToken mapInfo = new SunriseMappingToken(container, snapshot, getApplicationStateModule(),
                    getExecutionMode());
            container.setMappingToken(mapInfo);
            getMapperTable().startMapping(mapInfo);
            if (resend == false) {
                addContainerToListsOfActiveContainers(container);
            }
        }

        @Override
        public void callSPRHooks(SunriseExecutionContainer container, List<SPR> sprs) {
            // A hook that throws is logged and skipped, and the remaining hooks still run; a null
            // container passes a null command.
            for (final ISPRCommandHook hook : getHooks()) {
                try {
                    final IControllerCommand command = container != null ? container.getCommand() : null;
                    hook.onCommandMapped(command, sprs);
                } catch (final RuntimeException ex) {
                    LOG.warn("SunriseExecutionService:  Error while calling hook: {}", hook, ex);
                }
            }
        }

        @Override
        public String toString() {
            return "[" + getDeviceName() + "] on " + SunriseControllerExecutionService.this;
        }

        @Override
        public IPausableExecutionService.State getState() {
            return SunriseControllerExecutionService.this.getState();
        }
    }

    private final String _controller;
    private final IControllerSafety _controllerSafety;
    private final ISSRExecutor _ssrExecutor;
    private final ISunriseTools _tools;
    private final ISPRExecutor _sprExecutor;
    private final IDeviceList _deviceList;
    private final ISunriseConnection _connection;
    /**
     * Set by doPausing when a pausing event arrives during RESUMING; resumeExecution replays that
     * event, and doPausing clears the flag when it goes ahead.
     */
    private boolean _pausingEventDuringResuming;
    /**
     * A container is removed when it enters any finished state. Only the call that actually
     * removed it may start a step-mode pause, so a container that was never listed, or that
     * finishes twice, starts no extra pause.
     */
    private final IExecutionContainerStateCallback _containerCallback = new IExecutionContainerStateCallback() {
        @Override
        public void beforeSetState(final SunriseExecutionContainer container,
                final ExecutionState newState) {

            final boolean isFinishedState = newState.isFinished();
            boolean listContainsContainer = false;
            if (isFinishedState) {
                listContainsContainer = _currentActiveExecutionContainers.remove(container);

                if (listContainsContainer) {
                    LOG.debug("Removed {} from list '_currentActiveExecutionContainers'.",
                            container);
                }
            }

            final boolean isStepMode;
            synchronized (this) {
                isStepMode = (_executionMode == ExecutionMode.STEP);
            }

            if (isFinishedState && listContainsContainer && isStepMode) {
                // start Pause if finished command was removed from list.
                final String containerDescr = container.toString();
                // The one-shot listener is registered before startPause, so it is already present
                // when the asynchronous paused event fires; it removes itself and resets the
                // barrier, which lets the next step run.
                addPauseListener(new PauseListenerAdapter() {

                    @Override
                    public void onExecutionPaused(final IPausableExecutionService controller) {
                        LOG.debug("Remove execution listener from {}.", this);
                        removePauseListener(this);
                        LOG.debug("Reset '_stepBarrier' ({}).", containerDescr);
                        _stepBarrier.reset();
                    }
                });

                LOG.debug("Trigger pause in step mode ({}).", containerDescr);
                startPause();
            }
        }

        // The callback removes itself once the container has finished. For motion containers,
        // FINISHED stores recovery data for the device and CANCELED clears it; any other state
        // leaves it unchanged.
        @Override
        public void afterSetState(final SunriseExecutionContainer container, final ExecutionState newState) {
            if (newState.isFinished()) {
                container.removeStateCallback(this);
            }

            if (!(container instanceof SunriseMotionExecutionContainer)) {
                return;
            }

            final SunriseMotionExecutionContainer smeContainer = ((SunriseMotionExecutionContainer) container);

            if (ExecutionState.FINISHED == newState) {
                LOG.debug("Storing recovery information for finished motion ('{}').", smeContainer);
                getRecovery().setRecoveryInfo(smeContainer.getDeviceName(), smeContainer.getRecoveryInformation());
            } else if (ExecutionState.CANCELED == newState) {
                LOG.debug("Clearing recovery information for canceled motion ('{}').", smeContainer);
                getRecovery().clearRecoveryInfo(smeContainer.getDeviceName());
            }
        }
    };

    /**
     * Marks a compound event message as handled only when every segment blob was forwarded;
     * otherwise the message stays unmarked.
     */
    private final IMessageVisitor _messageVisitor = new MessageVisitorAdapter() {
        @Override
        public void visitCompoundEventMessage(IMessageVisitor.Context context) {
            final Message message = context.getMessage();
            LOG.trace("visitCompoundEventMessage {}", message);
            if (handleMotionSegmentInfos(message)) {
                context.setMessageHandled(true);
            }
        }
    };
}
