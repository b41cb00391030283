/*
 * Sums the progress of several operations by keeping each one's last current and maximum values,
 * so a new report replaces its old one. For example, a child reporting 30 and then 50 of 200 moves
 * the totals to 30/200 and then 50/200, not 80.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import java.util.HashMap;
import java.util.Map;

public class OperationBucketProgress implements OperationProgress {

	private final Map<Operation, Long> _currentProgressMap = new HashMap<>();
	private final Map<Operation, Long> _maxProgressMap = new HashMap<>();
	private long _currentProgress = 0;
	private long _maxProgress = 0;

	@Override
	public synchronized long getCurrentProgress() {

		return _currentProgress;
	}

	@Override
	public synchronized long getMaxProgress() {

		return _maxProgress;
	}

	public synchronized void updateOperationProgress(Operation<OperationProgress> operation) {

		Long previous = _currentProgressMap.get(operation);
		long diff;
		OperationProgress progress = operation.getProgress();
		// An operation with no progress yet counts as 0 for both values.
		Long current = progress == null ? 0 : progress.getCurrentProgress();
		_currentProgressMap.put(operation, current);
		diff = current - (previous == null ? 0 : previous);
		_currentProgress += diff;

		previous = _maxProgressMap.get(operation);
		current = progress == null ? 0 : progress.getMaxProgress();
		_maxProgressMap.put(operation, current);
		diff = current - (previous == null ? 0 : previous);
		_maxProgress += diff;
	}

	@Override
	public synchronized double getProgressPercent() {

		// Returns a fraction, not a percentage: 50 of 200 gives 0.25, and a current total of 0
		// returns 0 without dividing.
		return _currentProgress == 0 ? 0 : (double)_currentProgress/_maxProgress;
	}
}
