/*
 * Abstract base for every descriptor, holding identity, version, timestamps, publication id, URL,
 * sort value and named links. Subclasses and callers set these public fields directly. Object
 * fields start as null, and isSideloaded starts as false.
 */
package com.cytaza.android2.model.vo;

import java.util.Date;
import java.util.Map;

public abstract class EntityDescriptor {
    public String selfHref                              = null;
    public String entityId                              = null;
    public String name                                  = null;
    public String version                               = null;
    public Date published                               = null;
    public Date created                                 = null;
    public Date modified                                = null;
    public String publicationId                         = null;
    public String url                                   = null;
    public String sortValue                             = null;
    /**
     * Keyed by link name; null until links are assigned, not an empty map.
     */
    public Map<String, LinkDescriptor> links            = null;
    /**
     * A primitive, so it is always true or false, while isShell beside it is a Boolean that can
     * stay null.
     */
    public boolean isSideloaded                         = false;
    public Boolean isShell                              = null;
}
