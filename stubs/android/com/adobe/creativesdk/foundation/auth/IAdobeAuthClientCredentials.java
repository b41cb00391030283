// Stand-in for the sign-in SDK's client credentials interface (com.adobe.creativesdk), which the
// app's Application implements.
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String getClientID();

    String getClientSecret();
}
