/*
 * Image scaling modes, each tied to a lowercase text name that toString returns and fromString
 * parses back.
 */
package com.cytaza.android2.articlemodel;

public enum ScalingBehavior {
    ISOMORPHIC("isomorphic"),
    ANISOMORPHIC("anisomorphic"),
    NONE("none");

    private ScalingBehavior(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static ScalingBehavior fromString(CharSequence value) {
        if (value != null) {
            for (ScalingBehavior type : ScalingBehavior.values()) {
                // Exact, case-sensitive comparison, so "None" throws IllegalArgumentException, as
                // does null. The method never returns null.
                if (type.toString().contentEquals(value)) {
                    return type;
                }
            }
        }

        throw new IllegalArgumentException("Unknown scaling behavior");
    }

    private String _name;
}
