/*
 * Describes how a card is drawn: size, background, per-side borders, margins and padding, an
 * optional image and a group of up to three text fields. The constructors fill every side map with
 * LEFT, RIGHT, TOP and BOTTOM, so lookups by any of those four keys find a value on a fresh
 * object. Each nested class does its own Java serialization. The stream starts with the class's
 * version long, then the fields in a fixed order, and readObject must read them back in that same
 * order. Adding a field to one side without the other shifts every later read.
 */
package com.cytaza.android2.model.vo;

import com.cytaza.android2.model.CardTemplate.CardBlueprint;
import com.cytaza.android2.model.CardTemplate.GroupAlignment;
import com.cytaza.android2.model.CardTemplate.Layout;
import com.cytaza.android2.model.CardTemplate.TextAlignment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class CardTemplateDescriptor extends EntityDescriptor {
    public Integer  width                               = null;
    public Integer  height                              = null;
    /**
     * Boxed, unlike the nested classes' int colors, so it can be set to null; it defaults to
     * 0xffffff.
     */
    public Integer  backgroundColor                     = 0xffffff;
    /**
     * Keyed by side; the constructor puts a default Border under each of the four sides.
     */
    public HashMap<Layout, Border>  borders             = new HashMap<Layout, Border>();
    public HashMap<Layout, String>  margins             = new HashMap<Layout, String>();
    public HashMap<Layout, String>  padding             = new HashMap<Layout, String>();
    public TemplateImage image                          = null;
    public MetadataGroup metadataGroup                  = new MetadataGroup();
    /**
     * Left unset by the constructor, so it stays null until assigned.
     */
    public CardBlueprint blueprint;

    /**
     * Seeds each side with "0dip" margins and padding and a fresh Border. Every side gets its own
     * Border instance, so changing one side's stroke or color leaves the others as they are.
     */
    public CardTemplateDescriptor() {
        this.borders.put(Layout.LEFT,   new Border());
        this.borders.put(Layout.RIGHT,  new Border());
        this.borders.put(Layout.TOP,    new Border());
        this.borders.put(Layout.BOTTOM, new Border());
        this.margins.put(Layout.LEFT,   "0dip");
        this.margins.put(Layout.RIGHT,  "0dip");
        this.margins.put(Layout.TOP,    "0dip");
        this.margins.put(Layout.BOTTOM, "0dip");
        this.padding.put(Layout.LEFT,   "0dip");
        this.padding.put(Layout.RIGHT,  "0dip");
        this.padding.put(Layout.TOP,    "0dip");
        this.padding.put(Layout.BOTTOM, "0dip");
    }

    /**
     * One side's border: a stroke size string and a color, with a default stroke of "0dip".
     */
    public static class Border implements Serializable {
        /**
         * Written as the first long of the custom stream as well as used as the class's
         * serialization version.
         */
        private static final long serialVersionUID      = 1L;
        public String   stroke                          = "0dip";
        /**
         * The literal 0xffffffff fits an int and is stored as -1.
         */
        public int color                                = 0xffffffff;

        /**
         * The stream layout is the version long, then stroke as an object, then color as an int;
         * readObject mirrors this order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeLong(serialVersionUID);
            out.writeObject(stroke);
            out.writeInt(color);
        }

        /**
         * Reads and discards the leading long so that the stroke and color reads line up with what
         * writeObject wrote.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.readLong();
            stroke          = (String)in.readObject();
            color           = in.readInt();
        }
    }

    /**
     * Optional image of a card, with per-side margins seeded to "0dip", an aspect ratio, colors
     * and a source string.
     */
    public static class TemplateImage implements Serializable {
        private static final long serialVersionUID      = 1L;
        public HashMap<Layout, String>  margins         = new HashMap<Layout, String>();
        /**
         * Starts at 0.0, which is the value readers see until an aspect ratio is set.
         */
        public double   aspectRatio                     = 0.0;
        public int backgroundColor                      = 0xffffff;
        public int overlayColor                         = 0xffffff;
        public String   source                          = null;

        public TemplateImage() {
            this.margins.put(Layout.LEFT,   "0dip");
            this.margins.put(Layout.RIGHT,  "0dip");
            this.margins.put(Layout.TOP,    "0dip");
            this.margins.put(Layout.BOTTOM, "0dip");
        }

        /**
         * Writes the version long, the whole margins map as one object, aspectRatio, overlayColor
         * and then source, in that order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeLong(serialVersionUID);
            out.writeObject(margins);
            out.writeDouble(aspectRatio);
            out.writeInt(overlayColor);
            out.writeObject(source);
        }

        /**
         * The margins map is read back as a raw object and cast, which needs the unchecked
         * suppression; the reads follow writeObject's order exactly.
         */
        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.readLong();
            margins         = (HashMap<Layout, String>)in.readObject();
            aspectRatio     = in.readDouble();
            overlayColor    = in.readInt();
            source          = (String)in.readObject();
        }
    }

    /**
     * Block that holds up to three text fields, with per-side margins and padding, a vertical
     * alignment that defaults to TOP, and a background color.
     */
    public static class MetadataGroup implements Serializable {
        private static final long serialVersionUID      = 1L;
        public HashMap<Layout, String>  margins         = new HashMap<Layout, String>();
        public HashMap<Layout, String>  padding         = new HashMap<Layout, String>();
        /**
         * field1 to field3 start as null and are written and read as objects, so a missing field
         * round-trips as null.
         */
        public TextField                field1          = null;
        public TextField                field2          = null;
        public TextField                field3          = null;
        public GroupAlignment           align           = GroupAlignment.TOP;
        public int backgroundColor                      = 0xffffff;

        public MetadataGroup() {
            this.margins.put(Layout.LEFT,   "0dip");
            this.margins.put(Layout.RIGHT,  "0dip");
            this.margins.put(Layout.TOP,    "0dip");
            this.margins.put(Layout.BOTTOM, "0dip");
            this.padding.put(Layout.LEFT,   "0dip");
            this.padding.put(Layout.RIGHT,  "0dip");
            this.padding.put(Layout.TOP,    "0dip");
            this.padding.put(Layout.BOTTOM, "0dip");
        }

        /**
         * Stream order: version long, margins, padding, field1, field2, field3, align, then
         * backgroundColor as an int. Each TextField goes through its own writeObject.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeLong(serialVersionUID);
            out.writeObject(margins);
            out.writeObject(padding);
            out.writeObject(field1);
            out.writeObject(field2);
            out.writeObject(field3);
            out.writeObject(align);
            out.writeInt(backgroundColor);
        }

        /**
         * Reads in the same order writeObject wrote, casting each object back to its declared
         * type; a null field casts to null without error.
         */
        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.readLong();
            margins         = (HashMap<Layout, String>)in.readObject();
            padding         = (HashMap<Layout, String>)in.readObject();
            field1          = (TextField)in.readObject();
            field2          = (TextField)in.readObject();
            field3          = (TextField)in.readObject();
            align           = (GroupAlignment)in.readObject();
            backgroundColor = in.readInt();
        }
    }

    /**
     * One text line of a card: per-side margins and padding, alignment, font settings, spacing and
     * the text itself.
     */
    public static class TextField implements Serializable {
        private static final long serialVersionUID      = 1L;
        public HashMap<Layout, String>  margins         = new HashMap<Layout, String>();
        public HashMap<Layout, String>  padding         = new HashMap<Layout, String>();
        public TextAlignment align                      = TextAlignment.LEFT;
        public String   fontFace                        = null;
        /**
         * Size kept as a string with its unit, defaulting to "12dip", like the margin values.
         */
        public String   fontSize                        = "12dip";
        public int fontColor                            = 0xff000000;
        public int backgroundColor                      = 0xffffff;
        /**
         * leading and letterSpacing use the string "auto" as their default rather than a numeric
         * size.
         */
        public String   leading                         = "auto";
        public String   letterSpacing                   = "auto";
        /**
         * Defaults to an empty string rather than null.
         */
        public String   text                            = "";

        public TextField() {
            this.margins.put(Layout.LEFT,   "0dip");
            this.margins.put(Layout.RIGHT,  "0dip");
            this.margins.put(Layout.TOP,    "0dip");
            this.margins.put(Layout.BOTTOM, "0dip");
            this.padding.put(Layout.LEFT,   "0dip");
            this.padding.put(Layout.RIGHT,  "0dip");
            this.padding.put(Layout.TOP,    "0dip");
            this.padding.put(Layout.BOTTOM, "0dip");
        }

        /**
         * Stream order: version long, margins, padding, align, fontFace, fontSize, fontColor as an
         * int, leading, letterSpacing, then text.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeLong(serialVersionUID);
            out.writeObject(margins);
            out.writeObject(padding);
            out.writeObject(align);
            out.writeObject(fontFace);
            out.writeObject(fontSize);
            out.writeInt(fontColor);
            out.writeObject(leading);
            out.writeObject(letterSpacing);
            out.writeObject(text);
        }

        /**
         * Consumes the leading long and then reads each value in the order writeObject wrote it,
         * casting objects back to their field types.
         */
        @SuppressWarnings("unchecked")
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.readLong();
            margins         = (HashMap<Layout, String>)in.readObject();
            padding         = (HashMap<Layout, String>)in.readObject();
            align           = (TextAlignment)in.readObject();
            fontFace        = (String)in.readObject();
            fontSize        = (String)in.readObject();
            fontColor       = in.readInt();
            leading         = (String)in.readObject();
            letterSpacing   = (String)in.readObject();
            text            = (String)in.readObject();
        }
    }
}
