package com.ibm.jutil;

/**
 * A byte array that grows as bytes are appended.
 */
public class ByteBuffer {

	/**
	 * Appends one byte.
	 */
	public void append(byte b) {
		// count is both the number of bytes held and the index of the next free slot, so capacity
		// must cover count + 1 before the write.
		ensureCapacity(count + 1);
		buffer[count++] = b;
	}

	/**
	 * Appends the low 8 bits of the value, as read from an InputStream.
	 */
	public void append(int b) {
		append((byte) b);
	}

	/**
	 * Appends all bytes of the array.
	 */
	public void append(byte[] bytes) {
		append(bytes, 0, bytes.length);
	}

	/**
	 * Appends length bytes of the array, starting at offset.
	 */
	public void append(byte[] bytes, int offset, int length) {
		ensureCapacity(count + length);
		System.arraycopy(bytes, offset, buffer, count, length);
		count += length;
	}

	/**
	 * Returns a copy of exactly the bytes appended.
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[count];
		System.arraycopy(buffer, 0, bytes, 0, count);
		return bytes;
	}

	/**
	 * Empties the buffer for reuse.
	 */
	public void clean() {
		// The array is kept at its grown size; the old bytes stay but are ignored and overwritten.
		count = 0;
	}

	private void ensureCapacity(int capacity) {
		if (capacity > buffer.length) {
			// Doubling keeps repeated appends cheap; max covers one large append: holding 200 of
			// 256 bytes, appending 700 grows the array to 900, not 512.
			byte[] larger = new byte[Math.max(capacity, buffer.length * 2)];
			System.arraycopy(buffer, 0, larger, 0, count);
			buffer = larger;
		}
	}

	private byte[] buffer = new byte[256];
	private int count = 0;
}
