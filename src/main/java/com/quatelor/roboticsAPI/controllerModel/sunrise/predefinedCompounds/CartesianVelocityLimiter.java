/*
 * Builds a "CartLimiter" module that declares input and output ports, a module-mode parameter, the
 * robot name and an "OperatingMode" parameter, and keeps that last parameter in step with the
 * robot's operation mode. onInitialize captures the SPR runtime through a hook, and
 * onSerialization registers a controller listener and refreshes the parameter. When the robot's
 * safety state later changes, the listener recomputes the value and, if it differs and the runtime
 * is not final, sends it asynchronously to the running compound. onFinished removes the listener.
 * In limiter mode, addCartesianVelocityAssignment wires one aggregated limit source into the limit
 * input.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.IControllerStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseControllerStateListenerAdapter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseSafetyState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;

public class CartesianVelocityLimiter extends Module {

    /**
     * Name of the parameter in the CartesianVelocityLimiterModule that reflects the correct operating
     * mode (for setting the limiter to reduced velocity or high velocity).
     */
    private static final String   PARAMETERNAME_OPERATINGMODE         = "OperatingMode";
    /**
     * Value of the parameter PARAMETERNAME_OPERATINGMODE if the limiter is functioning as limiter.
     */
    private final static int      REDUCED_VELOCITY_OPERATINGMODE      = 1;
    /**
     * Value of the parameter PARAMETERNAME_OPERATINGMODE if the limiter has to be bypassed.
     */
    private final static int      HIGH_VELOCITY_OPERATINGMODE         = -1;

    /**
     * Name of the parameter in the CartesianVelocityLimiterModule that reflects the correct module mode (for setting the
     * module to velocity limiter or velocity monitor).
     */
    private static final String   PARAMETERNAME_MODULEMODE            = "CartVelocityLimiterMode";
    /**
     * Value of the parameter PARAMETERNAME_MODULEMODE if the limiter is functioning as limiter.
     */
    private final static int      MODULEMODE_VELOCITYLIMITER          = 100;
    /**
     * Value of the parameter PARAMETERNAME_MODULEMODE if the module only monitors the velocity.
     */
    private final static int      MODULEMODE_VELOCITYMONITOR          = -100;

    private final InPort _cartesianVeloctiyLimit;
    private final InPort _axIn;
    private final InPort _tool;
    private final OutPort _ovCmd;
    private final InPort _ovAct;
    private final InPort _ovDes;
    private final InPort _extFinishNow;
    private final OutPort _speedExceeded;
    private final OutPort _finishNow;
    private final InPort _ipoActive;
    private final Robot _robot;
    private final Parameter<Integer> _activateLimiterParameter;
    private final SunriseController                    _controller;
    /**
     * Created at most once, only in limiter mode, by addCartesianVelocityAssignment; it stays null
     * in monitor mode.
     */
    private SafetySignalObs                       _safetySignalObs;
    /**
     * Null until the first serialization, and stays null when the robot's controller is not a
     * SunriseController.
     */
    private IControllerStateListener _operationModeChangedListener;
    /**
     * Fixed at construction; it selects the module-mode value and the instance name, and it blocks
     * the limit wiring in monitor mode.
     */
    private final boolean _isVelocityMonitorMode;
    /**
     * Written by the runtime-created hook and read in the listener callback; volatile makes that
     * write visible to the thread delivering the callback.
     */
    private volatile SPRRuntime _runtime;

    private final class OperationModeChangedListener extends SunriseControllerStateListenerAdapter {

        @Override
        public void onSafetyStateChanged(Device device, SunriseSafetyState newSafetyState) {
            // Safety events for other devices on the same controller are ignored.
            if (_robot.equals(device)) {
                int newActiveValue = createOperatingModeValue();
                // A request is sent only when the mapped value actually changes: T1 to T2 moves 1
                // to -1 and sends, while T2 to Auto stays at -1 and sends nothing.
                if (newActiveValue != _activateLimiterParameter.getValue().intValue()) {
                    _activateLimiterParameter.setValue(newActiveValue);
                    // Relies on the runtime-created hook having already set _runtime; once the
                    // runtime reaches a final state, the local parameter is still updated but no
                    // request is sent.
                    if (_runtime.getState().isFinalState() == false) {
                        sendOperationModeChangedRequest();
                    }
                }
            }
        }
    }

    public CartesianVelocityLimiter(Robot robot, boolean isVelocityMonitorMode) {
        super("CartLimiter");
        _isVelocityMonitorMode = isVelocityMonitorMode;
        if (_isVelocityMonitorMode) {
            addParameter(PARAMETERNAME_MODULEMODE, MODULEMODE_VELOCITYMONITOR);
            setInstanceName("CartesianVelocityMonitorModule");
        } else {
            addParameter(PARAMETERNAME_MODULEMODE, MODULEMODE_VELOCITYLIMITER);
            setInstanceName("CartesianVelocityLimiterModule");
        }
        _robot = robot;
        addParameter("DeviceName", _robot.getName());
        // The initial value reflects the mode at construction and is recomputed again in
        // onSerialization.
        _activateLimiterParameter = addParameter(PARAMETERNAME_OPERATINGMODE, createOperatingModeValue());
        _axIn = addInPort("AxMsr");
        _tool = addInPort("Tool");
        _ovCmd = addOutPort("OvCmd");
        _ovAct = addInPort("OvAct");
        _ovDes = addInPort("OvDes");
        _ipoActive = addInPort("IpoActive");
        _extFinishNow = addInPort("ExtFinishNow");
        _finishNow = addOutPort("FinishNow");
        _speedExceeded = addOutPort("cartSpeedLimitExceeded");
        _cartesianVeloctiyLimit = addInPort("CartesianVelocityLimit");

        // With any other controller, _controller is null, so onSerialization and onFinished skip
        // listener handling. The request method is reached only from the listener, so it never
        // runs without a controller.
        if (_robot.getController() instanceof SunriseController) {
            _controller = (SunriseController) _robot.getController();
        } else {
            _controller = null;
        }

        _safetySignalObs = null;
    }

    private void sendOperationModeChangedRequest() {
        // The request addresses the running compound by runtime id, module instance name and
        // parameter name. It carries the value already stored in the parameter by the listener.
        SSR request = SSRFactory.createCompoundRequest(_runtime.getId(), getInstanceName(), PARAMETERNAME_OPERATINGMODE);
        SerializableInteger param = new SerializableInteger(_activateLimiterParameter.getValue().intValue());
        param.setParameterName(PARAMETERNAME_OPERATINGMODE);
        request.addParam(param);
        _controller.sendAsynchronousSSR(request);
    }

    public void addCartesianVelocityAssignment(SPR sprToAdd) {
        // Only the first call in limiter mode has an effect; later calls, even with a different
        // SPR, are ignored.
        if (_isVelocityMonitorMode == false && _safetySignalObs == null) {
            _safetySignalObs = new SafetySignalObs(_robot.getName(), sprToAdd);
            // Connects the observer's aggregated limit output to this module's
            // CartesianVelocityLimit input within the given SPR.
            sprToAdd.addAssignment(getCartesianVeloctiyLimit(), _safetySignalObs.getAggregatedCartesianVelocityLimitOutPort());
        }
    }

    private int createOperatingModeValue() {
        int operatingModeValue;
        OperationMode operationMode = _robot.getOperationMode();
        // Auto and T2 map to -1 (limiter bypassed); every other mode, such as T1, maps to 1
        // (reduced velocity).
        if (operationMode.isModeAuto() || operationMode.isModeT2()) {
            operatingModeValue = HIGH_VELOCITY_OPERATINGMODE;
        } else {
            operatingModeValue = REDUCED_VELOCITY_OPERATINGMODE;
        }
        return operatingModeValue;
    }

    @Override
    protected void onFinished() {
        // Removes the listener only if serialization registered one.
        if (_controller != null) {
            if (_operationModeChangedListener != null) {
                _controller.removeControllerListener(_operationModeChangedListener);
            }
        }
    }

    @Override
    public void onInitialize() {
        // Stores the runtime once the SPR creates it, so the listener can check its state and use
        // its id in requests.
        getSPR().addRuntimeCreatedHook(runtime -> _runtime = runtime);
    }

    @Override
    protected void onSerialization() {
        if (_controller != null) {
            // The null check keeps repeated serializations from registering the listener more than
            // once.
            if (_operationModeChangedListener == null) {
                _operationModeChangedListener = new OperationModeChangedListener();
                _controller.addControllerListener(_operationModeChangedListener);
            }
        }
        // Refreshes the parameter on every serialization, so the serialized value matches the
        // current mode even if it changed after construction.
        _activateLimiterParameter.setValue(createOperatingModeValue());
    }

    /**
     * These accessors hand out the ports for wiring; some getter names differ from the port names,
     * e.g. getOvOut returns the "OvCmd" port.
     */
    public InPort getAxIn() {
        return _axIn;
    }

    public InPort getTool() {
        return _tool;
    }

    public OutPort getOvOut() {
        return _ovCmd;
    }

    public InPort getIpoActiveIn() {
        return _ipoActive;
    }

    public InPort getOvAct() {
        return _ovAct;
    }

    public InPort getOvDes() {
        return _ovDes;
    }

    /**
     * Returns the "ExtFinishNow" input, despite the getter's spelling.
     */
    public InPort getExtFinishedNow() {
        return _extFinishNow;
    }

    public OutPort getSpeedExceeded() {
        return _speedExceeded;
    }

    public OutPort getFinishNowOut() {
        return _finishNow;
    }

    /**
     * Target of the assignment made in addCartesianVelocityAssignment.
     */
    public InPort getCartesianVeloctiyLimit() {
        return _cartesianVeloctiyLimit;
    }

}
