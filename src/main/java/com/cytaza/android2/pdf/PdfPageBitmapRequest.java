/*
 * Mutable parameters for one page render, filled in by the caller. MuPdfDocument draws srcRect,
 * measured in pixels of the page scaled from declaredSize by zoomLevel, into a bitmap of srcRect's
 * size; the defaults, such as pageNum -1 and the null fields, mean unset.
 */
package com.cytaza.android2.pdf;

import android.graphics.Rect;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.HorizontalJustification;
import com.cytaza.android2.articlemodel.ScalingBehavior;
import com.cytaza.android2.articlemodel.VerticalJustification;

public class PdfPageBitmapRequest
{
	public String filePath = null;
	public int pageNum = -1;
	public double zoomLevel = 1;
	public double anchorZoomLevel = 1;
	public Rect srcRect = null;
	public Dimension declaredSize = null;
	public Dimension windowSize = null;
	public Rect viewportRect = null;
	public boolean isOverlay = false;
	public ScalingBehavior scalingBehavior = null;
	public HorizontalJustification horizontalJustification = HorizontalJustification.LEFT;
	public VerticalJustification verticalJustification = VerticalJustification.TOP;
}
