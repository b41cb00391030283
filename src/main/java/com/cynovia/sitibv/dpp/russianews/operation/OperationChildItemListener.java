/*
 * Callback told of a child operation and the state read for it.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

public interface OperationChildItemListener {

	void onOperationChildItemStateChange(Operation<OperationProgress> operation, OperationState state);
}
