/*
 * Lists the logging categories DpsLog accepts, each carrying an Android log tag and an enabled
 * flag. Categories built with the one-argument constructor are enabled. The six built with false
 * (ANALYTICS, BITMAP_POOLING, IMAGE_SIZE_OPTIMIZATION, GESTURE, PERFORMANCE and RENDERER) are
 * silenced. Every logging method in DpsLog checks isEnabled before writing.
 */
package com.cynovia.sitibv.dpp.russianews.debug.log;

public enum DpsLogCategory {

  ACTIVITY("ACTIVITY"),

  ANALYTICS("ANALYTICS", false),

  ARTICLE_CONTROLLER("ARTICLE_CONTROLLER"),

  ARTICLE_DOWNLOAD("ARTICLE_DOWNLOAD"),

  ARTICLE_PROCESSING("ARTICLE_PROCESSING"),

  ARTICLE_UPDATE("ARTICLE_UPDATE"),

  ARTICLE_VIEW("ARTICLE_VIEW"),

  AUDIO("AUDIO"),

  AUTHENTICATION("AUTHENTICATION"),

  AUTH_VIEW("AUTH_VIEW"),

  BACKDOOR("BACKDOOR"),

  BITMAP_POOLING("BITMAP_POOLING", false),

  BROWSE_PAGE_DOWNLOAD("BROWSE_PAGE_DOWNLOAD"),

  BROWSE_VIEW("BROWSE_VIEW"),

  CHUNKS("CHUNKS"),

  CONFIG("CONFIG"),

  CONTENT_LIFECYCLE("CONTENT_LIFECYCLE"),

  DATABASE("DATABASE"),

  DELIVERY("DELIVERY"),

  DOWNLOAD("DOWNLOAD"),

  IMAGE_SIZE_OPTIMIZATION("IMAGE_SIZE_OPTIMIZATION", false),

  DRAWER("DRAWER"),

  ENTITLEMENT("ENTITLEMENT"),

  ENTITY_DOWNLOAD("ENTITY_DOWNLOAD"),

  EXTERNAL_INTENT_HANDLER("EXTERNAL_INTENT_HANDLER"),

  FILE_PURGE("FILE_PURGE"),

  FILTERED_COLLECTIONS("FILTERED_COLLECTIONS"),

  FRAGMENT("FRAGMENT"),

  GESTURE("GESTURE", false),

  HTML("HTML"),

  HUD("HUD"),

  HYPERLINKS("HYPERLINKS"),

  JS_BRIDGE("JS_BRIDGE"),

  LIBRARY_VIEW("LIBRARY_VIEW"),

  LOGGING("LOGGING"),

  LOG_TEST("LOG_TEST"),

  MEMORY("MEMORY"),

  METERING("METERING"),

  MODEL("MODEL"),

  MSO("MSO"),

  NAVIGATION_CONTROLLER("NAVIGATION_CONTROLLER"),

  NETWORK("NETWORK"),

  OFFERS("OFFERS"),

  OPERATIONS("OPERATIONS"),

  OVERLAYS("OVERLAYS"),

  PARSING("PARSING"),

  PAYWALL("PAYWALL"),

  PDF("PDF"),

  PDF_FIT_WIDTH("PDF_FIT_WIDTH"),

  PDF_HYPER_LINK("PDF_HYPER_LINK"),

  PERFORMANCE("PERFORMANCE", false),

  PINNING("PINNING"),

  PLUGIN("PLUGIN"),

  PLUGIN_APPLICATION("PLUGIN_APPLICATION"),

  PLUGIN_CONTEXT("PLUGIN_CONTEXT"),

  PLUGIN_DEVICE("PLUGIN_DEVICE"),

  PLUGIN_USER("PLUGIN_USER"),

  PREFETCH("PREFETCH"),

  PREFLIGHT("PREFLIGHT"),

  PROOFING("PROOFING"),

  PURCHASING("PURCHASING"),

  PUSH("PUSH"),

  RENDERER("RENDERER", false),

  SCROLL_VIEW("SCROLL_VIEW"),

  SETTINGS("SETTINGS"),

  SHARED_RESOURCE("SHARED_RESOURCE"),

  TEMPORARY("TEMPORARY"),

  UPGRADE("UPGRADE"),

  UTILS("UTILS"),

  VIDEO("VIDEO"),

  VIEW_CONTROLLER("VIEW_CONTROLLER"),

  WEBVIEW("WEBVIEW");

  private final String _tag;

  /**
   * This field is not final only because the two-argument constructor overwrites it after
   * delegating. The enum has no setter, so each constant's flag is fixed once the enum is
   * initialized.
   */
  private boolean _isEnabled = true;

  private DpsLogCategory(final String tag) {
    // The local variable shadows the field so the tag can be adjusted first and then assigned to
    // the final field exactly once.
    String _tag;
    if (tag == null)
      _tag = "INVALIDTAG";
    else
      _tag = tag;

    // Android log tags are limited to 23 characters
    if (_tag.length() > 23) {
      // Example: a 30-character name keeps its first 23 characters. No current tag is longer than
      // 23, and IMAGE_SIZE_OPTIMIZATION and EXTERNAL_INTENT_HANDLER are exactly 23, so both are
      // kept whole.
      _tag = _tag.substring(0, 23);
    }
    this._tag = _tag;
  }

  private DpsLogCategory(final String tag, final boolean isEnabled) {
    // Delegates so that null handling and truncation of the tag stay in one place, then replaces
    // the default of true.
    this(tag);
    _isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return _isEnabled;
  }

  public String getTag() {
    return _tag;
  }

}
