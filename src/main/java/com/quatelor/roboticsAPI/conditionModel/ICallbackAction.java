package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;

/**
 * Trigger action that calls back {@link #onTriggerFired} when the associated trigger fires.
 *
 * @see IFiredTriggerInfo
 */
public interface ICallbackAction extends ITriggerAction {

	/**
	 * Called as soon as the associated trigger fires.
	 *
	 * @param firedTriggerInfo
	 *             Information about the fired trigger.
	 *
	 */
    void onTriggerFired( IFiredTriggerInfo firedTriggerInfo);

}
