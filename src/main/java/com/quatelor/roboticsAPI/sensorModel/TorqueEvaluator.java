package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.RecordingService;
import com.quatelor.threading.TaskContext;

/**
 * TorqueEvaluator provides methods to monitor the maximum absolute motor torques of the robot
 * during a motion.
 */
public class TorqueEvaluator
{
	private Robot _robot;
	private RecordingService _recordingService;
	private boolean _isTorqueMeasured;

	/**
	 * Evaluation of torque takes place for robot.
	 * 
	 * @param robot
	 *            for evaluation of torque.
	 */
	public TorqueEvaluator(Robot robot)
	{
		if (robot == null)
		{
			throw new IllegalArgumentException("Provided robot object is null!");
		}

		_robot = robot;
		_recordingService = null;
		// Starts as true; the flag is only lowered through setTorqueMeasured when torque could not
		// be measured.
		_isTorqueMeasured = true;
	}

	/**
	 * @return robot used for evaluation.
	 */
	public Robot getRobot()
	{
		return _robot;
	}

	/**
	 * Starts a new torque evaluation.
	 * 
	 * @code
	 * 		// Example for using TorqueEvaluator
	 * 		TorqueEvaluator evaluator = new TorqueEvaluator(robot);
	 * 
	 * 		evaluator.startEvaluation();
	 * 
	 * 		for (int i = 0; i < 5; i++){
	 * 			robot.move(ptpHome());
	 * 			robot.move(ptp(container.getFrame("/P1")).setJointVelocityRel(1));
	 * 		}
	 * 
	 * 		TorqueStatistic stats = evaluator.stopEvaluation();
	 * 		getLogger().info(stats);
	 * @endcode
	 * 
	 * @throws IllegalStateException
	 *             if evaluation is already started.
	 */
	public void startEvaluation()
	{
		// Guards against a second start on the same evaluator while the service still tracks it as
		// evaluating.
		if (isEvaluating())
		{
			throw new IllegalStateException("The data statistic is already evaluating!");
		}

		// The service keys its job by this evaluator instance, so start, stop and isEvaluating
		// must all be called on the same object.
		getRecordingService().startEvaluation(this);
	}

	/**
	 * Stops the torque evaluation and returns the collected statistic.
	 * 
	 * It returns {@link TorqueStatistic}, which includes the maximum absolute torque values
	 * measured during its time period. The only way to stop torque evaluation is to call this
	 * method.
	 * 
	 * @return {@link TorqueStatistic}
	 */
	public TorqueStatistic stopEvaluation()
	{
		return getRecordingService().stopEvaluation(this);
	}

	/**
	 * Indicates whether this TorqueEvaluator object measures torque.
	 * 
	 * @return true if this TorqueEvaluator object was able to measure torque values, false
	 *         otherwise.
	 */
	public boolean isTorqueMeasured()
	{
		return _isTorqueMeasured;
	}

	/**
	 * This is used for checking if this TorqueEvaluator object was able to measure torque values or
	 * not. If the current TorqueEvaluator was not able to measure torque then this method could be
	 * used to flag accordingly.
	 * 
	 * @param isTorqueMeasured
	 *            indicates if this TorqueEvaluator object measured torque values.
	 */
	public void setTorqueMeasured(boolean isTorqueMeasured)
	{
		_isTorqueMeasured = isTorqueMeasured;
	}

	/**
	 * Indicates whether a job to evaluate torque is running on the recording service
	 * 
	 * @return true if job is running.
	 */
	private boolean isEvaluating()
	{
		return getRecordingService().isEvaluating(this);
	}

	/**
	 * Return client for recording service
	 * 
	 * @return recording service.
	 */
	private RecordingService getRecordingService()
	{
		if (_recordingService == null)
		{
			// Resolved lazily on first use and then cached, so the evaluator must be used from a
			// task whose context provides a RecordingService; TaskContext.require() is used
			// instead of get(), unlike the recorder lookup elsewhere.
			_recordingService = (RecordingService) TaskContext.require().getTaskSpecific(
					RecordingService.class);
		}

		return _recordingService;
	}
}
