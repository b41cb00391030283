/*
 * Sums the bytes downloaded across files. setBytesDownloaded stores each file's latest absolute
 * count and adds only the difference to the running total, and the percent divides that total by
 * the size fixed at construction.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import java.io.File;
import java.util.HashMap;

public class FileListDownloadProgress implements OperationProgress {
	private long _bytesDownloaded = 0;
	private final HashMap<File, Long> _bytesDownloadedMap = new HashMap<File, Long>();
	private final long _totalBytes;

	public FileListDownloadProgress(long totalBytes) {
		_totalBytes = totalBytes;
	}

	@Override
	public long getMaxProgress() {
		return _totalBytes;
	}

	public void setBytesDownloaded(File file, long bytesDownloaded) {
		Long previouslyDownloaded = _bytesDownloadedMap.put(file, bytesDownloaded);
		long previousBytes = previouslyDownloaded == null ? 0 : previouslyDownloaded;
		// Example: reports of 100 and then 250 for one file add 100 and then 150; a first report
		// adds its full value.
		long deltaBytes = bytesDownloaded - previousBytes;

		_bytesDownloaded += deltaBytes;
	}

	@Override
	public long getCurrentProgress() {
		return _bytesDownloaded;
	}

	@Override
	public double getProgressPercent() {
		// Returns a fraction, not a percent; a total of zero gives NaN or Infinity from the double
		// division.
		return ((double) _bytesDownloaded) / _totalBytes;
	}
}
