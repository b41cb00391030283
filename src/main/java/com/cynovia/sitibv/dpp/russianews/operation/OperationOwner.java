/*
 * Contract for owners that register and complete operations, expose their state-changing
 * operation, and validate modification keys.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.utils.KeyValidator;

public interface OperationOwner extends KeyValidator {
    
    public Operation<?> getCurrentStateChangingOperation();
    
    public void operationComplete(Operation<?> operation);
    
    public void registerOperation(Operation<?> operation);
}
