/*
 * Base for operations that purge a Purgeable's stored files; it marks every such operation
 * cancelable, and subclasses report their target and the bytes their deletions removed.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;

public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {

    protected AbstractPurgeOperation(boolean isStateChanging) {
        super(isStateChanging);
        _isCancelable = true;
    }

    abstract long getBytesPurged();

    abstract Purgeable getPurgeable();
}
