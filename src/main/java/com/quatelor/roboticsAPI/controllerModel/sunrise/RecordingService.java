package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.device.IControllerDevice;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.motion.execution.IMotionExecutionServiceProvider;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;
import com.quatelor.roboticsAPI.deviceModel.DeviceUtilities;
import com.quatelor.roboticsAPI.executionModel.ExecutionException;
import com.quatelor.roboticsAPI.sensorModel.CartesianForceTorqueInformation;
import com.quatelor.roboticsAPI.sensorModel.CartesianPositionInformation;
import com.quatelor.roboticsAPI.sensorModel.IDataRecorder;
import com.quatelor.roboticsAPI.sensorModel.RecorderConfiguration;
import com.quatelor.roboticsAPI.sensorModel.RecorderConfigurator;
import com.quatelor.roboticsAPI.sensorModel.TorqueEvaluator;
import com.quatelor.roboticsAPI.sensorModel.TorqueStatistic;
import com.quatelor.threading.IDisposable;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service object for data recording and torque evaluation. <br>
 * Supported features: <br>
 * <ul>
 * <li>calculating statistic data for torque (internal torque)</li>
 * <li>configuring DataRecorder</li>
 * </ul> <br>
 * Recording data from more than one controller is not supported by this RecordingService.
 */
public class RecordingService implements IDisposable, IDataRecorder
{
	/** message to return if multiple controllers are to be involved with data recording */
	private static final String RECORDING_DATA_FROM_MORE_THAN_ONE_CONTROLLER_IS_NOT_SUPPORTED = "Recording data from more than one controller is not supported.";
	/** message to return if no controller is to be involved with data recording */
	private static final String RECORDING_DATA_MUST_INVOLVE_CONTROLLER = "Recording data must involve a controller.";
	/** instance of Logger for writing log messages */
	private final static Logger LOG = LoggerFactory.getLogger(RecordingService.class);
	/**
	 * Volatile so a reader thread sees the command most recently created by enable(); null until
	 * the first enable, and then it is replaced on each later enable.
	 */
	private volatile SunriseRecordingCommand _recordingCommand;
	private RecorderConfigurator _configurator;
	private RecorderConfiguration _configuration;
	private IMotionExecutionServiceProvider _executionServiceProvider;
	private TorqueEvaluatorService _encapsulatedTorqueEvaluatorService;
	
	/**
	 * Only the execution service provider is injected; the configurator and the torque evaluator
	 * service are created here and belong to this instance.
	 */
	@Inject
	public RecordingService(IMotionExecutionServiceProvider executionService)
	{
		_encapsulatedTorqueEvaluatorService = new TorqueEvaluatorService();
		_executionServiceProvider = executionService;
		_configurator = new RecorderConfigurator();
	}
	
	/**
	 * Recording and statistic commands run only on Sunrise controllers; any other kind of
	 * execution service is rejected here with IllegalStateException.
	 */
	private SunriseControllerExecutionService getExecutionService(String controllerName)
	{
		IMotionExecutionService executionService = _executionServiceProvider.getControllerExecutionService(controllerName);
		if (executionService instanceof SunriseControllerExecutionService)
		{
			return (SunriseControllerExecutionService) executionService;
		}
		
		throw new IllegalStateException("Controller " + controllerName + " is not a Sunrise controller and can't be used for data recording");
	}
	
	@Override
	public void startRecording(RecorderConfiguration configuration)
	{
		if (configuration == null)
		{
			throw new IllegalArgumentException("configuration is null");
		}
		
		if (!isEnabled())
		{
			throw new IllegalStateException("The data recorder has not been enabled.");
		}
		
		// start must use the same configuration that enable was called with, because the SPR was
		// already built from that configuration during enable().
		if (!configuration.equals(_configuration))
		{
			throw new IllegalStateException("The data recorder was enabled with a different configuration.");
		}
		
		// A second start while the recorder is ACTIVE only logs a warning and returns, so calling
		// start twice does not fail.
		if (isRecording())
		{
			LOG.warn("The data recorder has already been started.");
			return;
		}
		
		final String controllerName = getControllerName(configuration);
		// The earlier output file is deleted before the trigger is sent, so each start writes to
		// an empty target instead of appending to an old recording.
		deleteFile(_configuration);
		final long id = _recordingCommand.getRecordingSPRRuntime().getId();
		// Start is sent as a compound request addressed to the running recording SPR's id, not as
		// a new command.
		SSR ssr = SSRFactory.createCompoundRequest(id, "DataRecorderTriggerAction", "StartRecording");
		getExecutionService(controllerName).getSSRExecutor().sendSynchronousSSR(ssr);
		// The result of this wait is ignored; if the SPR is not active after 500 ms, start still
		// returns with no error.
		_recordingCommand.getRecordingSPRRuntime().waitForActive(500, TimeUnit.MILLISECONDS);
	}
	
	@Override
	public void stopRecording()
	{
		
		// Stopping a recorder that is neither running nor enabled only logs a warning; the cancel
		// below is still tried whenever a runtime exists.
		if (!isRecording() && !isEnabled())
		{
			LOG.warn("The recorder is not running yet!");
		}
		
		if (_recordingCommand != null && _recordingCommand.getRecordingSPRRuntime() != null)
		{
			_recordingCommand.getRecordingSPRRuntime().cancel();
			// If the SPR does not finish within 1000 ms, nothing is reported; the return value of
			// the wait is not checked.
			_recordingCommand.getRecordingSPRRuntime().waitForFinished(1000, TimeUnit.MILLISECONDS);
		}
	}
	
	@Override
	public RecorderConfigurator getConfigurator()
	{
		return _configurator;
	}
	
	@Override
	public RecorderConfiguration getConfiguration()
	{
		return _configuration;
	}
	
	@Override
	public void enable(RecorderConfiguration configuration)
	{
		if (configuration == null)
		{
			throw new IllegalArgumentException("configuration is null");
		}
		if (isEnabled())
		{
			throw new IllegalStateException("The data recorder is already enabled.");
		}
		// This is resolved before any state is changed, so a configuration involving zero or
		// several controllers throws and leaves the recorder untouched.
		final String controllerName = getControllerName(configuration);
		
		_configuration = configuration;
		_recordingCommand = new SunriseRecordingCommand();
		_recordingCommand.setRecorderConfiguration(configuration);
		
		LOG.debug("Sending command {} to executionService {}:{}", _recordingCommand, _executionServiceProvider, _executionServiceProvider.getClass()
				.getName());
		
		try
		{
			// The null second argument is passed through as shown. If the command is rejected,
			// this becomes IllegalStateException; _configuration and _recordingCommand stay set to
			// the rejected values.
			getExecutionService(controllerName).beginExecuteCommand(_recordingCommand, null);
		} catch (ExecutionException e)
		{
			throw new IllegalStateException("The configuration of the DataRecorder is invalid: " + e.getMessage(), e);
		}
		
		// Enabling means the SPR reaches the tuning state, thus wait for maximum 1 second
		boolean sprIsTuning = _recordingCommand.getRecordingSPRRuntime().waitForTuning(1000, TimeUnit.MILLISECONDS);
		
		if (!sprIsTuning)
		{
			final String errorMessage = _recordingCommand.getRecordingSPRRuntime().getErrorMessage();
			// A message-size failure on the controller is turned into a clearer error; every other
			// failure is logged and reported in a generic way.
			if (errorMessage != null && errorMessage.contains("The maximal length for a sunrise message has been exceeded"))
			{
				throw new IllegalStateException("Cannot start data recording. Recording information is too complex.");
			}
			LOG.error("Error while enabling data recording: {}", errorMessage);
			throw new IllegalStateException("Cannot start data recording.");
		}
		
	}
	
	@Override
	public boolean isEnabled()
	{
		boolean isEnabled = false;
		if (_recordingCommand != null && _recordingCommand.getRecordingSPRRuntime() != null)
		{
			// enabled while the SPR state lies strictly between PREPARING and MAINTAINING
			int id = _recordingCommand.getRecordingSPRRuntime().getState().getId();
			// Which states count as enabled depends on the numeric order of the SPRState ids, so
			// reordering the enum would change this check.
			if (SPRState.PREPARING.getId() < id && id < SPRState.MAINTAINING.getId())
			{
				isEnabled = true;
			}
			else
			{
				isEnabled = false;
			}
		}
		return isEnabled;
	}
	
	@Override
	public boolean isRecording()
	{
		if (_recordingCommand != null && _recordingCommand.getRecordingSPRRuntime() != null)
		{
			return _recordingCommand.getRecordingSPRRuntime().getState().equals(SPRState.ACTIVE);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Deletes the file which is configured in the recorder configuration if it exists. <br>
	 * 
	 * @param configuration
	 */
	private static void deleteFile(RecorderConfiguration configuration)
	{
		// The folder is a fixed absolute path, and the file name comes straight from the
		// configuration; if deletion fails, only a warning is logged.
		File f = new File(RecorderConfiguration.FILE_PATH + configuration.getFileName());
		if (f.exists())
		{
			LOG.info("File \'{}\' already exists. -> Deleting.", configuration.getFileName());
			boolean deleted = f.delete();
			if (!deleted)
			{
				LOG.warn("Unable to delete file {}.", configuration.getFileName());
			}
		}
	}
	
	/**
	 * Finds one unique name of a Sunrise controller that is involved in the given recorder configuration. In other words: The method returns the name of the Sunrise controller that the
	 * command destined for executing data recording will have to run on. If no controller is involved or if more than one controller is involved, an IllegalStateException will be thrown.
	 * 
	 * @param configuration
	 * @return name of controller involved in given recorder configuration
	 * @throws IllegalStateException
	 *             if no controller is involved or if more than one controller is involved
	 */
	private static String getControllerName(RecorderConfiguration configuration)
	{
		// Each kind of recording entry is mapped to its robot through its own function; Cartesian
		// entries find their robot through the measure frame.
		Function<Robot, Robot> robotFromRobot = r -> r;
		Function<CartesianPositionInformation, Robot> robotFromCpi = cpi -> DeviceUtilities.searchRobot(cpi.getMeasureFrame());
		Function<CartesianForceTorqueInformation, Robot> robotFromCfti = cfti -> DeviceUtilities.searchRobot(cfti.getMeasureFrame());
		
		String controllerName = null;
		
		// The name found so far is passed through every category, so all eight lists together must
		// resolve to a single controller.
		controllerName = getCommonController(configuration.getCommandedJointPositionRecordingRobots(), robotFromRobot, controllerName);
		controllerName = getCommonController(configuration.getCurrentJointPositionRecordingRobots(), robotFromRobot, controllerName);
		controllerName = getCommonController(configuration.getExternalJointTorqueRecordingRobots(), robotFromRobot, controllerName);
		controllerName = getCommonController(configuration.getInternalJointTorqueRecordingRobots(), robotFromRobot, controllerName);
		controllerName = getCommonController(configuration.getCurrentCartesianPositionRecordingInformation(), robotFromCpi, controllerName);
		controllerName = getCommonController(configuration.getCommandedCartesianPositionRecordingInformation(), robotFromCpi, controllerName);
		controllerName = getCommonController(configuration.getCartesianForceRecordingInformation(), robotFromCfti, controllerName);
		controllerName = getCommonController(configuration.getCartesianTorqueRecordingInformation(), robotFromCfti, controllerName);

		if (controllerName == null)
		{
			throw new IllegalStateException(RecordingService.RECORDING_DATA_MUST_INVOLVE_CONTROLLER);
		}
		
		return controllerName;
	}
	
	/**
	 * Iterates over the given positions, retrieves the corresponding robot using the function given and goes on with this robot's corresponding controller's name. If any 2 positions refer to
	 * different controllers, this is interpreted as "not supported", as no command is allowed to interfere with more than one Sunrise controller.
	 * 
	 * @param <T>
	 *            generic type for the robot or cartesian information being of interest
	 * @param positions
	 *            list of robots or cartesian positions of interest
	 * @param func
	 *            lambda expression that the <T> has to be compatible with: transform a <T> into its corresponding robotic arm
	 * @param alreadyKnownName
	 *            potentially known name of the controller already determined to be necessary for the calling method's positions of interest
	 * @return one single common controller name for the list of robots given or alreadyKnownName, if the positions ("robots") relate to one single Sunrise controller; if no common controller can
	 *         be determined, IllegalStateException is thrown
	 */
	private static <T> String getCommonController(Collection<T> positions, Function<T, Robot> func, String alreadyKnownName)
	{
		// An empty list leaves the earlier result unchanged, so categories that are not used never
		// decide which controller is chosen.
		if (positions.isEmpty())
		{
			return alreadyKnownName;
		}
		
		String contrName = alreadyKnownName;
		for (T cpi : positions)
		{
			final Robot robot = func.apply(cpi);
			final String curName = getControllerNameFromRobot(robot);
			// The first robot seen sets the name; any later robot on a different controller
			// throws, even inside a single list.
			if (contrName != null && !curName.equals(contrName))
			{
				throw new IllegalStateException(RecordingService.RECORDING_DATA_FROM_MORE_THAN_ONE_CONTROLLER_IS_NOT_SUPPORTED);
			}
			contrName = curName;
		}
		return contrName;
	}
	
	/**
	 * Retrieves the name of the robot's controller.
	 * 
	 * @param robot
	 * @return the robot's controller's name
	 */
	private static String getControllerNameFromRobot(Robot robot)
	{
		return robot.getCapability(IControllerDevice.class).getControllerName();
	}

	public void startEvaluation(TorqueEvaluator torqueEvaluator)
	{
		_encapsulatedTorqueEvaluatorService.startEvaluation(torqueEvaluator);
	}
	
	public TorqueStatistic stopEvaluation(TorqueEvaluator torqueEvaluator)
	{
		return _encapsulatedTorqueEvaluatorService.stopEvaluation(torqueEvaluator);
	}
	
	public boolean isEvaluating(TorqueEvaluator torqueEvaluator)
	{
		return _encapsulatedTorqueEvaluatorService.isEvaluating(torqueEvaluator);
	}
	
	@Override
	public void dispose()
	{
		// immediately dispose the encapsulated EvaluatorService
		_encapsulatedTorqueEvaluatorService.dispose();
	}
	
	private class TorqueEvaluatorService implements IDisposable
	{
		/**
		 * The maps are plain HashMaps; volatile only makes the map references visible to other
		 * threads, not the updates made inside the maps.
		 */
		private volatile Map<TorqueEvaluator, TorqueStatisticCommand> _statisticCommands;
		private volatile Map<TorqueEvaluator, Date> _startTime;
		private volatile Map<TorqueEvaluator, Date> _stopTime;
		
		TorqueEvaluatorService()
		{
			_statisticCommands = new HashMap<>();
			_startTime = new HashMap<>();
			_stopTime = new HashMap<>();
		}
		
		public void startEvaluation(TorqueEvaluator torqueEvaluator)
		{
			LOG.debug("Start evaluation of statistic data");
			final TorqueStatisticCommand statisticCommand = new TorqueStatisticCommand(torqueEvaluator.getRobot(), torqueEvaluator.isTorqueMeasured());
			
			// The command is stored before it is run, so if execution throws, isEvaluating sees a
			// stored command whose runtime may not be active.
			_statisticCommands.put(torqueEvaluator, statisticCommand);
			LOG.debug("Sending command {} to executionService {}:{}", statisticCommand, _executionServiceProvider, _executionServiceProvider.getClass()
					.getName());
			
			getExecutionService(getControllerNameFromRobot(torqueEvaluator.getRobot())).beginExecuteCommand(statisticCommand, null);
			_startTime.put(torqueEvaluator, new Date());
			// A new start clears any stop time left from an earlier run of the same evaluator.
			_stopTime.put(torqueEvaluator, null);
			
			// wait for maximum 1 second for the SPR to become active
			LOG.debug("Wait maximum 1 second for statistic SPR to become active");
			final boolean sprIsActive = statisticCommand.getStatisticSPRRuntime().waitForActive(1000, TimeUnit.MILLISECONDS);
			if (!sprIsActive)
			{
				throw new IllegalStateException("Cannot start evaluation of statistic data!");
			}
		}
		
		public TorqueStatistic stopEvaluation(TorqueEvaluator torqueEvaluator)
		{
			boolean areDataValid = false;
			boolean isTorqueMeasured = true;
			double[] torqueValues = new double[0];
			
			// When no evaluation is running, an invalid statistic is returned (empty values,
			// areDataValid false) instead of an exception being thrown.
			if (!isEvaluating(torqueEvaluator))
			{
				LOG.warn("Evaluation of statistic data will not stop as it has not started yet");
			}
			else
			{
				LOG.debug("Stop evaluation of statistic data");
				final TorqueStatisticCommand statisticCommand = _statisticCommands.get(torqueEvaluator);
				final SPRRuntime sprRuntime = statisticCommand.getStatisticSPRRuntime();
				sprRuntime.cancel();
				// Wait for maximum 1 second for the SPR to finish
				if (!sprRuntime.waitForFinished(1000, TimeUnit.MILLISECONDS))
				{
					throw new IllegalStateException("Statistic data evaluation SPR could not finish gracefully!");
				}
				
				_stopTime.put(torqueEvaluator, new Date());
				
				final SerializableDoubleArray statisticData = statisticCommand.getStatisticData();
				if (statisticData == null)
				{
					throw new IllegalStateException("No statistic data available inside command but SPR has finished already!");
				}
				
				// The values are cloned so that the returned statistic does not share its array
				// with the command.
				torqueValues = statisticData.getValue().clone();
				areDataValid = true;
				isTorqueMeasured = statisticCommand.isTorqueMeasured();
				LOG.debug("Evaluation of statistic data has finished successfully");
			}
			
			final TorqueStatistic data = new TorqueStatistic(torqueValues, _startTime.get(torqueEvaluator), _stopTime.get(torqueEvaluator), areDataValid,
					isTorqueMeasured);
			// Entries are set to null, not removed, so every evaluator used once keeps its key in
			// the map.
			_statisticCommands.put(torqueEvaluator, null);
			_startTime.put(torqueEvaluator, null);
			_stopTime.put(torqueEvaluator, null);
			return data;
		}
		
		public boolean isEvaluating(TorqueEvaluator torqueEvaluator)
		{
			final TorqueStatisticCommand statisticCommand = _statisticCommands.get(torqueEvaluator);
			
			if (statisticCommand != null && statisticCommand.getStatisticSPRRuntime() != null)
			{
				return statisticCommand.getStatisticSPRRuntime().getState().equals(SPRState.ACTIVE);
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * Nothing is released here; statistic SPRs that are still running are not cancelled on
		 * dispose.
		 */
		@Override
		public void dispose()
		{
		}
	}
}
