/*
 * Describes an article overlay under "dps.rich.": its id, an OverlayType chosen by subclass
 * (video, button as hyperlink, webview) and, for video only, the source URL. A second constructor
 * builds a map holding only an engagement type; ENGAGEMENT_AUTO_PLAY and ENGAGEMENT_USER_INITIATED
 * are shared instances of that form. getPageName is overridden to read the id key instead of name.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.articlemodel.WebviewOverlay;
import com.cytaza.android2.articlemodel.parser.OverlayType;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

public class OverlayMetrics extends AnalyticsMetrics {

    public enum EngagementType {
        USER_INITIATED("userInitiated"),
        AUTO_PLAY("autoPlay");

        private final String _value;

        EngagementType(String _value){
            this._value = _value;
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    /**
     * These static instances are shared. Calling setMetrics on one clears its engagement entry for
     * every place that uses the constant.
     */
    public static final OverlayMetrics ENGAGEMENT_AUTO_PLAY = new OverlayMetrics(EngagementType.AUTO_PLAY);
    public static final OverlayMetrics ENGAGEMENT_USER_INITIATED = new OverlayMetrics(EngagementType.USER_INITIATED);

    private static int COMPLETE_SIZE = 6;

    /**
     * Creates an OverlayMetrics class holding only the engagement type, as used by the engagement constants.
     * @param engagementType the type of engagement to create this for
     */
    public OverlayMetrics(EngagementType engagementType){
        // Only the engagement entry is set; with no id entry, getPageName returns null for these
        // instances.
        setData("engagement", engagementType);
    }

    public OverlayMetrics(Overlay overlay) {
        setMetrics(overlay);
    }

    public void setMetrics(Overlay overlay) {
        clearMetrics();

        if (overlay != null) {
            // The id is stored before the subclass check, so an unrecognized overlay still
            // contributes its id.
            setData("id", overlay.id);

            if (overlay instanceof VideoOverlay) {
                setData("type", OverlayType.VIDEO);
                setData("url", ((VideoOverlay) overlay).source);
            } else if (overlay instanceof ButtonOverlay) {
                setData("type", OverlayType.HYPERLINK);
            } else if (overlay instanceof WebviewOverlay) {
                setData("type", OverlayType.WEBVIEW);
            } else {
                // For an unrecognized overlay the type key stays absent; only the id is kept.
                DpsLog.w(DpsLogCategory.ANALYTICS, "Unrecognized overlay type");
            }
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty overlay metrics created due to missing overlay");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.rich.";
    }

    /**
     * getPageName
     *
     * @return value of the id key, {@code null} if not valid
     */
    @Override
    public String getPageName(){
        String pageNameValue = null;

        Object tempPageNameObj = getData("id");
        // The id counts only when it is stored as a String; any other value gives null.
        if (tempPageNameObj instanceof String) {
            pageNameValue = (String) tempPageNameObj;
        }

        return pageNameValue;
    }
}
