package com.quatelor.roboticsAPI.conditionModel;

import java.util.List;

/**
 * Service that creates, registers and lists observers on conditions.
 */
public interface IConditionService {

	/**
	 *  Creates an observer
	 *
	 * @param condition
	 *             The boolean condition to observe.
	 * @param interestedIn
	 *             The interested in for observing the condition.
	 * @param listener
	 *             The listener to notify if edge or trigger events happened.
	 *
	 * @return a new ConditionObserver instance.
	 */
    ConditionObserver createConditionObserver(ICondition condition, NotificationType interestedIn,
                                                      IConditionListener listener);

	/**
	 * Registers a new observer and activates it.
	 *
	 * @param condition
	 *             The condition to observe.
	 * @param interestedIn
	 *             The interested in for observing the condition.
	 * @param listener
	 *             The listener to notify if edge or trigger events happened.
	 *
	 * @return a new ConditionObserver instance.
	 */
    ConditionObserver createAndEnableConditionObserver(ICondition condition,
                                                               NotificationType interestedIn, IConditionListener listener);

	/**
	 * Unregisters an observer.
	 *
	 * @param observer
	 *             the object to unregister.
	 */
	void removeConditionObserver(ConditionObserver observer);

	/**
	 * Gets all registered observers.
	 *
	 * @return list of observers.
	 */
    List<ConditionObserver> getConditionObservers();

}
