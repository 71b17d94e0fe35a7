/*
 * Reports the device as ready to move only while two inputs both hold: its safety state carries no
 * safety stop, and its own state port (device name plus ".DeviceState") reports OK or WARNING.
 * Safety-state events and state-port events both lead into updateIsReadyToMove, which recomputes
 * the combined flag and notifies listeners asynchronously, but only when the flag actually flips.
 * The constructor registers both listeners and seeds the drives flag from the current port data,
 * and dispose unregisters them. hasActiveMotionCommand sends a blocking request to the controller
 * instead of using this cached state.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.IMovableDevice;
import com.quatelor.roboticsAPI.deviceModel.IIsReadyToMoveListener;
import com.quatelor.event.AsyncEventProvider;
import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.safetyModel.DeviceSafetyState;
import com.quatelor.roboticsAPI.safetyModel.IDeviceSafety;
import com.quatelor.roboticsAPI.safetyModel.ISafetyStateListener;
import com.quatelor.roboticsAPI.safetyModel.SafetyStopType;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if the robot is ready to move by checking the current safety state and the state-ports
 */
public class SunriseMovableDevice implements IMovableDevice
{
    public static final String DEVICESTATE_STATEPORT_SUFFIX = ".DeviceState";
    private final static Logger LOG = LoggerFactory
        .getLogger(SunriseMovableDevice.class);
    private final IDeviceSafety _deviceSafety;
    private final IStatePortProvider _controllerStatePorts;
    private final String _deviceName;
    /**
     * Both flags start false, so the device reads as not ready until the state port has reported a
     * good state and the safety state allows motion.
     */
    private AtomicBoolean _isReadyToMove = new AtomicBoolean(false);
    private AtomicBoolean _drivesReady = new AtomicBoolean(false);

    private final AsyncEventProvider<IIsReadyToMoveListener> _isReadyToMoveEventProvider = new AsyncEventProvider<IIsReadyToMoveListener>(
        "IsReadyToMove");

    /**
     * Recomputes only when the motion-enabled verdict flips; for example, going from one NOSTOP
     * state to another NOSTOP state with other differences triggers nothing.
     */
    private final ISafetyStateListener<DeviceSafetyState> _deviceSafetyStateListener = new ISafetyStateListener<DeviceSafetyState>()
    {
        @Override
        public void onSafetyStateChanged(DeviceSafetyState oldSafetyState,
            DeviceSafetyState newSafetyState)
        {
            if (isMotionEnabled(oldSafetyState) != isMotionEnabled(
                newSafetyState))
            {
                updateIsReadyToMove();
            }
        }
    };

    /**
     * Receives data for every port of the provider, so updateDrivesReady has to filter by port
     * name.
     */
    private final IStatePortListener _statePortListener = (
        final String controller, final StatePortData data) ->
    {
        updateDrivesReady(data);
    };

    private final ISSRExecutor _ssrExecutor;

    public SunriseMovableDevice(String deviceName,
        IStatePortProvider controllerStatePorts, IDeviceSafety deviceSafety,
        ISSRExecutor ssrExecutor)
    {
        _deviceName = deviceName;
        _deviceSafety = deviceSafety;
        _ssrExecutor = ssrExecutor;
        _deviceSafety.addSafetyStateListener(_deviceSafetyStateListener);
        _controllerStatePorts = controllerStatePorts;
        _controllerStatePorts.addStatePortListener(_statePortListener);
        // Seeds the drives flag from the current port value; if the provider returns null, a
        // warning is logged and the flag stays false until a port event arrives.
        StatePortData data = _controllerStatePorts
            .getStatePortData(deviceName + DEVICESTATE_STATEPORT_SUFFIX);
        updateDrivesReady(data);
    }

    @Override
    public boolean isReadyToMove()
    {
        return _isReadyToMove.get();
    }

    private void setIsReadyToMove(final boolean isReadyToMove)
    {
        // getAndSet swaps and compares in one atomic step, so repeating the same value fires no
        // event, and only a true change reaches the listeners.
        if (_isReadyToMove.getAndSet(isReadyToMove) == isReadyToMove)
        {
            return;
        }
        _isReadyToMoveEventProvider.callListenersAsync(
            l -> l.onIsReadyToMoveChanged(isReadyToMove));
    }

    @Override
    public void addIsReadyToMoveListener(
        final IIsReadyToMoveListener isReadyToMoveListener)
    {
        _isReadyToMoveEventProvider.addListener(isReadyToMoveListener);
    }

    @Override
    public void removeIsReadyToMoveListener(
        final IIsReadyToMoveListener isReadyToMoveListener)
    {
        _isReadyToMoveEventProvider.removeListener(isReadyToMoveListener);
    }

    @Override
    public boolean areDrivesReady()
    {
        return _drivesReady.get();
    }

    /**
     * Synchronized so that recomputations started from the safety listener and from the state-port
     * listener evaluate and publish one at a time.
     */
    private synchronized void updateIsReadyToMove()
    {
        final boolean newIsReadyToMove = isMotionEnabled(
            _deviceSafety.getSafetyState()) && _drivesReady.get();
        LOG.debug("Updating IsReadyToMove = {}", (Boolean) newIsReadyToMove);
        setIsReadyToMove(newIsReadyToMove);
    }

    private void updateDrivesReady(final StatePortData data)
    {
        if (data == null)
        {
            LOG.warn(
                "Can't update drives ready because state port data was null");
            return;
        }

        final String portName = data.getPortName();
        // Ports without the suffix are ignored. For example, "LBR.DeviceState" yields the device
        // name "LBR", which must equal _deviceName exactly.
        if (portName.endsWith(DEVICESTATE_STATEPORT_SUFFIX))
        {
            final String deviceName = portName.substring(0,
                portName.length() - DEVICESTATE_STATEPORT_SUFFIX.length());
            if (!deviceName.equals(_deviceName))
            {
                return;
            }
            // Any state other than OK or WARNING, such as ERROR, counts as drives not ready.
            final boolean drivesReadyFromStatePort = (data
                .getPortState() == StatePortState.OK)
                    || (data.getPortState() == StatePortState.WARNING);
            // Returns early when the flag is unchanged, so the combined flag is recomputed only on
            // a real drives transition.
            if (_drivesReady
                .getAndSet(drivesReadyFromStatePort) == drivesReadyFromStatePort)
            {
                return;
            }
            LOG.debug("Updating drives ready from state port ({}): {}",
                data.getPortState(), (Boolean) _drivesReady.get());
            updateIsReadyToMove();
        }
    }

    /**
     * After this call, neither safety changes nor port changes are tracked, and the async event
     * provider is released.
     */
    public void dispose()
    {
        _deviceSafety.removeSafetyStateListener(_deviceSafetyStateListener);
        _controllerStatePorts.removeStatePortListener(_statePortListener);
        _isReadyToMoveEventProvider.dispose();
    }

    /**
     * A null safety state counts as motion disabled, and only the NOSTOP signal enables motion.
     */
    private static boolean isMotionEnabled(
        final DeviceSafetyState deviceSafetyState)
    {
        if (deviceSafetyState == null)
        {
            return false;
        }
        if (deviceSafetyState.getSafetyStopSignal() == SafetyStopType.NOSTOP)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasActiveMotionCommand()
    {
        // Blocks until the controller answers; a nonzero first element of the first int-array
        // parameter means the drives are reserved by a motion command.
        final Message response = _ssrExecutor
            .sendSynchronousSSR(SSRFactory.createAreDrivesReservedSSR(_deviceName));
        return (response.getParamIntArray(0)[0] != 0);
    }
}
