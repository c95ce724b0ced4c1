/*
 * Describes a collection of content: how it opens, whether it can be downloaded, its navigation
 * and reading position, its child elements, its layout and its card templates. It also carries
 * optional entitlement data that decides whether the collection can be filtered.
 */
package com.cytaza.android2.model.vo;

import com.cytaza.android2.entitlement.ContentVisibilityResponse;

import java.util.HashMap;
import java.util.List;

public class CollectionDescriptor extends ContentDescriptor {
    public String   openTo                              = null;
    public Boolean  allowDownload                       = null;
    public Boolean  isIssue                             = null;
    public Integer  maxSize                             = null;
    public Boolean  horizontalNavigation                = null;
    public String   readingPosition                     = null;
    public ElementsDescriptor elements                  = null;
    public LayoutDescriptor layout                      = null;
    public List<CardTemplateDescriptor> cardTemplates   = null;

    /**
     * Stays null unless filled in; nothing in this class reads it.
     */
    public HashMap<String, String>  restrictedCollectionMap     = null;
    public ContentVisibilityResponse contentVisibilityResponse      = null;

    /**
     * True only when an entitlement visibility response has been attached. A null response, or one
     * that was never set, means no filtering.
     */
    public boolean isFilterable() {
        return contentVisibilityResponse != null;
    }
}
