/*
 * Layout direction values, each tied to a lowercase text name that toString returns.
 */
package com.cytaza.android2.articlemodel;

public enum LayoutType {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal");

    private LayoutType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    public static LayoutType fromString(String value) {
        if (value != null) {
            for (LayoutType type : LayoutType.values()) {
                // Unlike the justification enums, this lookup ignores case, so "Vertical" maps to
                // VERTICAL. Null or unknown text throws IllegalArgumentException.
                if (value.equalsIgnoreCase(type.toString())) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("Unknown layout");
    }

    private String _name;
}
