/*
 * Refreshes entitlements for an element's product ids when the element has no entitlement yet, and
 * logs the start and end.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.logging.LoggingService;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

import javax.inject.Inject;

public class RefreshEntitlementsOperation extends Operation<OperationProgress> {
    @Inject
    EntitlementService _entitlementService;
    
    @Inject
    LoggingService _loggingService;
 
    private final ContentElement<?> _element;
    
    public RefreshEntitlementsOperation(ContentElement<?> element) {
        super(true);
        _element = element;
    }
    
    @Override
    protected void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
        try {
            // An element that already has an entitlement skips the refresh.
            if(!_element.hasEntitlement()) {
                _entitlementService.refreshEntitlements(_element.getProductIds());
            }
        }
        catch(Exception e) {
            // Builds a log entry carrying the element id and the update-error event, then rethrows
            // so the operation fails.
            _loggingService.createLogBuilder().setEntityId(_element.getId()).setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError).setMessage("Error updating entitlements");
            throw e;
        }
        // Reached only when no exception was thrown.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
    }
}
