/*
 * One named link: its href, optional down-sampled variants and a map of any further data.
 */
package com.cytaza.android2.model.vo;

import java.util.Map;

public class LinkDescriptor {
    public String href                                  = null;
    public String name                                  = null;
    public DownSamplesLinkDescriptor downSamplesDescriptor = null;
    public Map<String, Object> otherData                = null;
}
