/*
 * Sets a new last-accessed time on any Purgeable and persists it. Before doing so, it logs the
 * target's simple class name, the time and the id. Its Void progress type means it reports no
 * progress value.
 */
package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Purgeable;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {
    private final Purgeable _purgeable;
    private final long _lastAccessedTime;

    public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime) {
        super(true);

        _purgeable = purgeable;
        _lastAccessedTime = lastAccessedTime;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s",
            _purgeable.getClass().getSimpleName(), _lastAccessedTime, _purgeable.getId());
        // Stores the time as given, with no comparison against the current value, so an older time
        // replaces a newer one.
        _purgeable.setLastAccessedTime(_key, _lastAccessedTime);
        _purgeable.persist();
    }

    @Override
    public String getThreadDescription() {
        return _purgeable.getId();
    }
}
