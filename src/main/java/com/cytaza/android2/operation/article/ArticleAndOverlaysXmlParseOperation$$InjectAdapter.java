package com.cytaza.android2.operation.article;

import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.operation.Operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link MembersInjector} instance for {@link ArticleAndOverlaysXmlParseOperation}
 */
public final class ArticleAndOverlaysXmlParseOperation$$InjectAdapter extends Binding<ArticleAndOverlaysXmlParseOperation> implements MembersInjector<ArticleAndOverlaysXmlParseOperation> {
    private Binding<LoggingService> _loggingService;
    private Binding<Operation> supertype;

    /**
     * Construct an instance of this {@link Binding Binding} object.
     */
    public ArticleAndOverlaysXmlParseOperation$$InjectAdapter() {
        // The provide key is null, so this binding only injects members of an existing instance
        // and never constructs one. false means not singleton.
        super(null, "members/com.cytaza.android2.operation.article.ArticleAndOverlaysXmlParseOperation", false, ArticleAndOverlaysXmlParseOperation.class);
    }

    /**
     * Requests the bindings this {@link Binding Binding} depends on from the {@link Linker Linker}.
     *
     * @param linker the {@link Linker injection context} of this Binding.
     */
    @Override
    public void attach(final Linker linker) {
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.cytaza.android2.logging.LoggingService", ArticleAndOverlaysXmlParseOperation.class, getClass().getClassLoader());
        // The Operation members binding fills fields declared in the superclass. The false, true
        // arguments are passed through to requestBinding unchanged.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.cytaza.android2.operation.Operation", ArticleAndOverlaysXmlParseOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Adds the direct dependencies of this {@link Binding Binding} to the given sets.
     *
     * @param getBindings           a set to receive dependencies used when constructing.
     * @param injectMembersBindings a set to receive dependencies that should
     *                              be injected but not constructed.
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Both go to injectMembersBindings because this binding constructs nothing.
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(final ArticleAndOverlaysXmlParseOperation object) {
        // This class's own field is set first, then the superclass binding injects the inherited
        // members on the same object.
        object._loggingService = _loggingService.get();
        supertype.injectMembers(object);
    }

}
