/*
 * Gson JsonParseException subtype, so it is unchecked and can be thrown from inside Gson parsing;
 * each constructor only forwards its arguments.
 */
package com.galvezo.shared.exceptions;

import com.google.gson.JsonParseException;

public class BadJsonException extends JsonParseException {

	public BadJsonException(String msg){
		super(msg);
	}
	
	public BadJsonException(String msg, Throwable cause){
		super(msg, cause);
	}
	
	public BadJsonException(Throwable cause){
		super(cause);
	}
}
