/*
 * Lets dagger build and fill an ArticleSharedResource. attach looks up bindings for the signal
 * factory, background executor and settings service by key. getDependencies reports them as
 * members-injection dependencies. get creates an instance through the package-private no-argument
 * constructor, then injectMembers copies each binding's value into the object's fields. attach
 * must run before get or injectMembers, since the binding fields stay null until then.
 */
package com.cytaza.android2.model.joins;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dependency Injection adapter for the ArticleSharedResource class, used by dagger
 */
public final class ArticleSharedResource$$InjectAdapter extends Binding<ArticleSharedResource>
    implements MembersInjector<ArticleSharedResource>, Provider<ArticleSharedResource> {

  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;

  @SuppressWarnings("unchecked")
  public ArticleSharedResource$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get call builds a new
    // instance.
    super("com.cytaza.android2.model.joins.ArticleSharedResource",
            "members/com.cytaza.android2.model.joins.ArticleSharedResource",
            false,
            com.cytaza.android2.model.joins.ArticleSharedResource.class);
  }

  @Override
  public void attach(Linker linker) {
     this._signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", com.cytaza.android2.model.joins.ArticleSharedResource.class, getClass().getClassLoader());
     this._executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", com.cytaza.android2.model.joins.ArticleSharedResource.class, getClass().getClassLoader());
     this._settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", com.cytaza.android2.model.joins.ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
     // All three go into the members-injection set and none into the get set, because they are
     // filled as fields rather than passed as constructor parameters.
     injectMembersBindings.add(_signalFactory);
     injectMembersBindings.add(_executor);
     injectMembersBindings.add(_settingsService);
  }

  @Override
  public ArticleSharedResource get() {
    // The no-argument constructor marks the new object as already persisted, so calling persist on
    // it writes nothing to the database.
    com.cytaza.android2.model.joins.ArticleSharedResource result = new ArticleSharedResource();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleSharedResource object) {
    // Fields are assigned directly, so they must stay non-private and in this package.
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
  }

}
