// Stand-in for the sign-in SDK's logout listener (com.adobe.creativesdk).
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

public interface IAdobeAuthLogoutObserver {
    void onSuccess();

    void onError(AdobeAuthException ex);
}
