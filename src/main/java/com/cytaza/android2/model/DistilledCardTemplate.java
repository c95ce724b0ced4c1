/*
 * Mutable holder for a card layout given as concrete values: size, background, margins, padding
 * and four borders. It also holds one metadata group with three text field slots and one image,
 * each described by a nested class. All fields are public and no method computes them. Each
 * instance gets its own distillationComplete signal from the statically injected SignalFactory.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.signal.SignalFactory;

import javax.inject.Inject;

public class DistilledCardTemplate {

    //=========================================================
    // Static Members
    //=========================================================

    @Inject
    static SignalFactory _signalFactory;

    //=========================================================
    // INITIALIZED FLAG
    //=========================================================

    public boolean initialized = false;
    /**
     * Created per instance during field initialization, so a null factory makes construction throw
     * NullPointerException.
     */
    public SignalFactory.SignalImpl<Void> distillationComplete = _signalFactory.createSignal();

    //=========================================================
    //        CardBluePrint PIECES
    //=========================================================

    public CardTemplate.CardBlueprint blueprint;

    public int width;
    public int height;
    public int internalWidth;
    public int internalHeight;

    public int backgroundColor;

    public int marginTop;
    public int marginLeft;
    public int marginRight;
    public int marginBottom;

    public int paddingTop;
    public int paddingLeft;
    public int paddingRight;
    public int paddingBottom;

    public DistilledBorder borderTop;
    public DistilledBorder borderLeft;
    public DistilledBorder borderRight;
    public DistilledBorder borderBottom;

    //=========================================================
    //        CardTemplate METADATA GROUPS
    //=========================================================

    public static class DistilledMetadataGroup
    {
        /**
         * The explicit zero matches the int default; the image and text field classes do the same.
         */
        public int backgroundColor = 0;

        public int width;

        public int top;
        public int left;
        public int right;
        public int bottom;
        public int height;

        /**
         * Group alignment uses CardTemplate's GroupAlignment, separate from the per-field
         * TextAlignment.
         */
        public CardTemplate.GroupAlignment align;

        /**
         * Three fixed slots rather than a list; a slot that is never assigned stays null.
         */
        public DistilledTextField field1;
        public DistilledTextField field2;
        public DistilledTextField field3;

        public int paddingTop;
        public int paddingLeft;
        public int paddingRight;
        public int paddingBottom;
    }
    /**
     * Each template holds only one metadata group and one image.
     */
    public DistilledMetadataGroup metadataGroup;

    //=========================================================
    //        CardTemplate IMAGES
    //=========================================================

    public static class DistilledTemplateImage
    {
        public int backgroundColor = 0;

        public int width;
        public int height;

        public int top;
        public int left;
        public int right;
        public int bottom;

        public int overlayColor;
        /**
         * The image visibility flag is kept with its geometry and defaults to false.
         */
        public boolean isVisible;
    }
    public DistilledTemplateImage image;

    //=========================================================
    //        CardTemplate TEXT FIELDS
    //=========================================================

    public static class DistilledTextField
    {
        public int backgroundColor = 0;

        public int width;
        public String fontFace;
        public int fontSize;
        public int fontColor;
        /**
         * Letter spacing is the only float among the measurements; the rest are ints.
         */
        public float letterSpacing;

        public int marginTop;
        public int marginLeft;
        public int marginRight;
        public int marginBottom;

        public int addedLineHeight;

        public CardTemplate.TextAlignment align;

        public int paddingTop;
        public int paddingLeft;
        public int paddingRight;
        public int paddingBottom;
    }

    //=========================================================
    //       BORDER DATA OBJECT
    //=========================================================

    public static class DistilledBorder
    {
        /**
         * Each border side is a separate object, so a side left null carries no border data.
         */
        public int color;
        public int stroke;
    }
}
