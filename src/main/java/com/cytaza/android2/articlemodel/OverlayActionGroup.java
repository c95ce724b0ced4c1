/*
 * Action group that runs a list of actions, which may include nested groups, either in sequence or
 * in parallel. The type is set at construction, and actions stays null until it is assigned.
 */
package com.cytaza.android2.articlemodel;

import java.util.List;

public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer {

    public enum Type {
        SEQUENCE("sequence"),
        PARALLEL("parallel");

        private String _name;

        private Type(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        public static Type fromString(String value) {
            if (value != null) {
                for (Type type : Type.values()) {
                    // Exact, case-sensitive match, so "Sequence" throws IllegalArgumentException,
                    // as do null and unknown names.
                    if (value.equals(type.toString())) {
                        return type;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown group type");
        }
    }

    public Type type;
    public List<BaseOverlayAction> actions;

    public OverlayActionGroup(Type type) {
        this.type = type;
    }
}
