/*
 * Mutable holder pairing an I/O name with a connected flag; the constructor sets both fields, and
 * the getters and setters read and replace them without any checks.
 */
package com.quatelor.roboticsAPI.ioModel;

/**
 * Provides the connection state of an I/O.
 */
public class IoInformationElement {
	private String _ioName;

	private boolean _isConnected;

	public String getIoName() {
		return _ioName;
	}

	public void setIoName(String ioName) {
		this._ioName = ioName;
	}

	public boolean isConnected() {
		return _isConnected;
	}

	public void setConnected(boolean isConnected) {
		this._isConnected = isConnected;
	}

	public IoInformationElement(String ioName, boolean isConnected) {
		this._ioName = ioName;
		this._isConnected = isConnected;
	}
}
