/*
 * EntitlementResponse subtype holding a timestamp, a duration that defaults to -1, a hash and a
 * string-to-boolean visibility map.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import java.util.HashMap;

public class ContentVisibilityResponse extends EntitlementResponse
{
    public long timestamp = 0;
    public long duration = -1;
    public String hash = null;
    public HashMap<String, Boolean> contentVisibilityMap = null;
}
