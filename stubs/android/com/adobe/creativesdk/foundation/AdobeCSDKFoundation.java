// Stand-in for the sign-in SDK's entry point (com.adobe.creativesdk); plain sign-in stand-in.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.internal.common.AdobeCommonApplicationContextHolder;

public class AdobeCSDKFoundation {
    public static void initializeCSDKFoundation(Context context) {
        AdobeCommonApplicationContextHolder.getSharedApplicationContextHolder().setApplicationContext(context);
    }
}
