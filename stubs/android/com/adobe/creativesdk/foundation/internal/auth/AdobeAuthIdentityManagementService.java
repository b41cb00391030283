// Stand-in for the sign-in SDK's identity service (com.adobe.creativesdk); plain sign-in stand-in. It
// holds the signed-in session: the user profile and an access token made at sign-in.
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.UUID;

public class AdobeAuthIdentityManagementService {
    private static final AdobeAuthIdentityManagementService SHARED = new AdobeAuthIdentityManagementService();

    private volatile AdobeAuthIMSEnvironment _environment = null;
    private volatile AdobeAuthUserProfile _userProfile = null;
    private volatile String _accessToken = null;

    public static AdobeAuthIdentityManagementService getSharedInstance() {
        return SHARED;
    }

    public void setEnvironment(AdobeAuthIMSEnvironment environment) {
        _environment = environment;
    }

    /**
     * The environment set last; null means production.
     */
    public AdobeAuthIMSEnvironment getEnvironment() {
        return _environment;
    }

    /**
     * Null while signed out.
     */
    public String getAccessToken() {
        return _accessToken;
    }

    synchronized void signIn(AdobeAuthUserProfile profile) {
        _userProfile = profile;
        _accessToken = UUID.randomUUID().toString();
    }

    synchronized void signOut() {
        _userProfile = null;
        _accessToken = null;
    }

    AdobeAuthUserProfile getUserProfile() {
        return _userProfile;
    }
}
