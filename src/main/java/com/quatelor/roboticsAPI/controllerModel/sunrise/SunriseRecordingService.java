/*
 * Drives a data recorder and torque statistic evaluations on a Sunrise controller by handing
 * commands to the controller's execution service and reading the state of their SPR runtimes.
 * enableRecording has to run first: it starts the recording command, waits for its runtime to
 * reach tuning, and settles the log file name. startRecording then sends a start request, unless a
 * trigger starts the recording, and stopRecording cancels the runtime. Enabled and recording
 * status come from the runtime state, not from stored flags. Torque evaluations are tracked per
 * evaluator in maps of commands and start and stop times, which stopEvaluation clears after it
 * builds the result.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.ExecutionService;
import com.quatelor.roboticsAPI.controllerModel.RecordingService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.sensorModel.DataRecorder;
import com.quatelor.roboticsAPI.sensorModel.RecorderConfiguration;
import com.quatelor.roboticsAPI.sensorModel.TorqueEvaluator;
import com.quatelor.roboticsAPI.sensorModel.TorqueStatistic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunriseRecordingService extends RecordingService
{
	private final static Logger LOG = LoggerFactory.getLogger(SunriseRecordingService.class);

	/**
	 * The one recording command used by all recorder methods; each enableRecording replaces it, so
	 * only one recorder is tracked at a time, and it is null until the first enable.
	 */
	private volatile SunriseRecordingCommand _recordingCommand;
	/**
	 * Entries are set to null rather than removed when an evaluation stops, so a null value and a
	 * missing key both mean no evaluation.
	 */
	private volatile Map<TorqueEvaluator, TorqueStatisticCommand> _statisticCommands = new HashMap<TorqueEvaluator, TorqueStatisticCommand>();
	/**
	 * Cached log file name, cleared at the start of enableRecording; getDefaultFileName asks the
	 * controller only while it is null.
	 */
	private volatile String _fileName = null;
	private volatile Map<TorqueEvaluator, Date> _startTime = new HashMap<TorqueEvaluator, Date>();
	/**
	 * Stays null from startEvaluation until stopEvaluation has seen the runtime finish.
	 */
	private volatile Map<TorqueEvaluator, Date> _stopTime = new HashMap<TorqueEvaluator, Date>();

	/**
	 * Sends a compound start request to the runtime that enableRecording began, then waits briefly
	 * for it to become active.
	 */
	@Override
	public void startRecording(DataRecorder dataRecorder)
	{
		// A recorder enabled with a trigger is started by that trigger, so a manual start is
		// refused before any state check.
		if (_recordingCommand.hasTrigger())
		{
			throw new IllegalStateException("The data recorder is started by a trigger.");
		}
		if (!isEnabled())
		{
			throw new IllegalStateException("The data recorder has not been enabled.");
		}
		if (isRecording())
		{
			throw new IllegalStateException("The data recorder has already been started.");
		}

		long id = _recordingCommand.getRecordingSPRRuntime().getId();

		SSR ssr = SSRFactory.createCompoundRequest(id, "DataRecorderTriggerAction", "StartRecording");
		((SunriseController) dataRecorder.getController()).sendSynchronousSSR(ssr);

		// Gives the runtime up to 500 ms to reach ACTIVE; the wait's boolean outcome does not
		// change what this method does.
		_recordingCommand.getRecordingSPRRuntime().waitForActive(500, TimeUnit.MILLISECONDS);
	}

	@Override
	public void enableRecording(DataRecorder dataRecorder, boolean hasTrigger)
	{
		// Clearing the cached name makes the later getDefaultFileName call ask the controller
		// again for this recording; a refused call below leaves it null.
		_fileName = null;

		if (isEnabled())
		{
			throw new IllegalStateException("The data recorder has already been enabled.");
		}

		RecorderConfiguration recorderConfiguration = dataRecorder.getRecorderConfiguration();

		// The new command replaces any earlier one, and its trigger flag decides whether
		// startRecording is allowed.
		_recordingCommand = new SunriseRecordingCommand(hasTrigger);
		_recordingCommand.setDataRecorder(dataRecorder);
		_recordingCommand.setRecorderConfiguration(recorderConfiguration);

		ExecutionService executionService = dataRecorder.getController().getExecutionService();
		LOG.debug("Sending command {} to executionService {}:{}", _recordingCommand, executionService,
				executionService.getClass().getName());
		executionService.beginExecution(_recordingCommand, null);

		// Waits up to one second for TUNING; on timeout the runtime's error message picks the
		// exception text, with a specific text when the controller reported its message length
		// limit exceeded.
		boolean sprIsTuning = _recordingCommand.getRecordingSPRRuntime()
				.waitForTuning(1000, TimeUnit.MILLISECONDS);

		if (!sprIsTuning)
		{
			String errorMessage = _recordingCommand.getRecordingSPRRuntime().getErrorMessage();
			if (errorMessage != null && errorMessage.contains("The maximal length for a sunrise message has been exceeded"))
			{
				throw new IllegalStateException("Cannot start data recording. " +
						"The Recording information is too complex.");
			}
			else
			{
				throw new IllegalStateException("Cannot start data recording.");
			}
		}

		// With no configured name, the controller's own log file name is fetched and written back
		// into the configuration so both hold the same value; a configured name is only cached.
		if (recorderConfiguration.getFileName() == null)
		{
			_fileName = getDefaultFileName(dataRecorder);
			recorderConfiguration.setFileName(_fileName);
		}
		else
		{
			_fileName = recorderConfiguration.getFileName();
		}
	}

	@Override
	public void stopRecording(DataRecorder dataRecorder)
	{
		// Does nothing when no recording was ever enabled; otherwise cancels the runtime and gives
		// it up to one second to finish, without using the wait result.
		if (_recordingCommand != null && _recordingCommand.getRecordingSPRRuntime() != null)
		{
			// only wait for the SPRRuntime to reach the necessary state.
			_recordingCommand.getRecordingSPRRuntime().cancel();
			_recordingCommand.getRecordingSPRRuntime().waitForFinished(1000, TimeUnit.MILLISECONDS);
		}
	}

	public SunriseRecordingCommand getRecordingCommand(DataRecorder dataRecorder)
	{
		// Matches the recorder with equals; any other recorder, or none enabled yet, gets null.
		if (_recordingCommand != null && _recordingCommand.getDataRecorder().equals(dataRecorder))
		{
			return _recordingCommand;
		}
		return null;
	}

	@Override
	public String getDefaultFileName(DataRecorder dataRecorder)
	{
		if (_recordingCommand != null && _recordingCommand.getDataRecorder().equals(dataRecorder))
		{
			// The controller is queried at most while no name is cached and the runtime is in an
			// enabled state.
			if (_fileName == null && isEnabled())
			{
				long id = _recordingCommand.getRecordingSPRRuntime().getId();

				SSR ssr = SSRFactory.createCompoundRequest(id, "DynDFELogger", "GetParameter", "LogFileName");
				((SunriseController) dataRecorder.getController()).sendSynchronousSSR(ssr);

				// The response is read as a name/value pair; if the first parameter is not
				// LogFileName nothing is cached, null is returned and a later call tries again.
				if ("LogFileName".equals(ssr.getResponseMessage().getParamString(0)))
				{
					_fileName = ssr.getResponseMessage().getParamString(1);
				}
			}
			return _fileName;
		}
		return null;
	}

	@Override
	public boolean isEnabled()
	{
		boolean isEnabled = false;

		if (_recordingCommand != null && _recordingCommand.getRecordingSPRRuntime() != null)
		{
			int id = _recordingCommand.getRecordingSPRRuntime().getState().getId();
			// Enabled means the state id lies strictly between PREPARING and MAINTAINING; both
			// bounds are excluded.
			if ((SPRState.PREPARING.getId() < id) &&
					(id < SPRState.MAINTAINING.getId()))
			{
				isEnabled = true;
			}
		}
		return isEnabled;
	}

	@Override
	public boolean isRecording()
	{
		if (_recordingCommand != null && _recordingCommand.getRecordingSPRRuntime() != null)
		{
			// Recording is true only while the runtime is exactly ACTIVE.
			return _recordingCommand.getRecordingSPRRuntime().getState().equals(SPRState.ACTIVE);
		}
		else
		{
			return false;
		}
	}

	@Override
	public SPR getRecordingSPR(DataRecorder dataRecorder)
	{
		SunriseRecordingCommand src = getRecordingCommand(dataRecorder);
		if (src == null)
		{
			return null;
		}
		else
		{
			return src.getRecordingSPRRuntime().getSPR();
		}
	}

	@Override
	public void startEvaluation(TorqueEvaluator torqueEvaluator)
	{
		LOG.debug("Start evaluation of statistic data");
		// Each call creates a new command and overwrites any entry for the same evaluator.
		TorqueStatisticCommand statisticCommand = new TorqueStatisticCommand(torqueEvaluator.getRobot(),
				torqueEvaluator.isTorqueMeasured());
		this._statisticCommands.put(torqueEvaluator, statisticCommand);

		ExecutionService executionService = torqueEvaluator.getRobot().getController().getExecutionService();
		LOG.debug("Sending command {} to executionService {}:{}", statisticCommand, executionService,
				executionService.getClass().getName());
		executionService.beginExecution(statisticCommand, null);

		// The start time is taken after execution begins, and the stop time is reset so a value
		// from a previous run is not reused.
		_startTime.put(torqueEvaluator, new Date());
		_stopTime.put(torqueEvaluator, null);

		LOG.debug("Wait maximum 1 second for statistic SPR to become active");
		boolean sprIsActive = statisticCommand.getStatisticSPRRuntime()
				.waitForActive(1000, TimeUnit.MILLISECONDS);

		// On timeout the exception leaves the new command and start time in the maps.
		if (!sprIsActive)
		{
			throw new IllegalStateException("Cannot start evaluation of statistic data!");
		}
	}

	@Override
	public TorqueStatistic stopEvaluation(TorqueEvaluator torqueEvaluator)
	{
		// Defaults for an invalid result: empty torque array, not valid, torque measured; returned
		// when no evaluation is active.
		boolean areDataValid = false;
		boolean isTorqueMeasured = true;
		double[] torqueValues = new double[0];
		if (!isEvaluating(torqueEvaluator))
		{
			LOG.warn("Evaluation of statistic data will not stop as it has not started yet");
		}
		else
		{
			LOG.debug("Stop evaluation of statistic data");

			TorqueStatisticCommand statisticCommand = this._statisticCommands.get(torqueEvaluator);

			SPRRuntime sprRuntime = statisticCommand.getStatisticSPRRuntime();
			// Cancels, then waits up to one second; if the runtime does not finish, the exception
			// skips the stop time and leaves the maps unchanged.
			sprRuntime.cancel();

			// only wait for the SPRRuntime to reach the necessary state.
			if (!sprRuntime.waitForFinished(1000, TimeUnit.MILLISECONDS))
			{
				throw new IllegalStateException("Statistic data evaluation SPR could not finish gracefully!");
			}

			_stopTime.put(torqueEvaluator, new Date());

			SerializableDoubleArray statisticData = statisticCommand.getStatisticData();
			if (statisticData == null)
			{
				throw new IllegalStateException("No statistic data available inside command but SPR has " +
						"finished already!");
			}

			// The clone gives the returned statistic its own copy of the array.
			torqueValues = statisticData.getValue().clone();
			areDataValid = true;
			isTorqueMeasured = statisticCommand.isTorqueMeasured();
			LOG.debug("Evaluation of statistic data has finished successfully");
		}

		TorqueStatistic data = new TorqueStatistic(torqueValues, _startTime.get(torqueEvaluator),
				_stopTime.get(torqueEvaluator), areDataValid,
				isTorqueMeasured);

		// Entries are nulled, so a repeated stop finds no command and returns another invalid
		// result with null times.
		_statisticCommands.put(torqueEvaluator, null);
		_startTime.put(torqueEvaluator, null);
		_stopTime.put(torqueEvaluator, null);

		return data;
	}

	@Override
	public boolean isEvaluating(TorqueEvaluator torqueEvaluator)
	{
		TorqueStatisticCommand torqueStatisticCommand = _statisticCommands.get(torqueEvaluator);
		// A null entry, a missing key or a runtime not ACTIVE all yield false.
		if (torqueStatisticCommand != null && torqueStatisticCommand.getStatisticSPRRuntime() != null)
		{
			return torqueStatisticCommand.getStatisticSPRRuntime().getState().equals(SPRState.ACTIVE);
		}
		else
		{
			return false;
		}
	}
}
