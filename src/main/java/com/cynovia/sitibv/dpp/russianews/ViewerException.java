package com.cynovia.sitibv.dpp.russianews;

/**
 * Base exception for any exceptions produced by the Viewer.
 */
public abstract class ViewerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;
    /**
     * Public and mutable. Only the boolean constructor sets it, so it is false otherwise.
     */
    public boolean temporary = false;

    /**
     * Construct an Exception with a message and an error code.
     *
     * @param errorCode Error code.
     * @param msg       Message or null.
     */
    public ViewerException(ViewerExceptionCode errorCode, String msg) {
        // msg is concatenated even when null, and the enum's name is appended, not its number. A
        // null message with NOT_FOUND gives "null (Code NOT_FOUND)".
        super((msg + " (Code " + errorCode + ")"));
        this._errorCode = errorCode;
    }

    /**
     * Construct an Exception with a message, an error code and a Throwable.
     *
     * @param errorCode Error code.
     * @param msg       Message or null.
     * @param e         Throwable.
     */
    public ViewerException(ViewerExceptionCode errorCode, String msg, Throwable e) {
        super((msg + " (Code " + errorCode + ")"), e);
        this._errorCode = errorCode;
    }

    public ViewerException(ViewerExceptionCode errorCode, String msg, boolean temporary) {
        super((msg + " (Code " + errorCode + ")"));
        this._errorCode = errorCode;
        this.temporary = temporary;
    }

    /**
     * @return The error code associated with this exception.
     */
    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    /**
     * Get the user-facing error message associated with this error, if it exists.
     */
    public String getUserFacingErrorMessage() {
        // The base class has no user-facing text. Callers must handle null here.
        return null;
    }
}
