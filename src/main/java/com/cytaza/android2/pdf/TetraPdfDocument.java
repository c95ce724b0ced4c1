/*
 * Document for the Tetra engine, which renders asynchronously through a PageView bound to this
 * document. A request either opens the document first or asks for a bitmap, and results come back
 * through the inherited onPageBitmapReady; getPageBitmapSync returns null.
 */
package com.cytaza.android2.pdf;

import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.PageView;
import com.cytaza.android2.image.RefCountedBitmap;

public class TetraPdfDocument extends PdfDocument
{
	private final PageView _pageView = new PageView(this);

	public TetraPdfDocument(TetraPdfLibrary pdfLib, String filePath)
	{
		super(pdfLib, filePath);
	}

	@Override
	public synchronized void close()
	{
		super.close();
		_pageView.closeDocument();
	}

	public void postToWorkerThread(Runnable runnableObj)
	{
		if (_pdfLibrary == null)
			throw new IllegalStateException("_pdfLibrary is null");

		((TetraPdfLibrary)_pdfLibrary).postToWorkerThread(runnableObj);
	}

	@Override
	public synchronized void getPageBitmapAsync(PdfPageBitmapRequest request)
	{
		// Claimed before onGetPageBitmap, so an overlapping call throws without changing the
		// library's current document.
		if (!_renderPending.compareAndSet(false, true))
			throw new UnsupportedOperationException("Prior getPageBitmap has not returned.");

		_pdfLibrary.onGetPageBitmap(this);

		// Until the view calls onOpened, a request opens the document instead of rendering.
		if (!_opened)
			_pageView.openDocument(request);
		else
			_pageView.getPageBitmap(request);
	}

	public RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request)
	{
		return null;
	}

	public void cancelGetPageBitmap()
	{
		// Only forwards the cancellation when a request is pending
		if (_renderPending.getAndSet(false))
			_pageView.cancelGetPageBitmap();
	}

	public void trimCache(ARDocViewManager docViewManagerExcluded)
	{
		if (_pdfLibrary != null)
			((TetraPdfLibrary)_pdfLibrary).trimCache(docViewManagerExcluded);
	}

	public void onOpened()
	{
		_opened = true;
	}

	public PageView getPageView()
	{
		return _pageView;
	}
}
