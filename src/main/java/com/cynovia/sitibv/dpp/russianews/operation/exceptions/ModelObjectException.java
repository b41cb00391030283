/*
 * Error about model objects whose user-facing text is localized only for the
 * search-with-no-results code.
 */
package com.cynovia.sitibv.dpp.russianews.operation.exceptions;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerException;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;

public class ModelObjectException extends ViewerException {
	private static final long serialVersionUID = 1L;

	public ModelObjectException(ViewerExceptionCode errorCode, String detailMessage, Throwable throwable) {
		super(errorCode, detailMessage, throwable);
	}

	@Override
	public String getUserFacingErrorMessage() {
		String message;
		switch (getErrorCode()) {
		case SEARCH_COLLECTION_NO_RESULTS:
			message = MainApplication.getResourceString(R.string.search_No_Results);
			break;
		default:
			// Every other code gets this fixed English text rather than a resource string.
			message = "Unknown Model Object Exception";
			break;
		}
		return message;
	}
}
