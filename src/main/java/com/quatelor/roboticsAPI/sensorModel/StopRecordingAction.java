package com.quatelor.roboticsAPI.sensorModel;

import com.quatelor.roboticsAPI.conditionModel.ITriggerAction;

/**
 * Trigger {@link ITriggerAction} that stops recording at a Condition object which is added.
 * 
 */
public class StopRecordingAction implements ITriggerAction
{
}
