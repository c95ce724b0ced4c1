/*
 * Dagger binding that creates ManifestJsonReader instances with their ManifestJsonParser field
 * filled. attach asks the linker for the parser's binding, and getDependencies lists that binding
 * among the members-injection dependencies. get builds a reader with its no-argument constructor
 * and passes it to injectMembers, which stores whatever the parser binding returns. attach has to
 * run before get or injectMembers.
 */
package com.cytaza.android2.articlemodel.parser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ManifestJsonReader ManifestJsonReader} with
 * members injections performed by {@link ManifestJsonReader$$InjectAdapter#injectMembers(ManifestJsonReader) ManifestJsonReader$$InjectAdapter.injectMembers(ManifestJsonReader)}
 * field injections are {@code _manifestJsonParser}
 */
public final class ManifestJsonReader$$InjectAdapter 
    extends Binding<ManifestJsonReader> 
    implements MembersInjector<ManifestJsonReader>, Provider<ManifestJsonReader> 
{
    private Binding<ManifestJsonParser> _manifestJsonParser;

    public ManifestJsonReader$$InjectAdapter() 
    {
        // The third argument, true, flags this binding as a singleton, matching the @Singleton
        // annotation on ManifestJsonReader.
        super("com.cytaza.android2.articlemodel.parser.ManifestJsonReader", "members/com.cytaza.android2.articlemodel.parser.ManifestJsonReader",
            true, ManifestJsonReader.class);
    }

    @Override
    public void attach(Linker linker) 
    {
        // The key is the parser's fully qualified class name. ManifestJsonReader is passed as the
        // class that requires the binding.
        _manifestJsonParser = (Binding<ManifestJsonParser>)
            linker.requestBinding("com.cytaza.android2.articlemodel.parser.ManifestJsonParser", 
                ManifestJsonReader.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
    {
        injectMembersBindings.add(_manifestJsonParser);
    }

    @Override
    public ManifestJsonReader get() 
    {
        ManifestJsonReader result = new ManifestJsonReader();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ManifestJsonReader object) 
    {
        // This fails with a NullPointerException if attach has not yet stored the parser binding.
        object._manifestJsonParser = _manifestJsonParser.get();
    }
}
