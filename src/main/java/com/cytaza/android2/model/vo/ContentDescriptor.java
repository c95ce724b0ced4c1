/*
 * Abstract base for all content items, adding titles, abstracts, keywords, product ids, authorship
 * and ad fields to the entity fields. Every field starts as null, so subclasses and callers treat
 * null as not supplied.
 */
package com.cytaza.android2.model.vo;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentDescriptor extends EntityDescriptor {
    public String title                                 = null;
    public String shortTitle                            = null;
    public String longAbstract                          = null;
    public String shortAbstract                         = null;
    /**
     * Declared as ArrayList, so only an ArrayList or a subclass of it can be assigned, unlike
     * productIds, which takes any List.
     */
    public ArrayList<String> keywords                   = null;
    public List<String> productIds                      = null;
    public String department                            = null;
    public String category                              = null;
    public String author                                = null;
    public String authorUrl                             = null;
    public Boolean isAd                                 = null;
    public String adType                                = null;
    public String adCategory                            = null;
    public String advertiser                            = null;
    public String importance                            = null;
    public String socialShareUrl                        = null;
    /**
     * Has the same name as EntityDescriptor.sortValue and hides it. Code that holds a
     * ContentDescriptor reads this field, while code that holds an EntityDescriptor reference
     * reads the inherited one, so the two values can differ.
     */
    public String sortValue                             = null;
}
