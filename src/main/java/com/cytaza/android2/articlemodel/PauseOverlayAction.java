/*
 * Action with no fields of its own, using only the inherited target and loop count.
 */
package com.cytaza.android2.articlemodel;

public final class PauseOverlayAction extends OverlayAction {
}
