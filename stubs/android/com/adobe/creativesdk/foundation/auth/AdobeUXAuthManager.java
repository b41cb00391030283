// Stand-in for the sign-in SDK's sign-in manager (com.adobe.creativesdk); plain sign-in stand-in. No
// sign-in service is asked: login signs in a fixed local profile at once.
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeUXAuthManager {
    private static final AdobeUXAuthManager SHARED = new AdobeUXAuthManager();

    private final List<AdobeAuthSessionHelper> _sessionHelpers = new CopyOnWriteArrayList<>();

    public static AdobeUXAuthManager getSharedAuthManager() {
        return SHARED;
    }

    public boolean isAuthenticated() {
        return AdobeAuthManager.sharedAuthManager().isAuthenticated();
    }

    /**
     * Null while signed out.
     */
    public AdobeAuthUserProfile getUserProfile() {
        return AdobeAuthManager.sharedAuthManager().getUserProfile();
    }

    /**
     * Signs the local user in and reports AdobeAuthLoggedIn to the live session helpers.
     */
    public void login(AdobeAuthSessionLauncher launcher) {
        AdobeAuthManager.sharedAuthManager().signIn(
                new AdobeAuthUserProfile("local-user@LocalID", "Local User", "local.user@localhost"));
        report(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn);
    }

    /**
     * Signs out, tells the logout observers, and reports AdobeAuthLoggedOut to the live session
     * helpers.
     */
    public void logout() {
        AdobeAuthManager.sharedAuthManager().signOut();
        report(AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut);
    }

    void addSessionHelper(AdobeAuthSessionHelper helper) {
        if (!_sessionHelpers.contains(helper)) {
            _sessionHelpers.add(helper);
        }
    }

    void removeSessionHelper(AdobeAuthSessionHelper helper) {
        _sessionHelpers.remove(helper);
    }

    private void report(AdobeAuthSessionHelper.AdobeAuthStatus status) {
        for (AdobeAuthSessionHelper helper : _sessionHelpers) {
            helper.report(status);
        }
    }
}
