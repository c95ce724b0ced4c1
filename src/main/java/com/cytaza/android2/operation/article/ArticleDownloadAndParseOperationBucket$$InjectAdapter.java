/*
 * Fills the injected fields of an ArticleDownloadAndParseOperationBucket through Dagger members
 * injection. attach requests the OperationFactory binding and the OperationBucket members binding,
 * and getDependencies reports both. injectMembers sets _operationFactory and then lets the
 * superclass binding inject the rest. attach must come before injectMembers, because both binding
 * fields start null.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleDownloadAndParseOperationBucket$$InjectAdapter extends Binding<ArticleDownloadAndParseOperationBucket> implements MembersInjector<ArticleDownloadAndParseOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public ArticleDownloadAndParseOperationBucket$$InjectAdapter() {
    // Members-only binding: the null provide key means instances are constructed elsewhere, and
    // only their fields are filled here.
    super(null, "members/com.cytaza.android2.operation.article.ArticleDownloadAndParseOperationBucket", false, ArticleDownloadAndParseOperationBucket.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cytaza.android2.operation.OperationFactory", ArticleDownloadAndParseOperationBucket.class, getClass().getClassLoader());
    supertype = (Binding<OperationBucket>)linker.requestBinding("members/com.cytaza.android2.operation.OperationBucket", ArticleDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleDownloadAndParseOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // The superclass fields are filled after this class's own field.
    supertype.injectMembers(object);
  }

}
