/*
 * Wires ArticleUpdateOperationList for injection. It resolves ArticleViewUtils and the
 * OperationList member injector, reports both as dependencies, and in injectMembers sets the field
 * before running the superclass injector on the same object.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleUpdateOperationList$$InjectAdapter extends Binding<ArticleUpdateOperationList> implements MembersInjector<ArticleUpdateOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationList> supertype;

  public ArticleUpdateOperationList$$InjectAdapter() {
    // The null provide key means this binding only fills fields of an existing instance and cannot
    // create one.
    super(null, "members/com.cytaza.android2.operation.article.ArticleUpdateOperationList", false, ArticleUpdateOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ArticleViewUtils", ArticleUpdateOperationList.class, getClass().getClassLoader());
    // The false, true flags let linking succeed even if OperationList declares no injected fields.
    supertype = (Binding<OperationList>) linker.requestBinding("members/com.cytaza.android2.operation.OperationList", ArticleUpdateOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleUpdateOperationList object) {
    object._articleViewUtils = _articleViewUtils.get();
    supertype.injectMembers(object);
  }

}
