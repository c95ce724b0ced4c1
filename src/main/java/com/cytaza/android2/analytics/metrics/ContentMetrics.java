/*
 * Collects content-level article attributes under "dps.cont.": department, access state, hidden
 * flag, short title and importance. Both setMetrics overloads feed one initializer; the
 * CollectionElement overload unwraps the element first. A non-Article or null only logs and leaves
 * the earlier values. The event type given to the constructor is kept in _eventName.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

public class ContentMetrics extends AnalyticsMetrics {

    private static int COMPLETE_SIZE = 5;
    private AnalyticsEventType _eventName = null;

    public ContentMetrics(AnalyticsEventType name){
        _eventName = name;
    }

    public void setMetrics(CollectionElement elementSource){
        ContentElement element = elementSource != null ? elementSource.getContentElement() : null;
        initializeWithContentElement(element);
    }

    public void setMetrics(ContentElement elementSource){
        initializeWithContentElement(elementSource);
    }

    private void initializeWithContentElement(final ContentElement elementSource) {

        Article article;
        if(elementSource instanceof Article){
            article = ((Article) elementSource);
            // Clearing comes after the type check, so only an Article replaces the previous
            // contents.
            clearMetrics();
            setData("department", article.getDepartment());
            setData("access", ((Article)elementSource).getAccessState());
            // setData's blank check applies only to Strings, so a non-string value such as this
            // flag or importance is removed only when it is null.
            setData("hidden", article.hideFromBrowsePage());
            setData("shortTitle", article.getShortTitle());
            setData("importance", article.getImportance());
        }else{
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Content Metrics created due to missing ContentElement");
        }

    }

    @Override
    public String getPrefix() {
        return "dps.cont.";
    }
}
