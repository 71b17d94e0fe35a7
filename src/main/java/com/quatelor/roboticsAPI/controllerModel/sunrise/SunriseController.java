/*
 * Connects a controller model to a Sunrise system through a name server and one shared connection,
 * and turns that system's event messages into controller state and listener callbacks.
 * onSetParameters fills the address, port and timeout fields. onInitialize builds the connection,
 * the SSR and SPR executors, safety, state port and request services from those fields and
 * registers them as capabilities. createExecutionServiceInstance then wires them into the
 * execution service. After afterInitialize acknowledges errors and seeds device safety states,
 * incoming events update safety states, drive readiness and a cache of state port data, and notify
 * listeners; a lost connection or dispose tears everything down through one shared routine.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.capabilities.IExtendedCapabilityContainer;
import com.quatelor.motion.execution.IMotionExecutionServiceFactory;
import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.common.events.IEventCaller;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootErrorReason;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootInfo;
import com.quatelor.roboticsAPI.controllerModel.ControllerInformation;
import com.quatelor.roboticsAPI.controllerModel.DispatchedEventData;
import com.quatelor.roboticsAPI.controllerModel.DispatchedEventState;
import com.quatelor.roboticsAPI.controllerModel.ExecutionService;
import com.quatelor.roboticsAPI.controllerModel.IControllerStateListener;
import com.quatelor.roboticsAPI.controllerModel.RequestService;
import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.mapping.MapperConfiguration;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundAnchorState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCompoundType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageVisitor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISunriseConnectionLost;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageVisitorAdapter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.NameserverProxy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.safety.SunriseExtendedSafetyControl;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.IDeviceList;
import com.quatelor.roboticsAPI.deviceModel.MovableDevice;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;
import com.quatelor.sunrise.safety.IExtendedSafetyControl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * SunriseController represents a control unit with a connection to a Sunrise
 * system.<br>
 * <br>
 * The following parameters are read:</br>
 * <ul>
 * <li>NameserverAddress (the address or hostname of the name server; if a
 * system property or, failing that, an environment variable with this name
 * exists, its value is used instead)</li>
 * <li>NameserverPort (the port of the name server)</li>
 * <li>KeepAliveSendTimeout (optional, default: 5000)</li>
 * <li>KeepAliveReceiveTimeout (optional, default: 0)</li>
 * <li>ApplicationStateSprActiveTimeout (the seconds to wait for the application
 * state SPR to become active, default: 120)</li>
 * <li>NoPausing (optional, default: false)</li>
 * </ul>
 */
public class SunriseController extends AbstractSunriseController implements ISunriseConnectionLost {
	/**
	 * Default for ApplicationStateSprActiveTimeout, in seconds; it also serves as the string
	 * default when the parameter is absent.
	 */
	private static final int APP_STATE_ACTIVE_TIMEOUT_SECS = 120;

	/**
	 * State port names ending in this suffix carry a device's drive state; the part before the
	 * suffix is the device name.
	 */
	private static final String DEVICESTATE_STATEPORT_SUFFIX = ".DeviceState";
	private static final Logger LOG = LoggerFactory.getLogger(SunriseController.class);

	/**
	 * Placeholder values until onSetParameters runs; onInitialize reads the address and port, so
	 * parameters must be set before initialization.
	 */
	private String _nameserverAddress = "undefined";
	private int _nameserverPort = -1;
	private int _keepAliveSendTimeout = 5000;
	private int _keepAliveReceiveTimeout = 0;
	private int _appStateSprTimeoutSec = APP_STATE_ACTIVE_TIMEOUT_SECS;
	private boolean _noPausing = false;

	/**
	 * The request, execution, connection, name server, executor, safety and state port fields are
	 * created in onInitialize (the execution service in createExecutionServiceInstance) and set
	 * back to null by deinitializeSunriseController.
	 */
	private SunriseRequestService _requestService;

	private SunriseControllerExecutionService _sunriseExecutionService;

	private SunriseConnection _connection;

	private NameserverProxy _nameserver;

	private SSRExecutor _ssrExecutor;
	private SPRExecutor _sprExecutor;
	private SunriseControllerSafety _controllerSafety;
	private StatePortProvider _statePortProvider;

	/**
	 * Hands the controller's events to handleEventMessage and leaves them unhandled, so the
	 * visitors registered after it see them too.
	 */
	private final IMessageVisitor _eventVisitor = new MessageVisitorAdapter() {
		@Override
		public void visitEventMessage(IMessageVisitor.Context context) {
			// Runs on whatever thread the connection delivers messages on, so handleEventMessage
			// and everything it calls share that thread.
			handleEventMessage(context.getMessage());
		}
	};

	/**
	 * The devices of the device map, as the execution service reads them while the map is built.
	 */
	private final IDeviceList _deviceList = new IDeviceList() {
		@Override
		public List<IResource> getDevices() {
			// A fresh list is built on each call, so callers can change it without touching the
			// device map.
			return new ArrayList<IResource>(getDeviceMap().values());
		}

		@Override
		public IResource getDevice(String deviceName) {
			return getDeviceMap().get(deviceName);
		}
	};

	/**
	 * Maps port name to its last known data; it is written both by event handling and by
	 * collectStatePortData, which may run on different threads, hence the synchronized wrapper.
	 */
	private final Map<String, StatePortData> _statePortCache = Collections
			.synchronizedMap(new HashMap<String, StatePortData>());
	/**
	 * Stays false until afterInitialize has given every Sunrise device its initial safety state;
	 * handleSafetyEvent drops safety events while it is false.
	 */
	private boolean _deviceSafetyInitialized;

	public SunriseController(RoboticsAPIContext context, String name) {
		super(context, name);
	}

	/**
	 * Returns the nameserver proxy used by this Sunrise controller.
	 * 
	 * @return the nameserver proxy
	 */
	public NameserverProxy getNameserver() {
		return _nameserver;
	}

	@Override
	protected ControllerInformation getControllerInformationInstance() {
		ControllerInformation info = ControllerInformation.getDefault();
		// Depends on the connection created in onInitialize, so this must not run before
		// initialization.
		info.setVersion(getSunriseConnection().getRemoteSystemVersion());
		info.setDescription("Controller with a connection to a Sunrise system.");
		return info;
	}

	@Override
	protected RequestService createRequestServiceInstance() {
		// Returns the instance built in onInitialize instead of creating a new one, so it is null
		// if called before onInitialize.
		return _requestService;
	}

	@Override
	protected ExecutionService createExecutionServiceInstance() {
		// Publishes the configured application state timeout under a shared key before the service
		// is constructed.
		RoboticsAPIDefaults.set("APP_STATE_ACTIVE_TIMEOUT_SECS", _appStateSprTimeoutSec);
		// Reads the executors, safety, connection and ISunriseTools capability set up in
		// onInitialize, so that method must have run first. The optional Element parameter becomes
		// the mapper configuration, or null when absent, and pausing follows the NoPausing
		// parameter.
		_sunriseExecutionService = new SunriseControllerExecutionService(getName(),
				new MapperConfiguration((Element) getParameters().optionalParameter("Element", null)), _deviceList,
				_ssrExecutor, _sprExecutor, _controllerSafety, getCapability(ISunriseTools.class), _connection,
				Collections::emptyList, isPausable());
		return _sunriseExecutionService;
	}

	@Override
	protected SunriseRecordingService createRecordingServiceInstance() {
		return new SunriseRecordingService();
	}

	@Override
	public void onInitialize() {
		// The order below matters: the connection needs the name server proxy and timeouts, and
		// every executor and service is built on that connection.
		_nameserver = NameserverProxy.getNameserverProxy(_nameserverAddress, _nameserverPort);
		_connection = SunriseConnection.getSunriseConnection(_nameserver, _keepAliveSendTimeout,
				_keepAliveReceiveTimeout);
		// The event visitor is registered before the error visitor, so event messages reach
		// handleEventMessage first and then pass on.
		_connection.addMessageVisitor(_eventVisitor);
		// This controller is notified through connectionLost when the link drops.
		_connection.addConnectionLostListener(this);
		_ssrExecutor = new SSRExecutor(_connection);
		_sprExecutor = new SPRExecutor(_connection);
		_connection.addMessageVisitor(new ErrorMessageVisitor());
		_controllerSafety = new SunriseControllerSafety(_connection, _ssrExecutor);
		_statePortProvider = new StatePortProvider(_ssrExecutor, _connection, getName());
		_requestService = new SunriseRequestService(_ssrExecutor);

		// Exposes the parts built above as capabilities, keyed by interface, for code that only
		// holds the capability container.
		final IExtendedCapabilityContainer capabilities = getCapability(IExtendedCapabilityContainer.class);
		capabilities.addCapability(ISunriseConnection.class, _connection);
		capabilities.addCapability(ISSRExecutor.class, _ssrExecutor);
		capabilities.addCapability(ISPRExecutor.class, _sprExecutor);
		capabilities.addCapability(IControllerSafety.class, _controllerSafety);
		capabilities.addCapability(ISunriseTools.class, new SunriseToolsImpl(_ssrExecutor));
		capabilities.addCapability(IStatePortProvider.class, _statePortProvider);
		capabilities.addCapability(IExtendedSafetyControl.class, new SunriseExtendedSafetyControl(_ssrExecutor));
		// The factory ignores its pausable argument and always hands out this controller's single
		// execution service.
		capabilities.addCapability(IMotionExecutionServiceFactory.class, pausable -> getExecutionService());
	}

	@Override
	public void onInitializeFailed() {
		// Cleans up whatever onInitialize managed to create before it failed.
		deinitializeSunriseController();
	}

	private void deinitializeSunriseController() {
		// The outer finally closes the connection and clears the service fields even if disposing
		// an executor throws.
		try {
			// _sprExecutor acts as the marker that the executors exist; it is cleared at the end,
			// so a second call skips this block.
			if (_sprExecutor != null) {
				try {
					_sprExecutor.dispose();
				} finally {
					// Runs even when disposing the SPR executor throws, so the SSR executor, state
					// ports and safety are still released.
					_ssrExecutor.dispose();
					_statePortProvider.dispose();
					_controllerSafety.dispose();
					_sprExecutor = null;
				}
			}
		} finally {
			// Disposes and nulls the connection, so repeating this call is harmless.
			tryCloseConnection();
			_nameserver = null;
			_sunriseExecutionService = null;
			_requestService = null;
		}
	}

	@Override
	protected void onSetParameters(ControllerParameterSet attributeMap) {
		String ipString = (String) attributeMap.requiredParameter("NameserverAddress");
		String envVariableString = System.getenv(ipString);
		String systemPropertyString = System.getProperty(ipString);
		if (systemPropertyString != null) {
			LOG.debug("Resolving NameserverAddress attribute matching system property: {} -> {}", ipString,
					systemPropertyString);
			ipString = systemPropertyString;
		} else if (envVariableString != null) {
			LOG.debug("Resolving NameserverAddress attribute matching environment variable: {} -> {}", ipString,
					envVariableString);
			ipString = envVariableString;
		}
		try {
			// Resolves host names to a numeric address once, here; a name that cannot be resolved
			// aborts parameter setting with an IllegalStateException.
			_nameserverAddress = InetAddress.getByName(ipString).getHostAddress();
		} catch (UnknownHostException e) {
			throw new IllegalStateException("IP address for " + ipString + " controller " + getName() + " is incorrect",
					e);
		}
		// Numeric parameters that are not valid integers throw NumberFormatException from
		// Integer.parseInt; NoPausing becomes true only for the text "true", ignoring case.
		_nameserverPort = Integer.parseInt((String) attributeMap.requiredParameter("NameserverPort"));
		_keepAliveSendTimeout = Integer
				.parseInt((String) attributeMap.optionalParameter("KeepAliveSendTimeout", "5000"));
		_keepAliveReceiveTimeout = Integer.parseInt((String) attributeMap
				.optionalParameter("KeepAliveReceiveTimeout", "0"));
		_noPausing = Boolean.parseBoolean((String) attributeMap.optionalParameter("NoPausing", "false"));

		_appStateSprTimeoutSec = Integer.parseInt((String) attributeMap.optionalParameter(
				"ApplicationStateSprActiveTimeout", Integer.toString(APP_STATE_ACTIVE_TIMEOUT_SECS)));
	}

	@Override
	protected void afterDispose() {
		deinitializeSunriseController();
	}

	/**
	 * Joins the reply's string parameters from startIndex on with ", " and drops the trailing
	 * separator. With strings "A" and "B" after index 1, the builder holds "A, B, " and the result
	 * is "A, B"; with none, the result is "".
	 */
	private String extractFailedModules(Message m, int startIndex) {
		StringBuilder sb = new StringBuilder();
		for (int i = startIndex; i < m.getParamCount(); i++) {
			sb.append(m.getParamString(i) + ", ");
		}
		String retVal = sb.toString();
		if (retVal.length() > 2) {
			return retVal.substring(0, retVal.length() - 2);
		}
		return retVal;
	}

	/**
	 * Runs two queries in turn and stops at the first problem. A failed system module check gives
	 * a warning; an exception in the first query gives an error; a failure in the second query
	 * only gives a warning. Otherwise the info stays in running state.
	 */
	@Override
	public ControllerBootInfo getSystemState() {
		ControllerBootInfo info = new ControllerBootInfo(getName());
		info.setRunningState();

		try {
			Message responseMessage = _requestService.sendSynchronousSSR(SSRFactory.createGetSystemStateSSR());
			// Parameter 0 is a status code where 0 means success; any other value means the
			// remaining parameters name the failed modules.
			int retVal = responseMessage.getParamInt(0);
			if (retVal != 0) {
				info.setWarningState(ControllerBootErrorReason.SystemModulesFailed,
						extractFailedModules(responseMessage, 1));
				return info;
			}
		} catch (Exception ex) {
			LOG.warn(ControllerBootErrorReason.SystemStateQueryFailed.toString(), ex);
			info.setErrorState(ControllerBootErrorReason.SystemStateQueryFailed, "");
			return info;
		}

		try {
			Message responseMessage = _requestService.sendSynchronousSSR(SSRFactory.createGetSunriseState());
			// Parameter 1 is a bit mask: bit 0 marks failed modules, bit 1 pipes, bit 2 observers.
			// For example 5 sets bits 0 and 2, so the module and observer details are fetched and
			// reported, one line each.
			int retVal = responseMessage.getParamInt(1);
			List<String> failedSunriseCompoundCategories = new ArrayList<String>();
			if ((retVal & (1 << 0)) == (1 << 0)) {
				failedSunriseCompoundCategories.add(getFailedCompoundDetails(SunriseCompoundType.MODULE));
			}
			if ((retVal & (1 << 1)) == (1 << 1)) {
				failedSunriseCompoundCategories.add(getFailedCompoundDetails(SunriseCompoundType.PIPE));
			}
			if ((retVal & (1 << 2)) == (1 << 2)) {
				failedSunriseCompoundCategories.add(getFailedCompoundDetails(SunriseCompoundType.OBSERVER));
			}

			if (!failedSunriseCompoundCategories.isEmpty()) {
				StringBuilder error = new StringBuilder();
				for (String s : failedSunriseCompoundCategories) {
					error.append(s + "\n");
				}
				info.setWarningState(ControllerBootErrorReason.SunriseCompoundsFailed, error.toString());
				return info;
			}
		} catch (Exception ex) {
			// An exception here also covers errors from the detail queries, since
			// getFailedCompoundDetails runs inside this try.
			LOG.warn(ControllerBootErrorReason.SunriseStateQueryFailed.toString(), ex);
			info.setWarningState(ControllerBootErrorReason.SunriseStateQueryFailed, "");
		}
		return info;
	}

	/**
	 * Lists the compounds of one type that are not active, after a "- TYPE: " header. Names are
	 * joined with ", " and the text is cut at the last comma, so "- X: a, b, " becomes "- X: a,
	 * b". With no inactive compound only the header remains.
	 */
	private String getFailedCompoundDetails(SunriseCompoundType module) {
		StringBuilder sb = new StringBuilder();
		sb.append("- " + module.toString() + ": ");
		Message responseMessage = _requestService.sendSynchronousSSR(SSRFactory.createSystemModuleListSSR(module));
		for (CompoundInfo info : CompoundInfo.createFromMessage(responseMessage)) {
			if (info.getState() != CompoundAnchorState.COMPOUND_ACTIVE) {
				sb.append(info.getModuleName()).append(", ");
			}
		}
		String retVal = sb.toString();
		if (retVal.contains(",")) {
			retVal = retVal.substring(0, retVal.lastIndexOf(','));
		}
		return retVal;
	}

	@Override
	public boolean afterInitialize() {
		// The order matters: errors are acknowledged before safety states are seeded, and the
		// safety flag is set once every device holds its state, so safety events are processed
		// from then on.
		boolean retval = super.afterInitialize();

		acknowledgeError();

		// Devices that are not movable Sunrise devices are left unchanged here.
		for (Device device : getDevices()) {
			if (device instanceof MovableDevice) {
				MovableDevice movableDevice = (MovableDevice) device; 
				if (device instanceof IMovableSunriseDevice) {
					IMovableSunriseDevice srDevice = (IMovableSunriseDevice) movableDevice;
					// Stores the device's own current state back as a SunriseSafetyState; the cast
					// throws if the device holds another kind of safety state.
					srDevice.setSafetyState((SunriseSafetyState) movableDevice.getSafetyState());

					// derive the motion enabled state from the current safety state
					srDevice.setMotionEnabled(MovableDevice.calculateReadyToMove(movableDevice.getSafetyState()));
				}
			}
		}
		// Set only after the loop, so a safety event arriving during seeding is dropped instead of
		// racing with it.
		_deviceSafetyInitialized = true;
		// Fills the state port cache and, through checkForDeviceState, the drive ready flags of
		// devices.
		collectStatePortData();
		return retval;
	}

	private void tryCloseConnection() {
		// Null-safe, so it works whether or not onInitialize got as far as creating the
		// connection.
		if (_connection != null) {
			_connection.dispose();
			_connection = null;
		}
	}

	private void handleEventMessage(Message message) {
		LOG.trace("handleEventMessage({})", message);
		if (!isInitialized()) {
			// events are only handled once the controller is fully initialized
			return;
		}
		// Parameter 0 names the event; the later parameters depend on that name.
		String event = message.getParamString(0);

		if ("Shutdown".equalsIgnoreCase(event)) {
			fireControllerShutdown();
		}
		else if ("StatePortChanged".equalsIgnoreCase(event)) {
			StatePortData data = StatePortDeserializer.deserialize(message.getParamBlob(1));
			// The cache is updated before listeners are told, so a listener reading
			// getStatePortData sees the new data.
			_statePortCache.put(data.getPortName(), data);
			checkForDeviceState(data);
			fireStatePortChanged(data);
			
		}
		else if ("SSKState".equalsIgnoreCase(event)) {
			String sskEventType = message.getParamString(1);
			LOG.info("SSKState message received: {}", sskEventType);
		} else if ("Safety".equalsIgnoreCase(event)) {
			handleSafetyEvent(message);
		} else if ("FieldBusDeviceConfiguration".equalsIgnoreCase(event)) {
			String ip = message.getParamString("IP");
			String subnet = message.getParamString("SUBNET");
			String gateway = message.getParamString("GATEWAY");

			LOG.info("Got station ip change request with ip {}, subnet mask {} and gateway {}", ip, subnet, gateway);

			DispatchedEventData data = new DispatchedEventData("PlatformAdapter", "KLI_Config",
					DispatchedEventState.WARNING, "PlatformAdapter");
			data.addParam("IP", ip);
			data.addParam("SUBNET", subnet);
			data.addParam("GATEWAY", gateway);

			LOG.info(data.toString());
			fireFieldBusDeviceConfigurationChangedEvent(data);
		} else if ("FieldBusDeviceIdentification".equalsIgnoreCase(event)) {
			// The active flag is true when the ON parameter equals 0, and any other value gives
			// false.
			boolean active = message.getParamInt("ON") == 0;
			double frequency = message.getParamDouble("FREQUENCY");

			LOG.info("Got fieldbus device identification request with active = {} and frequency {}Hz", active,
					frequency);
			DispatchedEventData data = new DispatchedEventData("PlatformAdapter", "FieldBus_Signal",
					DispatchedEventState.WARNING, "PlatformAdapter");
			data.addParam("ON", Boolean.toString(active));
			data.addParam("FREQUENCY", Double.toString(frequency));

			LOG.info(data.toString());
			fireFieldBusDeviceIdentificationEvent(data);

		} else {
			LOG.error("Unknown event type: {}. Event message: {}", event, message);
		}

		// Every event that passes the initialization check, known or unknown, is handed to the
		// behavior after the type-specific handling above.
		getBehavior().onEvent(this, event, message);
	}

	private void handleSafetyEvent(final Message message) {
		if (!_deviceSafetyInitialized) {
			return;
		}
		// Parameter 1 is the signal name and parameter 2 its new value; when parameter 2 is
		// absent, -1 is used.
		final String eventName = message.getParamString(1);
		final int intParam = message.getParamCount() > 2 ? message.getParamInt(2) : -1;
		LOG.trace("Safety event message received: {} ({})", eventName, intParam);
		// Each movable device gets its own new state derived from its previous one, so one event
		// updates every movable device.
		for (final Device device : getDevices()) {
			if (!(device instanceof MovableDevice)) {
				continue;
			}
			try {
				final MovableDevice movableDevice = (MovableDevice) device;
				
				final ISafetyState oldISafetyState = movableDevice.getSafetyState();
				final SunriseSafetyState oldSafetyState = (SunriseSafetyState) oldISafetyState;
				final SunriseSafetyState newSafetyState = updateSafetyState(eventName, intParam, oldSafetyState);
				updateMotionEnabled(movableDevice, newSafetyState);

				LOG.info("Received safety-event of type '" + eventName + "' with value " + intParam + ";\n"
						+ "New safety-state is " + (newSafetyState != null ? newSafetyState.toString() : "NULL"));
				fireDeviceSafetyStateChanged(device, newSafetyState);
			} catch (ClassCastException e) {
				LOG.debug("Device safety state is ignored, because of wrong type.", e);
			}
		}
	}

	/**
	 * Maps the signal name (case-insensitive) to the one field it changes and builds a copy of the
	 * old state with only that field replaced; for an unknown name it returns null.
	 */
	private SunriseSafetyState updateSafetyState(String eventName, int intParam, SunriseSafetyState oldSafetyState) {
		/* Set safety stop, operation mode, operator safety, emStopPanel, emStopExternal or enabling device state */
		SunriseSafetyState newSafetyState;
		if ("StopRequestChanged".equalsIgnoreCase(eventName)) {
			final SunriseSafetyState.SafetyStopType stopType = SunriseSafetyState.SafetyStopType.fromInt(intParam);
			newSafetyState = SunriseSafetyStateFactory.withSafetyStop(oldSafetyState, stopType);
		} else if ("OperationModeChanged".equalsIgnoreCase(eventName)) {
			final OperationMode operationMode = OperationMode.fromInt(intParam);
			newSafetyState = SunriseSafetyStateFactory.withOperationMode(oldSafetyState, operationMode);
		} else if ("OperatorSafetyChanged".equalsIgnoreCase(eventName)) {
			final SunriseSafetyState.OperatorSafety operatorSafety = SunriseSafetyState.OperatorSafety.fromInt(intParam);
			newSafetyState = SunriseSafetyStateFactory.withOperatorSafety(oldSafetyState, operatorSafety);
		} else if ("EmStopPanelChanged".equalsIgnoreCase(eventName)) {
			final SunriseSafetyState.EmergencyStop emergencyStopInt = SunriseSafetyState.EmergencyStop.fromInt(intParam);
			newSafetyState = SunriseSafetyStateFactory.withEmergencyStopInt(oldSafetyState, emergencyStopInt);
		} else if ("EmStopExternalChanged".equalsIgnoreCase(eventName)) {
			final SunriseSafetyState.EmergencyStop emergencyStopEx = SunriseSafetyState.EmergencyStop.fromInt(intParam);
			newSafetyState = SunriseSafetyStateFactory.withEmergencyStopExt(oldSafetyState, emergencyStopEx);
		} else if ("VoEnableStateChanged".equalsIgnoreCase(eventName)) {
			final SunriseSafetyState.EnablingDeviceState enablingDeviceState = SunriseSafetyState.EnablingDeviceState
					.fromInt(intParam);
			newSafetyState = SunriseSafetyStateFactory.withEnablingDeviceState(oldSafetyState, enablingDeviceState);
		} else {
			LOG.debug("Unknown safety signal change event received: " + eventName);
			return null;
		}
		return newSafetyState;
	}

	private void updateMotionEnabled(final MovableDevice robot, SunriseSafetyState safetyState) {
		// Readiness is computed outside the lock; the lock on the device then keeps the read, the
		// two updates and the second read together.
		boolean readyToMove = MovableDevice.calculateReadyToMove(safetyState);
		synchronized (robot) {
			if (robot instanceof IMovableSunriseDevice) {
				// Comparing readiness before and after the update means listeners hear only real
				// changes, since the device may combine the motion flag with other inputs such as
				// drive readiness.
				boolean oldval = robot.isReadyToMove();
				((IMovableSunriseDevice) robot).setMotionEnabled(readyToMove);
				((IMovableSunriseDevice) robot).setSafetyState(safetyState);

				boolean newval = robot.isReadyToMove();
				if (newval != oldval) {
					fireIsReadyToMoveChanged(robot, newval);
				}
			} else {
				// For other movable devices no before/after state is stored, so listeners are told
				// the computed value on every safety event.
				fireIsReadyToMoveChanged(robot, readyToMove);
			}
		}
	}

	protected void fireDeviceSafetyStateChanged(final Device device, final SunriseSafetyState newSafetyState) {
		// Safety state listeners are called asynchronously, unlike the ready-to-move and
		// connection lost callbacks, which are called synchronously.
		callAsyncEvent(new IEventCaller<IControllerStateListener>() {
			@Override
			public void callFor(IControllerStateListener listener) {
				if (listener instanceof ISunriseControllerStateListener) {
					((ISunriseControllerStateListener) listener).onSafetyStateChanged(device, newSafetyState);
				}
			}
		});
	}

	private void checkForDeviceState(StatePortData data) {
		String portName = data.getPortName();
		if (portName.endsWith(DEVICESTATE_STATEPORT_SUFFIX)) {
			// Strips the suffix to get the device name, so port "arm.DeviceState" maps to device
			// "arm".
			String deviceName = portName.substring(0, portName.length() - DEVICESTATE_STATEPORT_SUFFIX.length());
			Device device = getDevice(deviceName);
			
			if (device instanceof MovableDevice) {
				MovableDevice movableDevice = (MovableDevice) device;
				// Drives count as ready while the port is OK or WARNING; any other port state
				// clears the flag.
				boolean drivesReadyFromStatePort = data.getPortState() == StatePortState.OK ||
					data.getPortState() == StatePortState.WARNING;
				// Locks the device as updateMotionEnabled does, so the drive ready and motion
				// enabled updates of one device do not interleave.
				synchronized (device) {
					if (device instanceof IMovableSunriseDevice) {
						boolean oldval = movableDevice.isReadyToMove();
						((IMovableSunriseDevice) device).setDrivesReady(drivesReadyFromStatePort);
	
						boolean newval = movableDevice.isReadyToMove();
						if (newval != oldval) {
							fireIsReadyToMoveChanged(movableDevice, newval);
						}
					}
				}
			}
		}
	}

	@Override
	public final void connectionLost() {
		// Ignored while not initialized, so a drop during startup or after dispose does not fire
		// events or dispose again.
		if (!isInitialized())
			return;
		LOG.error("SunriseController " + this + " lost connection");
		// Listeners run synchronously and before dispose, so they are called while the
		// controller's parts still exist.
		fireConnectionLost();
		dispose();
	}

	protected void fireConnectionLost() {
		callSyncEvent(new IEventCaller<IControllerStateListener>() {
			@Override
			public void callFor(IControllerStateListener listener) {
				if (listener instanceof ISunriseControllerStateListener) {
					((ISunriseControllerStateListener) listener).onConnectionLost(SunriseController.this);
				}
			}
		});
	}

	private void fireIsReadyToMoveChanged(final Device device, final boolean isReadyToMove) {
		callSyncEvent(new IEventCaller<IControllerStateListener>() {
			@Override
			public void callFor(IControllerStateListener listener) {
				listener.onIsReadyToMoveChanged(device, isReadyToMove);
			}
		});
	}

	/**
	 * Returns the SunriseConnection of the controller.
	 * 
	 * @return SunriseConnection
	 */
	public final SunriseConnection getSunriseConnection() {
		return _connection;
	}

	@Override
	public final SunriseControllerExecutionService getExecutionService() {
		// The cast holds because createExecutionServiceInstance always builds a
		// SunriseControllerExecutionService.
		return (SunriseControllerExecutionService) super.getExecutionService();
	}

	@Override
	public SunriseRequestService getRequestService() {
		return (SunriseRequestService) super.getRequestService();
	}

	/**
	 * Sends a parameterized SunriseSSR synchronously.
	 * 
	 * @param ssr
	 *            a SunriseSSR with request type and request parameters
	 * @return a Message containing the response to the ssr
	 */
	public final Message sendSynchronousSSR(SSR ssr) {
		return getRequestService().sendSynchronousSSR(ssr);
	}

	/**
	 * Sends a parameterized SunriseSSR synchronously.
	 * 
	 * @param ssr
	 *            a SunriseSSR with request type and request parameters
	 * @param timeout
	 *            the timeout
	 * @param unit
	 *            the time unit of the timeout
	 * @return a Message containing the response to the ssr
	 */
	public final Message sendSynchronousSSR(SSR ssr, int timeout, TimeUnit unit) {
		return getRequestService().sendSynchronousSSR(ssr, timeout, unit);
	}

	/**
	 * Sends a parameterized SunriseSSR asynchronously.
	 * 
	 * @param ssr
	 *            a SunriseSSR with request type and request parameters
	 */
	public final void sendAsynchronousSSR(SSR ssr) {
		getRequestService().sendAsynchronousSSR(ssr);
	}

	/**
	 * Executes an SPR.
	 * 
	 * @param spr
	 *            a SunriseSPR with command name and command parameters
	 * @return command container, which allows to control the spr
	 */
	public final ICommandContainer executeSPR(SPR spr) {
		return getExecutionService().executeSPRAsCommand(spr);
	}

	/**
	 * Starts the control cycle time trace with the given frequency.
	 * 
	 * @param hz
	 *            Tracing frequency in Hz.
	 */
	public void startTrace(double hz) {
		SSR ssr = new SSR();
		ssr.setRequestType("ControlCycleTimeTrace");
		// The first parameter switches the trace: 1 starts it at the given frequency, 0 (in
		// stopTrace) stops it.
		ssr.addParam(1);
		ssr.addParam(hz);
		sendSynchronousSSR(ssr);
	}

	/**
	 * Stops the control cycle time trace.
	 * 
	 * @see SunriseController#startTrace(double)
	 */
	public void stopTrace() {
		SSR ssr = new SSR();
		ssr.setRequestType("ControlCycleTimeTrace");
		ssr.addParam(0);
		sendSynchronousSSR(ssr);
	}

	/**
	 * Sends an asynchronous request to acknowledge the Sunrise errors.
	 */
	public void acknowledgeError() {
		SSR ssr = SSRFactory.createSSR("AcknowledgeError");
		// Asynchronous, so the caller does not wait for the Sunrise side to confirm.
		sendAsynchronousSSR(ssr);
	}

	/**
	 * cancels all existing SPRs.
	 */
	public void killAllSPRsOnRealtimeSystems() {
		SSR cancelAll = SSRFactory.createSSR("CancelSPR");
		// Sends a two-element int array of zeros as the only parameter of the cancel request and
		// waits for the reply.
		int[] val = new int[2];
		val[0] = 0;
		val[1] = 0;
		cancelAll.addParam(val);
		sendSynchronousSSR(cancelAll);
	}

	/**
	 * Returns the real time statistics value relative to the system nano cycle
	 * rate.
	 */
	public double getProcessorLoad() {
		SSR ssr = SSRFactory.createSSR("RealTimeStatDataRequest");
		sendSynchronousSSR(ssr);
		// The SSR object holds its reply after the synchronous send. Parameter 0 times 1000 is
		// divided by the cycle rate from the second request; for example 250 and 1000000 give
		// 250000 / 1000000 = 0.25.
		double nanoCycleSeconds = ssr.getResponseMessage().getParamInt(0) * 1000;
		ssr = SSRFactory.createSSR("GetSystemNanoCycleRate");
		sendSynchronousSSR(ssr);
		int systemCycleNanos = ssr.getResponseMessage().getParamInt(0);
		return nanoCycleSeconds / systemCycleNanos;
	}

	public Collection<StatePortData> collectStatePortData() {
		// Cleared first, so ports that no longer exist or whose query fails drop out of the cache.
		_statePortCache.clear();
		SSR portListSSR = SSRFactory.createGetStatePorts();
		sendSynchronousSSR(portListSSR);

		List<StatePortData> statePorts = new ArrayList<StatePortData>();

		// The reply lists one state port name per parameter; each port is then queried on its own.
		for (int i = 0; i < portListSSR.getResponseMessage().getParamCount(); ++i) {
			String statePortName = portListSSR.getResponseMessage().getParamString(i);

			SSR ssr = SSRFactory.createGetStatePortState(statePortName);
			try {
				sendSynchronousSSR(ssr);
				StatePortData data = StatePortDeserializer.deserialize(ssr.getResponseMessage().getParamBlob(0));
				statePorts.add(data);
				_statePortCache.put(data.getPortName(), data);
				checkForDeviceState(data);
			}
			catch(Exception ex) {
				LOG.warn("Failed to recieve data for state port: " + statePortName, ex);
			}
		}
		return statePorts;
	}

	public StatePortData getStatePortData(String statePortName) {
		// A cache miss triggers a full refresh of all ports; a name the system does not know
		// returns null, after a refresh on every call.
		if (!_statePortCache.containsKey(statePortName)) {
			collectStatePortData();
		}
		return _statePortCache.get(statePortName);
	}

	protected Map<String, StatePortData> getStatePortCache() {
		return _statePortCache;
	}

	/**
	 * Gets the SPR of the ApplicationState compound.
	 * 
	 * @return the application state SPR, or null if none exists
	 * 
	 * @see SPR
	 */
	@Override
	public SPR getApplicationStateSPR() {
		SPRRuntime runtime = getExecutionService().getApplicationStateSPRRuntime();
		return runtime != null ? runtime.getSPR() : null;
	}

	/**
	 * Gets the ApplicationStateModule of the ApplicationStateSPR.
	 * 
	 * @return ApplicationStateModule.
	 */
	public ApplicationStateModule getApplicationStateModule() {
		return getExecutionService().getApplicationStateModule();
	}

	/**
	 * Sets whether the execution service always resets on motion.
	 */
	public void setAlwaysResetOnMotion(boolean alwaysReset) {
		// Relies on createExecutionServiceInstance having run; the field is null before that and
		// after deinitialization.
		_sunriseExecutionService.setAlwaysResetOnMotion(alwaysReset);
	}

	/**
	 * Indicates whether pausing is enabled, i.e. the NoPausing parameter is not
	 * set.
	 * 
	 * @return true if pausing is enabled.
	 */
	public boolean isPausable() {
		return !_noPausing;
	}

	/**
	 * Each method builds a new state that copies six of the old state's seven values and replaces
	 * the named one, so the old state object is never changed.
	 */
	private static final class SunriseSafetyStateFactory {

		public static SunriseSafetyState withSafetyStop(SunriseSafetyState oldState,
				SunriseSafetyState.SafetyStopType newSafetyStop) {
			return new SunriseSafetyState(newSafetyStop, oldState.getOperationMode(), oldState.getEmergencyStopInt(),
					oldState.getEmergencyStopEx(), oldState.getOperatorSafetyState(),
					oldState.getEnablingDeviceState(), oldState.getDevice());
		}

		public static SunriseSafetyState withOperationMode(SunriseSafetyState oldState, OperationMode newOperationMode) {
			return new SunriseSafetyState(oldState.getSafetyStopSignal(), newOperationMode,
					oldState.getEmergencyStopInt(), oldState.getEmergencyStopEx(), oldState.getOperatorSafetyState(),
					oldState.getEnablingDeviceState(), oldState.getDevice());
		}

		public static SunriseSafetyState withEmergencyStopInt(SunriseSafetyState oldState,
				SunriseSafetyState.EmergencyStop newEmergencyStopInt) {
			return new SunriseSafetyState(oldState.getSafetyStopSignal(), oldState.getOperationMode(),
					newEmergencyStopInt, oldState.getEmergencyStopEx(), oldState.getOperatorSafetyState(),
					oldState.getEnablingDeviceState(), oldState.getDevice());
		}

		public static SunriseSafetyState withEmergencyStopExt(SunriseSafetyState oldState,
				SunriseSafetyState.EmergencyStop newEmergencyStopExt) {
			return new SunriseSafetyState(oldState.getSafetyStopSignal(), oldState.getOperationMode(),
					oldState.getEmergencyStopInt(), newEmergencyStopExt, oldState.getOperatorSafetyState(),
					oldState.getEnablingDeviceState(), oldState.getDevice());
		}

		public static SunriseSafetyState withOperatorSafety(SunriseSafetyState oldState,
				SunriseSafetyState.OperatorSafety newOperatorSafety) {
			return new SunriseSafetyState(oldState.getSafetyStopSignal(), oldState.getOperationMode(),
					oldState.getEmergencyStopInt(), oldState.getEmergencyStopEx(), newOperatorSafety,
					oldState.getEnablingDeviceState(), oldState.getDevice());
		}

		public static SunriseSafetyState withEnablingDeviceState(SunriseSafetyState oldState,
				SunriseSafetyState.EnablingDeviceState newEnablingDeviceState) {
			return new SunriseSafetyState(oldState.getSafetyStopSignal(), oldState.getOperationMode(),
					oldState.getEmergencyStopInt(), oldState.getEmergencyStopEx(), oldState.getOperatorSafetyState(),
					newEnablingDeviceState, oldState.getDevice());
		}

	}
}
