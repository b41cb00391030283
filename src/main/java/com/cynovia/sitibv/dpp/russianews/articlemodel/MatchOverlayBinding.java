/*
 * String fields describing a comparison on a target's attribute and which value to set for each
 * outcome.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

public class MatchOverlayBinding implements IOverlayBinding {
    public String target;
    public String attributeToMatch;
    public String valueToMatch;
    public String attributeToSet;
    public String valueToSetIfMatch;
    public String valueToSetIfNoMatch;
}
