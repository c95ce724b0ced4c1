/*
 * Describes a collection layout: layout type, cell count and aspect ratio, margins as strings,
 * background settings, islands and card templates. Every field starts as null.
 */
package com.cytaza.android2.model.vo;

import java.util.List;

public class LayoutDescriptor extends EntityDescriptor {
    public String layoutType                = null;
    public Integer cellsPerLine             = null;
    /**
     * Boxed Float, so a missing ratio stays null rather than becoming 0.0.
     */
    public Float cellAspectRatio            = null;
    public String lateralMargin             = null;
    public String topMargin                 = null;
    public String gutter                    = null;
    public Integer backgroundColor          = null;
    public Boolean useBackgroundImage       = null;
    public List<IslandDescriptor> islands   = null;
    public List<CardTemplateDescriptor> cardTemplates = null;
}
