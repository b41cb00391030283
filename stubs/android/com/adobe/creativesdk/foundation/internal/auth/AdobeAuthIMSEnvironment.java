// Stand-in for the sign-in SDK's service environments (com.adobe.creativesdk); the app only names the
// stage one, and no environment set means production.
package com.adobe.creativesdk.foundation.internal.auth;

public enum AdobeAuthIMSEnvironment {
    AdobeAuthIMSEnvironmentStageUS
}
