package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.BitSet;

/**
 * Provides several methods to easily convert a {@link BitSet} to byte array and
 * vice versa.
 * 
 *
 */
public final class BitSetConverter
{
    private static final int BYTE_SIZE = 8;

    private BitSetConverter()
    {
    }

    /**
     * 
     * Converts a byte array to a BitSet.
     * 
     * @param bytes
     *            the byte array
     * @return the BitSet
     */
    public static BitSet fromByteArray(byte[] bytes)
    {
        // Bit i comes from byte i/8, bit i%8, least significant bit first. Example: {0x01, 0x80}
        // sets bits 0 and 15.
        BitSet bits = new BitSet();
        int index = -1;
        for (int i = 0; i < (bytes.length * BYTE_SIZE); i++)
        {
            index = i / BYTE_SIZE;
            if ((bytes[index] & 0xFF & 1 << (i % BYTE_SIZE)) != 0)
            {
                bits.set(i);
            }
        }
        return bits;
    }

    /**
     * 
     * Converts a BitSet to a byte array with a size of (BitSet.length / 8) + 1.
     * 
     * @param bits
     *            the BitSet
     * @return the byte array
     */
    public static byte[] toByteArray(BitSet bits)
    {
        // Always one spare byte: a BitSet of length 8 gives 2 bytes, and an empty one gives 1.
        return toByteArray(bits, (bits.length() / BYTE_SIZE) + 1);
    }

    /**
     * 
     * Converts a BitSet to a byte array with a given array size (bytes)
     * 
     * @param bits
     *            the BitSet
     * @param arraySize
     *            the size of the byte array
     * @return the byte array
     */
    public static byte[] toByteArray(BitSet bits, int arraySize)
    {
        if (((bits.length() + BYTE_SIZE - 1) / BYTE_SIZE) > arraySize)
        {
            throw new IllegalStateException("BitSet is too big for supplied array size");
        }
        byte[] bytes = new byte[arraySize];
        for (int i = 0; i < bits.length(); i++)
        {
            if (bits.get(i))
            {
                bytes[i / BYTE_SIZE] |= 1 << (i % BYTE_SIZE);
            }
        }
        return bytes;
    }

    /**
     * 
     * Converts a signed or unsigned int number to a BitSet.
     * 
     * @param number
     *            the int value
     * @param bitSize
     *            size in bits
     * @param bits
     *            the BitSet
     */
    public static void convertIntNumber(long number, int bitSize, BitSet bits)
    {
        long numberTemp = number;
        for (int i = 0; i < bitSize; i++)
        {
            bits.set(i, (numberTemp & 1L) != 0);
            if (numberTemp != 0)
            {
                numberTemp >>= 1;
            }
        }
    }

    /**
     * 
     * Converts the bit set to the signed or unsigned number.
     * 
     * @param bits
     *            the BitSet
     * @param signed
     *            if true, the value will be interpreted as signed value
     * @param bitSize
     *            size in bits
     * @return the converted int value
     */
    public static long toIntNumber(BitSet bits, boolean signed, int bitSize)
    {
        long retVal = 0;
        long maxValue = 1L;
        // Reads from the most significant bit down. The last shift is skipped so the value is not
        // doubled at bit 0.
        for (int i = bitSize - 1; i >= 0; i--)
        {
            if (bits.get(i))
            {
                ++retVal;
            }
            if (i != 0)
            {
                retVal <<= 1;
            }
            maxValue <<= 1;
        }
        // Two's-complement sign fix: with bitSize 4 and bits 1111, 15 - 16 gives -1.
        if (signed && bits.get(bitSize - 1))
        {
            retVal -= maxValue;
        }
        return retVal;
    }
}
