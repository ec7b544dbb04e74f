/*
 * Encrypts and decrypts MCP packets with AES-CTR under the caller's key. The header bytes up to
 * the destination address are left in clear, and the counter block is built from the shared
 * MCP.networkIv plus those clear bytes. Both entry points call the same routine.
 */
package com.calterex.mesh;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in counter mode over an MCP packet, keyed with the network key.
 * <p>
 * The sequence number and source address (bytes 0-4) stay in clear, since they are checked
 * before the packet is decrypted; the rest is encrypted. The counter block is the network IV,
 * the sequence number and the source address as they are on the wire, and a three byte block
 * counter starting at 0. Encryption and decryption are the same operation.
 */
final class AesCtrMcp {

	/** Bytes that stay in clear and make the nonce: SQN and SRC. */
	static final int CLEAR_LENGTH = MCP.HEADER.OFFSET_DST_ADDR;

	/**
	 * The counter takes the last three bytes of the block and starts at zero, so up to 2^24 blocks
	 * get distinct counters.
	 */
	private static final int COUNTER_LENGTH = 3;

	private AesCtrMcp() {
	}

	static byte[] encryptMCP(byte[] data, byte[] key) throws CryptoFailedException {
		return crypt(data, key);
	}

	static byte[] decryptMCP(byte[] data, byte[] key) throws CryptoFailedException {
		return crypt(data, key);
	}

	private static byte[] crypt(byte[] data, byte[] key) throws CryptoFailedException {
		// A packet of exactly CLEAR_LENGTH bytes passes this check and comes back as an unchanged
		// copy, since zero bytes are encrypted.
		if (data == null || key == null || data.length < CLEAR_LENGTH) {
			throw new CryptoFailedException("No key or packet too short to encrypt.");
		}
		// AES needs a 16-byte IV, so networkIv must be 16 minus the five clear bytes minus three
		// counter bytes, which is 8 bytes long. Any other length makes init throw, and that is
		// reported as CryptoFailedException.
		byte[] counterBlock = new byte[MCP.networkIv.length + CLEAR_LENGTH + COUNTER_LENGTH];
		System.arraycopy(MCP.networkIv, 0, counterBlock, 0, MCP.networkIv.length);
		System.arraycopy(data, 0, counterBlock, MCP.networkIv.length, CLEAR_LENGTH);

		byte[] result = new byte[data.length];
		System.arraycopy(data, 0, result, 0, CLEAR_LENGTH);
		try {
			// ENCRYPT_MODE serves both directions because CTR XORs the same keystream over the
			// data either way.
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
					new IvParameterSpec(counterBlock));
			cipher.doFinal(data, CLEAR_LENGTH, data.length - CLEAR_LENGTH, result, CLEAR_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new CryptoFailedException("AES-CTR failed.", e);
		}
		return result;
	}
}
