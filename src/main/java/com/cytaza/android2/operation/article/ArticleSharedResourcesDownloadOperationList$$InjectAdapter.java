/*
 * Performs members injection for ArticleSharedResourcesDownloadOperationList with Dagger. attach
 * asks the linker for the OperationFactory binding and for the members binding of the
 * OperationList superclass. getDependencies reports both bindings, and injectMembers sets the
 * _operationFactory field before it injects the superclass members.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleSharedResourcesDownloadOperationList$$InjectAdapter extends Binding<ArticleSharedResourcesDownloadOperationList>
        implements MembersInjector<ArticleSharedResourcesDownloadOperationList>
{
    private Binding<OperationFactory> _operationFactory;
    private Binding<OperationList> supertype;

    public ArticleSharedResourcesDownloadOperationList$$InjectAdapter()
    {
        // A null provide key together with a members key makes this a binding that only fills
        // fields on an existing instance; false marks it as not a singleton.
        super(null, "members/com.cytaza.android2.operation.article.ArticleSharedResourcesDownloadOperationList", false, ArticleSharedResourcesDownloadOperationList.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cytaza.android2.operation.OperationFactory", ArticleSharedResourcesDownloadOperationList.class, getClass().getClassLoader());
        // The trailing flags let the OperationList superclass have no injectable members and mark
        // this request as a library binding.
        supertype = (Binding<OperationList>)linker.requestBinding("members/com.cytaza.android2.operation.OperationList", ArticleSharedResourcesDownloadOperationList.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ArticleSharedResourcesDownloadOperationList object)
    {
        // attach must have run first, otherwise both bindings are still null here.
        object._operationFactory = _operationFactory.get();
        supertype.injectMembers(object);
    }
}
