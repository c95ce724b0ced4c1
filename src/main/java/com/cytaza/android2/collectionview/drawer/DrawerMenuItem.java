/*
 * Describes one drawer row as a type plus an optional payload. The adapter passes a
 * CollectionElement for element rows, the AuthenticationModel for sign-in, the logo href for
 * branding, and nothing for other rows.
 */
package com.cytaza.android2.collectionview.drawer;

public class DrawerMenuItem {

    public enum ItemType {
        BRANDING_IMAGE,
        COLLECTION_ELEMENT,
        SIGN_IN,
        SETTINGS,
        MY_PROJECTS,
        DIVIDER,
        TEST_ACTIVITY
    }

    public final ItemType type;
    public final Object extra;

    public DrawerMenuItem(ItemType type, Object extra) {
        this.type = type;
        this.extra = extra;
    }
    public DrawerMenuItem(ItemType type) {
      this.type = type;
      this.extra = null;
    }


}
