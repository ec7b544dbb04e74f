/*
 * A checked exception for failed packet crypto, with an optional cause such as a wrapped cipher
 * exception.
 */
package com.calterex.mesh;

/**
 * Thrown when a packet cannot be encrypted or decrypted.
 */
final class CryptoFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	CryptoFailedException(String message) {
		super(message);
	}

	CryptoFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
