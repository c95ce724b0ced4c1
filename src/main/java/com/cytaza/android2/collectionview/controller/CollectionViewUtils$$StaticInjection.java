package com.cytaza.android2.collectionview.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@link StaticInjection} that contains the static fields that will be injected.
 */
public final class CollectionViewUtils$$StaticInjection extends StaticInjection {
    private Binding<ArticleViewUtils> _articleViewUtils;

    @Override 
    // Create a linker to retreive type we will inject static fields with.
    public void attach(Linker linker) {
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding(
            "com.cytaza.android2.collectionview.controller.ArticleViewUtils", CollectionViewUtils.class, getClass().getClassLoader()
        );
    }

    @Override 
    /**
     * Obtain the values from the Binding to inject into the static fields.
     */
    public void inject() { 
        // Sets a static field shared by every instance. Until this runs, the field is null and
        // getSideloadedArticlesFromFile fails on it.
        CollectionViewUtils._articleViewUtils = _articleViewUtils.get();
    }

}
