/*
 * Dagger binding that creates ManifestJsonParser instances and fills their injected JsonFactory
 * field. The linker first calls attach, which resolves the JsonFactory binding. getDependencies
 * then reports that binding as a members-injection dependency. get builds the parser with its
 * no-argument constructor and passes it to injectMembers, which assigns the factory. The order
 * matters: get and injectMembers depend on the binding that attach stored.
 */
package com.cytaza.android2.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ManifestJsonParser ManifestJsonParser} with
 * members injections performed by {@link ManifestJsonParser$$InjectAdapter#injectMembers(ManifestJsonParser) ManifestJsonParser$$InjectAdapter.injectMembers(ManifestJsonParser)}
 * field injections are {@code _jsonFactory}
 */
public final class ManifestJsonParser$$InjectAdapter 
    extends Binding<ManifestJsonParser> 
    implements MembersInjector<ManifestJsonParser>, Provider<ManifestJsonParser> 
{
    private Binding<JsonFactory> _jsonFactory;

    public ManifestJsonParser$$InjectAdapter() 
    {
        // The third argument, true, marks the binding as a singleton, matching the @Singleton
        // annotation on ManifestJsonParser. The second key is the members-injection key.
        super("com.cytaza.android2.articlemodel.parser.ManifestJsonParser", "members/com.cytaza.android2.articlemodel.parser.ManifestJsonParser",
            true, ManifestJsonParser.class);
    }

    @Override
    public void attach(Linker linker) 
    {
        _jsonFactory = (Binding<JsonFactory>)
            linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", ManifestJsonParser.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
    {
        injectMembersBindings.add(_jsonFactory);
    }

    @Override
    public ManifestJsonParser get() 
    {
        ManifestJsonParser result = new ManifestJsonParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ManifestJsonParser object) 
    {
        // attach must have run first; otherwise _jsonFactory is still null and this line throws a
        // NullPointerException.
        object._jsonFactory = _jsonFactory.get();
    }
}
