package com.quatelor.roboticsAPI.ioModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseIoType;

/**
 * Data types of an IO.
 */
public enum IOTypes {
	/** Single bit, read and written as 0 or 1. */
	BOOLEAN,
	/** Signed integer in two's complement of the IO's bit size. */
	INTEGER,
	/** Unsigned integer of the IO's bit size. */
	UNSIGNED_INTEGER,
	/** Floating point value. */
	ANALOG;

	/**
	 * @return the type the controller uses for IOs of this type
	 */
	public SunriseIoType getSunriseType() {
		// Both directions of the mapping are delegated to SunriseIoType.
		return SunriseIoType.fromIoType(this);
	}

	/**
	 * Returns the IO type of a controller type.
	 * 
	 * @param sunriseType
	 *            type reported by the controller
	 * @param signed
	 *            whether the IO is signed; only taken into account for bit arrays
	 * @return the IO type
	 */
	public static IOTypes parseSunriseType(SunriseIoType sunriseType, boolean signed) {
		// The signed flag is passed through unchanged.
		return sunriseType.toIoType(signed);
	}
}
