/*
 * A checked exception, a subtype of IOException, whose constructors pass the message and cause
 * straight on.
 */
package com.quatelor.io;

import java.io.IOException;

public class OutputReservedException extends IOException {

	private static final long serialVersionUID = -4030784991185059377L;

	public OutputReservedException() {
		super();
	}

	public OutputReservedException(String message) {
		super(message);
	}

	public OutputReservedException(String message, Throwable cause) {
		super(message, cause);
	}

}
