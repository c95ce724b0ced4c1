/*
 * Dagger runtime binding that creates SdcardBrowserFragment objects and fills their
 * _articleViewUtils field. attach must run first. It asks the Linker for the ArticleViewUtils
 * binding, which getDependencies then reports as a members-injection dependency and injectMembers
 * reads. get builds a fragment with its no-arg constructor and then injects it.
 */
package com.cytaza.android2.placeholder;

import com.cytaza.android2.collectionview.controller.ArticleViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger InjectAdapter for {@link SdcardBrowserFragment} for runtime
 * injection of fields annotated with the Inject annotation.
 */
public final class SdcardBrowserFragment$$InjectAdapter extends Binding<SdcardBrowserFragment>
    implements MembersInjector<SdcardBrowserFragment>, Provider<SdcardBrowserFragment> {

    private Binding<ArticleViewUtils> _articleViewUtils;

    public SdcardBrowserFragment$$InjectAdapter() {
        // Arguments are the provide key and the members key; false marks the binding as not a
        // singleton, so get builds a new fragment on each call.
        super("com.cytaza.android2.placeholder.SdcardBrowserFragment", "members/com.cytaza.android2.placeholder.SdcardBrowserFragment", false,
            SdcardBrowserFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ArticleViewUtils", SdcardBrowserFragment.class,
            getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_articleViewUtils);
    }

    @Override
    public SdcardBrowserFragment get() {
        SdcardBrowserFragment result = new SdcardBrowserFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SdcardBrowserFragment object) {
        // Reads the binding stored by attach; before attach that field is null.
        object._articleViewUtils = _articleViewUtils.get();
    }
}
