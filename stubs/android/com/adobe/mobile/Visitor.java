// Stand-in for the analytics SDK's visitor id service (com.adobe.mobile).
package com.adobe.mobile;

public class Visitor {
    /**
     * A random id made once on this device and kept.
     */
    public static String getMarketingCloudId() {
        return Config.deviceId("marketingCloudId");
    }
}
