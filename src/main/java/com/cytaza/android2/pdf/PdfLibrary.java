package com.cytaza.android2.pdf;

import android.content.Context;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PdfLibrary
{
	/**
	 * These statics are shared by all library instances; constructing a library replaces the
	 * document map.
	 */
	protected static boolean _initialized = false;
	protected static Context _appContext = null;
	protected static PdfDocument _currentPdf = null; // The PdfDocument object that was rendered most recently

	/* The hashmap is used to check a prior PdfDocument before creating a new one. */
	protected static ConcurrentHashMap<String, PdfDocument> _pdfDocMap = null;

	public PdfLibrary(Context context)
	{
		if (context == null)
			throw new NullPointerException("context was null");

		_appContext = context;
		_pdfDocMap = new ConcurrentHashMap<String, PdfDocument>();
	}

	/* Drops one reference and closes the document once it is no longer referenced */
	public synchronized void releasePdfDocument(PdfDocument pdfDoc)
	{
		// Null is accepted, so the first onGetPageBitmap, when there is no current document yet,
		// releases nothing.
		if (_initialized && pdfDoc != null)
		{
			if (pdfDoc.Release() == 0) // Close the document with the refCount zero
			{
				DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.releasePdfDocument: %s", pdfDoc.getFilePath());

				pdfDoc.close();
				// The entry is removed only after close, and a later newPdfDocument for the same
				// path builds a new document.
				_pdfDocMap.remove(pdfDoc.getFilePath());
			}
		}
	}

	/* Makes pdfDoc the current document, releasing the previous one */
	public synchronized void onGetPageBitmap(PdfDocument pdfDoc)
	{
		DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.onGetPageBitmap: %s", pdfDoc.getFilePath());

		// Drops the reference held for the previous current document; if that was its last
		// reference, it is closed here.
		releasePdfDocument(_currentPdf);
		_currentPdf = pdfDoc;
		_currentPdf.AddRef();
	}


	/* Releases the current document and closes any documents left in the map */
	public synchronized void releaseResources()
	{
		if (_initialized)
		{
			// The library's own reference goes first; anything still in the map afterwards was
			// never fully released by its owners.
			releasePdfDocument(_currentPdf);
			_currentPdf = null;

			// When old PDF document is left in the map, close the document.
			if (!_pdfDocMap.isEmpty())
			{
				DpsLog.w(DpsLogCategory.PDF, "PdfLibrary.releaseResources: PdfDocument leak(%d) is detected", _pdfDocMap.size());
				PdfDocument pdfDoc;

				for (Map.Entry<String, PdfDocument> entry : _pdfDocMap.entrySet())
				{
					pdfDoc = entry.getValue();
					pdfDoc.close();
				}

				// The map is cleared after every document is closed, whatever its remaining
				// reference count.
				_pdfDocMap.clear();
			}
		}
	}

	public PdfDocument getCurrentPdf()
	{
		return _currentPdf;
	}

	public abstract PdfDocument newPdfDocument(String filePath);
	public abstract void postToWorkerThread(Runnable runnableObj);
}
