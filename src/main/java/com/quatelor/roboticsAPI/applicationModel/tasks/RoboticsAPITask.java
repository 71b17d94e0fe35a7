package com.quatelor.roboticsAPI.applicationModel.tasks;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.applicationModel.ApplicationEngine;
import com.quatelor.roboticsAPI.applicationModel.IApplicationData;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecovery;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryEngine;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.uiModel.ITaskUI;
import com.quatelor.roboticsAPI.uiModel.IUIEngine;
import com.quatelor.task.ITaskLogger;
import com.quatelor.task.ITaskManager;

import javax.inject.Inject;

/**
 * The annotation is inherited, so every subclass is marked as using the context; the no-argument
 * constructor relies on injection to fill the three injected fields.
 */
@UseRoboticsAPIContext
public abstract class RoboticsAPITask implements ILegacyRoboticsAPITask {
  @Inject
  private ITaskLogger _logger;
  @Inject
  private ITaskManager _taskManager;
  @Inject
  private RoboticsAPIContext _context;
  private IUIEngine _uiEngine;

  /**
   * Leaves the context, logger and task manager null until injection fills them; the getters throw
   * IllegalStateException until then.
   */
  protected RoboticsAPITask() {
  }

  /**
   * Constructs an {@code RoboticsAPITask} instance.
   *
   * @param context
   *          the global roboticsAPI context. An application engine is registered with this context.
   * @param logger
   *          the task logger
   * @param taskManager
   *          the task manager
   * @param hasAppControl
   *          passed to the created application engine
   */
  protected RoboticsAPITask(RoboticsAPIContext context, ITaskLogger logger, ITaskManager taskManager, boolean hasAppControl) {
    super();
    _context = context;
    _logger = logger;
    _taskManager = taskManager;
    // The engine is registered in the constructor, so getApplicationData and getObserverManager
    // work only for tasks built through this constructor or whose injected context already holds
    // an ApplicationEngine.
    ApplicationEngine engine = new ApplicationEngine(context, hasAppControl);
    context.registerEngine(engine);
  }

  @Override
  public RoboticsAPIContext getContext() {
    if (_context != null) {
      return _context;
    }
    throw new IllegalStateException(
        "No RoboticsAPIContext initialized. Either inject it or pass it to the tasks' constructor");
  }

  @Override
  public final ITaskLogger getLogger() {
    if (_logger != null) {
      return _logger;
    }
    throw new IllegalStateException("No ITaskLogger initialized. Either inject it or pass it to the tasks' constructor");
  }

  @Override
  public void initialize() {
    // default implementation does nothing
  }

  /**
   * Disposing the task disposes the whole context it uses, not just this task's share of it; a
   * task without a context does nothing here.
   */
  @Override
  public void dispose() throws Exception {
    if (_context != null) {
      _context.dispose();
    }
  }

  /**
   * Gets an registered robot instance from a particular controller by name.
   *
   * @param theControllerName
   *          the name of the controller that controls the desired robot
   * @param theRobotName
   *          the name of the robot
   * @return the robot instance with the given name
   *
   * @throws IllegalArgumentException
   *           if the device is not registered or robot is not found.
   */
  public final Robot getRobot(String theControllerName, String theRobotName) {
    final Device device = getContext().getDeviceFromName(theControllerName, theRobotName);

    // Rejects any non-robot device before the cast below, so callers get an
    // IllegalArgumentException instead of a ClassCastException.
    chekRobot(device);

    return (Robot) device;
  }
  
  /**
   * A null device also fails here, because instanceof is false for null.
   */
  private void chekRobot(Device device) {
    if (device instanceof Robot) {
      return;
    }
    throw new IllegalArgumentException("found device with the specified name, but it is not a robot");
  }

  /**
   * Gets an registered robot instance from a particular controller by name.
   *
   * @param theController
   *          the controller that controls the desired robot
   * @param theRobotName
   *          the name of the robot
   * @return the robot instance with the given name
   *
   * @throws IllegalArgumentException
   *           if the controller is null or the device is not a robot.
   */
  public final Robot getRobot(Controller theController, String theRobotName) {
    if (theController == null) {
        throw new IllegalArgumentException("controller is null");
      }
    // Unlike getRobot by controller name, this lookup goes straight to the controller and not
    // through the context.
    final Device device = theController.getDevice(theRobotName);
    chekRobot(device);
    return (Robot) device;
  }


  /**
   * Gets an registered device instance by name
   *
   * @param theControllerName
   *          the name of the controller of the desired device
   * @param theDeviceName
   *          the unique device's name
   * @return the device instance with the given name
   */
  public final Device getDevice(String theControllerName, String theDeviceName) {
    return getContext().getDeviceFromName(theControllerName, theDeviceName);
  }

  /**
   * Gets an registered device instance by name
   *
   * @param theController
   *          the controller of the desired device
   * @param theDeviceName
   *          the unique device's name
   * @return the device instance with the given name
   *
   * @throws IllegalArgumentException
   *           if the controller is null.
   */
  public final Device getDevice(Controller theController, String theDeviceName) {
	  if (theController == null) {
        throw new IllegalArgumentException("controller is null");
      }
    return theController.getDevice(theDeviceName);
  }

  /**
   * Gets a controller instance by name.
   *
   * @param theControllerName
   *          the controller Name
   * @return the controller instance with the given name
   */
  public final Controller getController(String theControllerName) {
    return getContext().getController(theControllerName);
  }

  /**
   * Get {@link IApplicationData} of the application engine.
   *
   * @return an instance of class {@link IApplicationData}
   */
  public IApplicationData getApplicationData() {
    return getContext().getEngine(ApplicationEngine.class).getApplicationData();
  }

  /**
   * Gets the {@link ObserverManager} of the application engine.
   *
   * @see ObserverManager
   *
   * @return associated {@link ObserverManager}
   */
  public ObserverManager getObserverManager() {
    return getContext().getEngine(ApplicationEngine.class).getObserverManager();
  }

  /**
   * Get {@link ITaskUI application UI}, making it possible to interact with the client.
   *
   * @return an instance of the {@link ITaskUI interface}
   */
  protected ITaskUI getApplicationUI() {
    // The UI engine is looked up once and cached; a failed lookup is not cached, so a later call
    // tries again.
    if (_uiEngine == null) {
      final IUIEngine uiEngine = getContext().tryGetEngine(IUIEngine.class);
      if (uiEngine != null) {
        _uiEngine = uiEngine;
      } else {
        throw new IllegalStateException("UI engine is not defined in context " + getContext());
      }
    }

    return _uiEngine.getApplicationUI();
  }

  /**
   * Gets a task function from the task manager.
   *
   * @param clazz
   *          {@link Class} instance of the task function interface
   * @return implementation of the task function interface
   */
  @SuppressWarnings("unchecked")
  public <T> T getTaskFunction(Class<T> clazz) {
    // The cast is unchecked; a task function whose type does not match clazz fails only where the
    // result is used.
    return (T) getTaskManager().getTaskFunction(clazz);
  }

  /**
   * Get {@link ITaskManager}, giving access to the running task functions.
   *
   * @return the task manager
   */

  public final ITaskManager getTaskManager() {
    if (_taskManager != null) {
      return _taskManager;
    }
    throw new IllegalStateException(
        "No ITaskManager initialized. Either inject it or pass it to the tasks' constructor");

  }

  /**
   * Gets a reference to the context's recovery engine.
   *
   * @return the default {@link IRecovery} from the context recovery engine
   */
  protected IRecovery getRecovery() {
    final RecoveryEngine recoveryEngine = getContext().<RecoveryEngine> getEngine(RecoveryEngine.class);
    return recoveryEngine.getRecovery();
  }
}
