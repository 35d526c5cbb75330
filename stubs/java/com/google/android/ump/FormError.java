// Stand-in for Google's User Messaging Platform (a consent service, not served).
package com.google.android.ump;

/**
 * Has no getErrorCode or getMessage, unlike the library's FormError.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
