package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

/**
 * Exception that indicates the method it was thrown from was executed on an
 * incorrect thread.
 */
public class CalledFromWrongThreadException extends RuntimeException {
    private static final long serialVersionUID = -2198043386254966905L;

    /**
     * Instantiates a new {@link CalledFromWrongThreadException} with the
     * given message.
     * @param string Message pertaining to the exception. This will be included in the
     *               standard {@link Exception} message.
     */
    public CalledFromWrongThreadException(String string) {
        // Unchecked, so methods that enforce their thread need not declare it.
        super(string);
    }

}
