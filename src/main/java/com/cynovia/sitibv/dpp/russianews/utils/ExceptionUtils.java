/*
 * Singleton that turns IOExceptions into DistributionExceptions tagged with a ViewerExceptionCode,
 * and reduces such exceptions back to a coarse DownloadFailureType. The two methods agree on
 * codes: NETWORK_UNAVAILABLE becomes NETWORK, NOT_ENOUGH_SPACE_TO_DOWNLOAD becomes FULL_DISK, and
 * anything else, including UNKNOWN_ERROR, becomes OTHER.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

@Singleton
public class ExceptionUtils {

	public enum DownloadFailureType {
		NETWORK, FULL_DISK, OTHER;
	}

	private final NetworkUtils _networkUtils;
	private final FileUtils _fileUtils;

	@Inject
	public ExceptionUtils(NetworkUtils networkUtils, FileUtils fileUtils) {
		_networkUtils = networkUtils;
		_fileUtils = fileUtils;
	}

	/**
	 * Converts {@link IOException} into {@link DistributionException} with
	 * relevant {@link ViewerExceptionCode} value.
	 * 
	 * @param exception
	 *            exception
	 * @return {@link DistributionException} instance
	 */
	public DistributionException convertIOException(IOException exception) {
		ViewerExceptionCode errorCode;
		DistributionException distributionException;
		// Checks run in a fixed order and the first match wins: exception type, then connectivity,
		// then free space. A SocketException on a full disk therefore reports a network error, not
		// a space error.
		if (exception instanceof SocketException || exception instanceof UnknownHostException || exception instanceof InterruptedIOException || exception instanceof SSLException) {
			errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
			distributionException = new DistributionException(errorCode, "No network error", exception, null, -1);
		} else if (!_networkUtils.isOnline()) {
			errorCode = ViewerExceptionCode.NETWORK_UNAVAILABLE;
			distributionException = new DistributionException(errorCode, "No network error", exception, null, -1);
		} else if (_fileUtils.getAvailableSpaceOnSdCard() < (30 * 1000 * 1000)) {
			// Treat a nearly full disk as out of space.
			errorCode = ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD;
			// The free-space threshold compared above is 30 * 1000 * 1000 = 30,000,000 in the
			// units getAvailableSpaceOnSdCard returns; this branch is reached only when the device
			// reports being online.
			distributionException = new DistributionException(errorCode, "Out of disk space error", exception, null, -1);
		} else {
			errorCode = ViewerExceptionCode.UNKNOWN_ERROR;
			distributionException = new DistributionException(errorCode, "Unknown Error", exception, null, -1);
		}

		return distributionException;
	}

	/**
	 * A null throwable fails the instanceof test and yields OTHER, as does any
	 * DistributionException whose code is neither network nor disk related.
	 */
	public DownloadFailureType getDownloadFailureType(Throwable throwable) {
		if (throwable instanceof DistributionException) {
			DistributionException distributionException = (DistributionException) throwable;
			ViewerExceptionCode errorCode = distributionException.getErrorCode();
			if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
				return DownloadFailureType.NETWORK;
			} else if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD) {
				return DownloadFailureType.FULL_DISK;
			}
		}

		return DownloadFailureType.OTHER;
	}
}
