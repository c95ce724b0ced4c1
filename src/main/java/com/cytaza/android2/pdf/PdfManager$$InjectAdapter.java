/*
 * Lets Dagger build and inject PdfManager: attach resolves the BackgroundExecutor binding,
 * getDependencies reports it, and get constructs a PdfManager and then sets its
 * _backgroundExecutor field. The true passed to the base constructor marks the binding as a
 * singleton.
 */
package com.cytaza.android2.pdf;

import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>, Provider<PdfManager>
{
	private Binding<BackgroundExecutor> _backgroundExecutor;

	public PdfManager$$InjectAdapter()
	{
		super("com.cytaza.android2.pdf.PdfManager", "members/com.cytaza.android2.pdf.PdfManager", true, PdfManager.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", PdfManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// Added to the members set rather than the get set, because the executor goes into a
		// field, not the constructor.
		injectMembersBindings.add(_backgroundExecutor);
	}

	@Override
	public PdfManager get()
	{
		PdfManager result = new PdfManager();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PdfManager object)
	{
		object._backgroundExecutor = _backgroundExecutor.get();
	}
}
