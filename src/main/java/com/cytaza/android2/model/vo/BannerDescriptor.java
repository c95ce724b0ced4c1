/*
 * Content descriptor that adds a tap action string to the shared content fields.
 */
package com.cytaza.android2.model.vo;

public class BannerDescriptor extends ContentDescriptor {
    public String tapAction                             = null;
}
