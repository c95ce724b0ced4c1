/*
 * Base checked exception that carries a ViewerExceptionCode and a flag marking the failure as
 * temporary.
 */
package com.cytaza.android2;

/**
 * Generic exceptions for all Viewer exceptions.
 *
 */
public abstract class ViewerException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Stays false unless the constructor that takes a boolean sets it; the field is public, so it
     * can also be changed later.
     */
    public boolean temporary = false;

    private final ViewerExceptionCode _errorCode;

    public ViewerException(ViewerExceptionCode errorCode, String message) {
        // The code is appended by its enum name, so the message Missing with NOT_FOUND becomes
        // Missing (Code NOT_FOUND).
        super(message + " (Code " + errorCode + ")");

        this._errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable innerException) {
        super(message + " (Code " + errorCode + ")", innerException);

        this._errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, boolean isTemporary) {
        super(message + " (Code " + errorCode + ")");

        this._errorCode = errorCode;
        this.temporary = isTemporary;
    }

    public ViewerExceptionCode getErrorCode() {
        return this._errorCode;
    }

    public String getUserFacingErrorMessage() {
        // Each sub-class is expected to return an override for this message
        return null;
    }

}
