package com.tapsdk.tapad.internal.http.exception;

/**
 * A failed request: the HTTP status and body of a non-2xx response, or code 9999 with an empty
 * body for a transport failure.
 */
public class ApiException extends Exception {
    /**
     * The HTTP status, or 9999 when no response arrived.
     */
    public final int code;

    /**
     * The response body; empty for code 9999.
     */
    public final String body;

    public ApiException(int code, String message, String body) {
        super(message);
        this.code = code;
        this.body = body;
    }
}
