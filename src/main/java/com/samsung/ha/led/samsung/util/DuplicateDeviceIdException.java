/*
 * An unchecked exception that carries a detail message, so code that throws it need not declare
 * it.
 */
package com.samsung.ha.led.samsung.util;

public class DuplicateDeviceIdException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public DuplicateDeviceIdException(String detailMessage) {
		super(detailMessage);
	}
}
