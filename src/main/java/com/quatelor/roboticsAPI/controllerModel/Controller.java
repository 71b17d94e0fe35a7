package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.capabilities.CapabilityContainer;
import com.quatelor.common.events.EventProvider;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.motion.execution.MotionExecutionServiceProvider;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIOverrideControl;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.level3Exceptions.RequestedResourceNotAvailable;
import com.quatelor.roboticsAPI.executionModel.ApplicationExitException;
import com.quatelor.roboticsAPI.requestModel.GetDeviceListRequest;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a controller. Provides access to all the
 * devices and the features (e.g. commands to be executed, service requests)
 * associated with this controller.
 * <p/>
 * To access the devices associated with this controller, please use the
 * {@link #getDevice(Class)}, {@link #getDevice(String)}
 * , and {@link #getDevices()} helper functions.
 * <p/>
 * To access the controller services associated with this controller, please
 * use the following public functions:
 * <ul>
 * <li>{@link #getRequestService()} to fetch
 * {@link com.quatelor.roboticsAPI.controllerModel.RequestService}</li>
 * <li>{@link #getExecutionService()} to fetch
 * {@link com.quatelor.roboticsAPI.controllerModel.ExecutionService}</li>
 * <li>{@link #getConditionService()} to fetch
 * {@link com.quatelor.roboticsAPI.controllerModel.ConditionService}</li>
 * <li>{@link #getControllerInformation()} for
 * {@link com.quatelor.roboticsAPI.controllerModel.ControllerInformation}</li>
 * </ul>
 * 
 */
public abstract class Controller implements IResource {
  /**
   * Default behaviour used when the context supplies none: it forwards to the controller's own
   * hooks and rethrows initialization errors unchanged.
   */
  private static final class IControllerInitializeBehaviourImplementation implements IControllerInitializeBehaviour {
    @Override
    public void initialize(Controller controller) {
    }

    @Override
    public void onInitialize(Controller controller) {
      controller.onInitialize();
    }

    @Override
    public void afterInitialize(Controller controller) {
      controller.afterInitialize();
    }

    @Override
    public void initializationError(Controller controller, RuntimeException ex) {
      // Rethrowing here means the throw after the initializationError call in initialize is
      // reached only when a custom behaviour swallows the exception.
      throw ex;
    }

    @Override
    public void onEvent(Controller controller, String event, Message eventMessage) {
    }
  };

  private static final Logger LOG = LoggerFactory.getLogger(Controller.class);
  private volatile ControllerInformation _information;
  private volatile RequestService _requestService;
  private volatile ExecutionService _executionService;
  private volatile ConditionService _conditionService;
  private volatile RecordingService _recordingService;
  /**
   * Null until initializeDeviceMap runs and null again after deinitialize; getDeviceMap may
   * therefore return null.
   */
  private Map<String, Device> _devices;
  private Iterable<ControllerParameterSet> _invalidDevices;
  private final String _name;
  private final RoboticsAPIContext _context;
  private ControllerParameterSet _controllerParameters;
  /**
   * Services-ready and fully-ready are separate flags, so request and execution services can be
   * used during onServicesInitialized, before the device map exists.
   */
  private boolean _areServicesInitialized;
  private boolean _isFullyInitialized;
  /**
   * Volatile because dispose may run on another thread than the one reading the services.
   */
  private volatile boolean _disposed;
  private final EventProvider<IControllerStateListener> _eventProvider = new EventProvider<>(
      "ControllerStateEvents");
  private IControllerInitializeBehaviour _behavior;
  private final CapabilityContainer _capabilities = new CapabilityContainer();
  private RoboticsAPIOverrideControl _overrideControl;

  protected Controller(RoboticsAPIContext context, String name) {
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    }

    if (name == null) {
      throw new IllegalArgumentException("name is null");
    }

    _name = name;
    _context = context;

    // The behaviour is chosen once at construction and never replaced.
    _behavior = context.getControllerInitializeBehavior();
    if (_behavior == null) {
      _behavior = new IControllerInitializeBehaviourImplementation();
    }
    _behavior.initialize(this);
  }

  /**
   * This method returns the demanded job speed.
   * 
   * @return the manual override
   * @deprecated Use {@link Controller#getExecutionService()} and
   *             {@link ExecutionService#getPercentOfManualVelocity()} instead.
   */
  @Deprecated
  public double getProgramOverride() {

    return getOverrideControl().getManualOverride();
  }

  /**
   * This method clips the demanded job speed to the given parameter. Note that
   * jobs can only be slowed down not speed up.
   * 
   * @param overrideClip
   *          override specification between zero and one
   * @deprecated Use {@link Controller#getExecutionService()} and
   *             {@link ExecutionService#setPercentOfManualVelocity(double)} instead.
   * 
   */
  @Deprecated
  public void clipProgramOverride(double overrideClip) {

    // The limits 0 and 1 are themselves allowed.
    if (!(overrideClip >= 0 && overrideClip <= 1))
      throw new IllegalArgumentException("Override needs to be within zero and one.");

    getOverrideControl().clipManualOverride(overrideClip);
  }

  /**
   * The override control over this controller's execution service; it holds the override values of
   * the controller's last answer.
   */
  private synchronized RoboticsAPIOverrideControl getOverrideControl() {
    if (_overrideControl == null) {
      final MotionExecutionServiceProvider services = new MotionExecutionServiceProvider(_context);
      services.getControllerExecutionService(_name);
      _overrideControl = new RoboticsAPIOverrideControl(services);
    }
    return _overrideControl;
  }

  /**
   * Enumerates all invalid devices on this controller.
   * 
   * @return the invalidDevices
   */
  public final Iterable<ControllerParameterSet> getInvalidDevices() {
    checkFullyInitialized();
    return _invalidDevices;
  }

  /**
   * Enumerates all valid devices on this controller.
   * 
   * @return the devices
   */
  public final Collection<Device> getDevices() {
    checkFullyInitialized();
    // Returns the live values view of the concurrent map, so it reflects no later rebuild; after
    // deinitialize a held view keeps the old devices.
    return _devices.values();
  }

  /**
   * Provides direct access to the device map.
   * 
   * @return the _devices
   */
  protected final Map<String, Device> getDeviceMap() {
    return _devices;
  }

  /**
   * Retrieves a device by class.
   * <p/>
   * This method will fail with an exception if the given device is not
   * available on this controller.
   * 
   * @param <T>
   *          the device estimated type
   * @param deviceClass
   *          the device class
   * @return the device instance
   * @throws IllegalArgumentException
   *           if deviceClass is <code>null</code> or if no devices available
   *           on this controller match to the passed class
   */
  @SuppressWarnings("unchecked")
  public final <T extends Device> T getDevice(Class<T> deviceClass) {
    if (deviceClass == null) {
      throw new IllegalArgumentException("deviceClass is null");
    }

    for (Device device : this.getDevices()) {
      // Returns the first device whose class is deriveddevice of deviceClass, in map iteration
      // order, which is not defined when several devices match.
      if (deviceClass.isAssignableFrom(device.getClass())) {
        return (T) device;
      }
    }

    throw new IllegalArgumentException(String.format("The device with type '%s' does not exist.", deviceClass));
  }

  /**
   * Retrieves a device by name.
   * <p/>
   * This method will fail with an exception if the given device is not
   * available on this controller.
   * 
   * @param name
   *          the device name
   * @return the device instance
   * @throws IllegalArgumentException
   *           if name is <code>null</code>
   * @throws RequestedResourceNotAvailable
   *           if no devices available on this controller match to the passed
   *           name
   */
  public final Device getDevice(String name) {
    if (name == null) {
      throw new IllegalArgumentException("name is null");
    }
    checkFullyInitialized();

    Device retVal = _devices.get(name);

    if (retVal == null) {
      throw new RequestedResourceNotAvailable(String.format("The device '%s' does not exist.", name));
    }

    return retVal;
  }

  /**
   * Retrieves the request service from this controller.
   * <p/>
   * The controller must be initialized before calling this method.
   * 
   * @return the request service for this controller
   * @throws IllegalStateException
   *           if controller is not initialized
   * @see #initialize()
   */
  public RequestService getRequestService() {
    // Throws ApplicationExitException instead of IllegalStateException once the controller is
    // disposed.
    checkServicesInitialized();
    return this._requestService;
  }

  /**
   * Retrieves the execution service from this controller.
   * <p/>
   * The controller must be initialized before calling this method.
   * 
   * @return the execution service for this controller
   * @throws IllegalStateException
   *           if controller is not initialized
   * @see #initialize()
   */
  public ExecutionService getExecutionService() {
    checkServicesInitialized();
    return this._executionService;
  }

  /**
   * Retrieves the information service from this controller.
   * <p/>
   * The controller must be initialized before calling this method.
   * 
   * @return the information service for this controller
   * @throws IllegalStateException
   *           if controller is not initialized
   * @see #initialize()
   */
  public ControllerInformation getControllerInformation() {
    checkServicesInitialized();
    return this._information;
  }

  /**
   * Returns the controller name.
   * 
   * @return the controller name
   */
  public final String getName() {
    return this._name;
  }

  /**
   * Retrieves the condition service from this controller.
   * 
   * Delivers null when no condition service is available.
   * 
   * @return the condition service for this controller
   * @see #initialize()
   */
  public ConditionService getConditionService() {
    // No initialization check, so this returns null before initialize, after deinitialize, and
    // when the subclass provides no condition service.
    return this._conditionService;
  }

  /**
   * Retrieves the recording service from this controller, creating it if
   * none exists yet.
   * 
   * Delivers null when the creation of the recording srevice failed.
   * 
   * @return the recording service for this controller
   */
  public final RecordingService getRecordingService() {
    // The null check and assignment are not atomic; two threads may each create an instance and
    // the last one written wins.
    if (_recordingService == null) {
      this._recordingService = createRecordingServiceInstance();
    }
    return this._recordingService;
  }

  /**
   * Recreates the recording service.
   * 
   * Delivers null when the creation of the recording srevice failed.
   * 
   */
  public void resetRecordingService() {
    // If creation throws, the field is left null.
    this._recordingService = null;
    this._recordingService = createRecordingServiceInstance();
  }

  public final ControllerParameterSet getParameters() {
    return this._controllerParameters;
  }

  public final RoboticsAPIContext getContext() {
    return _context;
  }

  /**
   * Determines if the controller is initialized.
   * 
   * @return <code>true</code> if the controller is successfully initialized
   */
  public final boolean isInitialized() {
    if (this._areServicesInitialized && this._isFullyInitialized) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Performs controller initialization.
   * <p/>
   * All the devices and services attached to this controller are also
   * initialized.
   * <p/>
   * If this controller is already initialized, invoking this method will have
   * no effect.
   */
  public final void initialize() {
    // A second call after success does nothing; after a failure both flags are false, so a retry
    // runs the full sequence again.
    if (isInitialized()) {
      return;
    }
    // Cleared so that a controller that was deinitialized can be initialized again, while dispose
    // sets it back.
    _disposed = false;
    try {
      _behavior.onInitialize(this);
      try {
        // initializeService throws IllegalStateException if a factory returns null.
        _requestService = createRequestServiceInstance();
        initializeService(_requestService);

        _conditionService = createConditionServiceInstance();
        if (_conditionService != null) {
          initializeService(_conditionService);
        }

        // createRecordingService always returns null, so no recording service is set up here; it
        // is created lazily by getRecordingService.
        _recordingService = createRecordingService();
        if (_recordingService != null) {
          initializeService(_recordingService);
        }

        _information = getControllerInformationInstance();

        initialize(_information);

        // Set before onServicesInitialized so that overrides can call getRequestService.
        _areServicesInitialized = true;

        this.onServicesInitialized();

        // The device map needs the request service, so it comes after the services and before the
        // fully-initialized flag.
        initializeDeviceMap(_requestService);

        // The execution service comes after the device map, because it builds one executor per
        // device.
        _executionService = createExecutionServiceInstance();
        initializeService(_executionService);

        _isFullyInitialized = true;

        // The boolean returned by afterInitialize is ignored by the default behaviour.
        _behavior.afterInitialize(this);
      } catch (RuntimeException ex) {
        onInitializeFailed();
        _behavior.initializationError(this, ex);
        throw ex;
      }
    } finally {
      // Any failure, including one from onInitialize before the services exist, tears down
      // whatever was created; deinitialize tolerates null services.
      if (!_isFullyInitialized) {
        deinitialize();
      }
    }
  }

  /**
   * Performs controller de-initialization.
   * <p/>
   * All the devices and services attached to this controller are disposed.
   * <p/>
   */
  public final void deinitialize() {
    try {
      // Devices are disposed before the services they may use; a device whose dispose throws stops
      // the remaining service disposals, but the finally block still resets all state.
      this.disposeDevices(_devices);
      disposeService(_requestService);
      disposeService(_conditionService);
      disposeService(_executionService);
    } finally {
      this._isFullyInitialized = false;
      this._areServicesInitialized = false;
      _requestService = null;
      _executionService = null;
      _conditionService = null;
      // The recording service is not cleared here, so it survives deinitialize and reinitialize.
      _information = null;
      _devices = null;
      _invalidDevices = null;
    }
  }

  private RecordingService createRecordingService() {
    return null;
  }

  /**
   * Performs controller disposal.
   * <p/>
   * The controller is deinitialized and all local data is freed.
   * <p/>
   * Exceptions thrown by {@link #onDispose()} and {@link #afterDispose()}
   * are logged and ignored.
   * <p/>
   * After a call of this method the controller can't be used anymore.
   */
  public final void dispose() {
    // Set first so that service getters called from other threads fail from now on, although
    // onDispose may still use the services through the fields.
    _disposed = true;
    try {
      this.onDispose();
    } catch (Exception ex) {
      LOG.info("Error during onDispose(), ignoring", ex);
    }
    this.deinitialize();
    _eventProvider.dispose();
    try {
      this.afterDispose();
    } catch (Exception ex) {
      LOG.info("Error during afterDispose(), ignoring.", ex);
    }
  }

  public final void setParameters(ControllerParameterSet parameters) {
    if (parameters == null) {
      throw new IllegalArgumentException("parameters is null");
    }

    _controllerParameters = parameters;
    onSetParameters(_controllerParameters);
  }

  /**
   * Add a ControllerStateListener to this controller.
   * <p/>
   * The listener will be notified about state changes of the underlying
   * controller.
   * <p/>
   * The listener must implement the {@link IControllerStateListener} interface.
   * 
   * @param theListener
   *          the listener object to be registered
   */
  public void addControllerListener(IControllerStateListener theListener) {
    _eventProvider.addListener(theListener);
  }

  /**
   * Removes a IControllerStateListener from this controller.
   * <p/>
   * The listener will no longer be notified for state changes of the underlying
   * controller.
   * <p/>
   * The listener must implement the {@link IControllerStateListener} interface.
   * 
   * @param theListener
   *          the listener object to be removed
   */
  public void removeControllerListener(IControllerStateListener theListener) {
    _eventProvider.removeListener(theListener);
  }

  protected void fireControllerShutdown() {
    LOG.info("Controller {} is shutting down", _name);
    // Listeners are called asynchronously, so they may run after the controller has changed state.
    callAsyncEvent(new IEventCaller<IControllerStateListener>() {
      @Override
      public void callFor(IControllerStateListener listener) {
        listener.onShutdown(Controller.this);
      }
    });
  }

  protected void fireStatePortChanged(final StatePortData data) {
    callAsyncEvent(new IEventCaller<IControllerStateListener>() {
      @Override
      public void callFor(IControllerStateListener listener) {
        listener.onStatePortChangeReceived(Controller.this, data);
      }
    });
  }

  protected void fireFieldBusDeviceConfigurationChangedEvent(final DispatchedEventData dispatchedEvent) {
    callAsyncEvent(new IEventCaller<IControllerStateListener>() {
      @Override
      public void callFor(IControllerStateListener listener) {
        listener.onFieldBusDeviceConfigurationChangeReceived(Controller.this.getName(), dispatchedEvent);
      }
    });
  }

  protected void fireFieldBusDeviceIdentificationEvent(final DispatchedEventData dispatchedEvent) {
    callAsyncEvent(new IEventCaller<IControllerStateListener>() {
      @Override
      public void callFor(IControllerStateListener listener) {
        listener.onFieldBusDeviceIdentificationRequestReceived(Controller.this.getName(), dispatchedEvent);
      }
    });
  }

  protected void callAsyncEvent(IEventCaller<IControllerStateListener> caller) {
    _eventProvider.callListenersAsync(caller);
  }

  protected void callSyncEvent(IEventCaller<IControllerStateListener> caller) {
    _eventProvider.callListenersSync(caller);
  }

  protected final boolean areServicesInitialized() {
    return _areServicesInitialized;
  }

  protected abstract RequestService createRequestServiceInstance();

  protected abstract ExecutionService createExecutionServiceInstance();

  protected ConditionService createConditionServiceInstance() {
    return null;
  }

  protected RecordingService createRecordingServiceInstance() {
    return null;
  }

  protected ControllerInformation getControllerInformationInstance() {
    return ControllerInformation.getDefault();
  }

  /**
   * Invoked when passing parameters to the controller.
   * <p/>
   * Inheriting controllers may investigate the passed parameters here and store
   * the values locally.
   *
   * @param attributeMap
   *          the parameter map containing all the parameters to be passed
   */
  protected void onSetParameters(ControllerParameterSet attributeMap) {
    // empty implementation
  }

  /**
   * Invoked during controller disposal.
   * <p/>
   * All the services are already deinitialized and disposed.
   * <p/>
   * Inheriting controllers may perform additional cleanup here, like
   * destroying local services, closing connections, and locally allocated
   * resources.
   */
  protected void afterDispose() {
    // empty implementation
  }

  /**
   * Invoked during controller disposal.
   * <p/>
   * All the services are still operational and available during the call
   * of this method.
   */
  protected void onDispose() {
    // empty implementation
  }

  /**
   * Invoked when the initialization of the controller failed.
   * <p/>
   * Inheriting controllers may investigate the callback and free locally
   * occupied resources.
   */
  public void onInitializeFailed() {
    // empty implementation
  }

  /**
   * Invoked at the start of the controller initialization, before the
   * services are created.
   *
   * Inheriting controllers may override this method to initialize additional
   * local services and open connections.
   */
  public void onInitialize() {
    // empty implementation
  }

  /**
   * Invoked during the controller initialization, all the services but the
   * execution service, which follows the device map, are already initialized
   * and might be fetched via {@link #getRequestService()}, etc
   */
  protected void onServicesInitialized() {
    // empty implementation
  }

  /**
   * Invoked during the controller initialization.
   * <p/>
   * All the services are already initialized and operational. Inheriting
   * controllers may perform some last operations here during the
   * initialization, like signaling the robots that the initialization has
   * passed and the robots could continue initializing.
   *
   * @return <code>true</code> if the initialization process was completed
   *         successfully, <code>false</code> otherwise
   */
  public boolean afterInitialize() {
    return true;
  }

  public ControllerBootInfo getSystemState() {
    ControllerBootInfo retVal = new ControllerBootInfo(_name);
    retVal.setRunningState();
    return retVal;
  }

  /**
   * Helper method for initializing the device map.
   * 
   * @param service
   *          the request service used to query the device list
   */
  private void initializeDeviceMap(RequestService service) {
    // Devices with a null entry are skipped; a duplicate name keeps the last device, because put
    // replaces the earlier one.
    Map<String, Device> devices = new ConcurrentHashMap<String, Device>();

    final GetDeviceListRequest req = new GetDeviceListRequest();
    service.performRequest(req);
    for (Device device : req.getResult()) {
      if (device != null) {
        devices.put(device.getName(), device);
      }
    }
    _invalidDevices = req.getInvalidDevices();
    // The map is built locally and published only once it is complete, so readers never see a
    // half-filled map.
    _devices = devices;
  }

  /**
   * Helper method checking that the services are initialized.
   * <p/>
   * If called for a disposed or non-initialized controller, an exception is raised.
   */
  private void checkServicesInitialized() {
    if (_disposed) {
      throw new ApplicationExitException(null, "Controller has been disposed");
    }
    if (!_areServicesInitialized) {
      throw new IllegalStateException("Controller '" + this.getName() + "' is not initialized.");
    }
  }

  private void checkFullyInitialized() {
    if (!this.isInitialized()) {
      throw new IllegalStateException("Controller '" + this.getName() + "' is not initialized.");
    }
  }

  /**
   * Helper function for initializing the controller information.
   * 
   * @param information
   *          the controller information instance object
   */
  private void initialize(ControllerInformation information) {
    if (information == null) {
      throw new IllegalStateException("The controller '" + this + "' does not provide a ControllerInformation");
    }
    information.setName(this._name);
    // The information id is the controller's runtime class name, for example the concrete subclass
    // name.
    information.setId(this.getClass().getName());
    information.setParameters(this._controllerParameters);
  }

  private void initializeService(ControllerService controllerService) {
    if (controllerService == null) {
      throw new IllegalStateException("controllerService is null");
    }
    controllerService.setController(this);
    controllerService.setContext(getContext());
    controllerService.initialize();
  }

  private void disposeDevices(Map<String, Device> devices) {
    if (devices != null) {
      for (Device device : devices.values()) {
        device.dispose();
      }
    }
  }

    /**
     * A failing service dispose is logged and skipped so the remaining services are still
     * disposed.
     */
    private void disposeService(ControllerService service) {
        if (service != null) {
            try {
                service.dispose();
            } catch (Exception ex) {
                LOG.info("Error during service dispose, ignoring: {}", service, ex);
            }
        }
    }

  @Override
  public <T> T getCapability(Class<T> type) {
    return _capabilities.getCapability(type);
  }

  @Override
  public boolean hasCapability(Class<?> type) {
    return _capabilities.hasCapability(type);
  }

  /**
   * Returns the initialization behaviour of this controller.
   * 
   * @return the initialization behaviour
   */
  public IControllerInitializeBehaviour getBehavior() {
    return _behavior;
  }

  @Override
  public String toString() {
    return _name;
  }
}
