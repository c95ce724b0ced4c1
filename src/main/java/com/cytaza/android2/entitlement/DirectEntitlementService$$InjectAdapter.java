/*
 * Dagger binding that creates DirectEntitlementService and fills its five injected fields. attach
 * looks up a binding for each field type by its fully qualified class name, and getDependencies
 * reports all five as members-injection dependencies. injectMembers copies one instance from each
 * binding into the matching package-visible field. get builds the service with its no-arg
 * constructor and then injects it, so the object it returns is fully wired. attach must run first,
 * or the bindings are still null.
 */
package com.cytaza.android2.entitlement;

import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService> implements MembersInjector<DirectEntitlementService>, Provider<DirectEntitlementService> {

    private Binding<AnalyticsTracker> _analyticsTracker;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<DirectEntitlementParser> _xmlParser;

    public DirectEntitlementService$$InjectAdapter() {
        // true marks the binding as a singleton, which matches the @Singleton on the service
        // class.
        super("com.cytaza.android2.entitlement.DirectEntitlementService", "members/com.cytaza.android2.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is a fully qualified class name, and each of these types must be bound in the
        // object graph for linking to succeed.
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", DirectEntitlementService.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", DirectEntitlementService.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", DirectEntitlementService.class, getClass().getClassLoader());
        _xmlParser = (Binding<DirectEntitlementParser>) linker.requestBinding("com.cytaza.android2.entitlement.DirectEntitlementParser", DirectEntitlementService.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", DirectEntitlementService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every field binding goes into the members set, and getBindings is left empty because the
        // constructor takes no arguments.
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_xmlParser);
        injectMembersBindings.add(_analyticsTracker);
    }

    @Override
    public DirectEntitlementService get() {
        DirectEntitlementService result = new DirectEntitlementService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DirectEntitlementService object) {
        // Order does not matter here because no field is read during injection; a binding that is
        // a singleton, such as the parser's, hands out the same shared instance each time.
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._deviceUtils = _deviceUtils.get();
        object._xmlParser = _xmlParser.get();
        object._analyticsTracker = _analyticsTracker.get();
    }

}
