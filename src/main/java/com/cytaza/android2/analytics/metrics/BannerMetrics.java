/*
 * Records banner metrics under "dps.ban.", either from a collection element that wraps a Banner or
 * from a Banner directly. The CollectionElement overload unwraps the element and delegates. The
 * Banner overload clears the map, copies name, title, tap action and web link, and marks the
 * banner as neither video nor autoplay.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

public class BannerMetrics extends AnalyticsMetrics {

    private static int COMPLETE_SIZE = 1;

    public void setMetrics(CollectionElement elementSource){
        ContentElement _element = elementSource != null ? elementSource.getContentElement() : null;
        if(_element instanceof Banner){
            setMetrics((Banner)_element);
        }else{
            // Nothing is cleared here, so a non-banner element keeps the previous banner's values;
            // a null Banner passed to the other overload empties the map instead.
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing CollectionElement");
        }
    }

    public void setMetrics(Banner banner){
        clearMetrics();
        if(banner != null) {
            setData("name", banner.getName());
            setData("title", banner.getTitle());
            setData("tapAction", banner.getTapAction());
            setData("webLinkUrl", banner.getWebLinkUrl());

            // The flags are stored as the non-blank strings "false", not booleans, so setData
            // keeps them.
            setData("isVideo", "false");
            setData("autoplay", "false");

        }else{
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Banner Metrics created due to missing Banner");
        }

    }

    @Override
    public String getPrefix() {
        return "dps.ban.";
    }
}
