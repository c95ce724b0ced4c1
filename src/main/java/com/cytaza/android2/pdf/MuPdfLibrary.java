package com.cytaza.android2.pdf;

import android.content.Context;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.BitmapPool;

import javax.inject.Inject;

/**
 * Starts its worker thread and blocks the constructing thread until that thread's handler exists.
 */
public class MuPdfLibrary extends PdfLibrary
{
	/**
	 * Filled in by MuPdfLibrary$$StaticInjection.inject(), which writes this static field.
	 */
	@Inject static BitmapPool _bitmapPool; // static injection
	private static MuPdfWorkerThread _workerThread = null;

	public MuPdfLibrary(Context context)
	{
		super(context);
		_initialized = true;
		// A fresh lock object for each construction; the loop re-checks isReady, so a notify sent
		// before wait starts is not lost.
		Object readySignal = new Object();
		_workerThread = new MuPdfWorkerThread(readySignal);
		_workerThread.start();

		synchronized (readySignal)
		{
			try
			{
				/* main thread will wait until MuPDF worker thread is ready.
				 * (This is to avoid accessing _workerThread._handler, which is null before its run() is called.)
				 */
				while (!_workerThread.isReady())
					readySignal.wait();
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	@Override
	public synchronized MuPdfDocument newPdfDocument(String filePath)
	{
		if (filePath == null || filePath.isEmpty())
			throw new IllegalArgumentException("PDF filePath argument is invalid.");

		MuPdfDocument pdfDoc;

		// Reuse an existing PdfDocument if found in the current PdfDocument list
		pdfDoc = (MuPdfDocument)_pdfDocMap.get(filePath);
		// A document already in the map is shared, and every call adds one reference that the
		// caller must drop through releasePdfDocument.
		if (pdfDoc == null)
		{
			DpsLog.d(DpsLogCategory.PDF, "PdfLibrary.newPdfDocument %s", filePath);
			pdfDoc = new MuPdfDocument(this, _bitmapPool, filePath);
			_pdfDocMap.put(filePath, pdfDoc);
		}

		pdfDoc.AddRef();

		return pdfDoc;
	}

	public void postToWorkerThread(Runnable runnableObj)
	{
		_workerThread.post(runnableObj);
	}
}
