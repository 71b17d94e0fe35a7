package com.quatelor.roboticsAPI.conditionModel;

import java.util.Date;

/**
 * Callback interface that defines a callback method {@link #onAnyEdge} that will be called whenever the condition
 * associated with a {@link ConditionObserver} switches, in either direction.
 *
 * @see ConditionObserver
 * @see NotificationType
 * @see IRisingEdgeListener
 * @see IFallingEdgeListener
 */
public interface IAnyEdgeListener extends IConditionListener {

	/**
	 * Called whenever an edge (rising or falling) of the condition associated with the given {@code anObserver} object
	 * has been detected.
	 *
	 * @param anObserver
	 *             The {@link ConditionObserver} object which fetched the event.
	 * @param aEdgeTime
	 *             The time stamp of the edge
	 * @param aCount
	 *             The number of edges that were observed.
	 * @param aState
	 *             True for a rising edge, false for a falling edge
	 *
	 */
    void onAnyEdge(ConditionObserver anObserver, Date aEdgeTime, int aCount, boolean aState);
}
