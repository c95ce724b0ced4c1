/*
 * Base for a reference-counted PDF document that its library shares per file path. Holders add
 * references and release them through the library; close clears _opened and the pending-render
 * flag that subclasses use to allow one render at a time. Sinks receive onPageBitmapReady
 * callbacks, delivered outside the lock on a snapshot of the list.
 */
package com.cytaza.android2.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.IPdfDocumentAdviseSink;
import com.cytaza.android2.image.RefCountedBitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PdfDocument
{
	/**
	 * Number of holders; Release throws rather than go below zero, and the library closes the
	 * document when it returns 0.
	 */
	protected int _refCount = 0;
	protected List<IPdfDocumentAdviseSink> _sinkList = new ArrayList<IPdfDocumentAdviseSink>();
	protected final PdfLibrary _pdfLibrary;
	protected final String _filePath;
	/**
	 * True while a render is in flight: set by compareAndSet in subclasses and cleared on
	 * completion, cancellation or close.
	 */
	protected AtomicBoolean _renderPending = new AtomicBoolean(false);
	protected volatile boolean _opened = false;

	public PdfDocument(PdfLibrary pdfLibrary, String filePath)
	{
		_pdfLibrary = pdfLibrary;
		_filePath = filePath;
	}

	public synchronized void AddRef()
	{
		_refCount++;
	}

	public synchronized int Release()
	{
		if (_refCount <= 0)
			throw new UnsupportedOperationException("Invalid refCount in PdfDocument.Release().");

		_refCount--;
		return _refCount;
	}

	public synchronized void attachSink(IPdfDocumentAdviseSink sink)
	{
		// Null sinks are ignored, and a sink already listed is not added twice, so it gets one
		// callback per notification.
		if (sink != null)
		{
			if (!_sinkList.contains(sink))
				_sinkList.add(sink);
		}
	}

	public synchronized void detachSink(IPdfDocumentAdviseSink sink)
	{
		if (sink != null)
		{
			if (_sinkList.contains(sink))
				_sinkList.remove(sink);
		}
	}

	public boolean open()
	{
		return true;
	}

	public boolean isOpened()
	{
		return _opened; 
	}

	public synchronized void close()
	{
		_renderPending.set(false);
		_opened = false;
	}

	public String getFilePath()
	{
		return _filePath;
	}

	public void onPageBitmapReady(int status, int pageNum, Bitmap bitmap, Rect cropBox)
	{
		// Cleared before notifying so that a sink may start the next render from its callback.
		_renderPending.set(false);

		List<IPdfDocumentAdviseSink> sinkListCopy;

		synchronized (this)
		{
			// Creating a copy of current sink list to avoid ConcurrentModificationException
			// (In case that IPdfDocumentAdviseSink.onPageBitmapReady() removes itself from this list)
			sinkListCopy = new ArrayList<IPdfDocumentAdviseSink>(_sinkList);
		}

		for (IPdfDocumentAdviseSink sink : sinkListCopy)
			sink.onPageBitmapReady(status, pageNum, bitmap, cropBox);
	}

	public abstract RefCountedBitmap getPageBitmapSync(PdfPageBitmapRequest request);
	public abstract void getPageBitmapAsync(PdfPageBitmapRequest request);
	public abstract void cancelGetPageBitmap();
}
