/*
 * Runs App through a StandInRun with System.in replaced by byte streams and System.out captured,
 * then checks the captured text. Inside App, a dialog without buttons is refused, and a typed "2"
 * answers with index 1. A dialog cancelled from another thread throws with the given reason. An
 * interrupt ends a dialog with ThreadInterruptedException. The test restores the original streams
 * in finally because App replaces System.in process-wide.
 */
package com.quatelor.roboticsAPI.uiModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.threading.ThreadInterruptedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application's dialog is printed and returns the index of the response typed; a dialog needs
 * buttons, and a cancelled dialog throws with the reason.
 */
@Timeout(60)
class ConsoleApplicationUITest {

    public static class App extends RoboticsAPIApplication {
        @Override
        public void run() {
            final IApplicationUI ui = (IApplicationUI) getApplicationUI();
            // A dialog with no response buttons is refused with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> ui.displayModalDialog(ApplicationDialogType.QUESTION, "Go?"));
            // Input is set before the dialog reads it; the typed response is 1-based, so "2"
            // selects "No" at index 1, which is printed as "Response 2: No".
            System.setIn(new ByteArrayInputStream("2\n".getBytes()));
            assertEquals(1, ui.displayModalDialog(ApplicationDialogType.QUESTION, "Go?", "Yes", "No"));

            // With empty input the dialog has no answer to read, so it can end only by being
            // cancelled.
            System.setIn(new ByteArrayInputStream(new byte[0]));
            final AtomicBoolean open = new AtomicBoolean(true);
            // The thread cancels over and over until the dialog has ended, so a cancel made before
            // the dialog opened is followed by one made while it is open.
            new Thread(() -> {
                while (open.get()) {
                    ((AbstractApplicationUI) ui).cancelCurrentDialog("the operator left");
                }
            }).start();
            // The exception message is exactly the reason passed to cancelCurrentDialog.
            assertEquals("the operator left", assertThrows(UIEngineException.class,
                    () -> ui.displayModalDialog(ApplicationDialogType.INFORMATION, "Wait", "OK")).getMessage());
            open.set(false);

            // an interrupt ends the dialog instead of answering with the last response
            Thread.currentThread().interrupt();
            assertThrows(ThreadInterruptedException.class,
                    () -> ui.displayModalDialog(ApplicationDialogType.INFORMATION, "Wait", "OK"));
            // The dialog leaves the interrupt flag set; Thread.interrupted clears it so that it
            // does not carry over past this check.
            assertTrue(Thread.interrupted());
        }
    }

    @Test
    void dialogReturnsTypedIndex(@TempDir final Path dir) throws Exception {
        // The original streams are saved here and restored in finally, even when the run fails.
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (StandInRun run = new StandInRun(dir)) {
            // Autoflush makes everything printed during the run reach the buffer before the checks
            // below.
            System.setOut(new PrintStream(printed, true));
            run.run(App.class);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Text: Go?"), printed::toString);
        assertTrue(printed.toString().contains("Response 2: No"), printed::toString);
    }
}
