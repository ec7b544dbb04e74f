/*
 * Provides static helpers that read and write integer fields at byte offsets in either byte order,
 * and that copy or reverse byte arrays. They index the arrays directly, so offsets out of range
 * throw.
 */
package com.calterex.mesh;

/**
 * Byte field helpers for the mesh packets. With swapEndian false a field is big-endian
 * (data[offset] is the most significant byte); with true it is little-endian.
 */
final class Utils {

	private Utils() {
	}

	/**
	 * Reads an unsigned integer field of one to four bytes.
	 */
	static int extractIntField(byte[] data, int offset, int numBytes, boolean swapEndian) {
		// Five or more bytes overflow the int cast, and only the low 32 bits survive.
		return (int) extractLongField(data, offset, numBytes, swapEndian);
	}

	/**
	 * Reads an unsigned long field of one to eight bytes.
	 */
	static long extractLongField(byte[] data, int offset, int numBytes, boolean swapEndian) {
		long result = 0;
		for (int i = 0; i < numBytes; i++) {
			int index = swapEndian ? offset + numBytes - 1 - i : offset + i;
			// For example, bytes 12 34 read as 0x1234 big-endian and as 0x3412 little-endian.
			result = (result << 8) | (data[index] & 0xFF);
		}
		return result;
	}

	/**
	 * Writes the low numBytes bytes of a value.
	 */
	static void putField(long val, byte[] data, int offset, int numBytes, boolean swapEndian) {
		for (int i = 0; i < numBytes; i++) {
			int index = swapEndian ? offset + i : offset + numBytes - 1 - i;
			// Step i writes bits 8i to 8i+7. With swapEndian false, 0x1234 in two bytes puts 0x12
			// at offset and 0x34 after it.
			data[index] = (byte) (val >> (8 * i));
		}
	}

	/**
	 * Copies numBytes bytes of an array into another, reversing them if swapEndian is set.
	 */
	static void putArrayField(byte[] src, int srcOffset, byte[] dst, int dstOffset, int numBytes,
			boolean swapEndian) {
		for (int i = 0; i < numBytes; i++) {
			// With swapEndian set, the first source byte lands last, so 1 2 3 becomes 3 2 1.
			dst[dstOffset + (swapEndian ? numBytes - 1 - i : i)] = src[srcOffset + i];
		}
	}

	/**
	 * Reverses an array in place.
	 */
	static void reverseBytes(byte[] data) {
		for (int i = 0, j = data.length - 1; i < j; i++, j--) {
			byte tmp = data[i];
			data[i] = data[j];
			data[j] = tmp;
		}
	}
}
