/*
 * Library for the Tetra engine: the constructor loads the native library from the app's data
 * directory and, only if that succeeds, initializes the app layer and creates the viewer that owns
 * the worker thread and cache. With _initialized false, newPdfDocument returns null, and
 * postToWorkerThread and trimCache do nothing.
 */
package com.cytaza.android2.pdf;

import android.content.Context;

import com.adobe.reader.ARApp;
import com.adobe.reader.ARDocViewManager;
import com.adobe.reader.ARViewer;
import com.adobe.reader.JNIInitializer;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

public class TetraPdfLibrary extends PdfLibrary
{
	private static ARViewer _arViewer = null;

	public TetraPdfLibrary(Context context)
	{
		super(context);

		_initialized = JNIInitializer.ensureInit(context.getApplicationInfo().dataDir + "/lib/libAdobeReader.so");
		if (_initialized)
		{
			ARApp.init(_appContext);
			_arViewer = new ARViewer(_appContext, this);
		}
		else
			DpsLog.e(DpsLogCategory.PDF, "PdfLibrary initialization failed.");
	}

	@Override
	public synchronized PdfDocument newPdfDocument(String filePath)
	{
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("PDF filePath argument is invalid.");

		PdfDocument pdfDoc = null;

		if (_initialized)
		{
			// Called on every request, even when an existing document is reused.
			ARApp.getBitmapPool().onNewPDFDocument();

			// Reuse an existing PdfDocument if found in the current PdfDocument list
			pdfDoc = _pdfDocMap.get(filePath);
			if (pdfDoc == null)
			{
				DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
				pdfDoc = new TetraPdfDocument(this, filePath);
				_pdfDocMap.put(filePath, pdfDoc);
			}

			// Every call adds a reference, reuse included; callers balance it with
			// releasePdfDocument.
			pdfDoc.AddRef();
		}

		return pdfDoc;
	}

	public void postToWorkerThread(Runnable runnableObj)
	{
		if (_arViewer != null)
			_arViewer.postToWorkerThread(runnableObj);
	}

	@Override
	public synchronized void releaseResources()
	{
		// Documents are released and closed before the viewer cache and the shared bitmap pool are
		// cleared.
		super.releaseResources();
		trimCache(null);
		ARApp.getBitmapPool().releaseResource(); // To release the Tetra bitmap pool
	}

	public synchronized void trimCache(ARDocViewManager docViewManagerExcluded)
	{
		if (_arViewer != null)
			_arViewer.trimCache(docViewManagerExcluded);
	}
}
