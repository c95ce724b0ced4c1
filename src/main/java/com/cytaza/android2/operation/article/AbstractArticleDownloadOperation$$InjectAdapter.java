/*
 * Dagger members-injection binding for AbstractArticleDownloadOperation. attach resolves the
 * LoggingService binding and the members binding of FileListDownloadOperation. injectMembers sets
 * the logging service, then hands the object to the FileListDownloadOperation binding, which
 * continues injection up the class chain. The null provide key means this adapter never constructs
 * an operation; subclasses are built elsewhere. attach must precede injectMembers.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.logging.LoggingService;
import com.cytaza.android2.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {AbstractArticleDownloadOperation}'s injected members.
 */
public final class AbstractArticleDownloadOperation$$InjectAdapter extends Binding<AbstractArticleDownloadOperation> implements MembersInjector<AbstractArticleDownloadOperation> {
  private Binding<LoggingService> _loggingService;
  private Binding<FileListDownloadOperation> supertype;

  public AbstractArticleDownloadOperation$$InjectAdapter() {
    super(null, "members/com.cytaza.android2.operation.article.AbstractArticleDownloadOperation", false, AbstractArticleDownloadOperation.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _loggingService = (Binding<LoggingService>)linker.requestBinding("com.cytaza.android2.logging.LoggingService", AbstractArticleDownloadOperation.class, getClass().getClassLoader());
    // The parent binding is requested with flags that tolerate a class without injected members of
    // its own.
    supertype = (Binding<FileListDownloadOperation>)linker.requestBinding("members/com.cytaza.android2.operation.FileListDownloadOperation", AbstractArticleDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_loggingService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(AbstractArticleDownloadOperation object) {
    object._loggingService = _loggingService.get();
    // The parent binding runs after the local field is set, so the fields of both levels are
    // injected in a single call.
    supertype.injectMembers(object);
  }

}
