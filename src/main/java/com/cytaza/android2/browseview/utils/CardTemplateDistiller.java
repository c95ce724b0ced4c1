/*
 * Computes every pixel box and text metric of one card from its template for a given cell size,
 * writing them into a caller-supplied DistilledCardTemplate, then setting initialized and firing
 * distillationComplete. Sizes cascade outward-in: the span of cells and gutters, the card's
 * margins against that span, padding and borders against the card, then the internal box, which
 * the blueprint splits between the image and the metadata group. group() and field() carry the
 * cascade into the group and its three text fields. Every dimension string goes through px(), so
 * each call's percentage base is the size passed beside it.
 */
package com.cytaza.android2.browseview.utils;

import android.util.DisplayMetrics;

import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.DistilledCardTemplate;
import com.cytaza.android2.model.vo.CardTemplateDescriptor;
import com.cytaza.android2.utils.UiUtils;

/**
 * Turns a card template's dimension strings ("8dip", "5%", ...) into the pixel values CardView
 * lays a card out with, for one cell size. Coordinates are relative to the card, whose size is the
 * cells it spans (with the gutters between them) less its own margins. Inside its borders and
 * padding the blueprint puts the image on top, left or right of the metadata group, under it
 * (full image), or leaves it out (metadata only).
 */
public class CardTemplateDistiller {

    /**
     * Fills out in place, so a caller reading it should wait for initialized or
     * distillationComplete. Percentages resolve against the span for the card's margins, against
     * the card for its padding and borders, and against the internal box for the image's margins.
     */
    public static void distill(final DistilledCardTemplate out, final CardTemplate template, final int cellWidth, final int cellHeight,
            final int margin, final int gutter, final int numColumns, final DisplayMetrics displayMetrics) {
        // A width of -1 spans the whole row; any other value below 1 counts as one column, so a
        // width of 0 gives 1.
        final int columns = template.getWidth() == -1 ? numColumns : Math.max(1, template.getWidth());
        final int rows = Math.max(1, template.getHeight());
        // Gutters lie only between cells: 2 columns of 100 px with an 8 px gutter give 2 * 100 + 1
        // * 8 = 208 px.
        final int spanWidth = columns * cellWidth + (columns - 1) * gutter;
        final int spanHeight = rows * cellHeight + (rows - 1) * gutter;

        // A template without a blueprint is laid out as IMAGE_ON_TOP.
        out.blueprint = template.getBlueprint() != null ? template.getBlueprint() : CardTemplate.CardBlueprint.IMAGE_ON_TOP;
        out.backgroundColor = template.getBackgroundColor();
        // Left and right margins take percentages of the span width; top and bottom take them of
        // the span height.
        out.marginLeft = px(template.getMargin(CardTemplate.Layout.LEFT), spanWidth, displayMetrics);
        out.marginRight = px(template.getMargin(CardTemplate.Layout.RIGHT), spanWidth, displayMetrics);
        out.marginTop = px(template.getMargin(CardTemplate.Layout.TOP), spanHeight, displayMetrics);
        out.marginBottom = px(template.getMargin(CardTemplate.Layout.BOTTOM), spanHeight, displayMetrics);
        // Clamped so that margins larger than the span give an empty card rather than a negative
        // size.
        out.width = Math.max(0, spanWidth - out.marginLeft - out.marginRight);
        out.height = Math.max(0, spanHeight - out.marginTop - out.marginBottom);

        // Padding is measured against the card after its margins, not against the span.
        out.paddingLeft = px(template.getPadding(CardTemplate.Layout.LEFT), out.width, displayMetrics);
        out.paddingRight = px(template.getPadding(CardTemplate.Layout.RIGHT), out.width, displayMetrics);
        out.paddingTop = px(template.getPadding(CardTemplate.Layout.TOP), out.height, displayMetrics);
        out.paddingBottom = px(template.getPadding(CardTemplate.Layout.BOTTOM), out.height, displayMetrics);
        out.borderLeft = border(template.getBorder(CardTemplate.Layout.LEFT), out.width, displayMetrics);
        out.borderRight = border(template.getBorder(CardTemplate.Layout.RIGHT), out.width, displayMetrics);
        out.borderTop = border(template.getBorder(CardTemplate.Layout.TOP), out.height, displayMetrics);
        out.borderBottom = border(template.getBorder(CardTemplate.Layout.BOTTOM), out.height, displayMetrics);

        // The box inside the borders and the padding.
        final int left = out.borderLeft.stroke + out.paddingLeft;
        final int top = out.borderTop.stroke + out.paddingTop;
        // Example: a 200 px card with 2 px borders and 8 px padding on each side gives left = 10
        // and internalWidth = 200 - 10 - 8 - 2 = 180.
        out.internalWidth = Math.max(0, out.width - left - out.paddingRight - out.borderRight.stroke);
        out.internalHeight = Math.max(0, out.height - top - out.paddingBottom - out.borderBottom.stroke);
        final int right = left + out.internalWidth;
        final int bottom = top + out.internalHeight;

        // The image, and the rest of the box for the metadata group.
        final CardTemplateDescriptor.TemplateImage image = template.getImage();
        final DistilledCardTemplate.DistilledTemplateImage distilledImage = new DistilledCardTemplate.DistilledTemplateImage();
        // The group starts with the whole internal box; each image blueprint below then cuts the
        // image's share out of it.
        int groupLeft = left, groupTop = top, groupRight = right, groupBottom = bottom;
        // When the template has no image, or the blueprint is METADATA_ONLY, the image keeps its
        // new object's values and the group keeps the whole box.
        distilledImage.isVisible = image != null && out.blueprint != CardTemplate.CardBlueprint.METADATA_ONLY;
        if (distilledImage.isVisible) {
            distilledImage.backgroundColor = image.backgroundColor;
            distilledImage.overlayColor = image.overlayColor;
            // Image margins are percentages of the internal box, not of the card.
            final int marginLeft = px(image.margins.get(CardTemplate.Layout.LEFT), out.internalWidth, displayMetrics);
            final int marginRight = px(image.margins.get(CardTemplate.Layout.RIGHT), out.internalWidth, displayMetrics);
            final int marginTop = px(image.margins.get(CardTemplate.Layout.TOP), out.internalHeight, displayMetrics);
            final int marginBottom = px(image.margins.get(CardTemplate.Layout.BOTTOM), out.internalHeight, displayMetrics);
            final int maxWidth = Math.max(0, out.internalWidth - marginLeft - marginRight);
            final int maxHeight = Math.max(0, out.internalHeight - marginTop - marginBottom);
            distilledImage.top = top + marginTop;
            distilledImage.left = left + marginLeft;
            switch (out.blueprint) {
                case IMAGE_ON_LEFT:
                case IMAGE_ON_RIGHT:
                    // Side images fill the height. aspectRatio is width over height: maxHeight 100
                    // at 1.5 gives 150 px, capped at maxWidth. Without a positive ratio, the image
                    // takes half the width.
                    distilledImage.height = maxHeight;
                    distilledImage.width = image.aspectRatio > 0
                            ? Math.min(maxWidth, (int) Math.round(maxHeight * image.aspectRatio)) : maxWidth / 2;
                    if (out.blueprint == CardTemplate.CardBlueprint.IMAGE_ON_LEFT) {
                        // The group starts past the image and the image's right margin.
                        groupLeft = distilledImage.left + distilledImage.width + marginRight;
                    } else {
                        // Moved flush with the right edge, inside its right margin; the group then
                        // ends before the image, less the image's left margin.
                        distilledImage.left = right - marginRight - distilledImage.width;
                        groupRight = distilledImage.left - marginLeft;
                    }
                    break;
                // The image fills the box and the group bounds stay untouched, so the metadata
                // group covers the image.
                case FULL_IMAGE:
                    distilledImage.width = maxWidth;
                    distilledImage.height = maxHeight;
                    break;
                // IMAGE_ON_TOP and any other blueprint land here. The height follows from the
                // width, e.g. 180 / 1.5 = 120, capped at maxHeight, or half the height without a
                // ratio. The group starts below the image and its bottom margin.
                default:
                    distilledImage.width = maxWidth;
                    distilledImage.height = image.aspectRatio > 0
                            ? Math.min(maxHeight, (int) Math.round(maxWidth / image.aspectRatio)) : maxHeight / 2;
                    groupTop = distilledImage.top + distilledImage.height + marginBottom;
                    break;
            }
            // Computed last because the IMAGE_ON_RIGHT case moves left after it is first set.
            distilledImage.right = distilledImage.left + distilledImage.width;
            distilledImage.bottom = distilledImage.top + distilledImage.height;
        }
        out.image = distilledImage;
        out.metadataGroup = group(template.getMetadataGroup(), groupLeft, groupTop, groupRight, groupBottom, displayMetrics);

        // Set before the dispatch, so listeners always see a complete template.
        out.initialized = true;
        out.distillationComplete.dispatch(null);
    }

    /**
     * A template without a group gets a new MetadataGroup in its place. Margins and padding take
     * percentages of the box left for the group, and each field shares the width inside the
     * group's padding but measures its vertical values against the group's height.
     */
    private static DistilledCardTemplate.DistilledMetadataGroup group(final CardTemplateDescriptor.MetadataGroup group, final int left,
            final int top, final int right, final int bottom, final DisplayMetrics displayMetrics) {
        final DistilledCardTemplate.DistilledMetadataGroup out = new DistilledCardTemplate.DistilledMetadataGroup();
        final CardTemplateDescriptor.MetadataGroup source = group != null ? group : new CardTemplateDescriptor.MetadataGroup();
        final int width = Math.max(0, right - left);
        final int height = Math.max(0, bottom - top);
        out.left = left + px(source.margins.get(CardTemplate.Layout.LEFT), width, displayMetrics);
        out.top = top + px(source.margins.get(CardTemplate.Layout.TOP), height, displayMetrics);
        // Right and bottom never fall below left and top, so width and height are never negative
        // even when margins overlap.
        out.right = Math.max(out.left, right - px(source.margins.get(CardTemplate.Layout.RIGHT), width, displayMetrics));
        out.bottom = Math.max(out.top, bottom - px(source.margins.get(CardTemplate.Layout.BOTTOM), height, displayMetrics));
        out.width = out.right - out.left;
        out.height = out.bottom - out.top;
        out.backgroundColor = source.backgroundColor;
        out.align = source.align;
        out.paddingLeft = px(source.padding.get(CardTemplate.Layout.LEFT), out.width, displayMetrics);
        out.paddingRight = px(source.padding.get(CardTemplate.Layout.RIGHT), out.width, displayMetrics);
        out.paddingTop = px(source.padding.get(CardTemplate.Layout.TOP), out.height, displayMetrics);
        out.paddingBottom = px(source.padding.get(CardTemplate.Layout.BOTTOM), out.height, displayMetrics);
        final int fieldWidth = Math.max(0, out.width - out.paddingLeft - out.paddingRight);
        out.field1 = field(source.field1, fieldWidth, out.height, displayMetrics);
        out.field2 = field(source.field2, fieldWidth, out.height, displayMetrics);
        out.field3 = field(source.field3, fieldWidth, out.height, displayMetrics);
        return out;
    }

    /**
     * Null when the template has no such field. The font size is in sp, as TextView.setTextSize
     * takes it; the letter spacing in ems; the added line height is the leading beyond the font.
     */
    private static DistilledCardTemplate.DistilledTextField field(final CardTemplateDescriptor.TextField field, final int width,
            final int groupHeight, final DisplayMetrics displayMetrics) {
        if (field == null) {
            return null;
        }
        final DistilledCardTemplate.DistilledTextField out = new DistilledCardTemplate.DistilledTextField();
        // A percentage font size is taken of the group's height. The minimum of 1 px keeps the
        // divisions in letterSpacing and fontSize defined.
        final int fontPx = Math.max(1, px(field.fontSize, groupHeight, displayMetrics));
        out.fontFace = field.fontFace;
        // Converted back to sp so that the view scales it again: 32 px at a scaledDensity of 2
        // gives 16 sp.
        out.fontSize = Math.round(fontPx / displayMetrics.scaledDensity);
        out.fontColor = field.fontColor;
        out.backgroundColor = field.backgroundColor;
        out.align = field.align;
        // The spacing in pixels, with "%" taken of the font size, divided by the font size: 4 px
        // on a 32 px font gives 0.125 em. A value of auto means none.
        out.letterSpacing = isAuto(field.letterSpacing) ? 0 : px(field.letterSpacing, fontPx, displayMetrics) / (float) fontPx;
        // Leading is the full line height, so only the part beyond the font is added: 40 px
        // leading on a 32 px font adds 8 px. A smaller leading adds 0.
        out.addedLineHeight = isAuto(field.leading) ? 0 : Math.max(0, px(field.leading, fontPx, displayMetrics) - fontPx);
        out.marginLeft = px(field.margins.get(CardTemplate.Layout.LEFT), width, displayMetrics);
        out.marginRight = px(field.margins.get(CardTemplate.Layout.RIGHT), width, displayMetrics);
        out.marginTop = px(field.margins.get(CardTemplate.Layout.TOP), groupHeight, displayMetrics);
        out.marginBottom = px(field.margins.get(CardTemplate.Layout.BOTTOM), groupHeight, displayMetrics);
        // Horizontal padding is measured against this width inside the margins; vertical padding
        // is measured against the group's height.
        out.width = Math.max(0, width - out.marginLeft - out.marginRight);
        out.paddingLeft = px(field.padding.get(CardTemplate.Layout.LEFT), out.width, displayMetrics);
        out.paddingRight = px(field.padding.get(CardTemplate.Layout.RIGHT), out.width, displayMetrics);
        out.paddingTop = px(field.padding.get(CardTemplate.Layout.TOP), groupHeight, displayMetrics);
        out.paddingBottom = px(field.padding.get(CardTemplate.Layout.BOTTOM), groupHeight, displayMetrics);
        return out;
    }

    private static DistilledCardTemplate.DistilledBorder border(final CardTemplateDescriptor.Border border, final int relative,
            final DisplayMetrics displayMetrics) {
        final DistilledCardTemplate.DistilledBorder out = new DistilledCardTemplate.DistilledBorder();
        // Without a border, the values of the new DistilledBorder stand, and its stroke enters the
        // box arithmetic in distill as it is.
        if (border != null) {
            out.color = border.color;
            out.stroke = px(border.stroke, relative, displayMetrics);
        }
        return out;
    }

    /**
     * Null, or "auto" in any case with surrounding spaces, means the field adds no spacing or
     * leading.
     */
    private static boolean isAuto(final String value) {
        return value == null || "auto".equalsIgnoreCase(value.trim());
    }

    /**
     * A dimension in pixels, "%" taken of the relative size; 0 when missing or unreadable.
     */
    private static int px(final String dimension, final int relative, final DisplayMetrics displayMetrics) {
        return UiUtils.dimensionalStringToPx(dimension, 0, relative, displayMetrics);
    }
}
