/*
 * EntitlementResponse with a list of EntitlementDescriptor entries that starts empty, so callers
 * can add without null checks.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import java.util.ArrayList;
import java.util.List;

public class EntitlementDetailsResponse extends EntitlementResponse
{
    public List<EntitlementDescriptor> entitlements = new ArrayList<EntitlementDescriptor>();
}
