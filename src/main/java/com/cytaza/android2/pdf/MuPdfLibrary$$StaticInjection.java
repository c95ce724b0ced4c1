/*
 * Fills MuPdfLibrary's static _bitmapPool through Dagger: attach looks up the BitmapPool binding,
 * and inject, which needs attach to have run first, stores the bound instance.
 */
package com.cytaza.android2.pdf;

import com.cytaza.android2.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class MuPdfLibrary$$StaticInjection extends StaticInjection
{
	private Binding<BitmapPool> _bitmapPool;

	@Override
	public void attach(Linker linker)
	{
		_bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.cytaza.android2.image.BitmapPool", MuPdfLibrary.class, getClass().getClassLoader());
	}

	@Override
	public void inject()
	{
		MuPdfLibrary._bitmapPool = _bitmapPool.get();
	}
}
