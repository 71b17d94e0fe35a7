/*
 * Writes SPR definitions into temporary Sunrise application files and feeds them to XmlRuntime,
 * XmlSPR, XmlSerializer and JavaSPR. One test executes the file's runtime section on the
 * controller of a StandInRun and records the stop reactions. The other loads the SPR, saves and
 * reloads it, and compares the Java code generated from both. An empty application, a wrong SPR
 * name and an assignment from an unknown source are each refused with IllegalStateException.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An SPR script replayed against the controller, an SPR saved as XML and read back, and the Java code of an SPR.
 */
class XmlRuntimeTest
{
    /** Holds the LBR until its timer has been active for 50 ms; the stop condition asks for a reaction. */
    private static final String HOLD = "<SPR Name=\"Hold\"><Module Name=\"Timer\" Instance=\"Timer\">"
            + "<Parameter ParamName=\"Period\" DataType=\"DOUBLE\" Value=\"0.01\"/></Module><ActiveDevice Name=\"LBR_1\">"
            + "<DeviceMode Name=\"JntStateSpaceCtrl\" Alias=\"\"/></ActiveDevice><FineAssignment Destination="
            + "\"JntStateSpaceCtrl@LBR_1\" DestinationPort=\"axisQCmd\" Source=\"Timer\" SourcePort=\"out\"/>"
            + "<StopCondition Expression=\"Timer.timeInActive > 0.05\" ReactionType=\"Log\" ReactionContainer=\"Done\"/>"
            + "</SPR>";

    /**
     * Wraps the SPR text in an application whose runtime executes the SPR named Hold, blocking,
     * and then waits 10, so each SPR passed here has to be named Hold; returns the file's URL, the
     * form the loaders take.
     */
    private static URL write(final Path dir, final String name, final String text) throws Exception
    {
        return Files.writeString(dir.resolve(name), "<SunriseApplication><SPRList>" + text + "</SPRList>"
                + "<Runtime><Execute Name=\"Hold\" BlockingType=\"SPR_BLOCKING\"/><Wait Time=\"10\"/></Runtime>"
                + "</SunriseApplication>").toUri().toURL();
    }

    @Test
    void replaysAScriptAgainstTheController(@TempDir final Path dir) throws Exception
    {
        final URL script = write(dir, "hold.xml", HOLD);
        try (StandInRun run = new StandInRun(dir))
        {
            final RoboticsAPIContext context = run.createContext();
            try
            {
                final SunriseControllerExecutionService execution = ((SunriseController) context
                        .getController(StandInRun.CONTROLLER)).getExecutionService();
                final List<String> reactions = new ArrayList<>();
                // The reaction callback gets the stop condition's ReactionType and
                // ReactionContainer, joined here into "Log Done".
                new XmlRuntime(script, execution, (type, container) -> reactions.add(type + " " + container)).execute();
                assertEquals(List.of("Log Done"), reactions);
                // The controller received the SPR under its name.
                assertTrue(run.standIn().getReceived().contains("Hold"));

                Files.writeString(dir.resolve("empty.xml"), "<SunriseApplication/>");
                // An application with no SPR list and no runtime is refused by the constructor
                // itself.
                assertThrows(IllegalStateException.class,
                        () -> new XmlRuntime(dir.resolve("empty.xml").toUri().toURL(), execution));
            }
            finally
            {
                context.dispose();
            }
        }
    }

    @Test
    void savedSprReadsBackAsItWasWritten(@TempDir final Path dir) throws Exception
    {
        // Loaded from the URL of the whole application file; the reload below instead picks the
        // SPR by name from the saved file.
        final XmlSPR spr = XmlSPR.load(write(dir, "hold.xml", HOLD));
        final String saved = dir.resolve("saved.xml").toString();
        XmlSerializer.save(spr, saved, "the hold");
        final String code = JavaSPR.toJavaCode(spr);
        // The variable JntStateSpaceCtrlLBR_1 joins the device mode and device name of the
        // assignment's destination "JntStateSpaceCtrl@LBR_1", without the "@"; the code is the
        // failure message.
        assertTrue(code.contains("spr.addAssignment(JntStateSpaceCtrlLBR_1, \"axisQCmd\", Timer, \"out\");"), code);
        // Equal generated code shows that saving kept every part the generator uses.
        assertEquals(code, JavaSPR.toJavaCode(XmlSPR.load("Hold", saved)));

        // The saved file holds no SPR named Other.
        assertThrows(IllegalStateException.class, () -> XmlSPR.load("Other", saved));
        // Clock names no module of the SPR, so the assignment's source cannot be resolved.
        final URL unknownSource = write(dir, "unknown.xml", HOLD.replace("Source=\"Timer\"", "Source=\"Clock\""));
        assertThrows(IllegalStateException.class, () -> XmlSPR.load(unknownSource));
    }
}
