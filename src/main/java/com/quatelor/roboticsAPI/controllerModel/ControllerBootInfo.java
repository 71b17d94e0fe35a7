/*
 * Records the boot status of one named controller as a state, an error reason and a detail text.
 * The one-argument constructor starts at Unknown with no reason, and the set methods move it to
 * Ready, Booting, ReadyWithWarning, StartupFailed or any given combination, setting all three
 * fields together. Equality and hashing cover the name as well as the three status fields.
 */
package com.quatelor.roboticsAPI.controllerModel;

public class ControllerBootInfo {
	private String _controllerName;
	private ControllerBootState _state;
	private ControllerBootErrorReason _reason;
	private String _details;

	/**
	 * Controller.getSystemState builds one this way and then calls setRunningState.
	 */
	public ControllerBootInfo(String controllerName) {
		super();
		_controllerName = controllerName;
		_state = ControllerBootState.Unknown;
		_reason = ControllerBootErrorReason.None;
		_details = "";
	}

	/**
	 * Values are stored as passed, nulls included; hashCode, equals and toString all tolerate
	 * null.
	 */
	public ControllerBootInfo(String controllerName, ControllerBootState state, ControllerBootErrorReason reason,
			String details) {
		super();
		_controllerName = controllerName;
		_state = state;
		_reason = reason;
		_details = details;
	}

	/**
	 * Resets reason and details so text from an earlier warning or error is not carried into
	 * Ready.
	 */
	public void setRunningState() {
		_state = ControllerBootState.Ready;
		_reason = ControllerBootErrorReason.None;
		_details = "";
	}

	public void setBootingState() {
		_state = ControllerBootState.Booting;
		_reason = ControllerBootErrorReason.None;
		_details = "";
	}

	/**
	 * Unlike the running and booting setters, keeps the caller's reason and details.
	 */
	public void setWarningState(ControllerBootErrorReason reason, String details) {
		_state = ControllerBootState.ReadyWithWarning;
		_reason = reason;
		_details = details;
	}

	public void setErrorState(ControllerBootErrorReason reason, String details) {
		_state = ControllerBootState.StartupFailed;
		_reason = reason;
		_details = details;
	}

	public void setState(ControllerBootState state, ControllerBootErrorReason reason, String details) {
		_state = state;
		_reason = reason;
		_details = details;
	}

	public ControllerBootState getState() {
		return _state;
	}

	public ControllerBootErrorReason getReason() {
		return _reason;
	}

	public String getDetails() {
		return _details;
	}

	@Override
	public int hashCode() {
		// Each field is added after multiplying by 31, a null counting as 0; the same fields as
		// equals, so equal infos hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_controllerName == null) ? 0 : _controllerName.hashCode());
		result = prime * result + ((_details == null) ? 0 : _details.hashCode());
		result = prime * result + ((_reason == null) ? 0 : _reason.hashCode());
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ControllerBootInfo other = (ControllerBootInfo) obj;
		if (_controllerName == null) {
			if (other._controllerName != null)
				return false;
		} else if (!_controllerName.equals(other._controllerName))
			return false;
		if (_details == null) {
			if (other._details != null)
				return false;
		} else if (!_details.equals(other._details))
			return false;
		if (_reason != other._reason)
			return false;
		if (_state != other._state)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("Name=%s, State=%s, Reason:%s, details: %s", _controllerName, _state, _reason, _details);
	} 
}
