/*
 * Implements OperationOwner with a map of current operations keyed by id and at most one
 * state-changing operation, which receives this owner's ModificationKey. validateKey accepts
 * exactly that key object, or defers to the parent validator. When the state-changing operation
 * completes, the key is replaced, so the key it held stops validating here. Subclasses can react
 * to changes of the state-changing operation through onStateChangingOperationChange.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingHashMap;
import com.cynovia.sitibv.dpp.russianews.utils.KeyValidator;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;

import java.util.Map;

public class OperationOwnerDelegate implements OperationOwner {
     /**
      * Handed to each state-changing operation on registration and replaced when that operation
      * completes.
      */
     protected ModificationKey _modificationKey = new ModificationKey();
     private final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
     protected KeyValidator _parentValidator = null;

     private final Object _stateChangingOperationLock = new Object();
     /**
      * Guarded by _stateChangingOperationLock, like _modificationKey.
      */
     private Operation _stateChangingOperation = null;

     /**
      * @param parentValidator The parent validator
      */
     public OperationOwnerDelegate(KeyValidator parentValidator) {
          _parentValidator = parentValidator;
     }

     @Override
     public synchronized boolean validateKey(ModificationKey key) {
          ModificationKey currentKey;
          synchronized (_stateChangingOperationLock) {
               // Read under the lock because operationComplete replaces the key under the same
               // lock.
               currentKey = _modificationKey;
          }
          // Identity comparison: after a completion, the old key fails here unless the parent
          // validator accepts it.
          return key == currentKey || ((_parentValidator != null) && _parentValidator.validateKey(key));
     }


     public Map<String, Operation<?>> getCurrentOperations() {
          // Returns the live map itself, so callers see later registrations and removals.
          return _currentOperations;
     }

     @Override
     public final Operation<?> getCurrentStateChangingOperation() {
          synchronized (_stateChangingOperationLock) {
               return _stateChangingOperation;
          }
     }

     public final void setCurrentStateChangingOperation(Operation<?> operation) {
          synchronized(_stateChangingOperationLock) {
               Operation oldOperation = _stateChangingOperation;
               _stateChangingOperation = operation;
               // The hook runs while _stateChangingOperationLock is held.
               onStateChangingOperationChange(oldOperation, operation);
          }
     }

     /**
      * Adds the operation to the list of current operations and, if it is state changing, provides it the modification key.
      * @param operation The operation to register <b>must not be null</b>
      */
     @Override
     public final void registerOperation(Operation<?> operation) {
          if(operation.isStateChanging()) {
               synchronized (_stateChangingOperationLock) {
                    Operation<?> currentOp = getCurrentStateChangingOperation();
                    // Conflict needs both a different object and a different id; another object
                    // with the same id is accepted and becomes the current one.
                    if(currentOp != null && !currentOp.equals(operation) && !currentOp.getId().equals(operation.getId())) {
                         DpsLog.d(DpsLogCategory.OPERATIONS, "Cannot add a StateChanging Operation %s@%s to %s@%s when one already exists. Existing operation: %s@%s", operation.getClass().getSimpleName(), Integer.toHexString(operation.hashCode()), operation._owner.getClass().getSimpleName(), Integer.toHexString(operation._owner.hashCode()), currentOp.getClass().getSimpleName(), Integer.toHexString(currentOp.hashCode()));
                         throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists. Existing operation: " + currentOp);
                    }
                    // Registering the same instance again skips the change hook but still provides
                    // the key below.
                    if(currentOp != operation) {
                         setCurrentStateChangingOperation(operation);
                    }
                    operation.provideKey(_modificationKey);
               }
          }

          synchronized (_currentOperations) {
               _currentOperations.put(operation.getId(), operation);
          }
     }

     /**
      * Removes the operation from the list of current operations
      * @param operation The operation that has finished
      */
     @Override
     public void operationComplete(Operation<?> operation) {
          synchronized (_currentOperations) {
               _currentOperations.remove(operation.getId());
          }
          synchronized(_stateChangingOperationLock) {
               // Identity check: only the exact registered instance resets the key, not another
               // object sharing its id.
               if(getCurrentStateChangingOperation() == operation) {
                    _modificationKey = new ModificationKey();  // if the state changing operation is complete then the old key is no longer valid
                    setCurrentStateChangingOperation(null);
               }
          }
     }
     //
     // Override
     //
     protected void onStateChangingOperationChange(Operation oldOperation, Operation newOperation) {
     }
}
