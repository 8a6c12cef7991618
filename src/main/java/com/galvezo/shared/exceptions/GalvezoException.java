/*
 * Checked base exception whose four constructors only forward message and cause to Exception;
 * UnsupportedEventTypeException builds on it.
 */
package com.galvezo.shared.exceptions;

public class GalvezoException extends Exception {

	public GalvezoException() {
		super();
	}

	public GalvezoException(String detailMessage) {
		super(detailMessage);
	}

	public GalvezoException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GalvezoException(Throwable throwable) {
		super(throwable);
	}

}
