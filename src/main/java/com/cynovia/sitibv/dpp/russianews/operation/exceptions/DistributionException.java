/*
 * Error for failed distribution requests that keeps the request URL and response code and maps the
 * error code to a localized message for the user.
 */
package com.cynovia.sitibv.dpp.russianews.operation.exceptions;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerException;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {
	private static final long serialVersionUID = 1L;

	private final URL _url;
	private final int _responseCode;

	public DistributionException(ViewerExceptionCode errorCode, String detailMessage, Throwable throwable, URL url, int responseCode) {
		// The detail text is joined to "URL: " with no separator, so "Fetch failed" with a null
		// URL and code 404 gives "Fetch failedURL: Unknown, ResponseCode: 404".
		super(errorCode, detailMessage +
			"URL: " + (url != null ? url : "Unknown") +
			", ResponseCode: " + responseCode, throwable);

		_url = url;
		_responseCode = responseCode;
	}

	public URL getUrl() {
		return _url;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	@Override
	public String getUserFacingErrorMessage() {

		String message;
		// Any code other than these three falls back to the generic unknown-error string.
		switch (getErrorCode()) {
		case NOT_FOUND:
			message = MainApplication.getResourceString(R.string.error_NotFound);
			break;
		case BAD_RESPONSE:
			message = MainApplication.getResourceString(R.string.error_BadResponse);
			break;
		case INVALID_TICKET:
			message = MainApplication.getResourceString(R.string.error_TicketInvalid);
			break;
		default:
			message = MainApplication.getResourceString(R.string.error_Unknown);
			break;
		}

		return message;
	}
}
