package com.galvezo.legacy.library.webapi;

/**
 * Receives the result of a WebApiResponseTask on the main thread. A null response means the call
 * failed.
 */
public interface WebApiResponseTaskListener<T> {
    void onLoadComplete(Integer responseCode, T response);
}
