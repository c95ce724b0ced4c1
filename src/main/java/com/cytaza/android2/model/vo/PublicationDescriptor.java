/*
 * Describes a publication: its title, product ids, sharing flag, and its top-level collections
 * keyed by string.
 */
package com.cytaza.android2.model.vo;

import java.util.HashMap;
import java.util.List;

public class PublicationDescriptor extends EntityDescriptor {
    public String title                                 = null;
    public List<String> productIds                      = null;
    /**
     * Created empty rather than null, so callers can add collections without checking first.
     */
    public HashMap<String, CollectionDescriptor> topLevelContent = new HashMap<String, CollectionDescriptor>();
    public Boolean socialSharingEnabled                 = null;
}
