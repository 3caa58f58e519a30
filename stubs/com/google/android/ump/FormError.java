// Stand-in for the User Messaging Platform SDK class of the same name (the SDK is served by no registry here).
package com.google.android.ump;

/** Stand-in: an error code and message from the consent SDK. */
public final class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
