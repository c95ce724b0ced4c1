/*
 * Fixed set of log categories, each holding a logcat tag and an on/off switch that DpsLog reads
 * before writing. Categories built with one argument are enabled; the six built with false are
 * muted, and there is no setter to change either value later.
 */
package com.cytaza.android2.debug.log;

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
    CONFIG("CONFIG"),
    CONTENT_LIFECYCLE("CONTENT_LIFECYCLE"),
    DATABASE("DATABASE"),
    DELIVERY("DELIVERY"),
    DOWNLOAD("DOWNLOAD"),
    DOWNSAMPLING("DOWNSAMPLING", false),
    DRAWER("DRAWER"),
    ENTITLEMENT("ENTITLEMENT"),
    ENTITY_DOWNLOAD("ENTITY_DOWNLOAD"),
    EXTERNAL_INTENT_HANDLER("EXTERNAL_INTENT_HANDLER"),
    FILE_PURGE("FILE_PURGE"),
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
    PERFORMANCE("PERFORMANCE", false),
    PINNING("PINNING"),
    PREFLIGHT("PREFLIGHT"),
    PROOFING("PROOFING"),
    PURCHASING("PURCHASING"),
    RENDERER("RENDERER", false),
    SETTINGS("SETTINGS"),
    SHARED_RESOURCE("SHARED_RESOURCE"),
    TEMPORARY("TEMPORARY"),
    UPGRADE("UPGRADE"),
    UTILS("UTILS"),
    VIDEO("VIDEO"),
    VIEW_CONTROLLER("VIEW_CONTROLLER"),
    WEBVIEW("WEBVIEW");

    
    
    // Log tags have a maximum length of 23 chars. A longer tag
    // is shortened to 23 chars.
    private final String _tag;
    /**
     * Defaults to true; the two-argument constructor overwrites it after the one-argument
     * constructor has run.
     */
    private boolean _isEnabled = true;

    private DpsLogCategory(String tag) {
        if (tag == null) {
            // A null tag is replaced by a placeholder, so the length check below never fails.
            tag = "INVALIDTAG";
        }
        // EXTERNAL_INTENT_HANDLER is exactly 23 characters and is kept whole; a 24-character tag
        // would lose its last character.
        _tag = (tag.length() > 23) ? tag.substring(0, 23) : tag;
    }
    
    private DpsLogCategory(String tag, boolean isEnabled) {
        // Chaining to the one-argument constructor keeps the null and length rules for the tag in
        // one place.
        this(tag);
        _isEnabled = isEnabled;
    }
    
    public boolean isEnabled() { return _isEnabled; }
    public String getTag() { return _tag; }
}
