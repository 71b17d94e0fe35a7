package com.quatelor.roboticsAPI.ioModel;

import java.util.BitSet;

/**
 * Helper class to convert between {@link java.util.BitSet}s and other more common types (primitives, byte[])
 * 
 *
 */
public final class BitSetConverter {
	/**
	 * Creates a new helper class
	 */
	private BitSetConverter() {
	}

	/**
	 * Converts a byte array into a bitset
	 * 
	 * @param bytes
	 *            bytes to convert
	 * @return BitSet representation of the given byte array
	 */
	static public BitSet fromByteArray(byte[] bytes) {
		BitSet bits = new BitSet();
		for (int i = 0; i < bytes.length * 8; i++) {
			// Bit i is bit (i % 8) of byte i / 8, least significant first. For example, a single
			// byte 0x05 sets bits 0 and 2.
			if ((bytes[i / 8] & (1 << (i % 8))) > 0) {
				bits.set(i);
			}
		}
		return bits;
	}

	/**
	 * Converts a bitset into a big byte array. The size will be <code>bitSet.length() / 8 + 1</code> bytes
	 * 
	 * @param bits
	 *            bits to convert
	 * @return byte representation of the given bits
	 */
	static public byte[] toByteArray(BitSet bits) {
		// length() is the highest set bit + 1, so an empty set gives 1 byte and bits 0..7 give 2
		// bytes.
		return toByteArray(bits, bits.length() / 8 + 1);
	}

	/**
	 * Converts a bitset into a big byte array of the given size
	 * 
	 * @param bits
	 *            bits to convert
	 * @param arraySize
	 *            Size of the byte array to return
	 * @return byte representation of the given bits
	 */
	static public byte[] toByteArray(BitSet bits, int arraySize) {
		// Requires arraySize >= (length() + 7) / 8, e.g. a set with bit 7 set needs arraySize 1.
		if ((bits.length() + 7) / 8 > arraySize) {
			throw new IllegalStateException("BitSet is too big for supplied array size");
		}
		byte[] bytes = new byte[arraySize];
		for (int i = 0; i < bits.length(); i++) {
			if (bits.get(i)) {
				bytes[i / 8] |= 1 << (i % 8);
			}
		}
		return bytes;
	}

	/**
	 * Writes the lowest <code>bitSize</code> bits of a number into the given {@code BitSet}.
	 * 
	 * @param number
	 *            long value to convert
	 * @param bitSize
	 *            number of bits to write
	 * @param bits
	 *            BitSet to write into
	 */
	public static void convertIntNumber(long number, int bitSize, BitSet bits) {

		long numberTemp = number;
		for (int i = 0; i < bitSize; i++) {
			// Writes the lowest bitSize bits, least significant first; bits at and above bitSize
			// are left as they are. The arithmetic shift keeps the sign, so -1 sets every written
			// bit.
			bits.set(i, (numberTemp & 1) != 0);
			if (numberTemp != 0) {
				numberTemp = numberTemp >> 1;
			}
		}

	}

	/**
	 * Reads the integer value from the given @{code BitSet} .
	 * 
	 * @param bits
	 *            BitSet to read
	 * @param signed
	 *            Indicates that the read BitSet is a signed value
	 * @param bitSize
	 *            number of bits to read
	 * @return Read integer value
	 */
	public static long toIntNumber(BitSet bits, boolean signed, int bitSize) {
		long retVal = 0;
		long maxValue = 1;
		// Reads from bit bitSize-1 down to 0, shifting after every bit except the last. maxValue
		// ends as 2^bitSize.
		for (int i = bitSize - 1; i >= 0; i--) {
			if (bits.get(i)) {
				retVal += 1;
			}
			if (i != 0) {
				retVal = retVal << 1;
			}
			maxValue = maxValue << 1;
		}
		if (signed) {
			if (bits.get(bitSize - 1)) {
				// Two's complement: with 4 bits, 1111 reads as 15 - 16 = -1.
				retVal -= maxValue;
			}
		}
		return retVal;
	}

}
