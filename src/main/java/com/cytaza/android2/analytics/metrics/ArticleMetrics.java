/*
 * Holds article metrics under "dps.article.": the name, title and author of an Article. It can be
 * built empty and filled later through setMetrics, or filled at construction. Each successful fill
 * clears the map first, while a non-Article or null only logs and keeps the earlier values.
 */
package com.cytaza.android2.analytics.metrics;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;

public class ArticleMetrics extends AnalyticsMetrics {

    private static int COMPLETE_SIZE = 3;

    public ArticleMetrics(){
        super();
    }

    /**
     * A null article takes the logging branch, which yields an empty instance.
     */
    public ArticleMetrics(Article article){
        setMetrics(article);
    }

    public void setMetrics(ContentElement elementSource){
        initializeWithContentElement(elementSource);
    }

    private void initializeWithContentElement(final ContentElement elementSource) {

        Article article;
        if(elementSource instanceof Article){
            clearMetrics();
            article = ((Article) elementSource);

            setData("name", article.getName());
            setData("title", article.getTitle());
            setData("author", article.getAuthor());

        }else{
            DpsLog.d(DpsLogCategory.ANALYTICS, "Empty Article Metrics created due to missing ContentElement");
        }

    }

    @Override
    public String getPrefix() {
        return "dps.article.";
    }
}
