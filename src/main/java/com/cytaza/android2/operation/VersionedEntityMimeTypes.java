/*
 * Maps model entities to versioned JSON media-type strings. Injection supplies one shared
 * instance, and the strings themselves are static fields visible to all callers.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Banner;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.Entity;
import com.cytaza.android2.model.Layout;
import com.cytaza.android2.model.Publication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VersionedEntityMimeTypes {

    /**
     * These fields are public, static and not final, so an assignment anywhere changes the value
     * every caller sees.
     */
    public static String PUBLICATION = "application/vnd.adobe.publication+json; version=1";
    public static String VIEW = "application/vnd.adobe.view+json; version=1";
    public static String VIEW_ELEMENTS = "application/vnd.adobe.viewelements+json; version=1";
    public static String LAYOUT = "application/vnd.adobe.layout+json; version=1";
    public static String ARTICLE = "application/vnd.adobe.article+json; version=1";
    public static String PRODUCT_IDS = "application/vnd.adobe.productids+json; version=1";
    public static String BANNER = "application/vnd.adobe.banner+json; version=1";
    public static String CARD_TEMPLATE = "application/vnd.adobe.cardtemplate+json; version=1";

    @Inject
    public VersionedEntityMimeTypes() {
    }

    /**
     * The instanceof checks are tried in order and the first match wins. For example, an Article
     * returns ARTICLE and a Collection returns VIEW. A null entity, or any type not listed,
     * matches nothing: the method logs an error and returns null, so callers must handle a null
     * result.
     */
    public String getMimeType(final Entity entity) {
        String mimeType = null;
        if (entity instanceof Publication) {
            mimeType = PUBLICATION;
        } else if (entity instanceof Collection) {
            mimeType = VIEW;
        } else if (entity instanceof Layout) {
            mimeType = LAYOUT;
        } else if (entity instanceof Article) {
            mimeType = ARTICLE;
        } else if (entity instanceof Banner) {
            mimeType = BANNER;
        } else if (entity instanceof CardTemplate) {
            mimeType = CARD_TEMPLATE;
        } else {
            DpsLog.e(DpsLogCategory.MODEL, "Entity mimetype not found");
        }
        return mimeType;
    }

}
