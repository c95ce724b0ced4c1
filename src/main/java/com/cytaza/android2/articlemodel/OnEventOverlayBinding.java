/*
 * Binding that pairs an event type with a target and the action to run. The action field takes the
 * shared base type, so it can hold either a single action or an OverlayActionGroup.
 */
package com.cytaza.android2.articlemodel;

public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding {
    public enum Type {
        CLICK("click"),
        DOUBLECLICK("doubleclick"),
        ENTERVIEW("enterview");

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
                    // Case-insensitive lookup, so "Click" yields CLICK. Null or unknown names
                    // throw IllegalArgumentException.
                    if (value.equalsIgnoreCase(type.toString())) {
                        return type;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown event type value");
        }
    }

    public Type type;
    public String target;

    public BaseOverlayAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
