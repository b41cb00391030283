package com.cynovia.sitibv.dpp.russianews.model.enums;

/**
 * Listing of known marketplaces.
 *
 */
public enum Marketplace {
    /**
     * Constants are matched by name through valueOf(), so renaming one changes what parses.
     */
    GOOGLE,
    NONE        // Distribution to no specific marketplace.
}
