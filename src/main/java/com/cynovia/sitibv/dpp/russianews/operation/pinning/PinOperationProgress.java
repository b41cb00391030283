/*
 * Holds a fixed maximum and a current value that one thread sets and others read; the volatile
 * field makes updates visible across threads.
 */
package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress {
	private final long _maxProgress;
	private volatile long _currentProgress;

	public PinOperationProgress(long maxProgress) {
		_maxProgress = maxProgress;
	}

	@Override
	public long getMaxProgress() {
		return _maxProgress;
	}

	@Override
	public long getCurrentProgress() {
		return _currentProgress;
	}

	@Override
	public double getProgressPercent() {
		// Returns a fraction, not a percentage: 25 of 100 gives 0.25. A maximum of 0 yields NaN or
		// Infinity.
		return (double)_currentProgress / (double)_maxProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		_currentProgress = currentProgress;
	}
}
