/*
 * Computes the inclusive value range of a signed or unsigned digital I/O value from its bit size,
 * and validate uses that range to reject values outside it for each I/O type.
 */
package com.quatelor.roboticsAPI.ioModel;

public final class IOUtil {

	private IOUtil() {
		// private constructor to prevent instantiating this class
	}

	public static long getDigitalMinValue(boolean isSigned, int bitsize) {
		long min = 0l;
		if (isSigned) {
			// For 8 bits, 1 rotated left by 7 is 128, so min is -128; a size of 64 takes
			// Long.MIN_VALUE directly.
			min = bitsize == 64 ? Long.MIN_VALUE
					: -Long.rotateLeft(1l, bitsize - 1);
		} else {
			min = 0l;
		}
		return min;
	}

	public static long getDigitalMaxValue(boolean isSigned, int bitSize) {
		long max;
		if (isSigned) {
			max = bitSize == 64 ? Long.MAX_VALUE : Long.rotateLeft(1l,
					bitSize - 1) - 1;
		} else {
			if (bitSize >= 64) {
				throw new IllegalArgumentException(
						"Unsigned Integer values are only supported up to a bitsize of 63 bit!");
			} else if (bitSize == 63) {
				max = Long.MAX_VALUE;
			} else {
				// For 8 bits this gives 2^8 - 1 = 255; sizes of 64 or more were already rejected
				// above.
				max = Long.rotateLeft(1l, bitSize) - 1;
			}
		}
		return max;
	}

	public static void validate(IOTypes iOType, long value, int bitsize) {
		long min;
		long max;
		switch (iOType) {
		case ANALOG:
			// Analog values get no range check at all.
			return;
		case BOOLEAN:
			min = 0;
			max = 1;
			break;
		case INTEGER:
			min = getDigitalMinValue(true, bitsize);
			max = getDigitalMaxValue(true, bitsize);
			break;
		case UNSIGNED_INTEGER:
			min = getDigitalMinValue(false, bitsize);
			max = getDigitalMaxValue(false, bitsize);
			break;
		default:
			throw new IllegalStateException("The IOType " + iOType
					+ " is not supported");
		}
		if (value > max || value < min) {
			throw new IllegalArgumentException("The value " + value
					+ " is too big or too small for the IO Type " + iOType
					+ " with size " + bitsize + ". Range is [" + min + "; "
					+ max + "]");
		}
	}
}
