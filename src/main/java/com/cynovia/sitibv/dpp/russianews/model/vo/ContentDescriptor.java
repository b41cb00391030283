/*
 * Abstract base for content items, adding titles, abstracts, keywords, product ids, authorship, ad
 * details, importance, a share URL and an availability date to the entity fields. Every field
 * starts null, so readers must treat each one as possibly absent.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ContentDescriptor extends EntityDescriptor {
    public String title = null;
    public String shortTitle = null;

    public String longAbstract = null;
    public String shortAbstract = null;

    public ArrayList<String> keywords = null;

    public List<String> productIds = null;
    public String department = null;
    public String category = null;
    public String author = null;
    public String authorUrl = null;
    public Boolean isAd = null;
    public String adType = null;
    public String adCategory = null;
    public String advertiser = null;
    public String importance = null;

    public String socialShareUrl = null;

    public Date availabilityDate = null;
}
