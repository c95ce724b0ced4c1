/*
 * Plain mutable record for one asset rendition: its type, URI, size, two flags that default to
 * false, and a source string.
 */
package com.cytaza.android2.articlemodel.parser;

import android.net.Uri;

import com.cytaza.android2.articlemodel.Dimension;

class AssetRendition
{
    public AssetType type;
    public Uri uri;
    public Dimension size;
    public boolean includesOverlays = false;
    public boolean paginated = false;
    public String source;
}
