/*
 * Holds, as a controller command, the pieces a recording needs: a recording SPR runtime, a
 * recorder configuration and a data recorder. Each is assigned through a setter after construction
 * and stays null until set.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.sensorModel.DataRecorder;
import com.quatelor.roboticsAPI.sensorModel.RecorderConfiguration;

public class SunriseRecordingCommand implements IControllerCommand
{
    private SPRRuntime _recordingSPRRuntime;
    private RecorderConfiguration _recorderConfiguration;
    private DataRecorder _dataRecorder;
    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean _hasTrigger;

    public SunriseRecordingCommand()
    {
    }

    /**
     * @param hasTrigger
     *            whether a trigger, not a start request, starts the recording
     */
    public SunriseRecordingCommand(boolean hasTrigger)
    {
        _hasTrigger = hasTrigger;
    }

    public boolean hasTrigger()
    {
        return _hasTrigger;
    }

    public void setDataRecorder(final DataRecorder dataRecorder)
    {
        _dataRecorder = dataRecorder;
    }

    public DataRecorder getDataRecorder()
    {
        return _dataRecorder;
    }

    public void setRecordingSPRRuntime(
        final SPRRuntime recordingSPRRuntime)
    {
        _recordingSPRRuntime = recordingSPRRuntime;
    }

    public SPRRuntime getRecordingSPRRuntime()
    {
        return _recordingSPRRuntime;
    }

    public void setRecorderConfiguration(final RecorderConfiguration config)
    {
        _recorderConfiguration = config;
    }

    public RecorderConfiguration getRecorderConfiguration()
    {
        return _recorderConfiguration;
    }

    @Override
    public ICommandRuntimeData getRuntimeData()
    {
        // Returns no runtime data at all, so callers must accept null here.
        return null;
    }

    @Override
    public String toString()
    {
        // Without an SPR runtime only the bare name is printed; otherwise the result of getSPR()
        // is appended inside brackets after "SPR".
        if (_recordingSPRRuntime == null)
        {
            return "SunriseRecordingCommand";
        }
        else
        {
            return "SunriseRecordingCommand[SPR" + _recordingSPRRuntime.getSPR()
                + "]";
        }
    }
}
