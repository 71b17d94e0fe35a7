package com.quatelor.motion.execution;

import com.quatelor.event.AsyncEventProvider;
import com.quatelor.event.ListenerProvider;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.MotionExecutionException;
import com.quatelor.motion.execution.internal.DefaultMotionErrorHandler;
import com.quatelor.motion.execution.internal.TaskExecutionServiceRecovery;
import com.quatelor.resource.IResource;
import com.quatelor.resource.IResourceManager;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecovery;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecoveryStrategyFactory;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryManager;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.IContainerQueuedListener;
import com.quatelor.roboticsAPI.controllerModel.IExecutionListener;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.executionModel.IPauseListener;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;
import com.quatelor.threading.IDisposable;
import com.quatelor.threading.ITaskContext;
import com.quatelor.threading.TaskContext;
import com.quatelor.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes motions within a task on the execution services of the device resources accessible from
 * the task's context.
 *
 * <p>
 * The service caches listeners and the execution mode and passes them on to every execution service
 * it creates. Pausing and resuming is forwarded to all pausable execution services.
 *
 * <h2>Triggering Error Handlers in the correct context</h2>
 * The user's error handling code is executed in the context of the task. If an error handler
 * throws or requests to end the application, the error is reported to the task's uncaught exception
 * handler.
 */
public class TaskMotionExecutionService extends MotionExecutionServiceProvider
    implements IMotionExecutionService, IPausableExecutionService, IDisposable {
  private static final Logger LOG = LoggerFactory.getLogger(TaskMotionExecutionService.class);

  /**
   * Delegates motion errors of the execution services to the task's error handler, run in the task's
   * context.
   */
  private final class MotionErrorHandlerImpl implements IMotionErrorHandler {
    @Override
    public ErrorHandlingAction handleMaintainingError(IMotionContainer lastContainer,
        List<IMotionContainer> canceledContainers, String errorMessage) {
      return callErrorHandlerSafely(
          () -> _errorHandler.handleMaintainingError(lastContainer, canceledContainers, errorMessage),
          lastContainer,
          errorMessage);
    }

    @Override
    public ErrorHandlingAction handleExecutionError(IMotionContainer failedContainer,
        List<IMotionContainer> canceledContainers) {
      // The message is taken from the failed container itself, since this callback receives no
      // separate message.
      return callErrorHandlerSafely(() -> _errorHandler.handleExecutionError(failedContainer, canceledContainers),
          failedContainer,
          failedContainer.getErrorMessage());

    }
  }

  private final class PauseListenerImpl implements IPauseListener {
    @Override
    public void onExecutionResumed(IPausableExecutionService executionService, ResumeMode resumeMode) {
      // Events from sub-services may still arrive after dispose; they are dropped so no task
      // events are fired from a disposed service.
      if (isDisposed()) {
        return;
      }
      // The task counts as resumed only once every pausable sub-service reports RUNNING; the last
      // one to resume triggers finishResume.
      for (IPausableExecutionService execService : pausableExecutionServices()) {
        if (execService.getState() != State.RUNNING) {
          // Not all services are resumed -> return
          return;
        }
      }
      finishResume(resumeMode);
    }

    @Override
    public void onExecutionPaused(IPausableExecutionService executionService) {
      if (isDisposed()) {
        return;
      }
      // The task counts as paused only once every pausable sub-service reports PAUSED; the last
      // one to pause triggers finishPause.
      for (IPausableExecutionService execService : pausableExecutionServices()) {
        if (execService.getState() != State.PAUSED) {
          // Not all services are paused -> return
          return;
        }
      }
      finishPause();
    }
  }

  /**
   * All ContainerQueuedListeners that are registered on the tasks execution service.
   */
  private final List<IContainerQueuedListener> _containerQueuedListeners = new ArrayList<>();

  /**
   * All MotionQueuedListeners that are registered on the tasks execution service.
   */
  private final List<IMotionQueuedListener> _motionQueuedListeners = new ArrayList<>();

  /**
   * All ExecutionListeners that are registered on the tasks execution service.
   */
  private final List<IExecutionListener> _executionListeners = new ArrayList<>();

  /**
   * Event Handling Support for PauseEvents that are registered on the task.
   */
  private final AsyncEventProvider<IPauseListener> _pauseEventProvider =
      new AsyncEventProvider<>(new ListenerProvider<IPauseListener>(),
          "TaskPauseEvent");

  /**
   * Listener for the pause events of the pausable execution services used within this service.
   */
  private final PauseListenerImpl _pauseListener = new PauseListenerImpl();

  /**
   * Error handler set on all execution services used within this service; delegates to the task's
   * error handler.
   */
  private final IMotionErrorHandler _delegatingMotionErrorHandler = new MotionErrorHandlerImpl();

  /**
   * The UncaughtExceptionHandler to use.
   */
  private final Thread.UncaughtExceptionHandler _uncaughtExceptionHandler;

  /**
   * The current {@link ITaskContext} that runs the dependent execution services.
   */
  private final ITaskContext _taskContext;

  /**
   * Current execution mode of the service. It is passed to all execution services.
   * 
   * @see #getExecutionMode()
   * @see #setExecutionMode(ExecutionMode)
   */
  private ExecutionMode _executionMode = ExecutionMode.CONTINUOUS;

  /**
   * Current recovery feature, created on first request.
   */
  private IRecovery _recoveryFeature;

  /**
   * The error handler that is called in the task when this service tries to handle motion errors.
   * 
   * @see IMotionErrorHandler
   */
  private IMotionErrorHandler _errorHandler = new DefaultMotionErrorHandler(ErrorHandlingAction.END_APPLICATION);

  /**
   * True if a pause has been signalled.
   */
  private boolean _pauseSignalled;

  private State _state = State.RUNNING;

  /**
   * True if this providers dispose method was already called, else false.
   */
  private boolean _disposed;

  /**
   * Default constructor used by the system. Initializes a new {@link TaskMotionExecutionService}.
   * 
   * @param resourceManager
   *          The resource manager to get the devices from.
   * @param uncaughtExceptionHandler
   *          the {@link Thread.UncaughtExceptionHandler} for the motion errors.
   * @param taskContext
   *          The {@link ITaskContext} the new service uses.
   */
  @Inject
  public TaskMotionExecutionService(final IResourceManager resourceManager,
      final Thread.UncaughtExceptionHandler uncaughtExceptionHandler, final ITaskContext taskContext) {
    super(resourceManager);
    // The handler is required because every motion error ending the application is reported
    // through it.
    ValidateUtil.notNull(uncaughtExceptionHandler);
    this._uncaughtExceptionHandler = uncaughtExceptionHandler;
    this._taskContext = taskContext;
    // Creates an execution service for every resource that provides a factory, so pause, cancel
    // and listener calls reach all of them from the start.
    for (final IResource res : resourceManager.getResources(IMotionExecutionServiceFactory.class)) {
      getControllerExecutionService(res.getName());
    }
  }

  private ErrorHandlingAction callErrorHandlerSafely(final Supplier<ErrorHandlingAction> callErrorHanlder,
      final IMotionContainer motionContainer, final String errorMessage) {
    ErrorHandlingAction action;
    try {
      // The user's error handler runs with the task's context switched in and is restored when the
      // try-with-resources closes, even on exceptions.
      try (TaskContext.Switch contextSwitch = TaskContext.switchTo(_taskContext)) {
        LOG.debug("Executing error handler in {}", contextSwitch);
        action = callErrorHanlder.get();
        LOG.debug("Error handler returned: {}", action);
      }
    } catch (Throwable exception) {
      LOG.warn("Error handler threw an exception (see task log)");
      _uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
      return ErrorHandlingAction.END_APPLICATION;
    }
    // A handler returning null is treated like END_APPLICATION.
    if (action == null) {
      // use exit as fallback, if the returned action is invalid
      action = ErrorHandlingAction.END_APPLICATION;
    }

    // END_APPLICATION reports a MotionExecutionException to the task's uncaught handler; the
    // action is still returned to the execution service.
    if (ErrorHandlingAction.END_APPLICATION == action) {
      _uncaughtExceptionHandler.uncaughtException(
          Thread.currentThread(),
          new MotionExecutionException(
              motionContainer,
              String.format(
                  "An error has occurred while executing %s:%s. Cause:%s",
                  motionContainer,
                  motionContainer.getLastExecutedMotion(),
                  errorMessage)));
    } else if (ErrorHandlingAction.PAUSE_MOTION == action) {
      // PAUSE_MOTION pauses the whole task, not only the service that raised the error.
      startPause();
    }

    return action;
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * This very first set executionMode. This executionMode is later passed to all further execution
   * services
   */
  @Override
  public synchronized ExecutionMode getExecutionMode() {
    return _executionMode;
  }

  /**
   * {@inheritDoc}.
   * 
   * <p>This very first set executionMode. This executionMode is later passed to all further
   * execution services.
   */
  @Override
  public synchronized void setExecutionMode(final ExecutionMode newExecutionMode) {
    // Sub-services are updated before the cached mode so that services created afterwards receive
    // the new mode through initExecutionService.
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.setExecutionMode(newExecutionMode);
    }
    this._executionMode = newExecutionMode;
  }

  /**
   * {@inheritDoc}
   * 
   * <p> We cache the listener so it is set on newly created services.
   */
  @Override
  public void addContainerQueuedListener(final IContainerQueuedListener listener) {
    // Existing services get the listener now; the cached list hands it to services created later.
    // The list allows duplicates, so adding a listener twice registers it twice on later services.
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.addContainerQueuedListener(listener);
    }
    this._containerQueuedListeners.add(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * <p> The listener is also removed from the cache used for newly created services.
   */
  @Override
  public void removeContainerQueuedListener(final IContainerQueuedListener listener) {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.removeContainerQueuedListener(listener);
    }
    this._containerQueuedListeners.remove(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * <p> We cache the listener so it is set on newly created services.
   */
  @Override
  public void addMotionQueuedListener(final IMotionQueuedListener listener) {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.addMotionQueuedListener(listener);
    }
    this._motionQueuedListeners.add(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * <p> The listener is also removed from the cache used for newly created services.
   */
  @Override
  public void removeMotionQueuedListener(final IMotionQueuedListener listener) {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.removeMotionQueuedListener(listener);
    }
    this._motionQueuedListeners.remove(listener);
  }

  @Override
  public void cancelAll() {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.cancelAll();
    }
  }

  @Override
  public void cancelAllOn(final String deviceName) {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.cancelAllOn(deviceName);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * <p> We cache the listener so it is set on newly created services.
   */
  @Override
  public void addExecutionListener(final IExecutionListener listener) {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.addExecutionListener(listener);
    }
    this._executionListeners.add(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * <p> The listener is also removed from the cache used for newly created services.
   */
  @Override
  public void removeExecutionListener(final IExecutionListener listener) {
    for (final IMotionExecutionService execService : getAllExecutionServices()) {
      execService.removeExecutionListener(listener);
    }
    this._executionListeners.remove(listener);
  }

  /**
   * Builds a new list on each call, so callers iterate a snapshot of the services that exist at
   * that moment.
   */
  private Collection<IPausableExecutionService> pausableExecutionServices() {
    return getAllExecutionServices().stream()
        .filter(service -> service instanceof IPausableExecutionService)
        .map(service -> (IPausableExecutionService) service)
        .collect(Collectors.toList());
  }

  @Override
  public void cancelPause() {
    pausableExecutionServices().forEach(IPausableExecutionService::cancelPause);
  }

  /**
   * {@inheritDoc}
   * 
   * <p> Signals startPause on all pausable execution services. If there are no execution services,
   * the pause is finished immediately.
   */
  @Override
  public void startPause() {
    LOG.debug("Task pause mechanism triggered ({}).", this);

    // Only the first startPause after a resume does anything; repeated calls, including
    // PAUSE_MOTION from several error handlers, return here until resumeExecution or finishResume
    // clears the flag.
    synchronized (this) {
      if (_pauseSignalled) {
        return;
      }
      _pauseSignalled = true;
      this._state = State.PAUSING;
    }

    final Collection<IMotionExecutionService> allServices = getAllExecutionServices();
    // Without any execution service no pause callbacks will come, so the task reaches PAUSED
    // immediately. With only non-pausable services nothing is paused and the state stays PAUSING.
    if (allServices.isEmpty()) {
      finishPause();
    } else {
      pausableExecutionServices().forEach(IPausableExecutionService::startPause);
    }
  }

  private void finishPause() {
    // this method is also called for each service. it is clear that the logic
    // ensures that the code is only executed once.
    synchronized (this) {
      // Guards against firing the paused event twice when finishPause is reached both directly and
      // through the listener.
      if (State.PAUSED.equals(_state)) {
        return;
      }
      _state = State.PAUSED;
    }

    // Listeners are notified asynchronously, outside the lock, so a listener calling back into
    // this service cannot deadlock on it.
    _pauseEventProvider.callListenersAsync(listener -> listener.onExecutionPaused(this));
  }

  @Override
  public void addPauseListener(final IPauseListener listener) {
    _pauseEventProvider.getListenerProvider().addListener(listener);
  }

  @Override
  public void removePauseListener(final IPauseListener listener) {
    _pauseEventProvider.getListenerProvider().removeListener(listener);
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * The recovery implementation returned by this method uses the {@link IRecoveryStrategyFactory}
   * that is specific to the task, if there is one.
   */
  @Override
  public synchronized IRecovery getRecovery() {
    // Created lazily and then kept, so pausable services created after the first call are not part
    // of this recovery.
    if (_recoveryFeature == null) {
      final IRecoveryStrategyFactory recoveryStrategyFactory =
          _taskContext.getTaskSpecific(IRecoveryStrategyFactory.class);
      final TaskExecutionServiceRecovery recoveryFeature =
          new TaskExecutionServiceRecovery(pausableExecutionServices());
      LOG.debug("Created task recovery factory {} for {}", recoveryStrategyFactory, _taskContext);
      if (recoveryStrategyFactory != null) {
        recoveryFeature.setStrategy(recoveryStrategyFactory);
      }
      this._recoveryFeature = recoveryFeature;
    }
    return this._recoveryFeature;
  }

  /**
   * {@inheritDoc}
   * 
   * <p>
   * In case that the service is not paused, nothing happens and false is returned.
   */
  @Override
  public boolean resumeExecution(final ResumeMode resumeMode) {
    // Resume is accepted only from PAUSED; the state moves to RESUMING and the pause flag is
    // cleared first, so a pause requested while the sub-services resume can be detected
    // afterwards.
    LOG.debug("Task resuming execution (Resume mode: {}, {}).", resumeMode, this);
    synchronized (this) {
      if (_state != State.PAUSED) {
        return false;
      }
      _state = State.RESUMING;
      _pauseSignalled = false;
    }

    boolean returnValue = true;

    final Collection<IPausableExecutionService> allServices = pausableExecutionServices();
    if (!allServices.isEmpty()) {
      for (final IPausableExecutionService execService : allServices) {
        // Short-circuit: once one service refuses to resume, the remaining services are not asked
        // to resume at all.
        returnValue = returnValue && execService.resumeExecution(resumeMode);
      }
    } else {
      // With no pausable services no resume event would ever arrive, so the resume is finished
      // here directly.
      finishResume(resumeMode);
    }

    // If startPause ran while resuming, _pauseSignalled is true again but its own startPause
    // returned early or acted on a half-resumed set. The flag is cleared and the pause is
    // restarted, and false reports that the resume did not stick.
    synchronized (this) {
      if (!_pauseSignalled) {
        return returnValue;
      }
      _pauseSignalled = false;
    }
    startPause();
    return false;
  }

  @Override
  public boolean waitForResumed(final long timeout, final TimeUnit unit) {
    boolean returnValue = true;
    for (final IPausableExecutionService execService : pausableExecutionServices()) {
      returnValue = returnValue && execService.waitForResumed(timeout, unit);
    }
    return returnValue;
  }

  @Override
  public void waitForResumed() {
    for (final IPausableExecutionService execService : pausableExecutionServices()) {
      execService.waitForResumed();
    }
  }

  @Override
  public synchronized State getState() {
    return _state;
  }

  @Override
  public synchronized IMotionErrorHandler getErrorHandler() {
    return _errorHandler;
  }

  @Override
  public synchronized void setErrorHandler(final IMotionErrorHandler errorHandler) {
    this._errorHandler = errorHandler;
  }

  @Override
  public IMotionContainer executeMotion(final IResource device, final ObjectFrame motionFrame, final IMotion motion,
      final IMotionContainerListener listener) {
    return getControllerExecutionService(device).executeMotion(device, motionFrame, motion, listener);
  }

  @Override
  public IMotionContainer executeMotionAsync(final IResource device, final ObjectFrame motionFrame,
      final IMotion motion, final IMotionContainerListener listener) {
    return getControllerExecutionService(device).executeMotionAsync(device, motionFrame, motion, listener);
  }

  @Override
  public void dispose() {
    // Only the first dispose call proceeds; later calls return immediately.
    synchronized (this) {
      if (isDisposed()) {
        return;
      }
      this._disposed = true;
    }
    // The superclass is disposed before the caches are cleared, so no new service can be
    // initialized from a cleared cache afterwards.
    super.dispose();

    this._containerQueuedListeners.clear();
    this._motionQueuedListeners.clear();
    this._executionListeners.clear();
    this._pauseEventProvider.dispose();
  }

  private synchronized boolean isDisposed() {
    return _disposed;
  }

  @Override
  protected void initExecutionService(final IMotionExecutionService executionService) {
    // Every new service receives the current mode, the delegating error handler and all cached
    // listeners, so it behaves like the ones created earlier.
    executionService.setExecutionMode(this.getExecutionMode());
    executionService.setErrorHandler(_delegatingMotionErrorHandler);

    // The registered listeners are added in the new execution service.
    this._containerQueuedListeners.forEach(listener -> executionService.addContainerQueuedListener(listener));
    this._motionQueuedListeners.forEach(listener -> executionService.addMotionQueuedListener(listener));
    this._executionListeners.forEach(listener -> executionService.addExecutionListener(listener));
    // The pause listener lets this service aggregate the pause and resume state of all
    // sub-services.
    if (executionService instanceof IPausableExecutionService) {
      ((IPausableExecutionService) executionService).addPauseListener(_pauseListener);
    }
  }

  @Override
  protected void onServiceCreatedAndRegistered(final IMotionExecutionService executionService) {

    // A pausable service created while a task pause is signalled must join that pause; otherwise
    // the task could never reach PAUSED.
    if (!(executionService instanceof IPausableExecutionService)) {
      return;
    }
    synchronized (this) {
      if (!_pauseSignalled) {
        return;
      }
    }

    final IPausableExecutionService pausableService = (IPausableExecutionService) executionService;

    final IRecovery recovery = pausableService.getRecovery();
    // The new service is given the task-specific recovery strategy, matching what getRecovery sets
    // up for the task.
    final IRecoveryStrategyFactory newStrategy = _taskContext.getTaskSpecific(IRecoveryStrategyFactory.class);
    if (newStrategy != null && recovery instanceof RecoveryManager) {
      ((RecoveryManager) recovery).setStrategy(newStrategy);
    }

    pausableService.startPause();
  }

  @Override
  protected boolean shouldBePausable() {
    // Every execution service created for a task must support pausing.
    return true;
  }

  private void finishResume(final ResumeMode resumeMode) {
    // this method is also called for each service. it is clear that the logic
    // ensures that the code is only executed once.
    synchronized (this) {
      // Same one-shot guard as in finishPause; the resumed event fires only on the transition into
      // RUNNING.
      if (State.RUNNING.equals(_state)) {
        return;
      }
      _pauseSignalled = false;
      _state = State.RUNNING;
    }

    _pauseEventProvider.callListenersAsync(listener -> listener.onExecutionResumed(this, resumeMode));
  }
}
