// Stand-in for the sign-in SDK's holder of the app context (com.adobe.creativesdk); plain sign-in
// stand-in.
package com.adobe.creativesdk.foundation.internal.common;

import android.content.Context;

public class AdobeCommonApplicationContextHolder {
    private static final AdobeCommonApplicationContextHolder SHARED = new AdobeCommonApplicationContextHolder();

    private volatile Context _applicationContext = null;

    public static AdobeCommonApplicationContextHolder getSharedApplicationContextHolder() {
        return SHARED;
    }

    public void setApplicationContext(Context context) {
        _applicationContext = context;
    }

    public Context getApplicationContext() {
        return _applicationContext;
    }
}
