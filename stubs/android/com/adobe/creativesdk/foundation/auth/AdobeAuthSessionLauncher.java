// Stand-in for the sign-in SDK's login request (com.adobe.creativesdk); plain sign-in stand-in.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

/**
 * Stored fields go unread: login in this stub ignores the launcher and opens no sign-in screen.
 */
public class AdobeAuthSessionLauncher {
    private final Activity _activity;
    private final int _requestCode;

    private AdobeAuthSessionLauncher(Activity activity, int requestCode) {
        _activity = activity;
        _requestCode = requestCode;
    }

    public static class Builder {
        private Activity _activity = null;
        private int _requestCode = 0;

        public Builder withActivity(Activity activity) {
            _activity = activity;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            _requestCode = requestCode;
            return this;
        }

        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher(_activity, _requestCode);
        }
    }
}
