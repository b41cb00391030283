/*
 * Hides an UnknownHostException from android.util.Log's cause-chain check: getCause returns null,
 * while printStackTrace prints the wrapped exception's own trace.
 */
package com.cynovia.sitibv.dpp.russianews.debug.log;

import java.io.PrintWriter;
import java.net.UnknownHostException;

class DpsUnknownHostException extends Exception {

  private final UnknownHostException _exception;

  public DpsUnknownHostException(final UnknownHostException exception) {
    super(exception);
    _exception = exception;
  }

  @Override
  public void printStackTrace(final PrintWriter err) {
    _exception.printStackTrace(err);
  }

  @Override
  public Throwable getCause() {
    return null;
  }

}
