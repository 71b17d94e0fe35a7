/*
 * Controller command that groups SunriseConditionObservers together with an SPR for their events.
 * Observers are kept in insertion order without duplicates, and the SPR is set separately.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.commandModel.ICommandRuntimeData;
import com.quatelor.roboticsAPI.commandModel.IControllerCommand;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

import java.util.LinkedList;
import java.util.List;

public class SunriseConditionCommand implements IControllerCommand
{
	private SPR _eventSPR;
	private List<SunriseConditionObserver> _conditionObserverList = new LinkedList<SunriseConditionObserver>();

	@Override
	public ICommandRuntimeData getRuntimeData()
	{
		return null;
	}

	public List<SunriseConditionObserver> getConditionObserverList()
	{
		return _conditionObserverList;
	}

	/**
	 * Rejects null and silently skips an observer already in the list, as judged by equals; the
	 * contains check scans the whole list.
	 */
	public void addConditionObserver(final SunriseConditionObserver conditionObserver)
	{
		if (conditionObserver == null)
		{
			throw new IllegalArgumentException("Condition is null");
		}
		else if (!_conditionObserverList.contains(conditionObserver))
		{
			_conditionObserverList.add(conditionObserver);
		}
	}


	public void setEventSPR(final SPR conditionObserverSPR)
	{
		this._eventSPR = conditionObserverSPR;
	}

	public SPR getEventSPR()
	{
		return _eventSPR;
	}

	@Override
	public String toString()
	{
		// Identifies the command by its class name and its hash code in hex, and appends the SPR
		// only when one is set.
		String description = getClass().getSimpleName() + "-" + Integer.toHexString(hashCode());
		if (_eventSPR != null)
		{
			description += "for SPR " + _eventSPR;
		}
		return description;

	}
}
