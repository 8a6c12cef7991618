package com.galvezo.legacy.library.model;

/**
 * The server's envelope: {"response": ...} on success, {"error": "..."} on failure.
 */
public class Response<T> {
    public T response;
    public String error;
}
