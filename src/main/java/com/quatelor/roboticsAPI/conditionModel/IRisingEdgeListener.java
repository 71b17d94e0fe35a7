package com.quatelor.roboticsAPI.conditionModel;

import java.util.Date;

/**
 * Callback interface that defines a callback method {@link #onRisingEdge} that will be called whenever the
 * condition associated with a {@link ConditionObserver} switches from false to true.
 * <p>
 * To receive falling edges an {@link IFallingEdgeListener} or {@link IAnyEdgeListener} is required.
 *
 * @see IConditionListener
 * @see ConditionObserver
 * @see NotificationType
 * @see IFallingEdgeListener
 * @see IAnyEdgeListener
 */
public interface IRisingEdgeListener extends IConditionListener {

	/**
	 * Called whenever a rising edge of the condition associated with the given {@code anObserver} has been detected.
	 *
	 * @param anObserver
	 *             The {@link ConditionObserver} object which fetched the event.
	 * @param aEdgeTime
	 *             The time stamp of the rising edge
	 * @param aCount
	 *             The number of edges that were observed.
	 */
	void onRisingEdge(ConditionObserver anObserver, Date aEdgeTime, int aCount);
}
