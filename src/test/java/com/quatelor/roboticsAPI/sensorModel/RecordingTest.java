package com.quatelor.roboticsAPI.sensorModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;
import com.quatelor.roboticsAPI.conditionModel.MotionPathCondition;
import com.quatelor.roboticsAPI.conditionModel.ReferenceType;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.motionModel.PTP;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application records with a data recorder or the task's recorder into the file it names, with
 * the columns it adds, at its sample interval until its timeout or its stop, or from trigger to
 * trigger of a motion; a torque evaluator gives the largest absolute measured or model torques of
 * its period. The recorders refuse a start before the enable, an empty recording and a sample
 * interval below 1 ms.
 */
class RecordingTest {

	/** @return the lines of a recording, the column names first, split at the tabs; the file is deleted */
	private static List<List<String>> read(final URL file) throws Exception {
		// The recorder gives a URL, so it goes through a URI to become a file path.
		final Path path = Path.of(file.toURI());
		final List<List<String>> lines = Files.readAllLines(path).stream().map(l -> List.of(l.split("\t"))).toList();
		Files.delete(path);
		return lines;
	}

	private static double value(final List<List<String>> lines, final int line, final String column) {
		// The column index comes from the header line, so columns are found by name, whatever
		// their order. A missing name gives index -1 and an exception.
		return Double.parseDouble(lines.get(line).get(lines.get(0).indexOf(column)));
	}

	public static class DataRecorderApp extends RoboticsAPIApplication {
		@Inject
		LBR _lbr;

		@Override
		public void run() throws Exception {
			final DataRecorder empty = new DataRecorder();
			assertThrows(IllegalStateException.class, empty::enable);
			assertThrows(IllegalArgumentException.class, () -> empty.setSampleInterval(0));
			// Eleven lines are expected from this setup: the header and ten samples.
			final DataRecorder recorder = new DataRecorder("recording.log", 100, TimeUnit.MILLISECONDS, 10)
					.addInternalJointTorque(_lbr).addCartesianForce(_lbr.getFlange(), null);
			assertThrows(IllegalStateException.class, recorder::startRecording);
			recorder.enable();
			recorder.startRecording();
			assertTrue(recorder.awaitFileAvailable(5, TimeUnit.SECONDS));
			final List<List<String>> lines = read(recorder.getURL());
			assertEquals(11, lines.size());
			assertEquals(-7, value(lines, 10, "axisTauMsr_LBR_1[6]"));
			assertEquals(3, value(lines, 1, "cartForce1_Z"));
			// Wait up to about 5 s for the recorder to disable itself after its first recording
			// before enabling it again.
			for (int i = 0; i < 5000 && recorder.isEnabled(); i++) {
				Thread.sleep(1);
			}
			recorder.enable();
			recorder.startRecording();
			// The second recording needs its full duration, so the file is not expected within 20
			// ms.
			assertFalse(recorder.awaitFileAvailable(20, TimeUnit.MILLISECONDS));
			assertTrue(recorder.awaitFileAvailable(5, TimeUnit.SECONDS));
			assertEquals(11, read(recorder.getURL()).size());
		}
	}

	public static class RecorderApp extends RoboticsAPIApplication {
		@Inject
		LBR _lbr;
		@Inject
		IDataRecorder _recorder;

		@Override
		public void run() throws Exception {
			assertThrows(IllegalArgumentException.class, () -> _recorder.getConfigurator().setSampleInterval(0));
			// Enabling with a configuration that records nothing is expected to be refused.
			assertThrows(IllegalStateException.class, () -> _recorder.enable(new RecorderConfigurator().buildConfiguration()));
			final RecorderConfiguration configuration = _recorder.getConfigurator().recordCurrentJointPosition(_lbr)
					.setAngleUnit(AngleUnit.DEGREE).setSampleInterval(5).buildConfiguration();
			// Starting before enable is expected to be refused.
			assertThrows(IllegalStateException.class, () -> _recorder.startRecording(configuration));
			_recorder.enable(configuration);
			_recorder.startRecording(configuration);
			// With a 5 ms interval, 50 ms leaves room for several samples, so the check below only
			// asks for more than the header and one line.
			Thread.sleep(50);
			_recorder.stopRecording();
			final List<List<String>> lines = read(configuration.getURL());
			assertTrue(lines.size() > 2);
			assertEquals(Math.toDegrees(0.5), value(lines, lines.size() - 1, "axisQMsr_LBR_1[3]"), 1e-4);
		}
	}

	public static class TriggerApp extends RoboticsAPIApplication {
		@Inject
		LBR _lbr;
		@Inject
		IDataRecorder _recorder;

		@Override
		public void run() throws Exception {
			final RecorderConfiguration configuration = _recorder.getConfigurator().recordCurrentJointPosition(_lbr)
					.buildConfiguration();
			_recorder.enable(configuration);
			// The recording starts at distance 0 from the start and stops at distance 0 from the
			// destination, so it spans the whole motion.
			_lbr.move(new PTP(new JointPosition(0.5, 0, 0, 0, 0, 0, 0))
					.triggerWhen(MotionPathCondition.createFromDistance(ReferenceType.START, 0),
							new StartRecordingAction(configuration))
					.triggerWhen(MotionPathCondition.createFromDistance(ReferenceType.DEST, 0),
							new StopRecordingAction()));
			assertTrue(read(configuration.getURL()).get(0).contains("axisQMsr_LBR_1[0]"));
		}
	}

	public static class EvaluatorApp extends RoboticsAPIApplication {
		@Inject
		LBR _lbr;

		@Override
		public void run() throws Exception {
			final TorqueEvaluator evaluator = new TorqueEvaluator(_lbr);
			evaluator.startEvaluation();
			// A second start while an evaluation is running is expected to be refused.
			assertThrows(IllegalStateException.class, evaluator::startEvaluation);
			final TorqueStatistic statistic = evaluator.stopEvaluation();
			assertTrue(statistic.areDataValid());
			// The measured torques 1, -2, 3, -4, 5, -6, 7 give absolute maxima 1 through 7.
			assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7 }, statistic.getMaxAbsTorqueValues());
			evaluator.setTorqueMeasured(false);
			evaluator.startEvaluation();
			assertArrayEquals(new double[] { 0, 3, 2, 5, 4, 7, 6 }, evaluator.stopEvaluation().getMaxAbsTorqueValues());
		}
	}

	@Test
	void dataRecorderRecordsUntilItsTimeout(@TempDir final Path dir) throws Exception {
		try (StandInRun run = new StandInRun(dir)) {
			run.standIn().setTorques(new double[] { 1, 2, 3, 4, 5, 6, 7 }, new double[7]);
			run.standIn().setForce(new double[] { 1, 2, 3, 4, 5, 6 });
			run.run(DataRecorderApp.class);
		}
	}

	@Test
	void taskRecorderRecordsUntilItsStop(@TempDir final Path dir) throws Exception {
		try (StandInRun run = new StandInRun(dir)) {
			run.standIn().setJoints(new double[] { 0, 0, 0, 0.5, 0, 0, 0 });
			run.run(RecorderApp.class);
		}
	}

	@Test
	void triggersStartAndStopARecording(@TempDir final Path dir) throws Exception {
		try (StandInRun run = new StandInRun(dir)) {
			run.run(TriggerApp.class);
		}
	}

	@Test
	void torqueEvaluatorGivesTheLargestAbsoluteTorques(@TempDir final Path dir) throws Exception {
		try (StandInRun run = new StandInRun(dir)) {
			run.standIn().setTorques(new double[] { 1, -2, 3, -4, 5, -6, 7 }, new double[] { 1, 1, 1, 1, 1, 1, 1 });
			run.run(EvaluatorApp.class);
		}
	}
}
