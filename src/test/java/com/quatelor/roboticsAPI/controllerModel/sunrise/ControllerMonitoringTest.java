package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.BootStateControllerInitializationBehaviour;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.RoboticsAPILazyDeviceContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootErrorReason;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootInfo;
import com.quatelor.roboticsAPI.controllerModel.ControllerBootState;
import com.quatelor.roboticsAPI.controllerModel.DispatchedEventData;
import com.quatelor.roboticsAPI.controllerModel.StatePortData;
import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a running application learns from its controller: the state ports it reports, and with the LBR's port whether
 * the LBR may move; a field bus request; the boot state after the system state changes; the LBR's hardware version.
 */
class ControllerMonitoringTest
{
    private static ControllerStandIn _standIn;

    private static <T> T next(final BlockingQueue<T> queue) throws InterruptedException
    {
        // Waits at most 5 s and returns null on timeout, so a missing report fails the next
        // assertion instead of hanging.
        return queue.poll(5, TimeUnit.SECONDS);
    }

    /** @return the first boot info of the state, passing over those that an earlier change left */
    private static ControllerBootInfo next(final BlockingQueue<ControllerBootInfo> infos, final ControllerBootState state)
            throws InterruptedException
    {
        ControllerBootInfo info;
        // The loop stops on a match or on null; with null, the caller's assertion fails.
        do
        {
            info = next(infos);
        }
        while (info != null && info.getState() != state);
        return info;
    }

    /**
     * Listens to the controller while the stand-in changes what it reports.
     */
    public static class MonitorApplication extends RoboticsAPIApplication
    {
        @Inject
        private Controller _controller;
        @Inject
        private RoboticsAPIContext _context;
        @Inject
        private LBR _lbr;

        @Override
        public void run() throws Exception
        {
            final BlockingQueue<StatePortState> ports = new LinkedBlockingQueue<>();
            final BlockingQueue<Boolean> ready = new LinkedBlockingQueue<>();
            final BlockingQueue<Map<String, String>> fieldBus = new LinkedBlockingQueue<>();
            _controller.addControllerListener(new SunriseControllerStateListenerAdapter()
            {
                @Override
                public void onStatePortChangeReceived(final Controller controller, final StatePortData data)
                {
                    ports.add(data.getPortState());
                }

                @Override
                public void onIsReadyToMoveChanged(final Device device, final boolean isReadyToMove)
                {
                    ready.add(isReadyToMove);
                }

                @Override
                public void onFieldBusDeviceConfigurationChangeReceived(final String name, final DispatchedEventData data)
                {
                    fieldBus.add(data.getEventValues());
                }
            });
            final IStatePortProvider statePorts = _controller.getCapability(IStatePortProvider.class);
            final BlockingQueue<StatePortData> provided = new LinkedBlockingQueue<>();
            statePorts.addStatePortListener((name, data) -> provided.add(data));
            // The injected context must be a RoboticsAPILazyDeviceContext, or the cast throws
            // ClassCastException.
            final BootStateControllerInitializationBehaviour boot = ((RoboticsAPILazyDeviceContext) _context)
                    .getControllerInitializeBehavior();
            final BlockingQueue<ControllerBootInfo> bootInfos = new LinkedBlockingQueue<>();
            boot.addControllerListener(controller -> bootInfos.add(boot.getBootInfo(controller)));
            assertEquals(ControllerBootState.Ready, boot.getBootState(_controller));

            final String port = ControllerStandIn.DEVICE + ".DeviceState";
            _standIn.setStatePort(port, 2);
            // Each queue is read on its own, so the order in which the three listeners are called
            // does not matter.
            assertEquals(StatePortState.ERROR, next(ports));
            assertFalse(next(ready));
            // Once the listener has been told, the device's own flag reads false too.
            assertFalse(_lbr.isReadyToMove());
            assertEquals(StatePortState.ERROR, next(provided).getPortState());
            assertEquals(StatePortState.ERROR, statePorts.getStatePortData(port).getPortState());
            // a warning leaves the drives ready
            _standIn.setStatePort(port, 1);
            assertTrue(next(ready));

            _standIn.requestFieldBusConfiguration("172.31.1.147", "255.255.0.0", "172.31.1.1");
            assertEquals(Map.of("IP", "172.31.1.147", "SUBNET", "255.255.0.0", "GATEWAY", "172.31.1.1"),
                    next(fieldBus));

            _standIn.setFailedModules("Logger", "Tracer");
            // For example, after Logger and Tracer are set as failed, any info in a state other
            // than ReadyWithWarning is skipped. The details join the module names with a comma and
            // a space.
            final ControllerBootInfo warning = next(bootInfos, ControllerBootState.ReadyWithWarning);
            assertEquals(ControllerBootErrorReason.SystemModulesFailed, warning.getReason());
            assertEquals("Logger, Tracer", warning.getDetails());
            // With no failed modules the boot state returns to Ready.
            _standIn.setFailedModules();
            assertEquals(ControllerBootState.Ready, next(bootInfos, ControllerBootState.Ready).getState());

            // Refreshing reports OK, and the first version entry carries the device's name and the
            // value 1.0.
            assertEquals(StatePortState.OK, _lbr.refreshHardwareVersion());
            assertEquals(ControllerStandIn.DEVICE, _lbr.getHardwareVersion()[0].getName());
            assertEquals("1.0", _lbr.getHardwareVersion()[0].getItems()[0].getValue());
        }
    }

    @Test
    void tellsItsListenersWhatTheControllerReports(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            _standIn = run.standIn();
            run.run(MonitorApplication.class);
        }
    }
}
