/*
 * Mutable record for one overlay asset: id, tag, size, source and a type that defaults to RASTER.
 */
package com.cytaza.android2.articlemodel.parser;

import com.cytaza.android2.articlemodel.Dimension;

class OverlayAsset
{
    public String id;
    public String tag;
    public Dimension size;
    public AssetType type = AssetType.RASTER;
    public String source;
}
