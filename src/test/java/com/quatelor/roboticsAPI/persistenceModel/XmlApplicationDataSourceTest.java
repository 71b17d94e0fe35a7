/*
 * Tests XmlApplicationDataSource against a data file in a per-test temporary directory, usually a
 * copy of the example resource, passed to StandInRun as a URI. withSource opens a fresh context
 * for each check and disposes it afterwards, so every check reads what is currently on disk.
 * ChangingApplication changes frames, a template and process data through one context and saves
 * them, and the following check reads the results back in a new context. The other tests cover
 * refused edits, a file the source cannot load, conversion of a version 2 file, and reloading a
 * watched file.
 */
package com.quatelor.roboticsAPI.persistenceModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.deviceModel.LBRE1Redundancy;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.persistenceModel.measurementModel.MeasurementMethod;
import com.quatelor.roboticsAPI.persistenceModel.measurementModel.MeasurementType;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FrameTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data source of a context over a copy of the example's data file: frames changed and saved
 * read back in a new context, the data source's checks, the older format, and a watched file.
 */
class XmlApplicationDataSourceTest
{
    /**
     * JUnit injects a new temporary directory per test, so each test copies the example at most
     * once; Files.copy refuses to overwrite an existing target.
     */
    @TempDir
    Path _dir;

    private Path copyOfExample() throws Exception
    {
        final Path file = _dir.resolve("RoboticsAPI.data.xml");
        try (InputStream in = getClass().getResourceAsStream("/RoboticsAPI.data.xml"))
        {
            Files.copy(in, file);
        }
        return file;
    }

    /**
     * Runs the action on the data source of a new context of the configuration of the run.
     */
    private static void withSource(final StandInRun run, final SourceCheck action) throws Exception
    {
        final RoboticsAPIContext context = run.createContext();
        try
        {
            // The context is disposed even when the action throws, so a failed check does not
            // leave a context open for the next one.
            action.accept(context.getEngine(IPersistenceEngine.class).getDataSource(XmlApplicationDataSource.class));
        }
        finally
        {
            context.dispose();
        }
    }

    /**
     * Declares a throwing action, which a plain Consumer cannot be.
     */
    private interface SourceCheck
    {
        void accept(XmlApplicationDataSource source) throws Exception;
    }

    private static double[] xyzc(final Transformation t)
    {
        // The fourth value is the angle given third: XyzAbcTransformation.ofRad(10, 20, 30, 0.1,
        // 0.2, 0.3) reads back as {10, 20, 30, 0.3}.
        return new double[] { t.getX(), t.getY(), t.getZ(), t.getGammaRad() };
    }

    /**
     * Changes frames, a process data and a template frame of the application data and saves it.
     */
    public static class ChangingApplication extends RoboticsAPIApplication
    {
        @Override
        public void run()
        {
            final XmlApplicationDataSource source = getContext().getEngine(IPersistenceEngine.class)
                    .getDataSource(XmlApplicationDataSource.class);
            // The added frame is a child of /Table and is found after the rename as /Table/Edge.
            final ObjectFrame edge = source.addFrame(source.loadFrame("/Table"));
            source.renameFrame(edge, "Edge");
            source.changeFrameTransformation(edge, XyzAbcTransformation.ofRad(10, 20, 30, 0.1, 0.2, 0.3));
            source.moveFrame(source.loadFrame("/Table/Corner"), source.loadFrame("/P1"));
            source.removeFrame(source.loadFrame("/P2"));
            final FrameTemplate tcp = source.getToolTemplates().iterator().next().getFrames().getFrame().get(0);
            // The tool's first template frame is measured with a z of 150, which the check later
            // reads back from the Gripper template.
            source.applyFrameTemplateMeasurement(tcp, XyzAbcTransformation.ofRad(0, 0, 150, 0, 0, 0),
                    MeasurementType.Translation, MeasurementMethod.FourPoint, 0.1, false);
            getApplicationData().getProcessData("speed").setValue(0.75);
            // A single save writes the frame, template and process data changes made above.
            getApplicationData().save();
        }
    }

    @Test
    void changedFramesAndDataReadBackAfterSave() throws Exception
    {
        try (StandInRun run = new StandInRun(_dir, copyOfExample().toUri().toString()))
        {
            // run.run completes the application before returning, so the following context sees
            // the saved file.
            run.run(ChangingApplication.class);
            withSource(run, source -> {
                assertArrayEquals(new double[] { 10, 20, 30, 0.3 },
                        xyzc(source.loadFrame("/Table/Edge").getTransformationFromParent()), 1e-9);
                assertArrayEquals(new double[] { 700, 150, 200, 0 },
                        xyzc(source.loadFrame("/P1/Corner").transformationFromWorld()), 1e-9);
                assertEquals(0.5, ((LBRE1Redundancy) source.loadFrame("/P1")
                        .getRedundancyInformation("Controller_1/LBR_1")).getE1());
                // tryLoadFrame returns null for the removed frame instead of throwing.
                assertNull(source.tryLoadFrame("/P2"));
                assertEquals(0.75, source.loadProcessData("speed").<Double> getValue());
                assertEquals(150, ((ToolTemplate) source.loadTemplate("Gripper")).getFrames().getFrame().get(0)
                        .getTransformation().getZ());
                assertEquals(60, source.loadToolData("Gripper").getCenterOfMass().getZ());
            });
        }
    }

    @Test
    void checksOfTheDataSource() throws Exception
    {
        final Path file = copyOfExample();
        try (StandInRun run = new StandInRun(_dir, file.toUri().toString()))
        {
            withSource(run, source -> {
                // A missing child under an existing frame throws NullPointerException, while a
                // path without a leading slash throws PersistenceException.
                assertThrows(NullPointerException.class, () -> source.loadFrame("/Table/Nothing"));
                assertThrows(PersistenceException.class, () -> source.loadFrame("Table"));
                final ObjectFrame added = source.addFrame(source.loadFrame("/Table"));
                // Renaming to an existing sibling's name is refused, and so is moving a frame
                // under its own child.
                assertThrows(IllegalArgumentException.class, () -> source.renameFrame(added, "Corner"));
                assertThrows(IllegalArgumentException.class,
                        () -> source.moveFrame(source.loadFrame("/Table"), source.loadFrame("/Table/Corner")));
                // Each process data item refuses a value outside what it accepts: 0.5 for cycles
                // and 1.5 for speed.
                assertThrows(IllegalArgumentException.class, () -> source.loadProcessData("cycles").setValue(0.5));
                assertThrows(IllegalArgumentException.class, () -> source.loadProcessData("speed").setValue(1.5));
            });
            // Inserts a frame without a transformation under world, so the next context's source
            // records an error message that mentions the transformation.
            Files.writeString(file, Files.readString(file).replace("<world>", "<world><frame name=\"P3\"/>"));
            withSource(run, source -> {
                assertTrue(source.getErrorMessage().contains("transformation"), source.getErrorMessage());
                // Once the file fails to load, even the frame P2 from the same file cannot be
                // loaded.
                assertThrows(PersistenceException.class, () -> source.loadFrame("/P2"));
            });
        }
    }

    @Test
    void v2FileIsConvertedAndSavedAsV3() throws Exception
    {
        final Path file = _dir.resolve("RoboticsAPI.data.xml");
        // The version 2 file names the parent in each Frame's Reference, and it has an Info for a
        // frame named Gone that does not exist.
        Files.writeString(file, "<RoboticsAPIData version=\"2\">"
                + "<Frame Name=\"B\" Reference=\"WF\" X=\"100\" Y=\"0\" Z=\"0\" A=\"0\" B=\"0\" C=\"0\"/>"
                + "<Frame Name=\"C\" Reference=\"B\" X=\"0\" Y=\"10\" Z=\"0\" A=\"0\" B=\"0\" C=\"0\"/>"
                + "<Info Frame=\"C\" Type=\"java.lang.String\" Key=\"note\" Value=\"x\"/>"
                + "<Info Frame=\"Gone\" Type=\"java.lang.String\" Key=\"note\" Value=\"y\"/>"
                + "<UserData Name=\"U\" Value=\"7\"/></RoboticsAPIData>");
        try (StandInRun run = new StandInRun(_dir, file.toUri().toString()))
        {
            withSource(run, source -> {
                // C is found under B, its Info becomes additional frame data, and a
                // LastModificationTime is added as a Long.
                final ObjectFrame c = source.loadFrame("/B/C");
                assertEquals("x", c.getAdditionalFrameData().get("note"));
                assertTrue(c.getAdditionalFrameData().get("LastModificationTime") instanceof Long);
                // Saving writes the file in version 3, and a new context reads C's world position
                // as B's 100 in x plus C's 10 in y, giving {100, 10, 0, 0}.
                source.save();
            });
            assertTrue(Files.readString(file).contains("version=\"3\""));
            withSource(run, source -> {
                final Transformation c = source.loadFrame("/B/C").transformationFromWorld();
                assertArrayEquals(new double[] { 100, 10, 0, 0 }, xyzc(c), 1e-9);
                assertEquals("7", source.loadUserData("U").getValue());
            });
        }
    }

    @Test
    void watchedFileIsReloadedWhenChanged() throws Exception
    {
        final Path file = copyOfExample();
        try (StandInRun run = new StandInRun(_dir, file.toUri().toString()))
        {
            // The config is edited before withSource creates its context, so that context watches
            // the data file.
            Files.writeString(run.config(), Files.readString(run.config()).replace("AutoSave",
                    "ReactOnChanges=\"true\" AutoSave"));
            withSource(run, source -> {
                final CountDownLatch told = new CountDownLatch(1);
                // The latch is counted down by the change listener, and await gives the reload up
                // to 5 s before the reloaded values are checked.
                source.addApplicationDataChangedListener(told::countDown);
                Files.writeString(file, Files.readString(file).replace("z=\"200.0\"", "z=\"250.0\"")
                        .replace("value=\"3\"", "value=\"4\""));
                assertTrue(told.await(5, TimeUnit.SECONDS));
                assertEquals(4, source.loadProcessData("cycles").<Integer> getValue());
                assertEquals(250, source.loadFrame("/Table").getZ());
            });
        }
    }
}
