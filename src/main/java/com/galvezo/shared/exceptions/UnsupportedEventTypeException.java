package com.galvezo.shared.exceptions;

/**
 * Checked through GalvezoException. The no-argument form leaves both message and cause null.
 */
public class UnsupportedEventTypeException extends GalvezoException {

	public UnsupportedEventTypeException() {
	}

	public UnsupportedEventTypeException(String detailMessage) {
		super(detailMessage);
	}

	public UnsupportedEventTypeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnsupportedEventTypeException(Throwable throwable) {
		super(throwable);
	}
}
