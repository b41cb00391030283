// Stand-in for the sign-in SDK's error type (com.adobe.creativesdk); this plain stand-in never fails.
package com.adobe.creativesdk.foundation.auth;

public class AdobeAuthException extends Exception {
}
