/*
 * Runs a sequence of child operations, one at a time, inside this operation's own doWork, taking
 * the children from getItems and skipping null items and items that report no work. The running
 * child is kept in _currentOperation under this object's monitor, so cancel, pause and resume on
 * the list are passed on to that child. Child state changes go to the registered
 * OperationChildItemListeners, and child progress becomes the list's own progress. Each item
 * decides whether its failure ends the list or lets the next item run.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;

/**
 * An OperationList is a composite of operations, run one after another in the order returned by {@link #getItems()}.
 */
public abstract class OperationList extends Operation<OperationProgress> {
    
    /**
     * Written only under this object's monitor in doWork and read under it by cancel, pause,
     * resume and addOperationChildItemListener; null before the first child is submitted.
     */
    private Operation<OperationProgress> _currentOperation = null;
    /**
     * Weak keys let an entry drop once its key is otherwise unreachable; every access, including
     * the iteration in _stateChangeHandler, synchronizes on this map.
     */
    private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<Object, OperationChildItemListener>();
    
    public OperationList() {
        super(false);
        // Enables pause and cancel on the list itself; the overrides below then pass these to the
        // running child.
        _isPausable = true;
        _isCancelable = true;
    }
    
    public void addOperationChildItemListener(final Object key, OperationChildItemListener listener) {
        synchronized(_listeners) {
            _listeners.put(key, listener);
        }
        
        // The child is copied under the lock and the callback is made outside it, so listener code
        // never runs while holding this object's monitor.
        Operation<OperationProgress> op;
        synchronized(this) {
            op = _currentOperation;
        }
        if(op != null) {
            // A new listener gets the running child's current state at once rather than waiting
            // for its next change.
            listener.onOperationChildItemStateChange(op, op.getState());
        }
    }
    public void removeOperationChildItemListener(final Object key) {
        synchronized(_listeners) {
            _listeners.remove(key);
        }
    }

    // Overrides

    @Override
    public boolean cancel() { 
        // The call reaches the child only when the base call succeeded; holding the lock keeps
        // doWork from swapping in a new child mid-call.
        boolean success = super.cancel();
        if(success) {
            synchronized(this) {
                if(_currentOperation != null) {
                    _currentOperation.cancel();
                }
            }
        }
        return success;
    }
    
    @Override
    public boolean pause() {
        boolean success = super.pause();
        if(success) {
            synchronized(this) {
                if(_currentOperation != null) {
                    _currentOperation.pause();
                }
            }
        }
        return success;
    }
    
    @Override
    public boolean resume() {
        boolean success = super.resume();
        if(success) {
            synchronized(this) {
                if(_currentOperation != null) {
                    _currentOperation.resume();
                }
            }
        }
        return success;
    }
    
    @Override
    public void doWork() throws Throwable {
        
        OperationListItem[] operationItems = getItems();
        for (OperationListItem item : operationItems) {
            if(item == null || !item.needsToPerformOperation()) {
                continue;
            }
            
            // Checked before submitting, so an interrupted list submits no further child.
            checkForInterruption();
            
            // Submitted outside the lock, so cancel, pause and resume are not blocked while the
            // item builds its operation.
            Operation<OperationProgress> nextOperation = item.submitOperation();
            synchronized(this) {
                try {
                    // Re-checked under the lock because a cancel that arrived during
                    // submitOperation saw the previous child or null; the new child is cancelled
                    // here before rethrowing, and any later cancel will see it stored.
                    checkForInterruption();
                }
                catch(CancellationException e) {
                    if(nextOperation != null) {
                        nextOperation.cancel();
                    }
                    throw e;
                }
                _currentOperation = nextOperation;
            }
            
            // An item may return null from submitOperation; the loop then moves to the next item.
            if(_currentOperation == null) {
                continue;
            }
            
            _currentOperation.getStateChangeSignal().add(_stateChangeHandler);
            // Dispatched once by hand after subscribing, so listeners learn the child's state even
            // if it changed before the handler was added.
            _stateChangeHandler.onDispatch(_currentOperation);
            
            _currentOperation.getProgressSignal().add(_progressChangeHandler);
            _progressChangeHandler.onDispatch(_currentOperation);
            
            _currentOperation.waitForCompletion();
            
            _currentOperation.getStateChangeSignal().remove(_stateChangeHandler);

            _currentOperation.getProgressSignal().remove(_progressChangeHandler);
            // Null progress clears the list's progress between children.
            _progressChangeHandler.onDispatch(null);

            // Perform our success/fail logic
            if(_currentOperation.getState() == OperationState.FAILED) {
                // onFailure runs for every failed child, terminal or not; an exception it throws
                // leaves doWork at once.
                item.onFailure(_currentOperation);
                
                // A non-terminal failure falls through and the loop goes on to the next item.
                if(item.isFailureTerminal()) {
                    if(_currentOperation.getThrowable() != null) {
                        // The child's own throwable is rethrown so the list fails with the same
                        // cause; without one, the list marks itself FAILED and stops.
                        throw _currentOperation.getThrowable();
                    }
                    else {
                        DpsLog.e(DpsLogCategory.OPERATIONS, "Operation failed %s", _currentOperation);
                        setState(OperationState.FAILED);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Called once per doWork run; the returned array may contain null entries, which are skipped.
     */
    protected abstract OperationListItem[] getItems();
    
    
    /*
     * Implementing Classes should instantiate Objects of this class
     * during when constructing their respective Operation items List
     */
    public abstract class OperationListItem {
        
        public OperationListItem() {
            
        }
        
        /**
         * Submits the operation for this item.
         * @return the submitted operation
         */
        public abstract Operation<OperationProgress> submitOperation() throws Exception;
        
        /**
         * Check and return if the Operation Needs to Perform.
         * @return true if the operation has to be submitted
         */
        public abstract boolean needsToPerformOperation();
        
        /**
         * Return true by default.
         * @return true if a failure of this item ends the list
         */
        public boolean isFailureTerminal() {
            // By default any failed item stops the whole list.
            return true;
        }
        
        /**
         * Operation has failed, do extra operations if needed.
         * Does nothing by default.
         * @param op the failed operation
         */
        public void onFailure(Operation op) throws Exception {
            return;
        }
        
    }
    
    private final Signal.Handler<Operation<OperationProgress>> 
            _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            // The state is read when the handler runs, and every listener gets the same value.
            OperationState state = operation.getState();
            
            synchronized(_listeners) {                    
                for(OperationChildItemListener listener  : _listeners.values()) {
                    listener.onOperationChildItemStateChange(operation, state);
                }
            }
            
        }
    };
    
    private final Signal.Handler<Operation<OperationProgress>> 
            _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> data) {
            // A null operation maps to null progress, which is how doWork clears progress after
            // each child.
            updateProgress((data == null) ? null : data.getProgress());
        }
    };
}
