/*
 * Image overlay settings: the main asset and a thumbnail, a transparent background by default, no
 * scaling, centering in both directions, and a white background color for PDF content.
 */
package com.cytaza.android2.articlemodel;

import android.graphics.Color;

public class ImageOverlay extends Overlay {
    public Asset asset;
    public Asset thumbnail;
    public int backgroundColor = Color.TRANSPARENT;
    public ScalingBehavior scalingBehavior = ScalingBehavior.NONE;
    public VerticalJustification verticalJustification = VerticalJustification.CENTER;
    public HorizontalJustification horizontalJustification = HorizontalJustification.CENTER;
    public int pdfBackgroundColor = Color.WHITE;

    public ImageOverlay(String id) {
        super(id);
    }
}
