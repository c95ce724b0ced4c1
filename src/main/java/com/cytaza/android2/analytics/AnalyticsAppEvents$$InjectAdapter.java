package com.cytaza.android2.analytics;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<AnalyticsAppEvents>} implementation which satisfies
 * Dagger's infrastructure requirements including: 
 * <ul>
 * <li>Injecting the binding's dependencies.
 * <li>Providing instances for the binding's type.
 * </ul>
 */
public final class AnalyticsAppEvents$$InjectAdapter extends Binding<AnalyticsAppEvents> implements MembersInjector<AnalyticsAppEvents>, Provider<AnalyticsAppEvents> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<AnalyticsTracker> _tracker;
  private Binding<SettingsService> _settingsService;

  /** Creates a new binding to {@code AnalyticsAppEvents}. */
  public AnalyticsAppEvents$$InjectAdapter() {
    // The provide key and members key must stay equal to the fully qualified class name. The true
    // flag marks the binding as a singleton, matching @Singleton.
    super("com.cytaza.android2.analytics.AnalyticsAppEvents", "members/com.cytaza.android2.analytics.AnalyticsAppEvents", true, AnalyticsAppEvents.class);
  }

  /** Used internally to link bindings/providers together at run time according to their dependency graph. */
  @Override
  public void attach(Linker linker) {
    // Dependencies are looked up by fully qualified name strings, so renaming or moving any of
    // these classes requires the same change here.
    _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.cytaza.android2.utils.ActivityLifecycleService", AnalyticsAppEvents.class, getClass().getClassLoader());
    _tracker = (Binding<AnalyticsTracker>)linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", AnalyticsAppEvents.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cytaza.android2.configuration.SettingsService", AnalyticsAppEvents.class, getClass().getClassLoader());
  }

  /** Used internally to retrieve bindings for a type's dependencies for gathering into {@code Set}s. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three dependencies are field injections, none come through the constructor, so all go
    // into injectMembersBindings.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_settingsService);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("synthetic-access") 
  @Override
  public AnalyticsAppEvents get() {
    // The constructor already injects from the application graph, so injectMembers assigns the
    // same three fields a second time.
    AnalyticsAppEvents result = new AnalyticsAppEvents();
    injectMembers(result);
    return result;
  }

  /** Injects any {@code @Inject} annotated fields in the given instance, satisfying the dependencies of {@code AnalyticsAppEvents}. */
  @Override
  public void injectMembers(AnalyticsAppEvents object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._tracker = _tracker.get();
    object._settingsService = _settingsService.get();
  }

}
