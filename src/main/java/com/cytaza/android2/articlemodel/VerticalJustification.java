package com.cytaza.android2.articlemodel;

/**
 * Vertical alignment values, each tied to a lowercase text name that toString returns and
 * fromString parses back.
 */
public enum VerticalJustification {
    TOP("top"),
    BOTTOM("bottom"),
    CENTER("center");

    private VerticalJustification(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static VerticalJustification fromString(CharSequence value) {
        if (value != null) {
            for (VerticalJustification vj : VerticalJustification.values()) {
                // Exact, case-sensitive match, so "Top" throws IllegalArgumentException, and so
                // does null. The method never returns null.
                if (vj.toString().contentEquals(value)) {
                    return vj;
                }
            }
        }

        throw new IllegalArgumentException("Unknown justification value");
    }

    private String _name;
}
