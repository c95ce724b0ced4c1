package com.cytaza.android2.content;

/**
 * Notified when an immediate child screen enters or exits the screen.
 */
public interface OnImmediateScreenChangeListener {

    /**
     * The callbacks take no arguments; implementers must track which child screen changed
     * themselves.
     */
    void onImmediateScreenEnter();
    void onImmediateScreenExit();
}
