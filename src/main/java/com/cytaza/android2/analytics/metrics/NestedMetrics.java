/*
 * Records the name and title of a nested collection under "dps.nest.". setMetrics clears the map
 * first, so a null element, or one that is not a Collection, leaves the map empty after logging.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

public class NestedMetrics extends AnalyticsMetrics {

    private static int COMPLETE_SIZE = 2;

    public void setMetrics(CollectionElement elementSource){
        clearMetrics();
        ContentElement _element = elementSource != null ? elementSource.getContentElement() : null;
        if(_element instanceof Collection){
            Collection collection = (Collection)_element;
            setData("name", collection.getName());
            setData("title", collection.getTitle());
        }else{
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing CollectionElement");
        }
    }

    @Override
    public String getPrefix() {
        return "dps.nest.";
    }
}
