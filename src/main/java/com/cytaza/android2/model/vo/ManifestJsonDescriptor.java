/*
 * Describes a manifest read from JSON: versions, resources by key, a list of shared resources, and
 * a join record for each shared resource. All three collections are final and created empty, so
 * callers add to them but never replace them.
 */
package com.cytaza.android2.model.vo;

import com.cytaza.android2.model.joins.ArticleSharedResource;
import com.cytaza.android2.utils.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManifestJsonDescriptor extends EntityDescriptor {
    public Version formatVersion                        = null;
    public Version targetViewerVersion                  = null;
    public final HashMap<String, Resource> resources = new HashMap<String, Resource>();
    public final List<Resource> sharedResources  = new ArrayList<Resource>();
    /**
     * Resource does not override equals or hashCode, so these keys match by object identity. A
     * lookup needs the same Resource instance that was stored, not an equal copy.
     */
    public final Map<Resource, ArticleSharedResource> articleSharedResources = new HashMap<Resource, ArticleSharedResource>();
}
