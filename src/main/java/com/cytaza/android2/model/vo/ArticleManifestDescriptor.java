/*
 * Describes an article manifest: format and viewer versions, the index entry and its type, and the
 * resources the article lists. Callers fill the public fields and look resources up by key in the
 * shared map.
 */
package com.cytaza.android2.model.vo;

import com.cytaza.android2.utils.Version;

import java.util.Date;
import java.util.HashMap;

public class ArticleManifestDescriptor extends EntityDescriptor {
    public Version      formatVersion                   = null;
    public Version      targetViewerVersion             = null;
    public Date         dateModified                    = null;
    public String       indexType                       = null;
    public String       indexHRef                       = null;
    public String       overlaysHRef                    = null;
    /**
     * Final, so the map itself is never replaced; callers add entries to this one instance.
     */
    public final HashMap<String, Resource> resources    = new HashMap<String, Resource>();
    public Resource[]   sharedResources                 = null;

    /**
     * The literal sits on the left, so a null indexType gives false instead of throwing; the match
     * is exact and case-sensitive.
     */
    public boolean isHtmlIndexType() {
        return "text/html".equals(indexType);
    }
}
