/*
 * Runs an application in a StandInRun that registers three observers on one boolean input and
 * toggles that input through the standIn. Each listener call lands in a blocking queue as a
 * string. The strings are collected, sorted and compared with the expected list. After that,
 * evaluate and waitFor are checked against the input's current value.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.conditionModel.BooleanIOCondition;
import com.quatelor.roboticsAPI.conditionModel.ConditionObserver;
import com.quatelor.roboticsAPI.conditionModel.IAnyEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.IFallingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.IRisingEdgeListener;
import com.quatelor.roboticsAPI.conditionModel.NotificationType;
import com.quatelor.roboticsAPI.conditionModel.ObserverManager;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.ioModel.IOTypes;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.standin.ControllerStandIn;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application's observers tell the edges of their condition to their listeners while they are enabled;
 * waitFor returns true once the condition holds and false at its timeout.
 */
class ObserverManagerImplTest {

    /**
     * run.run takes only the application class, so the application reaches the standIn through
     * this field, which the test sets before the run.
     */
    private static ControllerStandIn _standIn;

    public static class Observing extends RoboticsAPIApplication {
        @Inject
        LBR _lbr;

        @Override
        public void run() throws Exception {
            final ObserverManager observers = getObserverManager();
            final ICondition on = new BooleanIOCondition(new Input(_lbr.getController(), "G", "In", IOTypes.BOOLEAN, 1),
                    true);
            final BlockingQueue<String> edges = new LinkedBlockingQueue<>();
            // Created but not enabled: this observer hears nothing until enable is called below.
            final ConditionObserver rising = observers.createConditionObserver(on, NotificationType.EDGES_ONLY,
                    (IRisingEdgeListener) (o, time, missed) -> edges.add("rising"));
            observers.createAndEnableConditionObserver(on, NotificationType.EDGES_ONLY,
                    (IFallingEdgeListener) (o, time, missed) -> edges.add("falling"));
            // ON_ENABLE also reports the current value when the observer is enabled, which is
            // where the first "any false" comes from.
            observers.createAndEnableConditionObserver(on, NotificationType.ON_ENABLE,
                    (IAnyEdgeListener) (o, time, missed, value) -> edges.add("any " + value));
            // Trace of the six calls: enabling the any-edge observer gives "any false"; the input
            // going to 1 gives "rising" and "any true"; after rising is disabled, 0 gives
            // "falling" and "any false"; 1 again gives only "any true".
            rising.enable();
            _standIn.setIo("G.In", 1L);
            rising.disable();
            _standIn.setIo("G.In", 0L);
            _standIn.setIo("G.In", 1L);
            final List<String> told = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                told.add(edges.poll(5, TimeUnit.SECONDS));
            }
            // Sorted, because the order in which the separate listeners are called is not what the
            // test checks.
            told.sort(null);
            assertEquals(List.of("any false", "any false", "any true", "any true", "falling", "rising"), told);
            // No seventh call arrives, so the disabled rising observer did not report the last
            // rising edge.
            assertNull(edges.poll(100, TimeUnit.MILLISECONDS));

            assertTrue(observers.evaluate(on));
            _standIn.setIo("G.In", 0L);
            // The input is 0, so waitFor gives up at its 100 ms timeout and returns false.
            assertFalse(observers.waitFor(on, 100, TimeUnit.MILLISECONDS));
            // The input goes to 1 after 200 ms on another thread, while the waitFor below is
            // already waiting.
            CompletableFuture.runAsync(() -> _standIn.setIo("G.In", 1L), CompletableFuture.delayedExecutor(200,
                    TimeUnit.MILLISECONDS));
            assertTrue(observers.waitFor(on, 5, TimeUnit.SECONDS));
            // Disabling does not unregister: the rising observer still counts among the three.
            assertEquals(3, observers.getRegisteredConditionObservers().size());
        }
    }

    @Test
    void listenersHearTheEdgesAndWaitForTheCondition(@TempDir final Path dir) throws Exception {
        try (StandInRun run = new StandInRun(dir)) {
            _standIn = run.standIn();
            run.run(Observing.class);
        }
    }
}
