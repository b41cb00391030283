/*
 * Lifecycle states of an operation; OperationList checks FAILED for child failures.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

public enum OperationState {
    
    INITIALIZED, 
    PAUSED,
    ACTIVE,
    COMPLETED,
    FAILED,
    CANCELLED;
}
