/*
 * Dagger 1 binding that supplies FolioXmlReader by calling its empty constructor, with nothing to
 * inject afterwards.
 */
package com.cytaza.android2.articlemodel.parser;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Singleton binding for FolioXmlReader, which has no injected members.
 */
public final class FolioXmlReader$$InjectAdapter extends Binding<FolioXmlReader> implements Provider<FolioXmlReader> {
    public FolioXmlReader$$InjectAdapter() {
        // Passing true marks the binding as singleton, so get runs once per graph and later
        // requests reuse that reader.
        super("com.cytaza.android2.articlemodel.parser.FolioXmlReader", "members/com.cytaza.android2.articlemodel.parser.FolioXmlReader", true, FolioXmlReader.class);
    }

    @Override
    public FolioXmlReader get() {
        return new FolioXmlReader();
    }
}
