/*
 * Holds the data of one fired trigger behind IFiredTriggerInfo, all fixed at construction: the
 * condition that fired, its motion container, the missed-event count, the trigger time and the
 * position information.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.conditions;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.deviceModel.PositionInformation;
import com.quatelor.roboticsAPI.executionModel.IFiredTriggerInfo;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;

import java.util.Date;

class FiredTriggerInfo implements IFiredTriggerInfo
{
	private final ICondition _firedCondition;
	private final IMotionContainer _motionContainer;
	private final int _missedEvents;
	private final Date _triggerTime;
	private final PositionInformation _positionInformation;

	FiredTriggerInfo(final ICondition firedCondition, final IMotionContainer motionContainer, final int missedEvents, final Date triggerTime, final PositionInformation positionInformation)
	{
		_firedCondition = firedCondition;
		_motionContainer = motionContainer;
		_missedEvents = missedEvents;
		// Copies the date so that later changes to the caller's Date object do not alter the
		// stored time. triggerTime must not be null, since calling getTime() on null throws
		// NullPointerException.
		_triggerTime = new Date(triggerTime.getTime());
		_positionInformation = positionInformation;
	}

	@Override
	public ICondition getFiredCondition()
	{
		return _firedCondition;
	}

	@Override
	public int getMissedEvents()
	{
		return _missedEvents;
	}

	@Override
	public Date getTriggerTime()
	{
		// Returns a fresh copy on each call so callers cannot change the stored time.
		return new Date(_triggerTime.getTime());
	}

	@Override
	public IMotionContainer getMotionContainer()
	{
		return _motionContainer;
	}

	@Override
	public PositionInformation getPositionInformation()
	{
		return _positionInformation;
	}

}
