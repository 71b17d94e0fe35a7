/*
 * Snapshot of controller safety: the operation mode, internal and external emergency stop, and
 * operator safety. All four are required non-null and held in final fields. The static with*
 * methods take an existing state, copy three of its fields and replace one, returning a new object
 * and leaving the old one as it was. equals and hashCode cover all four fields, so two snapshots
 * with the same values compare equal.
 */
package com.quatelor.roboticsAPI.safetyModel;

import com.quatelor.roboticsAPI.deviceModel.OperationMode;

public final class ControllerSafetyState implements ISafetyState {
	
	/**
	 * All four fields are final and, because the constructor rejects null, never null.
	 */
	private final OperationMode _operationMode;
	private final EmergencyStop _emergencyStopExternal;
	private final EmergencyStop _emergencyStopInternal;
	private final OperatorSafety _operatorSafetyState;
	
	/**
	 * Parameter order is internal stop before external stop, the reverse of the field order and of
	 * toString; both are EmergencyStop, so swapping them still compiles.
	 */
	public ControllerSafetyState(final OperationMode operationMode, final EmergencyStop emergencyStopInternal,
			final EmergencyStop emergencyStopExternal, final OperatorSafety operatorSafety) {
		// Each null argument throws IllegalArgumentException before any field is assigned.
		if (operationMode == null) {
			throw new IllegalArgumentException("operationMode is null.");
		}
		
		if (emergencyStopInternal == null) {
			throw new IllegalArgumentException("emergencyStopInternal is null.");
		}
		
		if (emergencyStopExternal == null) {
			throw new IllegalArgumentException("emergencyStopExternal is null.");
		}
		
		if (operatorSafety == null) {
			throw new IllegalArgumentException("operatorSafety is null.");
		}
		
		_operationMode = operationMode;
		_emergencyStopExternal = emergencyStopExternal;
		_emergencyStopInternal = emergencyStopInternal;
		_operatorSafetyState = operatorSafety;
	}
	
	/**
	 * Returns a new state with only the mode replaced; a null oldState throws NullPointerException
	 * from the getter calls.
	 */
	public static ControllerSafetyState withOperationMode(final ControllerSafetyState oldState,
			final OperationMode newOperationMode) {
		if (newOperationMode == null) {
			throw new IllegalArgumentException("newOperationMode is null.");
		}
		
		return new ControllerSafetyState(newOperationMode, oldState.getEmergencyStopInternal(),
				oldState.getEmergencyStopExternal(), oldState.getOperatorSafetyState());
	}
	
	/**
	 * Same copy-and-replace pattern; the replaced internal stop stays in the second constructor
	 * position.
	 */
	public static ControllerSafetyState withEmergencyStopInternal(final ControllerSafetyState oldState,
			final EmergencyStop newEmergencyStopInternal) {
		if (newEmergencyStopInternal == null) {
			throw new IllegalArgumentException("newEmergencyStopInt is null.");
		}
		
		return new ControllerSafetyState(oldState.getOperationMode(), newEmergencyStopInternal,
				oldState.getEmergencyStopExternal(), oldState.getOperatorSafetyState());
	}
	
	public static ControllerSafetyState withEmergencyStopExternal(final ControllerSafetyState oldState,
			final EmergencyStop newEmergencyStopExternal) {
		if (newEmergencyStopExternal == null) {
			throw new IllegalArgumentException("newEmergencyStopExt is null.");
		}
		
		return new ControllerSafetyState(oldState.getOperationMode(), oldState.getEmergencyStopInternal(),
				newEmergencyStopExternal, oldState.getOperatorSafetyState());
	}
	
	public static ControllerSafetyState withOperatorSafety(final ControllerSafetyState oldState,
			final OperatorSafety newOperatorSafety) {
		if (newOperatorSafety == null) {
			throw new IllegalArgumentException("newOperatorSafety is null.");
		}
		
		return new ControllerSafetyState(oldState.getOperationMode(), oldState.getEmergencyStopInternal(),
				oldState.getEmergencyStopExternal(), newOperatorSafety);
	}
	
	public OperationMode getOperationMode() {
		return _operationMode;
	}
	
	public EmergencyStop getEmergencyStopExternal() {
		return _emergencyStopExternal;
	}
	
	public EmergencyStop getEmergencyStopInternal() {
		return _emergencyStopInternal;
	}
	
	public OperatorSafety getOperatorSafetyState() {
		return _operatorSafetyState;
	}
	
	@Override
	public String toString() {
		// External stop prints first, then internal, mode and operator safety, e.g. "EmStopEx:
		// INACTIVE, EmStopInt: ACTIVE, ...".
		return String.format("EmStopEx: %s, EmStopInt: %s, OpMode: %s, OpSafety: %s", _emergencyStopExternal,
				_emergencyStopInternal, _operationMode, _operatorSafetyState);
	}
	
	@Override
	public int hashCode() {
		// Combines the four field hashes as 31 * result + hash, starting from 1, in the order
		// external stop, internal stop, mode, operator safety.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_emergencyStopExternal == null) ? 0 : _emergencyStopExternal.hashCode());
		result = prime * result + ((_emergencyStopInternal == null) ? 0 : _emergencyStopInternal.hashCode());
		result = prime * result + ((_operationMode == null) ? 0 : _operationMode.hashCode());
		result = prime * result + ((_operatorSafetyState == null) ? 0 : _operatorSafetyState.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the class is final, this instanceof check matches only ControllerSafetyState
		// itself.
		if (!(obj instanceof ControllerSafetyState))
			return false;
		ControllerSafetyState other = (ControllerSafetyState) obj;
		// Fields are compared by reference; for the enum types EmergencyStop and OperatorSafety
		// this is the same as value equality.
		if (_emergencyStopExternal != other._emergencyStopExternal)
			return false;
		if (_emergencyStopInternal != other._emergencyStopInternal)
			return false;
		if (_operationMode != other._operationMode)
			return false;
		if (_operatorSafetyState != other._operatorSafetyState)
			return false;
		return true;
	}
}
