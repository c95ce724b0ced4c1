/*
 * Dagger binding that creates LoggingService instances and fills their five injected fields. The
 * linker first calls attach, which looks up a binding for each dependency by its class-name key.
 * getDependencies then reports those bindings so the graph can link and check them. get builds a
 * service through the no-argument constructor and hands it to injectMembers, which copies one
 * instance from each binding into the matching field; calling get or injectMembers before attach
 * dereferences null bindings.
 */
package com.cytaza.android2.logging;

import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} of {@link LoggingService}.
 */
public final class LoggingService$$InjectAdapter extends Binding<LoggingService> implements MembersInjector<LoggingService>, Provider<LoggingService> {
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<AnalyticsTracker> _analyticsTracker;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public LoggingService$$InjectAdapter() {
    // The provide key and the members key name the same class, true flags the binding as a
    // singleton to match the service's annotation, and LoggingService.class is recorded as the
    // requester.
    super("com.cytaza.android2.logging.LoggingService", "members/com.cytaza.android2.logging.LoggingService", true, LoggingService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", LoggingService.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", LoggingService.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", LoggingService.class, getClass().getClassLoader());
    _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", LoggingService.class, getClass().getClassLoader());
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", LoggingService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set and none into getBindings, because they fill
    // fields rather than constructor arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_analyticsTracker);
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public LoggingService get() {
    LoggingService result = new LoggingService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoggingService object) {
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._httpUtils = _httpUtils.get();
    object._analyticsTracker = _analyticsTracker.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
