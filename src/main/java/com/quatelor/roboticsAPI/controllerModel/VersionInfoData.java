/*
 * Holds an array of version info groups and a result state. The result state starts as UNKNOWN
 * until a caller sets another value.
 */
package com.quatelor.roboticsAPI.controllerModel;

import com.quatelor.roboticsAPI.deviceModel.VersionInfoGroup;

public class VersionInfoData {
	private VersionInfoGroup[] _items;
	private StatePortState _resultState = StatePortState.UNKNOWN;

	public VersionInfoGroup[] getItems() {
		return _items;
	}

	public void setItems(VersionInfoGroup[] items) {
		_items = items;
	}

	public StatePortState getResultState() {
		return _resultState;
	}

	public void setResultState(StatePortState resultState) {
		_resultState = resultState;
	}

}
