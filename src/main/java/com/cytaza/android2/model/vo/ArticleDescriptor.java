/*
 * Holds the description of one article as public fields that callers set and read directly. Every
 * field starts as null, so null means the value was never supplied, and boxed Booleans therefore
 * carry three states. Only the fields declared here take part in default Java serialization. The
 * inherited ContentDescriptor and EntityDescriptor fields are not serializable, so after
 * deserialization they come back with their initial values from those classes' constructors.
 */
package com.cytaza.android2.model.vo;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.LayoutType;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.articlemodel.parser.ContentStackAsset;
import com.cytaza.android2.model.enums.Orientation;
import com.cytaza.android2.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ArticleDescriptor extends ContentDescriptor implements Serializable {
    public Boolean  hideFromBrowsePage                  = null;
    public String   accessState                         = null;
    public Boolean  includeInHome                       = null;
    public Integer  pages                               = null;
    public List<TileData> tileDatas                     = null;
    public LayoutType layoutPolicy                      = null;
    public Boolean  isSmoothscrolling                   = null;
    public Version  formatVersion                       = null;
    public List<ContentStackAsset> assets               = null;
    public List<Overlay> overlays                       = null;
    public Dimension dimensions                         = null;
    public Boolean  isParsed                            = null;
    public Orientation orientation                      = null;
    public Boolean isLegacyFolioFormat                  = null;
    public File root                                    = null;
    public Boolean isMigrated                           = null;
}
