/*
 * Builds ArticleViewUtils objects for Dagger's object graph. attach looks up the
 * BackgroundExecutor binding through the linker, get creates the object with its no-argument
 * constructor, and injectMembers then sets its executor field from that binding.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's type adapter.
 */
public final class ArticleViewUtils$$InjectAdapter extends Binding<ArticleViewUtils> implements Provider<ArticleViewUtils>, MembersInjector<ArticleViewUtils> {
  private Binding<BackgroundExecutor> _executor;

  public ArticleViewUtils$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching the class's @Singleton
    // annotation.
    super("com.cytaza.android2.collectionview.controller.ArticleViewUtils", "members/com.cytaza.android2.collectionview.controller.ArticleViewUtils", true, ArticleViewUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // Must run before get or injectMembers, since _executor stays null until then.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", ArticleViewUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is injected into a field, not passed to the constructor, so it is reported only
    // as a members-injection dependency.
    injectMembersBindings.add(_executor);
  }

  @Override
  public ArticleViewUtils get() {
    ArticleViewUtils result = new ArticleViewUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ArticleViewUtils object) {
    object._executor = _executor.get();
  }

}
