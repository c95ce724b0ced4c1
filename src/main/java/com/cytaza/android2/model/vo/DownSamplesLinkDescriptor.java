/*
 * Maps integer keys to link strings for a link's down-sampled variants; null until set.
 */
package com.cytaza.android2.model.vo;

import java.util.Map;

public class DownSamplesLinkDescriptor {
    public Map<Integer, String>
            downSamples                             = null;
}
