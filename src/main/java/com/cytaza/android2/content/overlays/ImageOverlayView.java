/*
 * Draws an image or PDF overlay inside the overlay bounds. With asset scaling, sizing and drawing
 * are left to AssetView. Otherwise the constructor fixes the overlay and asset dimensions, the
 * scaling adjustment and the justification on the renderer, and onSizeChanged keeps the screen
 * rect current. onDraw adopts the newest posted bitmap, places it through updateRects and paints
 * the overlay background around it. The rect fields are reused, so updateRects runs before each
 * draw that reads them.
 */
package com.cytaza.android2.content.overlays;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.ImageOverlay;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.articlemodel.ScalingBehavior;
import com.cytaza.android2.content.AbstractRenderer;
import com.cytaza.android2.content.AssetView;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.RefCountedPdfBitmap;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.PdfUtils;

public class ImageOverlayView extends AssetView implements IOverlayView {

	private final ImageOverlay _overlay;
	private final Article _article;

	private final Rect _cropBox;
	private final Rect _overlayRect;
	private final Rect _screenRect;

	private final Dimension _overlayDimensions;
	private final Dimension _assetDimensions;

	/**
	 * When true, the rect and dimension fields are all null, and onSizeChanged and onDraw hand
	 * over to the superclass before touching them.
	 */
	private final boolean _useAssetScaling;
	private final Background _background = new Background();

	public ImageOverlayView(Activity activity, Article article, ImageOverlay overlay, Asset asset, AbstractRenderer renderer,
							LoadPriority.ContentType contentType, SignalFactory signalFactory, boolean useAssetScaling) {

		super(activity, asset, renderer, contentType, signalFactory);

		if(article == null)
			throw new IllegalArgumentException("Article is null");
		if(overlay == null)
			throw new IllegalArgumentException("Overlay is null");

		_article = article;
		_overlay = overlay;
		_useAssetScaling = useAssetScaling;

		if (_useAssetScaling) {
			_screenRect = null;
			_cropBox = null;
			_overlayRect = null;
			_overlayDimensions = null;
			_assetDimensions = null;
			return;
		}

		_screenRect = new Rect();
		_cropBox = new Rect();
		_overlayRect = new Rect();

		_screenRect.set(0, 0, _overlay.bounds.width(), _overlay.bounds.height());
		_overlayDimensions = new Dimension(_overlay.bounds.width(), _overlay.bounds.height());

		// For raster assets the size declared on the overlay's asset is used, and it must be
		// present.
		if(_asset instanceof RasterAsset) {

			if(overlay.asset.size == null)
				throw new IllegalArgumentException("pdfAsset size is null");

			_cropBox.set(0, 0, overlay.asset.size.width, overlay.asset.size.height);
			_assetDimensions = new Dimension(overlay.asset.size.width, overlay.asset.size.height);

		} else {
			_cropBox.set(0, 0, _asset.size.width, _asset.size.height);
			_assetDimensions = new Dimension(_asset.size.width, _asset.size.height);
		}

		// Example: an overlay of 400x300 and an asset of 800x400 give min(0.5, 0.75)=0.5, which
		// fits the asset inside the overlay; with NONE the adjuster keeps its inherited value.
		if(_overlay.scalingBehavior != ScalingBehavior.NONE)
			_scalingFactorAdjuster = Math.min(
					(float) _overlayDimensions.width / (float) _assetDimensions.width,
					(float) _overlayDimensions.height / (float) _assetDimensions.height);

		_renderer.setScalingBehavior(_overlay.scalingBehavior);
		_renderer.setContentDeclaredSize(_assetDimensions);
		_renderer.setWindowSize(_overlayDimensions);
		_renderer.setHorizontalJustification(_overlay.horizontalJustification);
		_renderer.setVerticalJustification(_overlay.verticalJustification);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (_useAssetScaling) {
			super.onSizeChanged(w, h, oldw, oldh);
			return;
		}

		_screenRect.set(0, 0, w, h);
		// The window follows the view's actual size instead of the declared bounds.
		_renderer.setWindowSize(new Dimension(w, h));
		DpsLog.v(DpsLogCategory.PDF, "ImageOverlayView.onSizeChanged(overlay=%b) _screenRect(%d, %d, %d, %d)", true,
				_screenRect.left, _screenRect.top, _screenRect.right, _screenRect.bottom);
	}

	@Override
	public void onDraw(Canvas c) {

		if (_useAssetScaling) {
			super.onDraw(c);
			return;
		}

		// The newest posted bitmap replaces the drawn one after the old reference is released;
		// clearing _postedBitmap ensures it is adopted only once.
		if(_postedBitmap != null) {
			if(_canvasBitmap != null) {
				_canvasBitmap.release();
				_canvasBitmap = null;
			}
			_canvasBitmap = _postedBitmap;
			_postedBitmap = null;
		}

		if(_renderer.isViewportScalable()) { // PDF

			// Draws transparent when there is no bitmap, its viewport is missing or empty, the
			// bitmap's scaling factor differs from the current one, or the current factor equals
			// the anchor factor.
			if ((_canvasBitmap == null || _canvasBitmap.getViewport() == null || _canvasBitmap.getViewport().isEmpty())
					|| (_scalingFactor == _anchorScalingFactor || _canvasBitmap.getScalingFactor() != _scalingFactor)) {

				c.drawColor(0); // Transparent
				return;
			}

			updateRects(_canvasBitmap.getViewport());

			c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
		} else {

			Rect boxToPresent;

			// Without a bitmap, the current viewport still places the rect so the background and
			// PDF colour fill the correct area.
			if (_canvasBitmap == null) {
				boxToPresent = _currentViewport;
			} else {
				boxToPresent = _canvasBitmap.getViewport();
			}
			updateRects(boxToPresent);
			paintBackgroundColor(c, _overlayRect, _overlay.backgroundColor);

			if(_canvasBitmap != null && _canvasBitmap.getBitmap() != null) {

				c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
			} else {
				// No bitmap: fill the canvas rect with the PDF background colour
				c.clipRect(_canvasBitmapRect, Region.Op.INTERSECT);
				c.drawColor(_overlay.pdfBackgroundColor);
			}
		}
	}

	private void paintBackgroundColor(Canvas c, Rect overlayRect, int backgroundColor) {

		// Above and below span the full canvas width while left and right cover only the overlay's
		// height, so the four bands frame the overlay without overlapping; empty bands are
		// skipped.
		_background.above.set(0, 0, c.getWidth(), overlayRect.top);
		_background.bottom.set(0, overlayRect.bottom, c.getWidth(), c.getHeight());
		_background.left.set(0, overlayRect.top, overlayRect.left, overlayRect.bottom);
		_background.right.set(overlayRect.right, overlayRect.top, c.getWidth(), overlayRect.bottom);
		_background.paint.setColor(backgroundColor);

		if(!_background.above.isEmpty()) {
			c.drawRect(_background.above, _background.paint);
		}
		if(!_background.left.isEmpty()) {
			c.drawRect(_background.left, _background.paint);
		}
		if(!_background.right.isEmpty()) {
			c.drawRect(_background.right, _background.paint);
		}
		if(!_background.bottom.isEmpty()) {
			c.drawRect(_background.bottom, _background.paint);
		}
	}

	/**
	 * Updates the overlay and canvas rects by taking the current scaling factor and invoking the PdfUtils
	 * method calculateOverlayRect (which will return the rectangle of the content that should be presented
	 * by the renderer based on the current scaling factor).

	 * For isomorphic scaling, canvas rect edges less than 3 pixels away from the screen rect edges
	 * are snapped to them.
	 *
	 * @param sourceRect viewport whose top-left corner limits the canvas rect position
	 */
	private void updateRects(Rect sourceRect) {

		final Rect cropBox;
		// A PDF bitmap's crop box replaces the one set in the constructor; a missing or empty crop
		// box keeps the last value.
		if(_canvasBitmap instanceof RefCountedPdfBitmap && _canvasBitmap.getBitmap() != null) {
			cropBox =  ((RefCountedPdfBitmap) _canvasBitmap).getCropBox();
		} else {
			cropBox = null;
		}

		if(cropBox != null && !cropBox.isEmpty()) {
			_cropBox.set(cropBox);
		}

		_overlayRect.set(PdfUtils.calculateOverlayRect(
				new Dimension(_screenRect.width(), _screenRect.height()),
				new Dimension(_cropBox.width(), _cropBox.height()),
				_overlay.scalingBehavior,
				_scalingFactor,
				_overlay.verticalJustification,
				_overlay.horizontalJustification));

		// The position starts at the overlay origin but never lies left of or above the viewport
		// origin; for example, overlay left 10 and viewport left 40 give tx 40.
		int tx = _overlayRect.left;
		int ty = _overlayRect.top;
		if(sourceRect != null && !sourceRect.isEmpty()) {
			tx = Math.max(tx, sourceRect.left);
			ty = Math.max(ty, sourceRect.top);
		}

		// A scalable PDF bitmap is drawn at its own pixel size; everything else is stretched to
		// the overlay rect's size.
		if(_asset instanceof PdfAsset && _renderer.isViewportScalable()
				&& _canvasBitmap != null && _canvasBitmap.getBitmap() != null) {
			_canvasBitmapRect.set(tx,
					ty,
					_canvasBitmap.getBitmap().getWidth() + tx,
					_canvasBitmap.getBitmap().getHeight() + ty);
		} else {
			_canvasBitmapRect.set(tx,
					ty,
					_overlayRect.width() + tx,
					_overlayRect.height() + ty);
		}

		// Applies only when the overlay and asset sizes match and the crop box is within 2 px of
		// the asset size; for example, a right edge of 1022 against a screen right of 1024 becomes
		// 1024, and the overlay rect then copies the snapped rect.
		if (_overlay.scalingBehavior == ScalingBehavior.ISOMORPHIC &&
				_overlayDimensions.equals(_assetDimensions) &&
				(Math.abs(_assetDimensions.width - _cropBox.width()) < 3) && (Math.abs(_assetDimensions.height - _cropBox.height()) < 3)) {
				_canvasBitmapRect.left = Math.abs(_canvasBitmapRect.left - _screenRect.left) < 3 ? _screenRect.left : _canvasBitmapRect.left;
				_canvasBitmapRect.top = Math.abs(_canvasBitmapRect.top - _screenRect.top) < 3 ? _screenRect.top : _canvasBitmapRect.top;
				_canvasBitmapRect.right = Math.abs(_canvasBitmapRect.right - _screenRect.right) < 3 ? _screenRect.right : _canvasBitmapRect.right;
				_canvasBitmapRect.bottom = Math.abs(_canvasBitmapRect.bottom - _screenRect.bottom) < 3 ? _screenRect.bottom : _canvasBitmapRect.bottom;

				_overlayRect.set(_canvasBitmapRect);
		}

	}

	@Override
	public ImageOverlay getData() {
		return _overlay;
	}
	
	@Override
	public Article getArticle() {
		return _article;
	}

	/**
	 * Reused on every draw so that painting the background allocates no new rects or paint.
	 */
	private class Background {

		public final Rect above = new Rect();
		public final Rect bottom = new Rect();
		public final Rect left = new Rect();
		public final Rect right = new Rect();
		public final Paint paint = new Paint();
	}
}
