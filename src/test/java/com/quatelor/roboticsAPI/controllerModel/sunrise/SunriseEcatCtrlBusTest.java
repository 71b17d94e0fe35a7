package com.quatelor.roboticsAPI.controllerModel.sunrise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.VersionInfoData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The hardware version reply becomes version groups with a state: complete, partly read or unreadable.
 */
class SunriseEcatCtrlBusTest {

	private static VersionInfoData read(final String hwVersion) {
		final Message reply = new Message();
		if (hwVersion != null) {
			final SerializableString param = new SerializableString(hwVersion);
			param.setParameterName("HWVersion");
			reply.addParam(param);
		}
		return new SunriseEcatCtrlBus(new ISSRExecutor() {
			public Message sendSynchronousSSR(SSR ssr) {
				return reply;
			}

			public Message sendSynchronousSSR(SSR ssr, int timeout, TimeUnit timeUnit) {
				return reply;
			}

			public ISSRFuture sendAsynchronousSSR(SSR ssr) {
				return null;
			}
		}).readHardwareVersionInfo("LBR");
	}

	@Test
	void repliesMapToGroupsAndStates() {
		final String groups = "<Group Name='Axis1' Index='1'><Item Key='FW' Value='1.2'/></Group>";
		final VersionInfoData ok = read("<HW>" + groups + "</HW>");
		assertEquals(StatePortState.OK, ok.getResultState());
		assertEquals("Axis1", ok.getItems()[0].getName());
		assertEquals("1", ok.getItems()[0].getId());
		assertEquals("1.2", ok.getItems()[0].getItems()[0].getValue());

		final VersionInfoData partial = read("<HW Error='bus'>" + groups + "</HW>");
		assertEquals(StatePortState.WARNING, partial.getResultState());
		assertEquals(1, partial.getItems().length);

		final VersionInfoData none = read(null);
		assertEquals(StatePortState.ERROR, none.getResultState());
		assertEquals(0, none.getItems().length);
	}
}
