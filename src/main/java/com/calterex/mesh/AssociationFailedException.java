/*
 * A checked exception that carries only a message, with no cause, for an association that cannot
 * start.
 */
package com.calterex.mesh;

/**
 * Thrown when an association cannot be started.
 */
final class AssociationFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	AssociationFailedException(String message) {
		super(message);
	}
}
