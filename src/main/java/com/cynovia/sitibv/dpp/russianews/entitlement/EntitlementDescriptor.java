package com.cynovia.sitibv.dpp.russianews.entitlement;

import java.util.List;

/**
 * A plain data carrier copied field by field into Entitlement. Sources is a list here but is
 * stored joined by commas there.
 */
public class EntitlementDescriptor
{
    public String productId = null;
    /**
     * Null and empty both mean no sources once copied.
     */
    public List<String> sources = null;
    public String subscriberId = null;

    /**
     * The type of subscriber that this entitlement represents.
     */
    public String subscriberType = null;

    /**
     * The lifetime of the access ticket. After this time period this entitlement object is no longer valid.
     */
    public long duration = 0;

    /**
     * The timestamp representing the time when this entitlement object was created.
     */
    public long timeStamp = 0;

    /**
     * The signed access ticket obtained from the server.
     */
    public String accessTicket = null;

    /**
     * The signature of the access ticket obtained from the server.
     */
    public String signature = null;

    /**
     * The identifier of the signing key that was used to generate the signature obtained from the server
     */
    public String signingKeyId = null;
}
