/*
 * Wires ArticleUpdateAndDownloadOperationList for injection. attach resolves bindings for
 * ArticleViewUtils, OperationFactory and the OperationList member injector, and getDependencies
 * reports all three as members-injection dependencies. injectMembers then fills the two fields and
 * hands the same object on to the superclass injector.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleUpdateAndDownloadOperationList$$InjectAdapter extends Binding<ArticleUpdateAndDownloadOperationList> implements MembersInjector<ArticleUpdateAndDownloadOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationList> supertype;

  public ArticleUpdateAndDownloadOperationList$$InjectAdapter() {
    // A null provide key makes this binding inject fields into an instance built elsewhere; it
    // never constructs one. The false marks it as non-singleton.
    super(null, "members/com.cytaza.android2.operation.article.ArticleUpdateAndDownloadOperationList", false, ArticleUpdateAndDownloadOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ArticleViewUtils", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cytaza.android2.operation.OperationFactory", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader());
    // The members/ key asks for OperationList's own field injector. The false, true flags mean it
    // need not declare injections and is a library binding, so linking succeeds even if
    // OperationList has no @Inject fields.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.cytaza.android2.operation.OperationList", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleUpdateAndDownloadOperationList object) {
    object._articleViewUtils = _articleViewUtils.get();
    object._operationFactory = _operationFactory.get();
    // Fields of the subclass are set before delegating, and both steps act on the same object.
    supertype.injectMembers(object);
  }

}
