/*
 * Marker interface with no methods, implemented by OnEventOverlayBinding and OverlayActionGroup,
 * the types that hold actions.
 */
package com.cytaza.android2.articlemodel;

public interface IOverlayActionContainer {
}
