package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.geometricModel.IRobotFlange;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObjectUtils;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.mapping.MappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRPrimitive;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.executionModel.ExecutionMode;
import com.quatelor.roboticsAPI.params.IParameterSet;
import com.quatelor.roboticsAPI.params.ParameterSet;
import com.quatelor.util.Pair;
import com.quatelor.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Collects the primitives, current SPR, current device and per-device observers while objects are
 * mapped onto one execution container. Instances are not synchronized, so a token is meant for one
 * mapping pass on one thread.
 */
public class SunriseMappingToken extends MappingToken<SunriseExecutionContainer>
{
    private final List<OutPort> _progressPorts = new ArrayList<OutPort>();
    private final List<SPRPrimitive> _primitives = new ArrayList<SPRPrimitive>();

    private SPR _currentSPR;
    private IResource _currentDevice;
    private ObjectFrame _defaultMotionFrame;
    /**
     * Keyed by device name plus SPR, so two devices with the same name share one observer for a
     * given SPR.
     */
    private final Map<Pair<String, SPR>, RobotObserver> _robotObservers = new HashMap<Pair<String, SPR>, RobotObserver>();
    /**
     * Starts at 0 and only changes through setTriggerCounter; this class never increments it
     * itself.
     */
    private int _triggerCounter = 0;
    private final ApplicationStateModule _applicationStateModule;
    private final ExecutionMode _executionMode;
    private final DeviceMappingSnapshot _deviceMappingSnapshot;
    private SpatialObject _currentDeviceGeometry;
    private LoadData _loadData;

    /**
     * Creates a new {@link SunriseMappingToken}.
     *
     * @param container
     *            underlying {@link SunriseExecutionContainer}
     */
    public SunriseMappingToken(SunriseExecutionContainer container, DeviceMappingSnapshot deviceMappingSnapshot, ApplicationStateModule applicationStateModule,
            ExecutionMode executionMode)
    {
        super(container);
        // A null snapshot fails here at construction, while the state module and execution mode
        // may stay null.
        _deviceMappingSnapshot = ValidateUtil.notNull(deviceMappingSnapshot, "DeviceMappingSnapshot is null");
        _applicationStateModule = applicationStateModule;
        _executionMode = executionMode;
    }

    /**
     * Returns the currently known {@link SPRPrimitive}s.
     *
     * @return the {@link SPRPrimitive}s.
     */
    public List<SPRPrimitive> getPrimitives()
    {
        // Read-only view over the live list, so later additions show through it but callers cannot
        // modify it.
        return Collections.unmodifiableList(_primitives);
    }

    /**
     * Returns the last {@link SPRPrimitive} in the currently known Primitives.
     *
     * @return the last {@link SPRPrimitive}
     */
    public SPRPrimitive getLastPrimitive()
    {
        // An empty list throws instead of returning null, so callers must add a primitive before
        // asking for the last one.
        if (_primitives.isEmpty())
        {
            throw new NoSuchElementException("There are no primitives.");
        }
        return _primitives.get(_primitives.size() - 1);
    }

    /**
     * Adds an {@link SPR} to the list of {@link SPRPrimitive}s.
     *
     * @param spr
     *            the {@link SPR}
     */
    public void addSprAsPrimitive(SPR spr)
    {
        // The primitive is appended before the SPR becomes current, so getLastPrimitive and
        // getCurrentSPR refer to the same SPR afterwards.
        addPrimitive(new SPRPrimitive(getContainer(), spr));
        setCurrentSPR(spr);
    }

    /**
     * Add a SPRPrimitive at the end of the list.
     *
     * @param prim
     *            the {@link SPRPrimitive}.
     */
    public void addPrimitive(SPRPrimitive prim)
    {
        _primitives.add(prim);
    }

    /**
     * Adds a SPRPrimitive at beginn of the list.
     *
     * @param prim
     *            the {@link SPRPrimitive}.
     */
    public void addAsFirstPrimitive(SPRPrimitive prim)
    {
        // Only this method prepends; primitives added this way do not change the current SPR.
        _primitives.add(0, prim);
    }

    /**
     * Returns the last added {@link SPR}.
     *
     * @return the SPR
     */
    public SPR getCurrentSPR()
    {
        return _currentSPR;
    }

    /**
     * Adds an {@link SPR} as current {@link SPR}.
     *
     * @param spr
     *            the {@link SPR}
     */
    public void setCurrentSPR(SPR spr)
    {
        _currentSPR = spr;
    }

    /**
     * Returns references to all out-ports of the container that annotate progress events.
     *
     * @return references to all out-ports.
     */
    List<OutPort> getProgressPorts()
    {
        // Returns the mutable list itself, so package callers register progress ports by adding to
        // it.
        return _progressPorts;
    }

    /**
     * Returns the current device.
     *
     * @return the current {@link IResource}
     */
    public IResource getCurrentDevice()
    {
        return _currentDevice;
    }

    /**
     * Combines the default params with those for the current device. They are
     * taken from the {@link IParameterSet} of the current device, hence the
     * current device must already be set.
     *
     * @param objectToMapParameter
     * @return the combined parameters
     */
    public ParameterSet getCombinedParameters(IParameterSet objectToMapParameter)
    {
        // Throws a NullPointerException if no device has been set yet.
        IParameterSet robotParameters = getCurrentDevice().getCapability(IParameterSet.class);

        // The argument order sets the precedence of the three sources inside ParameterSet.combine.
        return ParameterSet.combine(objectToMapParameter, getDefaultParams(), robotParameters);
    }

    /**
     * Sets the current device {@link IResource} of this Object. The geometry of the device was set as well.
     *
     * @param currentDevice
     * @param spatialObject
     */
    public void setCurrentDevice(IResource currentDevice, SpatialObject spatialObject)
    {
        _currentDevice = currentDevice;
        // Load data is recomputed on every call, so it always matches the geometry passed last.
        _currentDeviceGeometry = spatialObject;

        // Check loads data from the geometry.
        if (_currentDeviceGeometry != null && _currentDeviceGeometry.hasCapability(IRobotFlange.class))
        {
            final ObjectFrame flange = _currentDeviceGeometry.getCapability(IRobotFlange.class).getFlange();
            // Load data is computed on the flange frame only when the geometry exposes a robot
            // flange.
            _loadData = PhysicalObjectUtils.calculateLoadDataOnFrame(flange);
        }
        else
        {
            // take loadData with default values
            _loadData = new LoadData();
        }
    }
    
    /**
     * Returns the geometry of the current {@link IResource} device.
     *
     * @return geometry of the current device. Null if it is not found.
     */
    public SpatialObject getCurrentDeviceGeometry()
    {
        return _currentDeviceGeometry;
    }

    /**
     * Sets the default motion frame.
     *
     * @param defaultMotionFrame
     */
    public void setDefaultMotionFrame(ObjectFrame defaultMotionFrame)
    {
        _defaultMotionFrame = defaultMotionFrame;
    }

    /**
     * Returns the default motion frame.
     *
     * @return {@link ObjectFrame}
     */
    public ObjectFrame getDefaultMotionFrame()
    {
        return _defaultMotionFrame;
    }

    public LoadData getLoadData()
    {
        // Null until setCurrentDevice has been called once.
        return _loadData;
    }

    /**
     * Returns the unique {@link RobotObserver} instance for device and SPR.
     *
     * @param device
     *            the {@link IResource}
     * @param spr
     *            the {@link SPR}
     * @return the RobotObserver
     */
    public RobotObserver getUniqueRobotObserverInstance(IResource device, SPR spr)
    {
        final Pair<String, SPR> key = new Pair<String, SPR>(device.getName(), spr);
        RobotObserver robotObserver;

        // Lazily creates at most one observer per name and SPR pair, so repeated calls return the
        // same instance.
        if (_robotObservers.containsKey(key))
        {
            robotObserver = _robotObservers.get(key);
        }
        else
        {
            robotObserver = ObserverMapper.createObserver(device, spr);
            _robotObservers.put(key, robotObserver);
        }

        return robotObserver;
    }

    /**
     * <p>
     * Returns the unique {@link RobotObserver} instance for {@link Robot} and SPR.
     * </p>
     * <p>
     * To differentiate between multiple instances of {@link Robot} the name of the robot is used.
     * </p>
     *
     * @param robot
     *            the {@link Robot}
     * @param spr
     *            the {@link SPR}
     * @return the RobotObserver
     */
    public RobotObserver getUniqueRobotObserverInstance(Robot robot, SPR spr)
    {
        // Same cache as the IResource overload; an arm and a resource with the same name and SPR
        // share one entry.
        final Pair<String, SPR> key = new Pair<String, SPR>(robot.getName(), spr);
        RobotObserver robotObserver;

        if (_robotObservers.containsKey(key))
        {
            robotObserver = _robotObservers.get(key);
        }
        else
        {
            robotObserver = ObserverMapper.createObserver(robot, spr);
            _robotObservers.put(key, robotObserver);
        }

        return robotObserver;
    }

    public DeviceMappingSnapshot getDeviceMappingSnapshot()
    {
        return _deviceMappingSnapshot;
    }

    public int getTriggerCounter()
    {
        return _triggerCounter;
    }

    public void setTriggerCounter(int triggerCounter)
    {
        this._triggerCounter = triggerCounter;
    }

    public ApplicationStateModule getApplicationStateModule()
    {
        return _applicationStateModule;
    }

    public ExecutionMode getExecutionMode()
    {
        return _executionMode;
    }
}
