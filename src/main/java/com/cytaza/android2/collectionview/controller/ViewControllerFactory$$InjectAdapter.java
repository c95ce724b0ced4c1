/*
 * Wires ViewControllerFactory into a Dagger object graph. attach names each dependency by its
 * type's fully qualified class name and asks the Linker for a binding per name. getDependencies
 * reports those bindings as member-injection dependencies, and get builds the factory with its
 * no-argument constructor before injectMembers assigns every injected field from the matching
 * binding. The calls must come in that order: attach fills the seventeen binding fields, and get
 * or injectMembers dereference them, so calling either one first fails on a null binding. Each
 * dependency appears in four places here (field, request, dependency set and assignment), and all
 * four must change together when ViewControllerFactory gains or drops an @Inject field.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.BannerEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from the constructor to the members that need to be injected.
 */
public final class ViewControllerFactory$$InjectAdapter
		extends Binding<ViewControllerFactory>
		implements
		MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
	private Binding<SignalFactory> _signalFactory;
	private Binding<ArticleViewUtils> _articleViewUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<BackgroundExecutor> _executor;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<ViewFactory> _viewFactory;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<CollectionEvents> _collectionEvents;
	private Binding<ArticleEvents> _articleEvents;
	private Binding<BannerEvents> _bannerEvents;
	private Binding<ReferralMetrics> _referralMetrics;
	private Binding<EntitlementService> _entitlementService;
	private Binding<AuthenticationModel> _authenticationModel;
	private Binding<OperationFactory> _operationFactory;
	private Binding<PreferencesService> _preferencesService;
	private Binding<PurgeManager> _purgeManager;

	/**
	 * Creates a new binding to the constructor and members.
	 */
	public ViewControllerFactory$$InjectAdapter() {
		// The first key is the provide key, and the second, prefixed with members/, is the
		// members-injection key. true marks the binding as a singleton, matching the @Singleton
		// annotation on the class.
		super("com.cytaza.android2.collectionview.controller.ViewControllerFactory",
				"members/com.cytaza.android2.collectionview.controller.ViewControllerFactory", true,
				ViewControllerFactory.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time
	 * according to their dependency graph.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Keys are plain strings, so the compiler won't catch a renamed or moved dependency type.
		// The string must equal the type's fully qualified name or the linker can't match it.
		// ViewControllerFactory.class is passed as the requiring type, and the adapter's own class
		// loader is used for the lookup.
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
		_articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
		_viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cytaza.android2.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
		_collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cytaza.android2.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
		_articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cytaza.android2.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
		_bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.cytaza.android2.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
		_referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cytaza.android2.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
		_authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cytaza.android2.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
		_operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cytaza.android2.operation.OperationFactory", ViewControllerFactory.class, getClass().getClassLoader());
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
		_purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cytaza.android2.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
	}

	/**
	 * Used internally to gather the dependencies of the injected members.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into the members-injection set and none goes into getBindings,
		// because the constructor takes no arguments and every dependency arrives through fields.
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_articleViewUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_collectionEvents);
		injectMembersBindings.add(_articleEvents);
		injectMembersBindings.add(_bannerEvents);
		injectMembersBindings.add(_referralMetrics);
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_authenticationModel);
		injectMembersBindings.add(_operationFactory);
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_purgeManager);
	}

	/**
	 * Used internally to create instances. Requires that {@link #attach} and
	 * {@link #getDependencies} have already been called.
	 */
	@Override public ViewControllerFactory get() {
		// Construction and injection are separate steps: the empty constructor leaves every
		// service field null, and the factory is only usable after injectMembers has filled them.
		ViewControllerFactory result = new ViewControllerFactory();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any {@literal @}{@code Inject} members on {@code object}.
	 */
	@Override public void injectMembers(ViewControllerFactory object) {
		// Each get() asks that dependency's own binding for an instance. The targets are
		// package-private fields, so writing them directly only works while this adapter sits in
		// ViewControllerFactory's package.
		object._signalFactory = _signalFactory.get();
		object._articleViewUtils = _articleViewUtils.get();
		object._settingsService = _settingsService.get();
		object._threadUtils = _threadUtils.get();
		object._executor = _executor.get();
		object._deviceUtils = _deviceUtils.get();
		object._viewFactory = _viewFactory.get();
		object._networkUtils = _networkUtils.get();
		object._collectionEvents = _collectionEvents.get();
		object._articleEvents = _articleEvents.get();
		object._bannerEvents = _bannerEvents.get();
		object._referralMetrics = _referralMetrics.get();
		object._entitlementService = _entitlementService.get();
		object._authenticationModel = _authenticationModel.get();
		object._operationFactory = _operationFactory.get();
		object._preferencesService = _preferencesService.get();
		object._purgeManager = _purgeManager.get();
	}

}
