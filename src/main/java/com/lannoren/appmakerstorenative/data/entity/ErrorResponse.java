/*
 * Carries a server error reply, a status plus an optional code and message, and reads as its
 * message text.
 */
package com.lannoren.appmakerstorenative.data.entity;

public class ErrorResponse {
    public int status;
    public Error error;

    @Override
    public String toString() {
        // Falls back to "Network error" when no error object was set.
        return (error != null) ? error.message : "Network error";
    }

    public static class Error {
        public static final String STATUS_LOCKED = "app_blocked";
        public String code;
        public String message;
    }

    public ErrorResponse() {
    }

    /**
     * Creates the Error holder so that toString returns the given message.
     */
    public ErrorResponse(String message) {
        if (this.error == null) {
            error = new Error();
        }
        error.message = message;
    }
}
