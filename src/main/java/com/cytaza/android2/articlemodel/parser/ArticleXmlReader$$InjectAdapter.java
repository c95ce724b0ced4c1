/*
 * Dagger 1 binding that builds ArticleXmlReader through its no-argument constructor whenever the
 * graph asks for one.
 */
package com.cytaza.android2.articlemodel.parser;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Singleton binding for ArticleXmlReader, which has no injected members.
 */
public final class ArticleXmlReader$$InjectAdapter extends Binding<ArticleXmlReader> implements Provider<ArticleXmlReader> {
    public ArticleXmlReader$$InjectAdapter() {
        // The true flag makes the graph keep the first instance it creates; the last argument
        // records which class required the binding.
        super("com.cytaza.android2.articlemodel.parser.ArticleXmlReader", "members/com.cytaza.android2.articlemodel.parser.ArticleXmlReader", true, ArticleXmlReader.class);
    }

    @Override
    public ArticleXmlReader get() {
        return new ArticleXmlReader();
    }
}
