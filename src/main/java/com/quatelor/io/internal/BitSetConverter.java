package com.quatelor.io.internal;

import java.util.BitSet;

/**
 * Library class for conversion of a {@code BitSet} to or from a byte array.
 */
public final class BitSetConverter
{
    private BitSetConverter()
    {
    }

    /**
     * Converts an existing {@code byte[]} to a BitSet.
     * 
     * @param bytes
     *            the byte array which must not be {@code null}.
     * @return the new BitSet.
     */
    public static BitSet fromByteArray(final byte[] bytes)
    {
        BitSet bits = new BitSet();

        for (int i = 0; i < bytes.length * 8; i++)
        {
            // Bit i lives in byte i/8 at position i%8, least significant bit first; e.g. bit 10 is
            // bit 2 of bytes[1].
            if ((bytes[(i) / 8] & (1 << ((i) % 8))) != 0)
            {
                bits.set(i);
            }
        }

        return bits;
    }

    public static byte[] toByteArray(BitSet bits)
    {
        // One byte more than the highest set bit needs; an empty BitSet gives a single zero byte.
        return toByteArray(bits, bits.length() / 8 + 1);
    }

    public static byte[] toByteArray(BitSet bits, int arraySize)
    {
        // Rejects sizes smaller than the bytes needed to hold length() bits, so the result is never truncated.
        if ((bits.length() + 7) / 8 > arraySize)
        {
            throw new IllegalStateException("BitSet is too big for supplied array size");
        }

        // Bytes past the highest set bit stay zero.
        byte[] bytes = new byte[arraySize];

        for (int i = 0; i < bits.length(); i++)
        {
            if (bits.get(i))
            {
                bytes[i / 8] |= 1 << (i % 8);
            }
        }

        return bytes;
    }

    /**
     * Writes the lowest {@code bitSize} bits of {@code number} into {@code bits}, least significant bit first.
     */
    public static void convertIntNumber(long number, int bitSize, BitSet bits)
    {
        long numberTemp = number;
        for (int i = 0; i < bitSize; i++)
        {
            bits.set(i, (numberTemp & 1L) != 0);
            // The shift is arithmetic, so a negative number keeps supplying 1 bits above its own
            // width; -1 with bitSize 8 sets bits 0 to 7.
            if (numberTemp != 0)
            {
                numberTemp >>= 1;
            }
        }
    }

    /**
     * Reads the lowest {@code bitSize} bits as a number, interpreted as two's complement if {@code signed}.
     */
    public static long toIntNumber(BitSet bits, boolean signed, int bitSize)
    {
        long retVal = 0;
        long maxValue = 1;

        // Reads from the highest bit down, so bit 0 ends up least significant.
        for (int i = bitSize - 1; i >= 0; i--)
        {
            if (bits.get(i))
            {
                retVal += 1;
            }
            if (i != 0)
            {
                retVal <<= 1;
            }
            // After the loop maxValue is 2^bitSize, e.g. 256 for bitSize 8.
            maxValue <<= 1;
        }

        if (signed)
        {
            // A set top bit means the value is negative: 0xFF with bitSize 8 reads as 255, minus
            // 256 gives -1.
            if (bits.get(bitSize - 1))
            {
                retVal -= maxValue;
            }
        }

        return retVal;
    }
}
