// Stand-in for the sign-in SDK's user profile (com.adobe.creativesdk); plain sign-in stand-in.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthUserProfile {
    private final String _adobeID;
    private final String _displayName;
    private final String _email;

    public AdobeAuthUserProfile(String adobeID, String displayName, String email) {
        _adobeID = adobeID;
        _displayName = displayName;
        _email = email;
    }

    public String getAdobeID() {
        return _adobeID;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getEmail() {
        return _email;
    }
}
