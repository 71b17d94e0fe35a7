/*
 * Pair of a safety stop type and an enabling device state, both required non-null and held in
 * final fields. withSafetyStop and withEnablingDeviceState build a new state from an old one with
 * one field replaced. equals and hashCode cover both fields.
 */
package com.quatelor.roboticsAPI.safetyModel;

public class DeviceSafetyState implements ISafetyState {
	private final SafetyStopType _safetyStopSignal;
	private final EnablingDeviceState _enablingState;
	
	/**
	 * Null for either argument throws IllegalArgumentException; the stop type is the first
	 * argument.
	 */
	public DeviceSafetyState(final SafetyStopType safetyStop, final EnablingDeviceState enablingState) {
		if (safetyStop == null) {
			throw new IllegalArgumentException("safetyStop is null.");
		}
		
		if (enablingState == null) {
			throw new IllegalArgumentException("enablingState is null.");
		}
		_safetyStopSignal = safetyStop;
		_enablingState = enablingState;
	}
	
	public SafetyStopType getSafetyStopSignal() {
		return _safetyStopSignal;
	}
	
	public EnablingDeviceState getEnablingDeviceState() {
		return _enablingState;
	}
	
	@Override
	public String toString() {
		// The stop type prints without a label, e.g. "STOP1, EnblDev: NORMAL".
		return String.format("%s, EnblDev: %s", _safetyStopSignal, _enablingState);
	}
	
	public static DeviceSafetyState withSafetyStop(final DeviceSafetyState oldState, final SafetyStopType newSafetyStop) {
		if (newSafetyStop == null) {
			throw new IllegalArgumentException("newSafetyStop is null.");
		}
		
		return new DeviceSafetyState(newSafetyStop, oldState.getEnablingDeviceState());
	}
	
	public static DeviceSafetyState withEnablingDeviceState(final DeviceSafetyState oldState,
			final EnablingDeviceState newEnablingDeviceState) {
		if (newEnablingDeviceState == null) {
			throw new IllegalArgumentException("newEnablingDeviceState is null.");
		}
		
		return new DeviceSafetyState(oldState.getSafetyStopSignal(), newEnablingDeviceState);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_enablingState == null) ? 0 : _enablingState.hashCode());
		result = prime * result + ((_safetyStopSignal == null) ? 0 : _safetyStopSignal.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is not final, so this getClass check means a subclass instance never equals a
		// plain DeviceSafetyState.
		if (getClass() != obj.getClass())
			return false;
		DeviceSafetyState other = (DeviceSafetyState) obj;
		// Both fields are enums, so comparing references here is the same as comparing values.
		if (_enablingState != other._enablingState)
			return false;
		if (_safetyStopSignal != other._safetyStopSignal)
			return false;
		return true;
	}
}
