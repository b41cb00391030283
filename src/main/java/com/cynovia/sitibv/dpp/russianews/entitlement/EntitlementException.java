/*
 * Entitlement failure carrying a ViewerExceptionCode, with a localized user-facing message for
 * three of the codes.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerException;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;

public class EntitlementException extends ViewerException
{
    private static final long serialVersionUID = 1L;

    public EntitlementException(ViewerExceptionCode errorCode, String msg)
    {
        super(errorCode, msg);
    }

    /**
     * isTemporary is passed through to ViewerException unchanged.
     */
    public EntitlementException(ViewerExceptionCode errorCode, String msg, boolean isTemporary)
    {
        super(errorCode, msg, isTemporary);
    }

    @Override
    public String getUserFacingErrorMessage()
    {
        String message = null;

        // Maps INVALID_CREDENTIALS, INVALID_PURCHASE and PROJECT_CONFIGURATION to string
        // resources; any other code returns null, so callers must supply their own text.
        switch (getErrorCode())
        {
            case INVALID_CREDENTIALS:
                message = MainApplication.getResourceString(R.string.error_message_entitlement_invalid_credentials);
                break;
            case INVALID_PURCHASE:
                message = MainApplication.getResourceString(R.string.error_message_entitlement_invalid_purchase);
                break;
            case PROJECT_CONFIGURATION:
                message = MainApplication.getResourceString(R.string.error_message_project_configuration);
                break;
            default:
                message = null;
        }

        return message;
    }
}
