package com.quatelor.roboticsAPI.conditionModel;

import java.util.Date;

/**
 * Callback interface that defines a callback method {@link #onFallingEdge} that will be called whenever the
 * condition associated with a {@link ConditionObserver} switches from true to false.
 * <p>
 * It is the counterpart to {@link IRisingEdgeListener}.
 *
 * @see IConditionListener
 * @see ConditionObserver
 * @see NotificationType
 */
public interface IFallingEdgeListener extends IConditionListener {

	/**
	 * Called whenever a falling edge of the condition associated with the given {@code anObserver} has been detected.
	 *
	 * @param anObserver
	 *             The {@link ConditionObserver} object which fetched the event.
	 * @param aEdgeTime
	 *             The time stamp of the falling edge
	 * @param aCount
	 *             The number of edges that were observed.
	 */
	void onFallingEdge(ConditionObserver anObserver, Date aEdgeTime, int aCount);
}
