package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * Writes values one after another into a FastByteBuffer, moving its own write offset forward by
 * the number of bytes each put returns.
 */
public final class FastByteBufferWriter {
	private int _writeOffset;
	private FastByteBuffer _buffer;
	
	/**
	 * The writer's offset is separate from the buffer's read offset, so writing does not move
	 * reads.
	 */
	public FastByteBufferWriter(FastByteBuffer buffer) {
		if(buffer == null) {
			throw new IllegalArgumentException("buffer must not be null");
		}
		this._buffer = buffer;
		this._writeOffset = 0;
	}
	
	public FastByteBufferWriter(FastByteBuffer buffer, int initialWriteOffset) {
		if(buffer == null) {
			throw new IllegalArgumentException("buffer must not be null");
		}
		this._buffer = buffer;
		this._writeOffset = initialWriteOffset;
	}
	
	public int getCurrentWriteOffset() {
		return _writeOffset;
	}

	public void seek(int offset) {
		_writeOffset = offset;
	}

	public void reset() {
		_writeOffset = 0;
	}
	
	public void putDouble(double value) {
		_writeOffset += _buffer.putDouble(value, _writeOffset);
	}
	
	/**
	 * Writes long value to the byte buffer at the current write offset.
	 * 
	 * @param value
	 *            Long value
	 */
	public void putLong(long value) {
		_writeOffset += _buffer.putLong(value, _writeOffset);
	}

	/**
	 * Writes integer value to the byte buffer at the current write offset.
	 * 
	 * @param value
	 *            Integer value
	 */
	public void putInt(int value) {
		_writeOffset += _buffer.putInt(value, _writeOffset);
	}


	public void putString(String string) {
		if(string == null) {
			throw new IllegalArgumentException("string must not be null");
		}
		// The offset moves past the zero terminator as well. For example, "ab" advances it by 3.
		_writeOffset += _buffer.putString(string, _writeOffset);
	}
	
	/**
	 * Writes 8 bit array to the byte buffer at the current write offset.
	 * 
	 * @param array
	 *            8 bit array
	 */
	public void put(byte[] array) {
		_writeOffset += _buffer.put(array, _writeOffset, array.length);
	}

	public void put(byte[] array, int len) {
		// Only the first len bytes of the array are written.
		_writeOffset += _buffer.put(array, _writeOffset, len);
	}

	/**
	 * Writes 8 bit value to the byte buffer at the current write offset.
	 * 
	 * @param value
	 *            8 bit value
	 */
	public void put(byte value) {
		_writeOffset += _buffer.put(value, _writeOffset);
	}
}
