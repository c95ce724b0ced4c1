package com.cytaza.android2.collectionview.controller;

/**
 * Holder for a Target together with the way it is loaded.
 */
public class LoadAtTarget {
    public final LoadAt.Type type;
    public final LoadAt.Target target;

    /**
     * Neither field is checked for null.
     */
    public LoadAtTarget(LoadAt.Type type, LoadAt.Target target) {
        this.type = type;
        this.target = target;
    }
}
