/*
 * Works out how a PDF page's crop box is scaled and positioned inside a window, and which part of
 * the scaled page falls in a viewport. calculateOverlayRect scales the crop box, clamps it to the
 * window and applies the justification, all in window coordinates.
 * calculateOverlaySrcRectClippedToViewport takes that rectangle's top-left corner through
 * calculateOverlayOffset, clips the zoomed page against the viewport, and shifts the result back
 * into page coordinates. Smaller helpers scale a size, compute a cap-based scale factor, and strip
 * a trailing page index from a source string.
 */
package com.cytaza.android2.utils;

import android.graphics.Point;
import android.graphics.Rect;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.HorizontalJustification;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.ScalingBehavior;
import com.cytaza.android2.articlemodel.VerticalJustification;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.BitmapFactory;

public class PdfUtils
{
	public static boolean engraveRenderedDuration = false;
	public static boolean enableMuPDF = true;

	/**
	 * Each side is multiplied and rounded half up, then narrowed to int: 101 × 0.5 = 50.5 gives
	 * 51.
	 */
	public static Dimension calScaledSize( final Dimension oldSize, double scaleFactor )
	{
		int oldWidth = oldSize.width, oldHeight = oldSize.height;
		double newWidth = oldWidth * scaleFactor;
		double newHeight = oldHeight * scaleFactor;

		long newHW = Math.round( newWidth );
		long newHH = Math.round( newHeight );
		return new Dimension( (int) newHW, (int) newHH );
	}

	/**
	 * Calculates the position of the overlay within the reader or system. The
	 * origin (0,0) will always be in the top left of the window.
	 */
	public static Rect calculateOverlayRect(
			final Dimension windowSize,
			final Dimension cropBoxSize,
			final ScalingBehavior scalingBehavior,
			final double dev_userZoomLevel,
			final VerticalJustification dev_userVerticalJustification,
			final HorizontalJustification dev_userHorizontalJustification )
	{
		Rect result = null;
		// Returns null, after logging, when either size is null or reports isNull; callers must
		// handle that.
		if ( windowSize != null && !windowSize.isNull() )
		{
			if ( cropBoxSize != null && !cropBoxSize.isNull() )
			{
				// Example: a window of 800×600 and a crop box of 400×400 give xScale 2.0 and
				// yScale 1.5; ISOMORPHIC takes the smaller, 1.5, for both axes.
				double xScale = (double) windowSize.width / cropBoxSize.width, yScale = (double) windowSize.height / cropBoxSize.height;
				if ( scalingBehavior == ScalingBehavior.ISOMORPHIC )
				{
					xScale = Math.min( xScale, yScale );
					yScale = xScale;
				}
				else if ( scalingBehavior == ScalingBehavior.ANISOMORPHIC )
				{
					// done already
				}
				else
				{
					// Any other behaviour, including null, ignores the window and uses the user
					// zoom on both axes.
					xScale = yScale = dev_userZoomLevel;
				}
				// Clamped to the window: at zoom 3 a 400-wide box would be 1200 wide but becomes
				// 800.
				final int overlayWidth = (int) Math.min( Math.round( cropBoxSize.width * xScale ), windowSize.width ), overlayHeight = (int) Math.min( Math.round( cropBoxSize.height * yScale ), windowSize.height );
				int overlayTranslationX = 0, overlayTranslationY = 0;
				if ( dev_userVerticalJustification == VerticalJustification.TOP )
				{
					// done already
				}
				else if ( dev_userVerticalJustification == VerticalJustification.BOTTOM )
				{
					overlayTranslationY = windowSize.height - overlayHeight;
				}
				else
				{
					// A null or unrecognised vertical justification centres the box, and integer
					// division drops the odd pixel.
					overlayTranslationY = ( windowSize.height - overlayHeight ) / 2;
				}
				if ( dev_userHorizontalJustification == HorizontalJustification.LEFT )
				{
					// done already
				}
				else if ( dev_userHorizontalJustification == HorizontalJustification.RIGHT )
				{
					overlayTranslationX = windowSize.width - overlayWidth;
				}
				else
				{
					// Continuing the example, a 600×600 box in an 800-wide window gets X = (800 −
					// 600) / 2 = 100, giving Rect(100, 0, 700, 600).
					overlayTranslationX = ( windowSize.width - overlayWidth ) / 2;
				}
				result = new Rect( overlayTranslationX, overlayTranslationY, overlayTranslationX + overlayWidth,
						overlayTranslationY + overlayHeight );
			}
			else
			{
				DpsLog.e( DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset cropBoxSize is null" );
			}
		}
		else
		{
			DpsLog.e( DpsLogCategory.PDF, "PdfUtils.calculateCanvasOffset windowSize is null" );

		}
		return result;
	}

	/**
	 * This method will calculate the overlays source (i.e. clipped to the
	 * viewport)
	 */
	public static Rect calculateOverlaySrcRectClippedToViewport(
			final Dimension windowSize,
			final Dimension cropBoxSize,
			final Rect viewportRect,
			final ScalingBehavior scalingBehavior,
			final double dev_userZoomLevel,
			final VerticalJustification dev_userVerticalJustification,
			final HorizontalJustification dev_userHorizontalJustification )
	{
		// Sized by zoom level only, whatever the scaling behaviour. Both sizes must be non-null
		// here, because they are dereferenced directly and by the offset call below.
		final int scaledSrcWidth = (int) Math.round( cropBoxSize.width * dev_userZoomLevel ), scaledSrcHeight = (int) Math
				.round( cropBoxSize.height * dev_userZoomLevel );
		final Rect scaledSrcRect = new Rect( 0, 0, scaledSrcWidth, scaledSrcHeight );
		final Point scaledSrcOffset = calculateOverlayOffset( windowSize, cropBoxSize, scalingBehavior, dev_userZoomLevel,
				dev_userVerticalJustification, dev_userHorizontalJustification );
		scaledSrcRect.offset( scaledSrcOffset.x, scaledSrcOffset.y );
		if ( viewportRect != null && !viewportRect.isEmpty() )
		{
			// Android's Rect.intersect leaves the rectangle unchanged when there is no overlap, so
			// a viewport off the page returns the whole offset rectangle.
			scaledSrcRect.intersect( viewportRect );
		}

		if ( scaledSrcOffset != null )
		{ // what we do here is use the offset to translat the scaledSrcRect
			// into the coordinate system of the original scaled source rect
			// rather than the window canvas, which is what the initial intersect
			// does to calculate the scaledSrcRect
			int left, top;
			// Example: offset (100, 0) with viewport (0, 0, 400, 600) clips (100, 0, 700, 600) to
			// (100, 0, 400, 600), which maps back to (0, 0, 300, 600).
			left = scaledSrcRect.left >= scaledSrcOffset.x ? scaledSrcRect.left - scaledSrcOffset.x : scaledSrcRect.left;
			top = scaledSrcRect.top >= scaledSrcOffset.y ? scaledSrcRect.top - scaledSrcOffset.y : scaledSrcRect.top;
			// Keeps the clipped width and height and moves only the origin.
			scaledSrcRect.set( left, top, left + scaledSrcRect.width(), top + scaledSrcRect.height() );
		}
		return scaledSrcRect;
	}

	/**
	 * This method will calculate the max scaling factor for the supplied asset
	 * (the largest dimension will be scaled to the MAX_BITMAP_SIZE)
	 */
	public static float calculateMaxAnchorScalingFactor( final PdfAsset asset )
	{
		float result = 1.0f;
		// A null asset or a null-reported size leaves the factor at 1.0. Otherwise the larger side
		// maps to MAX_BITMAP_SIZE, so a 1000×2000 asset gets MAX_BITMAP_SIZE / 2000.
		if ( asset != null && !asset.size.isNull() )
		{
			final int largerSize = Math.max( asset.size.width, asset.size.height );
			result = (float) BitmapFactory.MAX_BITMAP_SIZE / largerSize;
		}
		return result;
	}

	/**
	 * This method will calculate the overlay offset
	 */
	private static Point calculateOverlayOffset(
			final Dimension windowSize,
			final Dimension cropBoxSize,
			final ScalingBehavior scalingBehavior,
			final double dev_userZoomLevel,
			final VerticalJustification dev_userVerticalJustification,
			final HorizontalJustification dev_userHorizontalJustification )
	{
		final Rect overlayRect = calculateOverlayRect( windowSize, cropBoxSize, scalingBehavior, dev_userZoomLevel,
				dev_userVerticalJustification, dev_userHorizontalJustification );
		// Only the top-left corner is kept. This dereferences the rectangle, so it requires inputs
		// for which calculateOverlayRect does not return null.
		return new Point( overlayRect.left, overlayRect.top );
	}

	public static String getSourceWithoutPageIndex( String source )
	{
		// Removes a '#' plus digits only at the very end: "a.pdf#3" becomes "a.pdf", while
		// "a.pdf#3x" and "a.pdf#" stay unchanged.
		return source.replaceAll( "#[0-9]+$", "" );
	}
}
