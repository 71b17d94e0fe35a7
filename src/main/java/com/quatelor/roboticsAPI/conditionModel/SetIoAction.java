package com.quatelor.roboticsAPI.conditionModel;

import com.quatelor.io.IIoDefinition;
import com.quatelor.io.IoUtil;
import com.quatelor.roboticsAPI.ioModel.IODirection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Triggerable action that will set one or more outputs when it is triggered.
 *
 * @see ICallbackAction
 */
public final class SetIoAction implements ITriggerAction {

	/**
	 * Enumeration of possible edges of conditions that may trigger this action.
	 *
	 */
	public static enum TriggeringEdge {
		/**
		 * This triggering edge will propagate the state of the condition to the IO outputs.
		 */
		PROPAGATE_CONDITION_STATE,
		/**
		 * This triggering edge will trigger the action only on rising edges, i.e. whenever the condition becomes true.
		 */
		RISING_EDGE,
		/**
		 * This triggering edge will trigger the action only on falling edges, i.e. whenever the condition becomes
		 * false.
		 */
		FALLING_EDGE,
		/**
		 * This triggering edge will trigger the action on any edge, i.e. rising or falling ones.
		 *
		 * Use this if your triggering code does not depend on the edge itself.
		 */
		ANY_EDGE
	};

	/**
	 * Keyed by IO definition, so adding the same IO again with an equal value just overwrites the
	 * entry.
	 */
	private final Map<IIoDefinition, Number/* ioValue */> _ioValueAssignments = new HashMap<IIoDefinition, Number>();
	private TriggeringEdge _triggeringEdge;

	/**
	 * Creates an action that will set the specified outputs when the action is executing. The action is triggered at
	 * the {@link TriggeringEdge#RISING_EDGE}.
	 *
	 * @see #SetIoAction(TriggeringEdge)
	 */
	public SetIoAction() {
		this(TriggeringEdge.RISING_EDGE);
	}

	/**
	 * Creates an action that will set the specified outputs when the action is executing.
	 *
	 * @param triggeringEdge
	 *            triggering edge for this action
	 */
	public SetIoAction(TriggeringEdge triggeringEdge) {
		super();
		// The edge is not checked and may be null.
		_triggeringEdge = triggeringEdge;
	}

	/**
	 * Adds a new IO output assignment that is used by this action upon triggering. This methods allows chaining.
	 *
	 * @param ioData
	 *            the {@link IIoDefinition} which should be set (must have {@link IODirection} {@link IODirection#OUTPUT}
	 * @param ioValue
	 *            the value the {@link IIoDefinition} will be set to
	 * @return this object for method call chaining
	 *
	 * @throws IllegalArgumentException
	 *             Thrown if the given IIoDefinition does not specify an output ({@link IODirection} not equal to
	 *             {@link IODirection#OUTPUT}) or it is already added to this action with a different value.
	 */
	public SetIoAction addIo(IIoDefinition ioData, Number ioValue) {

		// A null ioData fails here with a NullPointerException, not an IllegalArgumentException.
		if (ioData.getDirection() != IODirection.OUTPUT) {
			throw new IllegalArgumentException("'" + ioData.getName() + "' doesn't specify an output IO!");
		}

		// check contained values
		if (_ioValueAssignments.containsKey(ioData)) {
			Number mappedValue = _ioValueAssignments.get(ioData);
			// Objects.equals compares Number types as well, so Integer 1 and Long 1 count as
			// different values and are rejected.
			if (!Objects.equals(mappedValue, ioValue)) {
				throw new IllegalArgumentException(
						"'" + ioData.getName() + "' must not be set to different values within the same action");
			}
		}

		// Validation comes after the duplicate check and before put, so a value that fails
		// validation is never stored.
		IoUtil.validateValue(ioValue, ioData);

		_ioValueAssignments.put(ioData, ioValue);

		return this;
	}

	/**
	 * Adds a new IO output assignment to this action upon triggering. This methods allows chaining.
	 *
	 * @param ioData
	 *            the {@link IIoDefinition} which should be set (must have {@link IODirection} {@link IODirection#OUTPUT}
	 * @param ioValue
	 *            boolean value the {@link IIoDefinition} will be set to
	 * @return this object for method call chaining
	 *
	 * @throws IllegalArgumentException
	 *             Thrown if the given IIoDefinition does not specify an output ({@link IODirection} not equal to
	 *             {@link IODirection#OUTPUT}) or it is already added to this action with a different value.
	 */
	public SetIoAction addIo(IIoDefinition ioData, boolean ioValue) {
		// A boolean is mapped to Integer 1 or 0. Mixing it with a numeric addIo of, for example,
		// Long 1 on the same IO throws.
		return addIo(ioData, ioValue ? 1 : 0);
	}

	/**
	 * Returns the mapping of the configured {@link IIoDefinition}s to the values to set upon triggering.
	 *
	 * @return the mapping of the configured {@link IIoDefinition}s to the values to set upon triggering
	 */
	public Map<IIoDefinition, Number> getIoValueAssignments() {
		// This is a read-only view that still reflects later addIo calls.
		return Collections.unmodifiableMap(_ioValueAssignments);
	}

	/**
	 * @return the {@link TriggeringEdge} for this action
	 */
	public TriggeringEdge getTriggeringEdge() {
		return _triggeringEdge;
	}

	/**
	 * Sets the {@link TriggeringEdge} for this action.
	 *
	 * @param triggeringEdge
	 *            the triggering edge for this action
	 */
	public void setTriggeringEdge(TriggeringEdge triggeringEdge) {
		_triggeringEdge = triggeringEdge;
	}

}
