/*
 * Provides ExternalIntentHandler to the Dagger object graph by field injection. attach resolves
 * the AnalyticsTracker binding, and getDependencies lists it as a members-injection dependency
 * rather than a constructor one. get calls the no-argument constructor and then injectMembers to
 * assign _tracker.
 */
package com.cytaza.android2.utils;

import com.cytaza.android2.analytics.AnalyticsTracker;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExternalIntentHandler$$InjectAdapter extends Binding<ExternalIntentHandler>
    implements MembersInjector<ExternalIntentHandler>, Provider<ExternalIntentHandler>
{
  private Binding<AnalyticsTracker> _tracker;

  public ExternalIntentHandler$$InjectAdapter()
  {
    super("com.cytaza.android2.utils.ExternalIntentHandler", "members/com.cytaza.android2.utils.ExternalIntentHandler", true, com.cytaza.android2.utils.ExternalIntentHandler.class);
  }

  @Override
  public void attach(Linker linker)
  {
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", com.cytaza.android2.utils.ExternalIntentHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(_tracker);
  }

  @Override
  public com.cytaza.android2.utils.ExternalIntentHandler get()
  {
    com.cytaza.android2.utils.ExternalIntentHandler result = new com.cytaza.android2.utils.ExternalIntentHandler();
    // injectMembers writes the package-visible _tracker field directly, so that field must stay
    // non-private for this adapter to compile.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.cytaza.android2.utils.ExternalIntentHandler object)
  {
    object._tracker = _tracker.get();
  }

}
