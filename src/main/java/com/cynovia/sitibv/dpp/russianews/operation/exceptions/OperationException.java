/*
 * Error raised by operations that carries only an error code and a message, with no cause and no
 * message mapping of its own.
 */
package com.cynovia.sitibv.dpp.russianews.operation.exceptions;

import com.cynovia.sitibv.dpp.russianews.ViewerException;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;

public class OperationException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public OperationException(ViewerExceptionCode errorCode, String msg) {
		super(errorCode, msg);
	}
}
