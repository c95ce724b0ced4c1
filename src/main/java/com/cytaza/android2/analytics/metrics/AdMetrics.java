/*
 * Fills a metrics map under the "dps.ad." prefix from an Article. setMetrics hands off to a
 * private initializer that clears the map and copies name, title, type, advertiser and category.
 * Any other element, including null, is only logged, and the earlier entries stay in the map.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;

public class AdMetrics extends AnalyticsMetrics {

    private static int COMPLETE_SIZE = 3;

    public void setMetrics(ContentElement elementSource){
        initializeWithContentElement(elementSource);
    }

    private void initializeWithContentElement(final ContentElement elementSource) {
        if(elementSource instanceof Article){
            Article ad = (Article)elementSource;
            clearMetrics();

            // setData drops null or blank-string values, so an article with no advertiser leaves
            // no dps.ad.advertiser key at all.
            setData("name", ad.getName());
            setData("title", ad.getTitle());
            setData("type", ad.getType());
            setData("advertiser", ad.getAdvertiser());
            setData("category", ad.getCategory());


        }else{
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }

    }

    @Override
    public String getPrefix() {
        return "dps.ad.";
    }
}
