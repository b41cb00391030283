/*
 * Content descriptor that adds a single tapAction string to the inherited content fields.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

public class BannerDescriptor extends ContentDescriptor {
    public String tapAction = null;
}
