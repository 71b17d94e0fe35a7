package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents the state a commanded skillpack has.
 */
public enum SPRState {
	/** 24000 Command generated, but not processed by Sunrise. */
	COMMAND_CREATED(24000),
	/** 24001 Command accepted and preparation is initiated. */
	PREPARING(24001),
	/** 24002 Preparation successfully finished. */
	PREPARATION_FINISHED(24002),
	/** 24003 The drive axis are being tuned. */
	TUNING(24003),
	/** 24004 Wait for the drive axis preparation */
	WAITING_FOR_DRIVES(24004),
	/** 24005 Accepted, but waiting for other components to enter active state. */
	PRE_ACTIVE(24005),
	/**
	 * 24006 At least one broadcasting goal received and active.
	 * <p>
	 * Command active, but waiting for processable goals. After processing a first goal the state would change to
	 * maintaining.
	 * </p>
	 */
	ACTIVE(24006),
	/** 24007 Command active and maintaining. */
	MAINTAINING(24007),
	/** 24008 Command already deactivated, but deallocation of the internal resources is still in progress. */
	FINALIZE(24008),
	/** 24009 Command finished or already released after cancellation or usage/occurrence. */
	COMMAND_FINISHED(24009),
	/**
	 * 24010 Command deactivated and resources are being deallocated.
	 * <p>
	 * only relevant for change to final state 24009.
	 * </p>
	 */
	STOPPING(24010),
	/** 24011 SPR not in a valid state. */
	INVALID(24011);

	/**
	 * Cached once because values() returns a fresh array on every call; fromId scans this copy
	 * instead.
	 */
	private static SPRState[] _types = values();

	private int _sunriseId;

	private SPRState(int sunriseId) {
		this._sunriseId = sunriseId;
	}

	public int getId() {
		return this._sunriseId;
	}

	/**
	 * Checks if the current state is equal to or occurs after the given state.
	 * 
	 * @param other
	 *            the state to compare this one to
	 * @return true if the current state is equal to or occur after the given state, otherwise false
	 */
	public boolean isEqualOrAfter(SPRState other) {
		// All four order checks use declaration order through compareTo, not the numeric ids, so
		// reordering the constants changes their results. A null state is neither before nor after
		// anything, so every check returns false for it.
		if (other == null) {
			return false;
		}
		else if (compareTo(other) >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks if the current state is equal to or occurs before the given state.
	 * 
	 * @param other
	 *            the state to compare this one to
	 * @return true if the current state is equal to or occur before the given state, otherwise false
	 */
	public boolean isEqualOrBefore(SPRState other) {
		if (other == null) {
			return false;
		}
		else if (compareTo(other) <= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks if the current state occurs before the given state.
	 * 
	 * @param other
	 *            the state to compare this one to
	 * @return true if the current state occurs before the given state, otherwise false
	 */
	public boolean occursBefore(SPRState other) {
		if (other == null) {
			return false;
		}
		else if (compareTo(other) < 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks if the current state occurs after the given state.
	 * 
	 * @param other
	 *            the state to compare this one to
	 * @return true if the current state occurs after the given state, otherwise false
	 */
	public boolean occursAfter(SPRState other) {
		if (other == null) {
			return false;
		}
		else if (compareTo(other) > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the minimum value of the given collection. Note that the enum element {@link SPRState#COMMAND_CREATED} is
	 * counted as smallest element.
	 * 
	 * @param states
	 *            the collection of {@link SPRState}s the minimum has to be determined
	 * @return the minimum value of the given {@link SPRState}s
	 */
	public static SPRState min(Collection<SPRState> states) {
		// An empty collection throws, and a null element makes compareTo fail. Ties keep the first
		// element seen. For example, {MAINTAINING, PREPARING, ACTIVE} gives PREPARING.
		Iterator<SPRState> it = states.iterator();

		if (it.hasNext() == false) {
			throw new IllegalStateException("no states given");
		}

		SPRState result = it.next();
		SPRState tmp;
		while (it.hasNext()) {
			tmp = it.next();
			if (result.compareTo(tmp) > 0) {
				result = tmp;
			}
		}
		return result;
	}

	/**
	 * Return the state for the given sunrise id
	 * 
	 * @param sunriseId
	 *            the SUNRISE id of the state
	 * @return the state to which the sunrise id belongs to or {@link #COMMAND_CREATED} if the id does not exists.
	 */
	public static SPRState fromId(int sunriseId) {
		// Unknown ids do not throw. They fall back to COMMAND_CREATED, so 99999 and a real 24000
		// both read as COMMAND_CREATED.
		for (SPRState type : _types) {
			if (type._sunriseId == sunriseId) {
				return type;
			}
		}

		return COMMAND_CREATED;
	}

	/**
	 * Checks if the state is one which is cyclical repeated during the lifetime of the SPR.
	 * 
	 * @return true if the state is one of the cyclical repeated states.
	 */
	public boolean isCyclic() {
		// By declaration order this covers TUNING, WAITING_FOR_DRIVES, PRE_ACTIVE, ACTIVE and
		// MAINTAINING.
		if (compareTo(TUNING) >= 0 && compareTo(MAINTAINING) <= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Checks if the state is one which occurs only after the active state was reached.
	 * 
	 * @return true if the state occurs after the active state was reached.
	 */
	public boolean isAfterActive() {
		// True for MAINTAINING, COMMAND_FINISHED and INVALID. FINALIZE and STOPPING are excluded
		// even though they are declared after MAINTAINING.
		return (isEqualOrAfter(MAINTAINING) && isTransitionState() == false);
	}

	/**
	 * Checks if the state is a final state
	 * 
	 * @return true if the state is final, otherwise false.
	 */
	public boolean isFinalState() {
		// INVALID counts as both final and failure, and STOPPING counts as both transition and
		// failure. These sets overlap on purpose in the checks below.
		return (this == INVALID || this == COMMAND_FINISHED);
	}

	/**
	 * Checks if the state is a transition state
	 * 
	 * @return true if the state is a transition, otherwise false.
	 */
	public boolean isTransitionState() {
		return (this == FINALIZE || this == STOPPING);
	}

	/**
	 * Checks if the state belongs to a failure state
	 * 
	 * @return true if the state belongs to a failure state, otherwise false.
	 */
	public boolean isFailureState() {
		return (this == STOPPING || this == INVALID);
	}
}
