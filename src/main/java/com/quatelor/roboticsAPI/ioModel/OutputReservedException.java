package com.quatelor.roboticsAPI.ioModel;

import java.io.IOException;

/**
 * OutputReservedException a subclass of the IOException type.
 */
public class OutputReservedException extends IOException {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = -4030784991185059377L;

	/**
	 * Creates a new instance of the {@code OutputReservedException} class.
	 */
	public OutputReservedException() {
		// Leaves both the message and the cause null.
		super();
	}

	/**
	 * Creates a new instance of the {@code OutputReservedException} class.
	 * 
	 * @param msg
	 *            The reason for the exception.
	 */
	public OutputReservedException(String msg) {
		super(msg);
	}

	/**
	 * Creates a new instance of the {@code OutputReservedException} class.
	 * 
	 * @param msg
	 *            The reason for the exception.
	 * @param e
	 *            The cause of the exception.
	 */
	public OutputReservedException(String msg, Throwable e) {
		// The cause is kept so getCause() reports the underlying failure.
		super(msg, e);
	}
}
