/*
 * Abstract base for result objects that carry an error flag and message, plus a parenthesised form
 * of the message for display.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

public abstract class BaseResult {
    boolean isError = false;
    String errorMsg = null;


    public BaseResult() {
    }

    /**
     * Returns this so a caller can set the error and return the result in one expression.
     */
    public BaseResult setError(boolean isError, String errorMsg) {
        this.isError = isError;
        this.errorMsg = errorMsg;
        return this;
    }




    public boolean isError() {
        return isError;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Wraps the message in parentheses, so "timeout" becomes "(timeout)", and gives "(?)" when no
     * message is set.
     */
    public String getFormattedErrorMsg() {
        if (errorMsg == null) {
            return "(?)";
        } else {
            return "(" + errorMsg + ")";
        }
    }
}
