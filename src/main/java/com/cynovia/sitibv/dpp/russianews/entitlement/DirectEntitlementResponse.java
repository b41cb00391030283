/*
 * Sign-in result: HTTP status, which stays -1 until set, plus token and error code.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

public class DirectEntitlementResponse
{
    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;
}
