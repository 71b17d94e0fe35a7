package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.standin.ControllerStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The client finds the controller through the name server of its configuration, registers, gets the replies to
 * its requests and follows a program through its states to the end.
 */
class SunriseConnectionTest {

	@Test
	void requestsAndProgramsTravelOverTheConnection() throws Exception {
		try (ControllerStandIn controller = new ControllerStandIn(0)) {
			final ControllerParameterSet parameters = new ControllerParameterSet();
			parameters.put("NameserverAddress", "127.0.0.1");
			parameters.put("NameserverPort", String.valueOf(controller.getPort()));
			final SunriseConnection connection = SunriseConnectionInitializer.create("Controller",
					new SunriseConnectionConfiguration(parameters));
			final SSRExecutor ssrExecutor = new SSRExecutor(connection);
			final SPRExecutor sprExecutor = new SPRExecutor(connection);
			try {
				assertTrue(connection.isConnected());
				assertArrayEquals(controller.getJoints(), ssrExecutor.sendSynchronousSSR(
						SSRFactory.createDFEDataRequest(ControllerStandIn.DEVICE, "", "axisQMsr")).getParamDoubleArray(0));
				assertThrows(SsrExecutionException.class,
						() -> ssrExecutor.sendSynchronousSSR(SSRFactory.createSSR("NoSuchRequest")));

				final SPR motion = new SPR("Motion", ControllerStandIn.DEVICE);
				motion.setActiveDevice(ControllerStandIn.DEVICE, "JntStateSpaceCtrl");
				// The list is copy-on-write, since the listener may add states from another thread
				// while the test reads it.
				final List<SPRState> states = new CopyOnWriteArrayList<>();
				// The hook is added before executeSPR so the listener is in place for the first
				// state, PREPARING.
				motion.addRuntimeCreatedHook(runtime -> runtime.addStateListener((spr, state) -> states.add(state)));
				final SPRRuntime runtime = sprExecutor.executeSPR(motion);
				assertTrue(runtime.waitForFinished(5, TimeUnit.SECONDS));
				assertEquals(List.of(SPRState.PREPARING, SPRState.PREPARATION_FINISHED, SPRState.TUNING,
						SPRState.PRE_ACTIVE, SPRState.ACTIVE, SPRState.MAINTAINING, SPRState.COMMAND_FINISHED), states);
			} finally {
				// The executors are disposed before the connection they were built on.
				sprExecutor.dispose();
				ssrExecutor.dispose();
				connection.dispose();
			}
		}
	}
}
