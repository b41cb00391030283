package com.cynovia.sitibv.dpp.russianews.entitlement;

/**
 * Base of the entitlement server's answers that EntitlementService reads into objects: entitlement
 * details, article previews and content visibility.
 */
public abstract class EntitlementResponse
{
}
