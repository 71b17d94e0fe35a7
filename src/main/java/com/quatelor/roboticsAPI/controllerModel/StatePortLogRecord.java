package com.quatelor.roboticsAPI.controllerModel;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Special implementation of a {@link LogRecord} that can contain any derived implementation of the
 * {@link StatePortData} class.
 * 
 */
public class StatePortLogRecord extends LogRecord {
	private static final long serialVersionUID = 1867403561862667719L;

	private StatePortData _portData;

	/**
	 * Constructor.
	 * 
	 * @param portData
	 *            data to be included within the log record
	 */
	public StatePortLogRecord(StatePortData portData) {
		// A null portData gives Level.INFO; the message is always empty, so the payload lives only
		// in the port data.
		super(portData != null ? convertToLogLevel(portData.getPortState()) : Level.INFO, "");

		this._portData = portData;
	}

	private static Level convertToLogLevel(StatePortState portState) {
		// A null portState throws NullPointerException from the switch; UNKNOWN and OK both log as
		// INFO.
		switch (portState) {
			case ERROR:
				return Level.SEVERE;
			case WARNING:
				return Level.WARNING;
			case UNKNOWN:
			case OK:
			default:
				return Level.INFO;
		}
	}

	/**
	 * Gets the state data.
	 * 
	 * @return the data that is included within this log record
	 */
	public StatePortData getStatePortData() {
		return _portData;
	}
}
