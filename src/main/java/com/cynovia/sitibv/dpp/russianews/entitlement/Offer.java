package com.cynovia.sitibv.dpp.russianews.entitlement;

/**
 * One purchase option the entitlement server offers for a content element. The id is the store
 * product id that a tap on the offer buys; the other fields are shown as they are.
 */
public class Offer
{
    public String id = null;
    public String label = null;
    public String description = null;
    public String price = null;
}
