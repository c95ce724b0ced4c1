/*
 * Fills the injected fields of an ArticleDownloadAndParseOperation through Dagger's
 * members-injection binding. attach asks the Linker for bindings of OperationFactory,
 * BackgroundExecutor and the members of AbstractArticleDownloadOperation. getDependencies reports
 * those three as members-injection dependencies. injectMembers reads both services and then hands
 * the object to the superclass binding. attach has to run before injectMembers, because the three
 * binding fields stay null until then.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleDownloadAndParseOperation$$InjectAdapter extends Binding<ArticleDownloadAndParseOperation> implements MembersInjector<ArticleDownloadAndParseOperation> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<AbstractArticleDownloadOperation> supertype;

  public ArticleDownloadAndParseOperation$$InjectAdapter() {
    // The null provide key makes this a members-only binding that is not a singleton: it fills
    // fields of an instance built elsewhere and never constructs one.
    super(null, "members/com.cytaza.android2.operation.article.ArticleDownloadAndParseOperation", false, ArticleDownloadAndParseOperation.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cytaza.android2.operation.OperationFactory", ArticleDownloadAndParseOperation.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", ArticleDownloadAndParseOperation.class, getClass().getClassLoader());
    // The trailing false and true let the superclass members binding exist without injectable
    // members of its own, and mark it as a library binding.
    supertype = (Binding<AbstractArticleDownloadOperation>)linker.requestBinding("members/com.cytaza.android2.operation.article.AbstractArticleDownloadOperation", ArticleDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleDownloadAndParseOperation object) {
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    // This class's own fields are set first, and then the superclass fields are injected into the
    // same object.
    supertype.injectMembers(object);
  }

}
