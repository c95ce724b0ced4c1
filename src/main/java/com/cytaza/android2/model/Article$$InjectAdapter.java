/*
 * Lets Dagger both build an Article and fill its instance fields. attach() looks up each
 * dependency binding by key through the Linker, getDependencies() reports them as
 * members-injection needs, get() constructs and then injects, and injectMembers() sets Article's
 * own fields before delegating to the ContentElement binding. attach() must run before get() or
 * injectMembers(), since until then every binding field is null.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing dependencies and injection capabilities for the {@link Article} class
 *
 */
public final class Article$$InjectAdapter extends Binding<Article> implements MembersInjector<Article>, Provider<Article>
{
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<FileUtils> _fileUtils;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ContentElement> supertype;

    public Article$$InjectAdapter()
    {
        // The false flag marks this binding as not a singleton, so every get() call produces a
        // fresh Article.
        super("com.cytaza.android2.model.Article", "members/com.cytaza.android2.model.Article", false, Article.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _entityParser = (Binding<EntityDeliveryServiceParser>)linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", Article.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cytaza.android2.signal.SignalFactory", Article.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cytaza.android2.utils.FileUtils", Article.class, getClass().getClassLoader());
        // The "members/" key with these extra flags requests only the superclass field-injection
        // binding, not a provider of ContentElement instances.
        supertype = (Binding<ContentElement>)linker.requestBinding("members/com.cytaza.android2.model.ContentElement", Article.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public Article get()
    {
        // The no-argument constructor is package-private, which is why this adapter lives in the
        // same package.
        Article result = new Article();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(Article object)
    {
        object._entityParser = _entityParser.get();
        object._signalFactory = _signalFactory.get();
        object._fileUtils = _fileUtils.get();
        // Fills the inherited ContentElement fields after Article's own fields are set.
        supertype.injectMembers(object);
    }
}
