/*
 * Static helpers for IO identifiers and output values. They split and join group-qualified IO ids
 * on a dot, compute the range a digital IO of a given bit size and signedness can hold, and check
 * a value against an output definition before it is set. validateValue picks the analog or the
 * digital check, and the digital check takes its bounds from the min and max helpers.
 */
package com.quatelor.io;

import com.quatelor.roboticsAPI.ioModel.IODirection;
import com.quatelor.roboticsAPI.ioModel.IOTypes;

import java.util.Locale;

public final class IoUtil {

	private IoUtil() {

	}

	private static final String IO_ID_SEPARATOR_CHAR = ".";
	private static final String IO_ID_SEPARATOR_REGEX = "\\.";

	public static String[] splitIoId(String ioId) {
		if (null == ioId) {
			throw new IllegalArgumentException("ioId is null");
		}
		
		// split takes a regex, so the dot is escaped, and trailing empty parts are dropped.
		// "Group.Io" gives two parts, "Io" gives one part, "Group." also gives one part and is
		// read as an IO name, and "a.b.c" throws.
		String[] subNames = ioId.split(IO_ID_SEPARATOR_REGEX);
		// Fallback if IoId is not in the format of <GroupName><Separator><IoName>
		if (2 == subNames.length) {
			return subNames;
		} else if (1 == subNames.length) {
			return new String[] { "UnknownIOGroup", subNames[0] };
		} else {
			throw new IllegalArgumentException(
					"IO name '" + ioId + "' is invalid. Only one separator character '" + IO_ID_SEPARATOR_CHAR
							+ "' is allowed to separate IO group and IO name");
		}
	}

	public static String joinIoId(String ioGroupName, String ioName) {
		return String.join(IO_ID_SEPARATOR_CHAR, ioGroupName, ioName);
	}

	/**
	 * Returns the minimum value of a digital IO with the given bit size.
	 *
	 * @return the minimum value
	 */
	public static long getDigitalMinValue(boolean signed, int ioSize) {
		long min = 0;
		if (signed) {
			// A 64-bit signed minimum is taken directly as Long.MIN_VALUE.
			if (ioSize == 64) {
				min = Long.MIN_VALUE;
			} else {
				// For 8 bits this is -(1 << 7) = -128.
				min = -Long.rotateLeft(1, ioSize - 1);
			}
		}

		return min;
	}

	/**
	 * Returns the maximum value of a digital IO with the given bit size.
	 *
	 * @return the maximum value
	 */
	public static long getDigitalMaxValue(boolean signed, int ioSize) {
		long max = 0;
		if (signed) {
			if (ioSize == 64) {
				max = Long.MAX_VALUE;
			} else {
				// For 8 bits this is (1 << 7) - 1 = 127.
				max = Long.rotateLeft(1, ioSize - 1) - 1;
			}
		} else {
			// An unsigned 64-bit maximum of 2^64 - 1 does not fit in a long.
			if (ioSize >= 64) {
				throw new IllegalArgumentException("Unsigned Integer values are only supported up to a bitsize of 63 bit!");
			} else if (ioSize == 63) {
				max = Long.MAX_VALUE;
			} else {
				// For 8 bits this is (1 << 8) - 1 = 255. An unsigned minimum stays 0.
				max = Long.rotateLeft(1, ioSize) - 1;
			}
		}

		return max;
	}

	public static void validateValue(Number value, IIoDefinition ioDefinition) {
		// Inputs are rejected before any range check is made.
		if (ioDefinition.getDirection() == IODirection.INPUT) {
			throw new UnsupportedOperationException("Cannot set the value of an input.");
		} else {
			if (ioDefinition.getType() == IOTypes.ANALOG) {
				IoUtil.validateAnalogOutput(value, ioDefinition.getRangeStart(), ioDefinition.getRangeEnd());
			} else {
				IoUtil.validateDigitalOutput(value, ioDefinition.getType(), ioDefinition.getBitSize());
			}
		}
	}

	public static void validateAnalogOutput(Number value, double rangeStart, double rangeEnd) {
		double val = value.doubleValue();
		// Both bounds are inclusive.
		if (val < rangeStart || val > rangeEnd) {
			throw new IllegalArgumentException(
					String.format(Locale.ENGLISH, "Value %f is out of the supported range [%f, %f]", val,
							rangeStart, rangeEnd));
		}
	}

	public static void validateDigitalOutput(Number value, IOTypes type, int bitSize) {
		long min = 0;
		long max = 0;
		switch (type) {
		case INTEGER:
			min = getDigitalMinValue(true, bitSize);
			max = getDigitalMaxValue(true, bitSize);
			break;
		case UNSIGNED_INTEGER:
			min = getDigitalMinValue(false, bitSize);
			max = getDigitalMaxValue(false, bitSize);
			break;
		case BOOLEAN:
			min = 0;
			// BOOLEAN accepts only 0 or 1, whatever the bit size.
			max = 1;
			break;
		case ANALOG:
			throw new IllegalArgumentException("This validation is for digital outputs only.");
		default:
			throw new IllegalStateException("The IOType " + type + " is not supported.");
		}

		// longValue drops any fraction, so 1.7 on a BOOLEAN output becomes 1 and passes.
		long x = value.longValue();
		if (x > max || x < min) {
			throw new IllegalArgumentException("The value " + x + " is too big or too small for the IO Type " + type
					+ " with size " + bitSize + ". Range is [" + min + "; " + max + "]");
		}
	}
}
