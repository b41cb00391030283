/*
 * Plain field holder, extending EntitlementResponse, for article preview settings: enabled flag,
 * period, threshold, next period start, remaining count and consumed IDs.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import java.util.HashSet;
import java.util.Set;

public class ArticlePreviewResponse extends EntitlementResponse
{
    public boolean enabled = false;
    public String period = null;
    public int threshold = 0;
    public long nextPeriodStart = 0;
    public int remainingPreviews = 0;
    public Set<String> consumedPreviews = new HashSet<>();
}
