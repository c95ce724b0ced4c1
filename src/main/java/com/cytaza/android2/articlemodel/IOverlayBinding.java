package com.cytaza.android2.articlemodel;

/**
 * Marker interface for overlay bindings.
 */
public interface IOverlayBinding {
}
