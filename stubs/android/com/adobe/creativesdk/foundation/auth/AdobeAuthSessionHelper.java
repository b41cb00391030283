// Stand-in for the sign-in SDK's activity helper (com.adobe.creativesdk); plain sign-in stand-in.
// Between onCreate and onDestroy it passes each sign-in and sign-out to its status callback.
package com.adobe.creativesdk.foundation.auth;

import android.content.Intent;
import android.os.Bundle;

public class AdobeAuthSessionHelper {
    public enum AdobeAuthStatus {
        AdobeAuthLoggedIn,
        AdobeAuthLoggedOut,
        AdobeAuthLoginAttemptFailed,
        AdobeAuthLogoutAttemptFailed
    }

    public interface IAdobeAuthStatusCallback {
        void call(AdobeAuthStatus status, AdobeAuthException exception);
    }

    private final IAdobeAuthStatusCallback _callback;

    public AdobeAuthSessionHelper(IAdobeAuthStatusCallback callback) {
        _callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        AdobeUXAuthManager.getSharedAuthManager().addSessionHelper(this);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        AdobeUXAuthManager.getSharedAuthManager().removeSessionHelper(this);
    }

    /**
     * Sign-in completes without a screen of its own, so there is no result to read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void report(AdobeAuthStatus status) {
        _callback.call(status, null);
    }
}
