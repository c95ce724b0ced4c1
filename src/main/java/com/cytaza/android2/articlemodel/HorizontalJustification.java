/*
 * Horizontal alignment values, each tied to a lowercase text name that toString returns and
 * fromString parses back.
 */
package com.cytaza.android2.articlemodel;

public enum HorizontalJustification {
    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    private HorizontalJustification(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static HorizontalJustification fromString(CharSequence value) {
        if (value != null) {
            for (HorizontalJustification hj : HorizontalJustification.values()) {
                // Matching is exact and case-sensitive, so "Left" throws IllegalArgumentException,
                // and so does null. The method never returns null.
                if (hj.toString().contentEquals(value)) {
                    return hj;
                }
            }
        }

        throw new IllegalArgumentException("Unknown justification value");
    }

    private String _name;
}
