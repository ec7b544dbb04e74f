package com.calterex.mesh;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Packets represent all the data that goes through the different layers of the
 * mesh stack, arranged as an array of bytes. This implements the
 * {@link Parcelable} interface.
 *
 */
final class Packet implements Parcelable {
	/**
	 * The protocol this packet belongs to - used when receiving a packet to decide which class should process it.
	 *
	 */
	protected enum ProtocolId {
		/** The packet type is unknown. */
		UNKNOWN,
		/** The packet belongs to the Mesh Transport Layer. */
		MTL,
		/** The packet belongs to the MASP layer. */
		MASP,
		/** The packet belongs to the Mesh Control Protocol. */
		MCP
	}

	/** The maximum number of times packets can be submitted to a bearer. */
	private final static int MAX_SEND_ATTEMPTS = 6;

	/**
	 * Creates packets from a {@link Parcel}.
	 */
	static final Parcelable.Creator<Packet> CREATOR = new Parcelable.Creator<Packet>() {
		public Packet createFromParcel(Parcel in) {
			return new Packet(in);
		}

		public Packet[] newArray(int size) {
			return new Packet[size];
		}
	};

	/** The protocol ID of the packet. */
	private ProtocolId mProtocolId;
	/** The raw packet data. */
	private byte[] mData;
	/** The remaining number of times the packet may be submitted to the bearer. */
	private int mSendAttempts;

	/**
	 * Constructor.
	 *
	 * @param protocolId The ID of the receiving protocol layer.
	 * @param data The raw packet data.
	 */
	Packet(ProtocolId protocolId, byte[] data) {
		mProtocolId = protocolId;
		// The caller's array is copied, so later changes to it do not alter the packet.
		mData = new byte[data.length];
		System.arraycopy(data, 0, mData, 0, data.length);
		mSendAttempts = MAX_SEND_ATTEMPTS;
	}

	/**
	 * Constructor.
	 *
	 * @param protocolId The ID of the receiving protocol layer.
	 * @param dataLength The length of the raw data packet.
	 */
	Packet(ProtocolId protocolId, int dataLength) {
		mProtocolId = protocolId;
		mData = new byte[dataLength];
		// Zero-filled. The length is fixed here and no method grows it, so every later offset must
		// fall within dataLength.
		mSendAttempts = MAX_SEND_ATTEMPTS;
	}

	/**
	 * Constructor which restores the class from a {@link Parcel}.
	 */
	Packet(Parcel in) {
		// Reads must follow the order of writeToParcel: protocol ordinal, data bytes, remaining
		// attempts. The protocol is stored by ordinal, so reordering ProtocolId changes how
		// parcelled packets are read, and an ordinal out of range throws
		// ArrayIndexOutOfBoundsException.
		mProtocolId = ProtocolId.values()[in.readInt()];
		mData = in.createByteArray();
		mSendAttempts = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Packet(Parcel) reads in this same order; change both together.
		dest.writeInt(mProtocolId.ordinal());
		dest.writeByteArray(mData);
		dest.writeInt(mSendAttempts);
	}

	/**
	 * Gets the protocol ID.
	 *
	 * @return The protocol ID
	 */
	ProtocolId getProtocolId() {
		return mProtocolId;
	}

	/**
	 * Gets the remaining number of send attempts.
	 *
	 * @return The remaining number of send attempts.
	 */
	int getSendAttempts() {
		return mSendAttempts;
	}

	/**
	 * Decrements the remaining number of send attempts, not below zero.
	 *
	 * @return The remaining number of send attempts.
	 */
	int decrementSendAttempts() {
		// Floors at zero, so a packet that has used all MAX_SEND_ATTEMPTS submissions keeps
		// returning 0. Starting from 6, the sixth call returns 0 and so does every later one.
		if (mSendAttempts > 0) {
			mSendAttempts--;
		}

		return mSendAttempts;
	}

	/**
	 * Gets the length of the raw data packet.
	 *
	 * @return The length of the raw data packet.
	 */
	int getDataLength() {
		return mData.length;
	}

	/**
	 * Copy in raw data packet.
	 */
	void setRawData(byte[] data, int sOffset, int dOffset, int length) {
		// Offsets and length are not checked here; System.arraycopy throws
		// IndexOutOfBoundsException if either range falls outside its array.
		System.arraycopy(data, sOffset, mData, dOffset, length);
	}

	/**
	 * Gets a copy of the raw data packet.
	 *
	 * @return A deep copy of the raw data packet.
	 */
	byte[] getRawData() {
		// Returns a copy, so callers cannot change the packet's bytes through it.
		byte[] copy = new byte[mData.length];
		System.arraycopy(mData, 0, copy, 0, copy.length);
		return copy;
	}

	/**
	 * Copies part of the raw data packet into a destination array.
	 *
	 * @param src Offset in the packet data to copy from.
	 * @param dst Destination array.
	 * @param offset Offset in the destination array.
	 * @param length Number of bytes to copy
	 */
	void copyRawData(int src, byte[] dst, int offset, int length) {
		System.arraycopy(mData, src, dst, offset, length);
	}

	/**
	 * Gets a byte from the packet.
	 *
	 * @param offset Offset in bytes from start of packet.
	 * @return The byte at the desired offset.
	 */
	byte getByteField(int offset) {
		return mData[offset];
	}

	/**
	 * Gets an integer field from the packet.
	 *
	 * @param offset Offset of field from the start of the packet.
	 * @param numBytes Number of bytes in the integer.
	 * @param swapEndian Whether to swap the endian of the integer.
	 * @return Integer value
	 */
	int getIntField(int offset, int numBytes, boolean swapEndian) {
		return Utils.extractIntField(mData, offset, numBytes, swapEndian);
	}

	/**
	 * Gets a long field from the packet.
	 *
	 * @param offset Offset of field from the start of the packet.
	 * @param numBytes Number of bytes in the long.
	 * @param swapEndian Whether to swap the endian of the long.
	 * @return Long value
	 */
	long getLongField(int offset, int numBytes, boolean swapEndian) {
		return Utils.extractLongField(mData, offset, numBytes, swapEndian);
	}

	/**
	 * Gets an array field from the packet.
	 *
	 * @param offset Offset of field from the start of the packet.
	 * @param length Length of the array.
	 * @param swapEndian Whether to swap the ordering of the array.
	 * @return Array from packet.
	 */
	byte[] getArrayField(int offset, int length, boolean swapEndian) {
		byte[] arrayField = new byte[length];
		System.arraycopy(mData, offset, arrayField, 0, arrayField.length);

		// Only the copy is reversed; mData keeps its order.
		if (swapEndian) {
			Utils.reverseBytes(arrayField);
		}

		return arrayField;
	}

	/**
	 * Puts a byte at a field in the packet.
	 *
	 * @param val Byte value to store.
	 * @param offset Offset to store.
	 */
	void putField(byte val, int offset) {
		mData[offset] = val;
	}

	/**
	 * Puts a long at a field in the packet.
	 *
	 * @param val Long value to store.
	 * @param offset Offset to start storing.
	 * @param numBytes Number of bytes to store.
	 * @param swapEndian If endianness needs to be swapped.
	 */
	void putField(long val, int offset, int numBytes, boolean swapEndian) {
		Utils.putField(val, mData, offset, numBytes, swapEndian);
	}

	/**
	 * Puts an integer at a field in the packet.
	 *
	 * @param val Integer value to store.
	 * @param offset Offset to start storing.
	 * @param numBytes Number of bytes to store.
	 * @param swapEndian If endianness needs to be swapped.
	 */
	void putField(int val, int offset, int numBytes, boolean swapEndian) {
		Utils.putField(val, mData, offset, numBytes, swapEndian);
	}

	/**
	 * Replace packet array values with an array in a field.
	 *
	 * @param val Array of data to load into field.
	 * @param srcOffset Offset within the source array.
	 * @param dstOffset Offset in the array packet to put field.
	 * @param numBytes Number of bytes to store.
	 * @param swapEndian If data needs to be reversed.
	 */
	void putField(byte[] val, int srcOffset, int dstOffset, int numBytes, boolean swapEndian) {
		Utils.putArrayField(val, srcOffset, mData, dstOffset, numBytes, swapEndian);
	}
}
