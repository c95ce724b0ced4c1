/*
 * Unchecked exception that carries only a detail message.
 */
package com.cytaza.android2.utils.concurrent;

public class CalledFromWrongThreadException extends RuntimeException {
	private static final long serialVersionUID = -2198043386254966905L;

	public CalledFromWrongThreadException(String detailMessage) {
		super(detailMessage);
	}

}
