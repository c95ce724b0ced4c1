/*
 * Wraps a MuPDFCore for one PDF file, opening it in the constructor and rendering page regions
 * synchronously into ARGB_8888 bitmaps taken from the shared pool. A render makes this document
 * the library's current one, and the inherited _renderPending flag allows one render at a time.
 * Closing marks the document closed at once and hands destruction of the core to the library's
 * worker thread.
 */
package com.cytaza.android2.pdf;

import android.graphics.Bitmap;

import com.adobe.mupdf.MuPDFCore;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.BitmapPool;
import com.cytaza.android2.image.RefCountedBitmap;

public class MuPdfDocument extends PdfDocument
{
	/**
	 * Source of the bitmaps rendered into; a returned bitmap belongs to the caller, who must
	 * release it.
	 */
	private final BitmapPool _bitmapPool;
	private MuPDFCore _muPdfCore = null;
	/**
	 * Stays 0 when opening throws; a file that opens with zero pages is logged as invalid but
	 * still counts as opened.
	 */
	private int _numPages = 0;

	public MuPdfDocument(MuPdfLibrary pdfLib, BitmapPool bitmapPool, String filePath)
	{
		super(pdfLib, filePath);
		_bitmapPool = bitmapPool;
		try
		{
			// Any exception while opening leaves _opened false, so getPageBitmapSync then returns
			// null at once.
			_muPdfCore = new MuPDFCore(null, filePath);
			_numPages = _muPdfCore.countPages();
			_opened = true;
		}
		catch (Exception e)
		{
			_opened = false;
		}

		if (!_opened || _numPages == 0)
			DpsLog.e(DpsLogCategory.PDF, "Invalid PDF file: " + filePath);
	}

	/* MuPDFCore.onDestroy() is called from the worker thread. */
	@Override
	public synchronized void close()
	{
		super.close();
		// The base close has already cleared _opened, so new renders are refused, while the core
		// is destroyed later on the worker thread.
		_pdfLibrary.postToWorkerThread(new Runnable()
		{
			@Override
			public void run()
			{
				closeInternal();
			}
		});
	}

	/* This will be called from MuPdfWorkerThread (a thread different from the main thread) */
	private void closeInternal()
	{
		if (_muPdfCore != null)
		{
			_muPdfCore.onDestroy();
			// Clearing the field makes a second queued close skip the core.
			_muPdfCore = null;
		}
	}

	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
	{
		if (!_opened)
			return null;

		// compareAndSet claims the render slot, so a concurrent second caller gets an exception
		// instead of sharing the core; the finally block frees the slot on every exit.
		if (!_renderPending.compareAndSet(false, true))
			throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");

		_pdfLibrary.onGetPageBitmap(this);

		RefCountedBitmap refBitmap = null;
		Dimension reqBitmapSize = new Dimension(request.srcRect.width(), request.srcRect.height());

		try
		{
			refBitmap = _bitmapPool.getBitmap(reqBitmapSize, Bitmap.Config.ARGB_8888, false);
			if (refBitmap != null)
			{
			    // Example: a declared size of 600x800 at zoom 1.5 gives a 900x1200 page, and a
			    // srcRect of (100,200)-(356,456) fills a 256x256 bitmap with that region of the
			    // scaled page.
			    int pageW = (int)Math.round(request.declaredSize.width * request.zoomLevel);
			    int pageH = (int)Math.round(request.declaredSize.height * request.zoomLevel);
			    _muPdfCore.drawPage(refBitmap.getBitmap(), request.pageNum, pageW, pageH,
					request.srcRect.left, request.srcRect.top, request.srcRect.width(), request.srcRect.height(), request.isOverlay);

				// Thread.interrupted also clears the flag; a cancelled render returns its bitmap
				// to the pool and yields null.
				if (Thread.interrupted()) // Has it been cancelled?
				{
					refBitmap.release();
					refBitmap = null;
				}
			}
		}
		catch (OutOfMemoryError e)
		{
			throw e;
		}
		catch (RuntimeException e)
		{
			// A failing draw gives the pooled bitmap back before the exception propagates.
			if (refBitmap != null)
				refBitmap.release();
			throw e;
		}
		finally
		{
			_renderPending.set(false);
		}

		return refBitmap;
	}

	public void getPageBitmapAsync(PdfPageBitmapRequest request)
	{
	}

	public void cancelGetPageBitmap()
	{
		// Only resets the render flag so that another call may start.
		_renderPending.set(false);
	}
}
