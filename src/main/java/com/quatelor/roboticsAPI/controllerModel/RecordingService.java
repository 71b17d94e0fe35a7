package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.sensorModel.DataRecorder;
import com.quatelor.roboticsAPI.sensorModel.TorqueEvaluator;
import com.quatelor.roboticsAPI.sensorModel.TorqueStatistic;

/**
 * The service of a controller that records data for a {@link DataRecorder} and evaluates torques
 * for a {@link TorqueEvaluator}.
 */
public abstract class RecordingService extends ControllerService {

    /**
     * Registers the recorder's configuration on the controller; a trigger starts it later if
     * hasTrigger is set.
     */
    public abstract void enableRecording(DataRecorder dataRecorder, boolean hasTrigger);

    /**
     * Starts the recorder directly instead of waiting for a trigger.
     */
    public abstract void startRecording(DataRecorder dataRecorder);

    /**
     * Ends the recording for this recorder.
     */
    public abstract void stopRecording(DataRecorder dataRecorder);

    public abstract boolean isEnabled();

    public abstract boolean isRecording();

    public abstract String getDefaultFileName(DataRecorder dataRecorder);

    public abstract SPR getRecordingSPR(DataRecorder dataRecorder);

    public abstract void startEvaluation(TorqueEvaluator torqueEvaluator);

    /**
     * Ends the evaluation begun by startEvaluation for this evaluator and returns its statistic.
     */
    public abstract TorqueStatistic stopEvaluation(TorqueEvaluator torqueEvaluator);

    public abstract boolean isEvaluating(TorqueEvaluator torqueEvaluator);
}
