package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The class manages a simple byte buffer. Sequential reading on the buffer is
 * build in by using an internal read offset. The read offset is set behind the
 * value read by the last get.
 * 
 */
public class FastByteBuffer {
	protected static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

	protected int _readOffset;
	protected byte[] _buffer;

	protected FastByteBuffer() {
		// for creator use only
	}

	public int getCurrentReadOffset() {
		return _readOffset;
	}

	public void seek(int offset) {
		_readOffset = offset;
	}

	public void reset() {
		_readOffset = 0;
		// This clears the contents as well as the offset. Because wrap shares the array, reset
		// zeroes the caller's array too.
		Arrays.fill(_buffer, (byte) 0);
	}

	/**
	 * Create an FastByteBuffer wrapping the given byte array.
	 * 
	 * @param buffer
	 *            the underlying byte array
	 * @return
	 *         a new instance of FastByteBuffer
	 */
	public static FastByteBuffer wrap(byte[] buffer) {
		if(buffer == null) {
			throw new IllegalArgumentException("buffer is null");
		}
		FastByteBuffer fastBuffer = new FastByteBuffer();
		// The array is shared, not copied, so later writes through either reference are seen by
		// both.
		fastBuffer._buffer = buffer;
		return fastBuffer;
	}
	
	public static FastByteBuffer copyOf(byte[] buffer, int offset, int length) {
		if(buffer == null) {
			throw new IllegalArgumentException("buffer is null");
		}
		FastByteBuffer buf = allocate(length);
		// Bytes are copied from offset into a new array starting at 0, so the new buffer is
		// independent of the source.
		System.arraycopy(buffer, offset, buf.getBackingArray(), 0, length);
		return buf;
	}

	public static FastByteBuffer allocate(int size) {
		if(size < 0) {
			throw new IllegalArgumentException("size must be positive");
		}
		return wrap(new byte[size]);
	}

	public byte[] getBackingArray() {
		return _buffer;
	}

	/**
	 * Reads long from the byte buffer at supplied offset.
	 * 
	 * @param offset
	 *            Offset in bytes
	 * @return long value
	 */
	public long getLong(int offset) {
		long value = 0;

		// Bytes are read little-endian: offset holds the lowest byte. For example, bytes 01 00 00
		// 00 00 00 00 00 give the value 1.
		value |= _buffer[offset + 7] & 0xFF;
		value <<= 8;
		value |= _buffer[offset + 6] & 0xFF;
		value <<= 8;
		value |= _buffer[offset + 5] & 0xFF;
		value <<= 8;
		value |= _buffer[offset + 4] & 0xFF;
		value <<= 8;
		value |= _buffer[offset + 3] & 0xFF;
		value <<= 8;
		value |= _buffer[offset + 2] & 0xFF;
		value <<= 8;
		value |= _buffer[offset + 1] & 0xFF;
		value <<= 8;
		value |= _buffer[offset] & 0xFF;

		// Every get moves the read offset to just past the value it read, which is what allows
		// reads to follow one after another.
		_readOffset = offset + 8;

		return value;
	}

	/**
	 * Reads integer from the byte buffer at supplied offset.
	 * 
	 * @param offset
	 *            Offset in bytes
	 * @return integer value
	 */
	public int getInt(int offset) {
		_readOffset = offset + 4;

		// Only the top byte is left unmasked, so its sign extension gives the result its sign. For
		// example, bytes FF FF FF FF give -1.
		return (int) _buffer[offset + 3] << 24 | (((int) _buffer[offset + 2] & 0xFF) << 16)
				| (((int) _buffer[offset + 1] & 0xFF) << 8)
				| ((int) _buffer[offset] & 0xFF);
	}

	/**
	 * Reads byte from the byte buffer at supplied offset.
	 * 
	 * @param offset
	 *            Offset in bytes
	 * @return byte value
	 */
	public byte get(int offset) {
		_readOffset = offset + 1;

		return _buffer[offset];
	}
	
	public void get(byte[] array, int offset) {
		_readOffset = offset + array.length;
		System.arraycopy(_buffer, offset, array, 0, array.length);
	}

	public String getString(int offset) {
		int len = find0(offset);
		// The read offset moves past the terminating zero byte. If there is no zero, find0 returns
		// the array length, so the offset ends up one past the end.
		_readOffset = len + 1;
		// The string covers only the bytes before the terminator, decoded as UTF-8. An immediate
		// zero gives an empty string.
		return new String(_buffer, offset, len - offset, CHARSET_UTF8);
	}

	public double getDouble(int offset) {
		return Double.longBitsToDouble(getLong(offset));
	}

	private int find0(int offset) {
		for (int i = offset; i < _buffer.length; i++) {
			if(_buffer[i] == 0) {
				return i;
			}
		}
		return _buffer.length;
	}

	public int putDouble(double value, int offset) {
		long tmp = Double.doubleToLongBits(value);
		return putLong(tmp, offset);
	}

	/**
	 * Writes long value to the byte buffer at supplied offset.
	 * 
	 * @param value
	 *            Long value
	 * @param offset
	 *            Offset in bytes
	 * @return number of bytes written
	 */
	public int putLong(long value, int offset) {
		// Values are written little-endian to match getLong. The lowest byte goes at offset.
		_buffer[offset + 7] = (byte) ((value & 0xFF00000000000000L) >> 56);
		_buffer[offset + 6] = (byte) ((value & 0x00FF000000000000L) >> 48);
		_buffer[offset + 5] = (byte) ((value & 0x0000FF0000000000L) >> 40);
		_buffer[offset + 4] = (byte) ((value & 0x000000FF00000000L) >> 32);
		_buffer[offset + 3] = (byte) ((value & 0x00000000FF000000L) >> 24);
		_buffer[offset + 2] = (byte) ((value & 0x0000000000FF0000L) >> 16);
		_buffer[offset + 1] = (byte) ((value & 0x000000000000FF00L) >> 8);
		_buffer[offset] = (byte) (value & 0x00000000000000FFL);

		return 8;
	}

	/**
	 * Writes integer value to the byte buffer at supplied offset.
	 * 
	 * @param value
	 *            Integer value
	 * @param offset
	 *            Offset in bytes
	 * @return number of bytes written
	 */
	public int putInt(int value, int offset) {
		_buffer[offset + 3] = (byte) ((value & 0xFF000000) >> 24);
		_buffer[offset + 2] = (byte) ((value & 0x00FF0000) >> 16);
		_buffer[offset + 1] = (byte) ((value & 0x0000FF00) >> 8);
		_buffer[offset] = (byte) (value & 0x000000FF);

		return 4;
	}

	public int putString(String value, int offset) {
		byte[] strBytes = value.getBytes(CHARSET_UTF8);
		put(strBytes, offset);
		// A zero byte is appended as the terminator, which getString relies on. For example, "ab"
		// uses 3 bytes.
		put((byte) 0, offset + strBytes.length);
		return strBytes.length + 1;
	}

	/**
	 * Writes 8 bit array to the byte buffer at supplied offset.
	 * 
	 * @param array
	 *            8 bit array
	 * @param offset
	 *            Offset in bytes
	 * @return number of bytes written
	 */
	public int put(byte[] array, int offset) {
		return put(array, offset, array.length);
	}

	public int put(byte[] array, int offset, int len) {
		System.arraycopy(array, 0, _buffer, offset, len);
		return len;
	}

	/**
	 * Writes 8 bit value to the byte buffer at supplied offset.
	 * 
	 * @param value
	 *            8 bit value
	 * @param offset
	 *            Offset in bytes
	 * @return number of bytes written
	 */
	public int put(byte value, int offset) {
		_buffer[offset] = value;
		return 1;
	}

	public int getLimit() {
		return _buffer.length;
	}

	@Override
	public String toString() {
		return Arrays.toString(_buffer);
	}

}
