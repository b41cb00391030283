/*
 * Buys one product through the purchasing service. It then adds the resulting receipt to the
 * entitlement service and refreshes entitlements for that product only. An ITEM_ALREADY_OWNED
 * response is recovered by finding an existing receipt for the product, and any other response
 * besides OK fails the operation. User-facing problems are shown in dialogs posted to the
 * activity's UI thread, and the error is then rethrown so the operation fails. Both services
 * arrive by field injection, not through the constructor.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import android.app.AlertDialog;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementException;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;
import com.cynovia.sitibv.dpp.russianews.purchasing.Receipt;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class PurchaseOperation extends Operation<Void> {
    
    @Inject
    EntitlementService _entitlementService;
    
    @Inject
    PurchasingService _purchasingService;
    
    private final ContentElement<?> _element;
    private final String _productId;
    private final DpsActivity _activity;
    
    protected PurchaseOperation(ContentElement element, String productId, DpsActivity activity) {
        super(true);
        _element = element;
        _productId = productId;
        _activity = activity;
    }

    @Override
    protected void doWork() throws Throwable {
        PurchasingService.PurchaseResponse response = null;
        
        // A null service means field injection did not happen, which ends in IllegalStateException
        // below.
        if (_purchasingService != null)  {
            response = _purchasingService.purchase(_activity, _productId);
            if (response == null) {
                throw new IOException("Null purchase response");
            }
            // Only OK and ITEM_ALREADY_OWNED proceed; BILLING_UNAVAILABLE also shows an account
            // message, while other codes fail without a dialog, with the response name as the
            // message.
            if (response.response != PurchasingService.Response.ITEM_ALREADY_OWNED && response.response != PurchasingService.Response.OK) {
                if(response.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
                    alert(MainApplication.getResourceString(R.string.ru_wc_alert_google_account_with_billing_cannot_be_found));
                }
                throw new IOException(response.response.toString());
            }
            
            if (response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
                DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Calling getReceipts()...");
                // The first receipt whose productId equals _productId is taken; a null list leaves
                // the receipt unset.
                List<Receipt> receipts = _purchasingService.getReceipts();
                if(receipts != null) {
                    for(Receipt receipt : receipts) {
                        if(_productId.equals(receipt.productId)) {
                            response.receipt = receipt;
                            DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", _productId);
                            break;
                        }
                    }
                }
                // Reached only for ITEM_ALREADY_OWNED; on OK the receipt is whatever the purchase
                // response carried.
                if (response.receipt == null) {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", _productId);
                    alert(MainApplication.getResourceString(R.string.ru_wc_alert_receipt_not_found_entitlement_challenged));
                    throw new IOException(response.response.toString());
                }
            }
            
            try {
                _entitlementService.addReceipt(response.receipt);
            }
            catch(EntitlementException e) {
                // INVALID_PURCHASE and PROJECT_CONFIGURATION show the exception's own message;
                // every other code shows the generic entitlement message.
                switch(e.getErrorCode()) {
                    case INVALID_PURCHASE:
                    case PROJECT_CONFIGURATION:
                        alert(e.getUserFacingErrorMessage());
                        break;
                    default:
                        alert(MainApplication.getResourceString(R.string.ru_wc_alert_purchase_entitlement_challenged));
                        break;
                }
                throw e;
            }
            catch(IOException e) {
                alert(MainApplication.getResourceString(R.string.ru_wc_alert_purchase_entitlement_challenged));
                throw e;
            }
            
            // Reached only after the receipt was added; the refresh is limited to this one product
            // id.
            _entitlementService.clearNonEntitlements();
            _entitlementService.refreshEntitlements(Arrays.asList(new String[] { _productId }));
        } else {
            throw new IllegalStateException("Attempting to purchase without a purchasing service");
        }
    }
    
    @Override
    protected String getThreadDescription() {
        return _element.getId() + " - product#" + _productId;
    }
    
    private void alert(final String message) {
        // A null message, for example a null user-facing error text, shows no dialog.
        if(message == null) return;
        // The dialog is built on the activity's UI thread through runOnUiThread, since doWork may
        // run on another thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(_activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            }
        });
    }
}
