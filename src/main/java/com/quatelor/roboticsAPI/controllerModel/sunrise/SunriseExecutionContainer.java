/*
 * Tracks the execution state of one controller command on a Sunrise controller by folding the
 * states reported by the primitives of its mapping token into one container state. setMappingToken
 * must be called before primitive events arrive, because primitiveStateChanged rejects calls
 * without a token. Every change goes through setState, which drops requests while changes are
 * blocked and otherwise notifies the registered callbacks before and after the base class stores
 * the state. Errors cancel the command through the controller's execution service, and the
 * container reports Finished only once all its primitives have finished.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.commandModel.Instruction;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ExecutionContainer;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.IContainerStateListener;
import com.quatelor.roboticsAPI.executionModel.IFiredConditionInfo;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.ToolUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseExecutionContainer extends ExecutionContainer {
    private static final Logger LOG = LoggerFactory.getLogger(SunriseExecutionContainer.class);
    // core data
    private SunriseMappingToken _mappingToken;
    private final String _deviceName;
    /**
     * While true, setState discards requested transitions and finishing primitives keep their SPR
     * listeners; toggled by blockStateChange and unblockStateChange.
     */
    private boolean _blockStateChanges = false;
    /**
     * Callbacks run in registration order, and addStateCallback ignores one already present by
     * equals.
     */
    private final List<IExecutionContainerStateCallback> _stateCallbacks = new ArrayList<IExecutionContainerStateCallback>();
    private final Tool _attachedToolObjects;

    public SunriseExecutionContainer(IControllerCommand command, ExecutorService eventWorker,
            IContainerStateListener stateListener) {
        super(command, eventWorker, stateListener);
        // Stays an empty string unless the command is an Instruction with a device or an
        // SPRCommand whose SPR names a device; isActive relies on this.
        _deviceName = getDeviceNameInternal(command);
        _attachedToolObjects = ToolUtilities.createApplicationTool(command);
    }

    public SunriseMappingToken getMappingToken() {
        return _mappingToken;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public Tool getAttachedToolObjects() {
        return _attachedToolObjects;
    }

    synchronized void blockStateChange() {
        _blockStateChanges = true;
    }

    synchronized void unblockStateChange() {
        _blockStateChanges = false;
    }

    void addStateCallback(IExecutionContainerStateCallback stateCallback) {
        if (!_stateCallbacks.contains(stateCallback)) {
            _stateCallbacks.add(stateCallback);
        }
    }

    synchronized void primitiveStateChanged(final Primitive eventPrim, final ExecutionState eventState, String errorMessage) {
        if (this._mappingToken == null) {
            throw new IllegalStateException("Container has not been mapped to primitives");
        }
        LOG.trace("Primitive {} changed to state {} ({}).", eventPrim, eventState, this);
        final List<Primitive> prims = _mappingToken.getPrimitives();

        if (prims.isEmpty()) {
            throw new IllegalStateException("Unexpected event call: Primitive not in MappingToken: " + eventPrim);
        }

        // Only the first error sets the message and state; later errors while already in error
        // only append their message.
        if (eventState.isError()) {
            if (!getState().isError()) {
                LOG.debug("{} goes to invalid state because {} failed with error: {}", this, eventPrim, errorMessage);
                setErrorMessage(errorMessage);
                setState(eventState);
                // ApplicationExit becomes the state without the command being cancelled.
                if (eventState != ExecutionState.ApplicationExit) {
                    getCommand().getController().getExecutionService().cancel(this);
                }
            } else {
                appendErrorMessage(errorMessage);
            }
        } else if (eventState.isFinished()) {
            // While changes are blocked, the primitive keeps its SPR listeners.
            if (!_blockStateChanges) {
                eventPrim.unregisterAllSprListener();
                LOG.trace("{} ordered primitive {} to unregister all its SPR listener.", this, eventPrim);
            }
            boolean allFinished = true;

            // Checks every mapped primitive, not only the one reporting; with three primitives and
            // two finished, the container keeps its state until the third reports finished.
            for (Primitive prim : prims) {
                if (!prim.getState().isFinished()) {
                    allFinished = false;
                    break;
                }
            }
            if (allFinished) {
                // An earlier error outranks completion, so the container stays in its error state.
                if (!getState().isError()) {
                    setFinishedState(eventPrim);
                } else {
                    LOG.debug("All primitives finished, container still in error state ({})!", this);
                }
            }
        } else {
            // Other states only move forward by compareTo, so a late or repeated lower state never
            // moves the container back.
            if (getState().compareTo(eventState) < 0) {
                setState(eventState);
            }
        }
    }

    /**
     * Hook for subclasses, called with the primitive whose completion finished the whole
     * container.
     */
    protected void setFinishedState(final Primitive eventPrim) {
        setState(ExecutionState.Finished);
    }

    List<Primitive> getPrimitives() {
        return _mappingToken != null ? _mappingToken.getPrimitives() : Collections.<Primitive> emptyList();
    }

    public Primitive findPrimitive(SPRRuntime sprRuntime) {
        final List<Primitive> primitives = this.getPrimitives();
        for (final Primitive primitive : primitives) {
            for (final SPR spr : primitive.getAllSprs()) {
                // Matches SPRs across all mapped primitives by runtime id; null is returned when
                // none of them has that id.
                if (spr.getRuntime().getId() == sprRuntime.getId()) {
                    return primitive;
                }
            }
        }
        return null;
    }

    boolean isActive() {
        return !"".equals(_deviceName);
    }

    /**
     * The message is stored even if state changes are blocked, in which case the Invalid state
     * request is dropped.
     */
    void invalidateContainer(String errorMessage, boolean cancel) {
        setErrorMessage(errorMessage);
        setState(ExecutionState.Invalid);

        if (cancel) {
            getCommand().getController().getExecutionService().cancel(this);
        }
    }

    @Override
    protected synchronized void setState(ExecutionState state) {
        // Requesting the current state again does nothing and fires no callbacks.
        if (!getState().equals(state)) {
            if (!_blockStateChanges) {
                callBeforeSetStateListeners(state);
                super.setState(state);
                callAfterSetStateListeners();
            } else {
                LOG.debug("State changes blocked, current state: '{}', requested state: '{}' ({}).", getState(), state, this);
            }
        }
    }

    @Override
    protected void setFiredStopCondition(IFiredConditionInfo stopCondition) {
        super.setFiredStopCondition(stopCondition);
    }

    protected void setMappingToken(SunriseMappingToken token) {
        _mappingToken = token;
    }

    private String getDeviceNameInternal(IControllerCommand command) {
        String name = "";
        if (command instanceof Instruction) {
            final Device device = ((Instruction) command).getDevice();
            if (device != null) {
                name = device.getName();
            }
        } else if (command instanceof SPRCommand) {
            final SPRCommand sprCommand = (SPRCommand) command;
            final String sprDeviceName = sprCommand.getSPR().getDeviceName();
            if (sprDeviceName != null) {
                name = sprDeviceName;
            }
        }
        return name;
    }

    private void callBeforeSetStateListeners(ExecutionState state) {
        // A throwing callback is logged and skipped, so the remaining callbacks and the state
        // change still run.
        for (IExecutionContainerStateCallback callback : _stateCallbacks) {
            try {
                callback.beforeSetState(this, state);
            } catch (Exception e) {
                LOG.warn("Exception by calling execution container state callback ({}).", this, e);
            }
        }
    }

    private void callAfterSetStateListeners() {
        for (IExecutionContainerStateCallback callback : _stateCallbacks) {
            try {
                callback.afterSetState(this);
            } catch (Exception e) {
                LOG.warn("Exception by calling execution container state callback ({}).", this, e);
            }
        }
    }

    /**
     * Concatenates the SPRs of each mapped primitive in primitive order; empty before a token is
     * set.
     */
    List<SPR> generateSprList() {
        List<Primitive> primitives = getPrimitives();
        List<SPR> sprs = new ArrayList<SPR>();
        for (Primitive prim : primitives) {
            sprs.addAll(prim.getAllSprs());
        }
        return sprs;
    }

    /**
     * Only SprPrimitive instances can veto resuming; with no mapped primitives, or none of that
     * type, the result is true.
     */
    boolean canResumeAfterPause() {
        for (Primitive primitive : getPrimitives()) {
            if (!(primitive instanceof SprPrimitive))
                continue;
            if (!((SprPrimitive) primitive).canResumeAfterPause()) {
                return false;
            }
        }
        return true;
    }
}
