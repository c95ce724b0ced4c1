/*
 * Fills the static persistence manager field of ArticleSharedResource, which getDao uses to create
 * its DAO; attach must resolve the binding before inject runs.
 */
package com.cytaza.android2.model.joins;

import com.cytaza.android2.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ArticleSharedResource$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", com.cytaza.android2.model.joins.ArticleSharedResource.class, getClass().getClassLoader());
  }

  @Override
  public void inject() {
    // This assigns a class-wide static, so every instance shares the one manager set here.
    com.cytaza.android2.model.joins.ArticleSharedResource._persistenceManager = _persistenceManager.get();
  }
}
