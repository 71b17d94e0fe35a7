/*
 * Coordinates motion execution across several per-controller execution services, fanning each
 * command, listener change and mode change out to every service from getAllExecutionServices and
 * routing single-device motions to the service for that device. It keeps its own pause state
 * (RUNNING, PAUSING, PAUSED, RESUMING) and reports paused or resumed only after every child
 * service has reached that state, or at once when there are none. Pause events reach this
 * service's own listeners asynchronously. Child services get a wrapping error handler that runs
 * the user handler in the task context and turns exceptions or null results into END_APPLICATION.
 * Listeners and the execution mode are stored here so services created later receive the same
 * setup in initExecutionService.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.event.AsyncEventProvider;
import com.quatelor.event.ListenerProvider;
import com.quatelor.motion.MotionExecutionException;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.resource.IResource;
import com.quatelor.resource.IResourceManager;
import com.quatelor.roboticsAPI.controllerModel.IExecutionListener;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecovery;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecoveryStrategy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseConnection;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.executionModel.IPauseListener;
import com.quatelor.roboticsAPI.motionModel.ErrorHandlingAction;
import com.quatelor.roboticsAPI.motionModel.IMotionErrorHandler;
import com.quatelor.roboticsAPI.motionModel.IMotionExecutionService;
import com.quatelor.threading.IDisposable;
import com.quatelor.threading.ITaskContext;
import com.quatelor.threading.TaskContext;
import com.quatelor.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Motion execution service for Sunrise controllers.
 *
 * <p>It forwards commands to the appropriate controller execution services for motions that may
 * span multiple controllers.
 */
public class TaskExecutionService extends ExecutionServiceProvider implements
    IMotionExecutionService, IPausableExecutionService, IDisposable {
  private static final Logger LOG = LoggerFactory.getLogger(TaskExecutionService.class);

  /**
   * Handles the error handler callbacks such that exceptions thrown by the delegate are handled
   * appropriately:
   *
   * <ul>
   * <li>They are passed to the uncaught exception handler.
   *
   * <li>The return value is suppressed and replaced by END_APPLICATION.
   * </ul>
   */
  private final class MotionErrorHandlerImpl implements IMotionErrorHandler {
    /**
     * Forwards to the current _errorHandler through callErrorHandlerSafely; lastContainer and
     * errorMessage are only used to build the failure report when the result is END_APPLICATION.
     */
    @Override
    public ErrorHandlingAction handleMaintainingError(final IMotionContainer lastContainer,
        final List<IMotionContainer> canceledContainers, final String errorMessage) {
      return callErrorHandlerSafely(() -> _errorHandler.handleMaintainingError(lastContainer,
          canceledContainers, errorMessage), lastContainer, errorMessage);
    }


    @Override
    public ErrorHandlingAction handleExecutionError(final IMotionContainer failedContainer,
        final List<IMotionContainer> canceledContainers) {
      // The failed container's own error message becomes the cause text of the report.
      return callErrorHandlerSafely(
          () -> _errorHandler.handleExecutionError(failedContainer, canceledContainers),
          failedContainer, failedContainer.getErrorMessage());
    }
  }

  /**
   * Answers recovery queries by asking the recovery of each child service and combining the
   * answers.
   */
  private final class MultiControllerRecovery implements IRecovery {

    @Override
    public boolean isRecoveryRequired(String deviceName) {
      // The answer of the first service whose recovery does not throw IllegalStateException is
      // returned, even if it is false, and later services are not asked; false when every service
      // throws or there are none.
      for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
        try {
          return execService.getRecovery().isRecoveryRequired(deviceName);
        } catch (IllegalStateException e) {
          // ignore and try the next service
        }
      }
      return false;
    }

    @Override
    public boolean isRecoveryRequired() {
      // True as soon as any service requires recovery; false with no services.
      for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
        if (execService.getRecovery().isRecoveryRequired()) {
          return true;
        }
      }
      return false;
    }

    @Override
    public IRecoveryStrategy getRecoveryStrategy(String deviceName) {
      // Same search as the per-device isRecoveryRequired, with null when no service answers.
      for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
        try {
          return execService.getRecovery().getRecoveryStrategy(deviceName);
        } catch (IllegalStateException e) {
          // ignore and try the next service
        }
      }
      return null;
    }

    @Override
    public Map<String, IRecoveryStrategy> getRecoveriesForAllDevices() {
      // Maps are merged in iteration order, so if two services report the same device name, the
      // later service's strategy replaces the earlier one.
      Map<String, IRecoveryStrategy> allStrategies = new HashMap<>();
      for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
        allStrategies.putAll(execService.getRecovery().getRecoveriesForAllDevices());
      }
      return allStrategies;
    }
  }

  /**
   * Registered on every child service; each child event triggers a check of all services before
   * this service changes state.
   */
  private final class PauseListenerImpl implements IPauseListener {
    @Override
    public void onExecutionResumed(final IPausableExecutionService controller,
        final ResumeMode mode) {
      // Events from children arriving after dispose are dropped so the disposed event provider is
      // not used.
      if (isDisposed()) {
        return;
      }
      // With two services, the first resuming finds the second still not RUNNING and returns; only
      // the event from the second finds both RUNNING and calls finishResume.
      for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
        if (execService.getState() != State.RUNNING) {
          return;
        }
      }
      finishResume(mode);
    }

    @Override
    public void onExecutionPaused(final IPausableExecutionService controller) {
      if (isDisposed()) {
        return;
      }
      for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
        if (execService.getState() != State.PAUSED) {
          return;
        }
      }
      finishPause();
    }
  }

  /**
   * Kept so that services created later get the same listeners in initExecutionService.
   */
  private final List<IContainerQueuedListener> _containerListeners = new ArrayList<>();

  private final List<IExecutionListener> _executionListeners = new ArrayList<>();

  /**
   * Pause and resume events are delivered on this provider's own executor thread, not on the
   * thread that finished the pause or resume.
   */
  private final AsyncEventProvider<IPauseListener> _pauseEventProvider =
      new AsyncEventProvider<>(new ListenerProvider(), "TaskExecutionService Pause Event Executor");

  private final PauseListenerImpl _pauseListener = new PauseListenerImpl();

  /**
   * Installed on every child service; it reads _errorHandler at call time, so setErrorHandler
   * takes effect without touching the children.
   */
  private final IMotionErrorHandler _delegatingMotionErrorHandler = new MotionErrorHandlerImpl();

  private final Thread.UncaughtExceptionHandler _uncaughtExceptionHandler;

  private final ITaskContext _taskContext;

  /**
   * Applied to each newly created service in initExecutionService.
   */
  private ExecutionMode _executionMode = ExecutionMode.CONTINUOUS;

  private IRecovery _recoveryFeature;

  private IMotionErrorHandler _errorHandler = new DefaultMotionErrorHandler();

  /**
   * Set by startPause and cleared on resume; it stops repeated pause requests and lets
   * resumeExecution see a pause requested while it was resuming. Guarded by this.
   */
  private boolean _pauseSignalled;

  /**
   * Guarded by this, like _pauseSignalled and _disposed.
   */
  private State _state = State.RUNNING;

  private boolean _disposed;

  /**
   * Instantiates a new {@link TaskExecutionService} using the given {@link IResourceManager}.
   *
   * @param resourceManager the resource manager.
   * @param uncaughtExceptionHandler the {@code UncaughtExceptionHandler} to use if the error
   *        handler throws anything.
   * @param taskContext the task context the error handler is executed in.
   */
  @Inject
  public TaskExecutionService(IResourceManager resourceManager,
      Thread.UncaughtExceptionHandler uncaughtExceptionHandler,
      ITaskContext taskContext) {
    super(resourceManager);
    // The handler is called on every error-handler failure and every END_APPLICATION result, so
    // null is rejected here.
    ValidateUtil.notNull(uncaughtExceptionHandler);
    _uncaughtExceptionHandler = uncaughtExceptionHandler;
    _taskContext = taskContext;
    // pre-create all execution services
    for (IResource res : resourceManager
        .getResources(ISunriseConnection.class)) {
      // Creates one service per ISunriseConnection resource up front, so fan-out calls reach all
      // controllers from the start.
      getControllerExecutionService(res.getName());
    }
  }

  private ErrorHandlingAction callErrorHandlerSafely(
      final Supplier<ErrorHandlingAction> supplier, IMotionContainer motionContainer,
      String errorMessage) {
    ErrorHandlingAction action;
    // The try-with-resources restores the previous task context after the handler returns or
    // throws.
    try (TaskContext.Switch contextSwitch = TaskContext.switchTo(_taskContext)) {
      LOG.debug("Executing error handler in {}", contextSwitch);
      action = supplier.get();
      LOG.debug("Error handler returned: {}", action);
    } catch (Throwable t) {
      LOG.warn("Error handler threw an exception (see task log)");
      _uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), t);
      return ErrorHandlingAction.END_APPLICATION;
    }
    // A null result is treated as END_APPLICATION.
    if (action == null) {
      action = ErrorHandlingAction.END_APPLICATION;
    }
    if (ErrorHandlingAction.END_APPLICATION == action) {
      // The report names the container, its last executed motion and the error message.
      _uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), new MotionExecutionException(motionContainer,
          String.format("An error has occurred while executing %s:%s. Cause:%s",
              motionContainer, motionContainer.getLastExecutedMotion(), errorMessage)));
    } else if (ErrorHandlingAction.PAUSE_MOTION == action) {
      // PAUSE_MOTION pauses all controllers, not only the one whose motion failed.
      startPause();
    }
    return action;
  }

  @Override
  public synchronized ExecutionMode getExecutionMode() {
    return _executionMode;
  }

  @Override
  public synchronized void setExecutionMode(final ExecutionMode newExecutionMode) {
    // Runs under the lock, so concurrent mode changes cannot interleave between the services and
    // the stored field.
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.setExecutionMode(newExecutionMode);
    }
    _executionMode = newExecutionMode;
  }

  @Override
  public void addContainerQueuedListener(final IContainerQueuedListener listener) {
    // Adding the same listener twice stores it twice in the list; removeContainerQueuedListener
    // drops only one stored entry.
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.addContainerQueuedListener(listener);
    }
    _containerListeners.add(listener);
  }

  @Override
  public void removeContainerQueuedListener(final IContainerQueuedListener listener) {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.removeContainerQueuedListener(listener);
    }
    _containerListeners.remove(listener);
  }

  @Override
  public void cancelAll() {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.cancelAll();
    }
  }

  @Override
  public void cancelAllOn(final String deviceName) {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.cancelAllOn(deviceName);
    }
  }

  @Override
  public void addExecutionListener(final IExecutionListener listener) {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.addExecutionListener(listener);
    }
    _executionListeners.add(listener);
  }

  @Override
  public void removeExecutionListener(final IExecutionListener listener) {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.removeExecutionListener(listener);
    }
    _executionListeners.remove(listener);
  }

  @Override
  public void cancelPause() {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      execService.cancelPause();
    }
  }

  @Override
  public void startPause() {
    // Only the first call after a resume changes state; later calls return until a resume clears
    // the flag.
    synchronized (this) {
      if (_pauseSignalled) {
        // Already pausing
        return;
      }
      _pauseSignalled = true;
      _state = State.PAUSING;
    }

    // The child services are told after the lock is released, so their pause work does not run
    // while this service's monitor is held.
    Collection<SunriseControllerExecutionService> allServices = getAllExecutionServices();
    if (!allServices.isEmpty()) {
      for (SunriseControllerExecutionService execService : allServices) {
        execService.startPause();
      }
    } else {
      // no controller services => we are paused immediately
      finishPause();
    }
  }

  private void finishPause() {
    synchronized (this) {
      // Only the state change needs the lock; listeners run later on the event thread.
      _state = State.PAUSED;
    }
    // call the listeners through the executor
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

  @Override
  public synchronized IRecovery getRecovery() {
    // Created lazily once and then shared by all callers.
    if (_recoveryFeature == null) {
      _recoveryFeature = new MultiControllerRecovery();
    }
    return _recoveryFeature;
  }

  @Override
  public boolean resumeExecution(ResumeMode mode) {
    synchronized (this) {
      // Resuming is allowed only from PAUSED; while still PAUSING or RESUMING the call returns
      // false without side effects.
      if (_state != State.PAUSED) {
        return false;
      }
      _state = State.RESUMING;
      // Cleared before the children are resumed, so a startPause arriving meanwhile is not ignored
      // and can be detected below.
      _pauseSignalled = false;
    }
    boolean returnValue = true;
    Collection<SunriseControllerExecutionService> allServices = getAllExecutionServices();
    if (!allServices.isEmpty()) {
      for (SunriseControllerExecutionService execService : allServices) {
        // The && short-circuits: with services A and B, if A returns false then B is never asked
        // to resume and the result is false.
        returnValue = returnValue && execService.resumeExecution(mode);
      }
    } else {
      // no controller services => we are resumed immediately
      finishResume(mode);
    }
    synchronized (this) {
      // A set flag means a pause was requested during the resume; clearing it lets startPause run
      // fully again, and false is returned.
      if (!_pauseSignalled) {
        return returnValue;
      }
      _pauseSignalled = false;
    }
    startPause();
    return false;
  }

  @Override
  public boolean waitForResumed(long timeout, TimeUnit unit) {
    boolean returnValue = true;
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
      // The timeout applies to each service separately, so with three services the total wait can
      // reach three times the timeout; a false result stops further waiting. True with no
      // services.
      returnValue = returnValue && execService.waitForResumed(timeout, unit);
    }
    return returnValue;
  }

  @Override
  public void waitForResumed() {
    for (SunriseControllerExecutionService execService : getAllExecutionServices()) {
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
    _errorHandler = errorHandler;
  }

  @Override
  public IMotionContainer executeMotion(final IResource device, final ObjectFrame motionFrame,
      final IMotion motion, final IMotionContainerListener listener) {
    // Routed to the service that getControllerExecutionService returns for the device, so the
    // motion runs on one controller only.
    return getControllerExecutionService(device).executeMotion(device, motionFrame, motion,
        listener);
  }

  @Override
  public IMotionContainer executeMotionAsync(final IResource device, final ObjectFrame motionFrame,
      final IMotion motion, final IMotionContainerListener listener) {
    return getControllerExecutionService(device).executeMotionAsync(device, motionFrame, motion,
        listener);
  }

  @Override
  public void dispose() {
    // The flag is set under the lock so that only one caller proceeds; later calls return at once.
    synchronized (this) {
      if (isDisposed()) {
        return;
      }
      _disposed = true;
    }
    super.dispose();
    _containerListeners.clear();
    _executionListeners.clear();
    // Disposing the provider stops further asynchronous pause and resume notifications.
    _pauseEventProvider.dispose();
  }

  private synchronized boolean isDisposed() {
    return _disposed;
  }

  @Override
  protected void initExecutionService(SunriseControllerExecutionService executionService) {
    executionService.setExecutionMode(getExecutionMode());
    // The wrapper rather than _errorHandler is installed, so later setErrorHandler calls still
    // reach this service.
    executionService.setErrorHandler(_delegatingMotionErrorHandler);
    for (IContainerQueuedListener listener : _containerListeners) {
      executionService.addContainerQueuedListener(listener);
    }
    for (IExecutionListener listener : _executionListeners) {
      executionService.addExecutionListener(listener);
    }
    executionService.addPauseListener(_pauseListener);
  }

  @Override
  protected void onServiceCreatedAndRegistered(
      final SunriseControllerExecutionService executionService) {
    // make sure the newly registered execution service pauses if we are already in pause state
    synchronized (this) {
      // A service registered while a pause is signalled is paused at once, so it does not run
      // while the others are paused.
      if (!_pauseSignalled) {
        return;
      }
    }
    executionService.startPause();
  }

  @Override
  protected boolean shouldBePausable() {
    return true;
  }

  private void finishResume(ResumeMode mode) {
    // Clears the flag and sets RUNNING together so a following startPause is accepted and sees a
    // consistent state.
    synchronized (this) {
      _pauseSignalled = false;
      _state = State.RUNNING;
    }
    // call the listeners through the executor
    _pauseEventProvider.callListenersAsync(listener -> listener.onExecutionResumed(this, mode));
  }
}
