/*
 * Dagger binding that builds and injects the single ApplicationOpenHelper. attach must run first,
 * because it resolves the Context, UpgradeHelper and superclass-members bindings that every later
 * call dereferences. get builds the helper from the Context and then calls injectMembers, which
 * sets _upgradeHelper and hands the remaining field injection to the OrmLite superclass binding.
 */
package com.cytaza.android2.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ApplicationOpenHelper>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annoted constructor when constructing instances.</li>
 * <li>Injecting the annoted methods and fields of instances.</li>
 * <li>Delegating to the binding of the annotated constructor for
 * {@link com.cytaza.android2.persistence.ApplicationOpenHelper#ApplicationOpenHelper
 * ApplicationOpenHelper}.
 * </ul>
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
  private Binding<UpgradeHelper> upgradeHelperBinding;
  private Binding<Context> contextBinding;
  private Binding<OrmLiteSqliteOpenHelper> supertype;

  public ApplicationOpenHelper$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton on the class, so
    // one helper is shared.
    super("com.cytaza.android2.persistence.ApplicationOpenHelper", "members/com.cytaza.android2.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
  }

  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class, getClass().getClassLoader());
    upgradeHelperBinding = (Binding<UpgradeHelper>) linker.requestBinding("com.cytaza.android2.persistence.UpgradeHelper", ApplicationOpenHelper.class, getClass().getClassLoader());
    // The members/ key asks only for field and method injection of the OrmLite superclass, not for
    // a way to construct it.
    supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Context goes in the get set because the constructor needs it. UpgradeHelper and the superclass
   * binding are only used after construction, so they go in the members set.
   */
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    injectMembersBindings.add(upgradeHelperBinding);
    injectMembersBindings.add(supertype);
  }

  @Override public ApplicationOpenHelper get() {
    ApplicationOpenHelper result = new ApplicationOpenHelper(contextBinding.get());
    // Injection has to follow construction, so _upgradeHelper is still null while the constructor
    // runs.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ApplicationOpenHelper object) {
    object._upgradeHelper = upgradeHelperBinding.get();
    supertype.injectMembers(object);
  }
}
