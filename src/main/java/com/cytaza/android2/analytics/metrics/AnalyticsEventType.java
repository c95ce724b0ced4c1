/*
 * Fixed set of event kinds whose toString gives a display name such as "ArticleView" instead of
 * the constant name ARTICLE_VIEW.
 */
package com.cytaza.android2.analytics.metrics;

/**
 * Built-in Event types
 */
public enum AnalyticsEventType {
    ARTICLE_VIEW("ArticleView"),
    ARTICLE_SCROLL("ArticleScroll"),
    ARTICLE_CLICK("ArticleClick"),
    ARTICLE_IMPRESSION("ArticleImpression"),
    ARTICLE_PREVIEW("ArticlePreview");

    private final String _eventName;

    private AnalyticsEventType(String _name){
        this._eventName = _name;
    }

    @Override
    public String toString() {
        return _eventName;
    }
}
