/*
 * Lists the kinds of overlay, each bound to the exact string that toString returns and fromString
 * matches.
 */
package com.cytaza.android2.articlemodel.parser;

public enum OverlayType
{
    AD("ad"),
    APPLICATION("application"),
    AUDIO("audio"),
    BUTTON("button"),
    CONTAINER("container"),
    HYPERLINK( "hyperlink"),
    IMAGE("image"),
    IMAGE_PAN("imagepan"),
    /**
     * Matched by the string "360", not by the constant's name.
     */
    IMAGE_SEQUENCE("360"),
    PANORAMA("panorama"),
    /**
     * The matching string contains a space: "scrollable frame".
     */
    SCROLLABLE_FRAME("scrollable frame"),
    SLIDESHOW("slideshow"),
    VIDEO("video"),
    WEBVIEW( "webview");

    private String _name;

    OverlayType(String name)
    {
        _name = name;
    }

    @Override
    public String toString()
    {
        return _name;
    }

    /**
     * A linear search with case-sensitive equals, unlike AssetType.fromString, which ignores case.
     * "Video" or null throws IllegalArgumentException.
     */
    public static OverlayType fromString(String value)
    {
        if(value != null) {
            for(OverlayType ot : values()) {
                if(value.equals(ot.toString())) {
                    return ot;
                }
            }
        }
        throw new IllegalArgumentException("Unknown overlay type");
    }
}
