package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;
import com.quatelor.threading.TaskContext;

/**
 * Trigger {@link ITriggerAction} that starts recording at a Condition object it is added to.
 * 
 */
public class StartRecordingAction implements ITriggerAction
{
	private RecorderConfiguration _configuration;

	/**
	 * @param configuration
	 *            a {@link RecorderConfiguration} defines the configuration of the data recorder that
	 *            is applied when the action is executed.
	 */
	public StartRecordingAction(RecorderConfiguration configuration)
	{
		_configuration = configuration;
	}

	/**
	 * @return the {@link RecorderConfiguration}
	 */
	public RecorderConfiguration getConfiguration()
	{
		return _configuration;
	}

	/**
	 * Checks whether the actual {@link RecorderConfiguration} of the data recorder is the same like
	 * {@link StartRecordingAction#getConfiguration()}
	 * 
	 * @return <code>true</code> if configurations are equal, otherwise <code>false</code>
	 */
	public boolean isConfigurationEnabled()
	{
		// The recorder is looked up per task on every call, so the result reflects the recorder of
		// the calling task at that moment, not one captured at construction.
		IDataRecorder recorder = (IDataRecorder) TaskContext.get().getTaskSpecific(
				IDataRecorder.class);
		if (recorder == null)
		{
			return false;
		}

		RecorderConfiguration currentConfiguration = recorder.getConfiguration();
		if (currentConfiguration == null)
		{
			return false;
		}
		// Equality is delegated to the recorder's configuration; a null _configuration therefore
		// yields false here rather than an exception.
		return currentConfiguration.equals(_configuration);
	}

}
