/*
 * Lists the kinds of asset, each tied to a lowercase string that toString returns and fromString
 * matches without regard to case.
 */
package com.cytaza.android2.articlemodel.parser;

enum AssetType
{
    RASTER("raster"),
    PDF("pdf"),
    /**
     * Matched by the string "web", not "html".
     */
    HTML("web");

    public String toString()
    {
        return _name;
    }

    AssetType(String name)
    {
        _name = name;
    }

    static AssetType fromString(String stringValue)
    {
        for(AssetType en : AssetType.values()) {
            if(stringValue.equalsIgnoreCase(en.toString())) {
                return en;
            }
        }

        // Reached when no constant matches, such as "svg". A null input fails earlier, with a
        // NullPointerException from equalsIgnoreCase.
        throw new IllegalArgumentException("Unknown asset type");
    }
    
    private String _name;
}
