// Stand-in for the sign-in SDK's session manager (com.adobe.creativesdk); plain sign-in stand-in. The
// session itself is held by AdobeAuthIdentityManagementService.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeAuthManager {
    private static final AdobeAuthManager SHARED = new AdobeAuthManager();

    private final List<IAdobeAuthLogoutObserver> _logoutClients = new CopyOnWriteArrayList<>();

    public static AdobeAuthManager sharedAuthManager() {
        return SHARED;
    }

    public boolean isAuthenticated() {
        return AdobeAuthIdentityManagementService.getSharedInstance().getAccessToken() != null;
    }

    /**
     * Null while signed out.
     */
    public AdobeAuthUserProfile getUserProfile() {
        return AdobeAuthIdentityManagementService.getSharedInstance().getUserProfile();
    }

    public void registerLogoutClient(IAdobeAuthLogoutObserver client) {
        if (client != null && !_logoutClients.contains(client)) {
            _logoutClients.add(client);
        }
    }

    public void unregisterLogoutClient(IAdobeAuthLogoutObserver client) {
        _logoutClients.remove(client);
    }

    /**
     * Used by AdobeUXAuthManager.login.
     */
    public void signIn(AdobeAuthUserProfile profile) {
        AdobeAuthIdentityManagementService.getSharedInstance().signIn(profile);
    }

    /**
     * Used by AdobeUXAuthManager.logout; tells each registered logout client.
     */
    public void signOut() {
        AdobeAuthIdentityManagementService.getSharedInstance().signOut();
        for (IAdobeAuthLogoutObserver client : _logoutClients) {
            client.onSuccess();
        }
    }
}
