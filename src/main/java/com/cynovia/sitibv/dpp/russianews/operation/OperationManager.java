/*
 * Holds a registry of live operations keyed by id and assigns an id to any operation that arrives
 * without one. The constructor starts a FutureTask on the background executor. Each call to
 * generateOperationId takes that task's result and then queues a fresh task, so the next
 * registration usually finds an id already made. Map changes happen under the write lock. That
 * lock also serializes the swap of _uuidRequest, because generateOperationId is only reached from
 * registerOperation.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingHashMap;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

// Keeps track of registered Operations and assigns IDs to those that have none.
// IDs are generated ahead of time on the background executor.
@Singleton
public class OperationManager {
    
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();
    
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    
    BackgroundExecutor _executor;
    
    /**
     * Replaced only inside generateOperationId, while registerOperation holds the write lock.
     */
    private FutureTask<String> _uuidRequest = null;
    
    @Inject
    public OperationManager(BackgroundExecutor executor) {
        _executor = executor;
        // _uuidCallable is declared below, but field initializers run before the constructor body,
        // so it is already set here.
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        _executor.execute(_uuidRequest);
    }

    void registerOperation(Operation<?> operation) {
        _writeLock.lock();
        try {
            // Only operations without an id get one. If generation fails, the error is logged
            // and an id is generated directly instead.
            if(operation.getId() == null) {
                try {
                    operation.setId(generateOperationId());
                }
                catch(InterruptedException e) {
                    // Restores the interrupt flag that get() cleared before falling back to an id
                    // made inline.
                    Thread.currentThread().interrupt();
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
                    operation.setId("Native-" + UUID.randomUUID());
                }
                catch(ExecutionException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
                    operation.setId("Native-" + UUID.randomUUID());
                }
            }
            // An operation whose id is already present replaces the earlier entry.
            _currentOperations.put(operation.getId(), operation);
        }
        finally {
            _writeLock.unlock();
        }
    }
    
    void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            _currentOperations.remove(operation.getId());
        }
        finally {
            _writeLock.unlock();
        }
    }

    private String generateOperationId() throws InterruptedException, ExecutionException {
        try {
            return _uuidRequest.get();
        }
        finally {
            // Runs even when get() throws, so a failed or interrupted task is always replaced and
            // the next call waits on a new one.
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }
    
    private Callable<String> _uuidCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            return "Native-" + UUID.randomUUID();
        }
    };
}
