/*
 * Exercises IO groups against a controller from a StandInRun, in two ways. The first uses a
 * hand-written AbstractIOGroup subclass whose outputs share names with inputs, so writes can be
 * read back through the controller. The second has IOGroupClassGenerator write a group class,
 * compiles it with the system Java compiler into the temp directory and loads it with a
 * URLClassLoader. It then drives that class through reflection by way of call. Each test creates a
 * context from the run and disposes of it in finally, before the run itself closes.
 */
package com.quatelor.roboticsAPI.ioModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.controllerModel.Controller;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An IO group writes its outputs to the controller and reads its IOs back from it; the class the generator writes
 * for a group does the same through its typed getters and setters.
 */
class IOGroupTest {

	/**
	 * B, S16 and A each get an output and an input of the same name, so the getters read back what
	 * the output wrote. S64 has an output only, and M is mocked.
	 */
	static class Group extends AbstractIOGroup {
		Group(Controller controller) {
			super(controller, "G");
			addDigitalOutput("B", IOTypes.BOOLEAN, 1);
			addInput("B", IOTypes.BOOLEAN, 1);
			addDigitalOutput("S16", IOTypes.INTEGER, 16);
			addInput("S16", IOTypes.INTEGER, 16);
			addDigitalOutput("S64", IOTypes.INTEGER, 64);
			addAnalogOutput("A", IOTypes.ANALOG, 16, -10, 10);
			addInput("A", IOTypes.ANALOG, 16);
			addMockedDigitalOutput("M", IOTypes.UNSIGNED_INTEGER, 8);
		}
	}

	@Test
	void aGroupReadsWhatWasWritten(@TempDir final Path dir) throws Exception {
		try (StandInRun run = new StandInRun(dir)) {
			final RoboticsAPIContext context = run.createContext();
			try {
				final Group group = new Group(context.getDefaultController());
				group.setDigitalOutput("B", true);
				group.setDigitalOutput("S16", -300);
				// Long.MIN_VALUE on a 64-bit signed output checks that the whole signed range
				// survives the round trip.
				group.setDigitalOutput("S64", Long.MIN_VALUE);
				group.setAnalogOutput("A", 2.5);
				group.getOutput("M").setIOValue(200L);
				assertTrue(group.getBooleanIOValue("B", false));
				assertEquals(-300L, group.getNumberIOValue("S16", false));
				assertEquals(Long.MIN_VALUE, group.getOutput("S64").getIOValue());
				assertEquals(2.5, group.getAnalogIOValue("A", false));
				// An int value set on the analog output reads back through the analog getter as
				// -3.0.
				group.getOutput("A").setIntValue(-3);
				assertEquals(-3.0, group.getAnalogIOValue("A", false));
				assertEquals(200L, group.getOutput("M").getIOValue());
				assertNull(run.standIn().getIo("G.M"));
				// Typed access must match the IO's kind: S16 is digital, so an analog write
				// throws, and A is analog, so a boolean read throws.
				assertThrows(IllegalStateException.class, () -> group.setAnalogOutput("S16", 1));
				assertThrows(IllegalStateException.class, () -> group.getBooleanIOValue("A", true));
			} finally {
				context.dispose();
			}
		}
	}

	@Test
	void theGeneratedClassReadsAndWritesThroughTheController(@TempDir final Path dir) throws Exception {
		final IOGroupClassGenerator generator = new IOGroupClassGenerator();
		generator.create("cell", "the cell's IOs");
		generator.addDigitalOutput("lamp", "", IecType.BOOL, 1, true, false);
		generator.addDigitalOutput("count", "", IecType.INT, 16, true, false);
		generator.addAnalogOutput("level", "", IecType.REAL, 32, 0, 10, true);
		// state differs from lamp only in its last flag, and the test expects its setter to throw
		// OutputReservedException.
		generator.addDigitalOutput("state", "", IecType.BOOL, 1, true, true);
		// sim is an input; the generated class lets the test set it through setMockedSimValue and
		// read it back through getSim.
		generator.addDigitalInput("sim", "", IecType.INT, 16, false);
		final File file = generator.finish(dir.toFile(), "gen");
		// Compiling against the test's own class path lets the generated source resolve the API
		// classes; an exit code of 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", dir.toString(), file.getPath()));
		// The loader delegates to the test's class loader, so the Controller type seen by the
		// generated class is the same one passed to its constructor.
		try (StandInRun run = new StandInRun(dir);
				URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
			final RoboticsAPIContext context = run.createContext();
			try {
				// The class name is built from package gen and group name cell.
				final Object group = loader.loadClass("gen.CellIOGroup").getConstructor(Controller.class)
						.newInstance(context.getDefaultController());
				call(group, "setLamp", true);
				call(group, "setCount", -5);
				call(group, "setLevel", 7.5);
				call(group, "setMockedSimValue", 3);
				assertEquals(true, call(group, "getLamp"));
				assertEquals(-5, call(group, "getCount"));
				assertEquals(7.5, call(group, "getLevel"));
				assertEquals(3, call(group, "getSim"));
				// Reflection wraps the setter's exception in InvocationTargetException, and
				// getCause unwraps it.
				assertInstanceOf(OutputReservedException.class, assertThrows(InvocationTargetException.class,
						() -> call(group, "setState", true)).getCause());
				assertFalse((Boolean) call(group, "getState"));
			} finally {
				context.dispose();
			}
		}
	}

	/**
	 * Matches by name only and takes the first public method found; orElseThrow throws
	 * NoSuchElementException when no method has that name.
	 */
	private static Object call(final Object target, final String name, final Object... args) throws Exception {
		final Method method = Arrays.stream(target.getClass().getMethods()).filter(m -> m.getName().equals(name))
				.findFirst().orElseThrow();
		return method.invoke(target, args);
	}
}
