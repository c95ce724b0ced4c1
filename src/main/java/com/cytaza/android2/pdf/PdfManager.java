/*
 * Chooses the PDF engine: getPdfLibrary returns the MuPDF library when PdfUtils.enableMuPDF is
 * set, otherwise the Tetra one.
 */
package com.cytaza.android2.pdf;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.utils.PdfUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskScheduler;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PdfManager
{
	@Inject BackgroundExecutor _backgroundExecutor;
	PrioritizedTaskScheduler<Integer, ListenableFutureTask<Boolean>> _taskScheduler = new PrioritizedTaskScheduler<Integer, ListenableFutureTask<Boolean>>(_backgroundExecutor, 1);

	@Inject
	public PdfManager()
	{
	}

	public PdfLibrary getPdfLibrary()
	{
		if (PdfUtils.enableMuPDF)
			return MuPdfLibraryHolder.muPdfLibraryInstance;

		return TetraPdfLibraryHolder.tetraPdfLibraryInstance;
	}

	/**
	 * Holder idiom: a library is built on first access to its field, so only the chosen engine is
	 * created, once per process, with class initialization keeping that thread-safe.
	 */
	private static class MuPdfLibraryHolder
	{
		public static final MuPdfLibrary muPdfLibraryInstance = new MuPdfLibrary(MainApplication.getAppContext());
	}

	private static class TetraPdfLibraryHolder
	{
		public static final TetraPdfLibrary tetraPdfLibraryInstance = new TetraPdfLibrary(MainApplication.getAppContext());
	}
}
