package com.quatelor.roboticsAPI.conditionModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each create method is overloaded by listener type. The createAndEnable variants also activate
 * the observer at once.
 */
public interface ObserverManager {

	/**
	 * Registers a new {@link IRisingEdgeListener}.
	 *
	 * @param observedCondition
	 *             the condition to observe.
	 * @param interestedIn
	 *             the interested in for observing the condition.
	 * @param onTriggeringListener
	 *             the listener to notify if edge or trigger events happened.
	 *
	 * @return the new ConditionObserver instance.
	 */
	public abstract ConditionObserver createConditionObserver(ICondition observedCondition,
			NotificationType interestedIn, IRisingEdgeListener onTriggeringListener);

	/**
	 * Registers a new {@link IFallingEdgeListener}.
	 *
	 * @param observedCondition
	 *             the condition to observe.
	 * @param interestedIn
	 *             the interested in for observing the condition.
	 * @param onTriggeringListener
	 *             the listener to notify if edge or trigger events happened.
	 *
	 * @return the new ConditionObserver instance.
	 */
	ConditionObserver createConditionObserver(ICondition observedCondition,
			NotificationType interestedIn, IFallingEdgeListener onTriggeringListener);

	/**
	 * Registers a new {@link IAnyEdgeListener}.
	 *
	 * @param observedCondition
	 *             the condition to observe.
	 * @param interestedIn
	 *             the interested in for observing the condition.
	 * @param onTriggeringListener
	 *             the listener to notify if edge or trigger events happened.
	 *
	 * @return the new ConditionObserver instance.
	 */
	ConditionObserver createConditionObserver(ICondition observedCondition,
			NotificationType interestedIn, IAnyEdgeListener onTriggeringListener);

	/**
	 * Registers a new {@link IRisingEdgeListener} and activates it.
	 *
	 * @param observedCondition
	 *             the condition to observe.
	 * @param interestedIn
	 *             the interested in for observing the condition.
	 * @param onTriggeringListener
	 *             the listener to notify if edge or trigger events happened.
	 *
	 * @return the new ConditionObserver instance.
	 */
	ConditionObserver createAndEnableConditionObserver(ICondition observedCondition,
			NotificationType interestedIn, IRisingEdgeListener onTriggeringListener);

	/**
	 * Registers a new {@link IFallingEdgeListener} and activates it.
	 *
	 * @param observedCondition
	 *             the condition to observe.
	 * @param interestedIn
	 *             the interested in for observing the condition.
	 * @param onTriggeringListener
	 *             the listener to notify if edge or trigger events happened.
	 *
	 * @return the new ConditionObserver instance.
	 */
	ConditionObserver createAndEnableConditionObserver(ICondition observedCondition,
			NotificationType interestedIn, IFallingEdgeListener onTriggeringListener);

	/**
	 * Registers a new {@link IAnyEdgeListener} and activates it.
	 *
	 * @param observedCondition
	 *             the condition to observe.
	 * @param interestedIn
	 *             the interested in for observing the condition.
	 * @param onTriggeringListener
	 *             the listener to notify if edge or trigger events happened.
	 *
	 * @return the new ConditionObserver instance.
	 */
	ConditionObserver createAndEnableConditionObserver(ICondition observedCondition ,
			NotificationType interestedIn, IAnyEdgeListener onTriggeringListener);

	/**
	 * Unregisters a given observer.
	 *
	 * @param observerToRemove
	 *             the observer to remove.
	 */
	void removeConditionObserver(ConditionObserver observerToRemove);

	/**
	 * Returns all registered observers.
	 *
	 * @return list of observers.
	 */
	List<ConditionObserver> getRegisteredConditionObservers();

	/**
	 * Waits until the given condition is either true, or until the given timeout has passed.<br>
	 * This means this method terminates either if the condition becomes true, or the given timeout has reached. You
	 * have to check the return value for the result.
	 *
	 * @param conditionToWaitFor
	 *             the condition to wait for
	 * @param timeout
	 *             the maximum of time to wait.
	 * @param timeUnit
	 *             the unit of the timeout value
	 *
	 * @return true if the timeout has not reached and the condition became true, false otherwise.
	 *
	 */
	public boolean waitFor(ICondition conditionToWaitFor,  long timeout, TimeUnit timeUnit);

	/**
	 * Waits until the given condition becomes true.
	 *
	 * @param conditionToWaitFor
	 *             the condition to wait for
	 */
	public void waitFor(ICondition conditionToWaitFor);

	/**
	 * Evaluates the given condition.
	 *
	 * @param conditionToBeEvaluated
	 *             the condition to evaluate
	 * @return the result of the evaluation
	 */
	public boolean evaluate(ICondition conditionToBeEvaluated);

}
