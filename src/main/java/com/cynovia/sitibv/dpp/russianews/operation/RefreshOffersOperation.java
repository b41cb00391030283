/*
 * Asks the injected entitlement service to refresh offers for one content element, logging in the
 * performance category before and after. The constructor only stores the element; the service
 * field is filled by member injection afterwards, so injection must happen before doWork runs.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

import javax.inject.Inject;

/**
 * An operation to trigger the refresh of entitlement offers.
 */
public class RefreshOffersOperation extends Operation<OperationProgress>
{
    // Fields
    private final ContentElement<?> _element;

    @Inject
    EntitlementService _entitlementService;

    /**
     * Constructor
     * @param element The {@link com.cynovia.sitibv.dpp.russianews.model.ContentElement} to refresh.
     */
    public RefreshOffersOperation(ContentElement<?> element)
    {
        super(false);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
        // If refreshOffers throws, the "Done" line is not logged and the throwable leaves doWork.
        _entitlementService.refreshOffers(_element);
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
    }

}
