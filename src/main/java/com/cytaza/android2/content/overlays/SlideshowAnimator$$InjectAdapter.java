/*
 * Dagger binding that fills SlideshowAnimator's injected field. attach asks the linker for the
 * AnimatorSetFactory binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies its instance into the animator's field, so attach must run before
 * injectMembers.
 */
package com.cytaza.android2.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SlideshowAnimator$$InjectAdapter extends Binding<SlideshowAnimator> implements MembersInjector<SlideshowAnimator>
{
	public SlideshowAnimator$$InjectAdapter()
	{
		// The null provide key makes this a members-only, non-singleton binding: it fills fields
		// but never constructs a SlideshowAnimator.
		super(null, "members/com.cytaza.android2.content.overlays.SlideshowAnimator", false, SlideshowAnimator.class);
	}

	@Override
	public void attach(Linker linker)
	{
		_animatorSetFactory = (Binding<AnimatorSetFactory>)linker.requestBinding("com.cytaza.android2.content.overlays.AnimatorSetFactory", SlideshowAnimator.class, this.getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_animatorSetFactory);
	}

	@Override
	public void injectMembers(SlideshowAnimator object)
	{
		object._animatorSetFactory = _animatorSetFactory.get();
	}

	private Binding<AnimatorSetFactory> _animatorSetFactory;
}
