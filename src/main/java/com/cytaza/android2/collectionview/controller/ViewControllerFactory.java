/*
 * Builds the controllers and helper objects of the collection view, handing each constructor the
 * caller's arguments plus the subset of the seventeen injected services that it takes. A single
 * shared instance is expected (@Singleton), and its injection adapter fills the fields after the
 * empty constructor runs, so the create methods pass null services on an instance that hasn't been
 * injected. createEntityViewController picks a controller from the runtime type of an element's
 * content, and createArticleContentViewController chooses between HTML and fixed-layout content.
 * createCollectionContext passes the factory itself into the context, so code holding a context
 * can reach these same methods.
 */
package com.cytaza.android2.collectionview.controller;

import android.support.v7.app.AppCompatActivity;

import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.BannerEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.collectionview.paywall.MeteringDwellManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.content.overlays.binding.OverlayBindingActionService;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.article.ApplicationDownloadManager;
import com.cytaza.android2.operation.article.CollectionDownloadManager;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewControllerFactory
{
	/**
	 * Package-private so that the injection adapter in this package can assign them directly;
	 * nothing in this class sets them.
	 */
	@Inject ViewFactory _viewFactory;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;
	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject NetworkUtils _networkUtils;
	@Inject CollectionEvents _collectionEvents;
	@Inject ArticleEvents _articleEvents;
	@Inject BannerEvents _bannerEvents;
	@Inject ReferralMetrics _referralMetrics;
	@Inject EntitlementService _entitlementService;
	@Inject AuthenticationModel _authenticationModel;
	@Inject SignalFactory _signalFactory;
	@Inject ArticleViewUtils _articleViewUtils;
	@Inject OperationFactory _operationFactory;
	@Inject PreferencesService _preferencesService;
	@Inject PurgeManager _purgeManager;

	@Inject public ViewControllerFactory ()
	{
	}

	public AbstractEntityViewController createEntityViewController (
		CollectionContext collectionContext,
		CollectionElement collectionElement,
		int pageIndex,
		boolean isCurrentElement,
		boolean ignoreSubscriptionStateChange )
	{
		// Dispatch is on the content's runtime type, tested against Article first and then against
		// Collection.
		ContentElement<?> contentElement = collectionElement.getContentElement();

		if ( contentElement instanceof Article )
		{
			// The article is cast and passed alongside its collection element, together with the
			// view and article utilities this controller needs.
			return new ArticleViewController(
				collectionContext,
				collectionElement,
				(Article)contentElement,
				pageIndex,
				isCurrentElement,
				ignoreSubscriptionStateChange,
				_viewFactory,
				_executor,
				_threadUtils,
				_deviceUtils,
				_signalFactory,
				_articleViewUtils
			);
		}
		else if ( contentElement instanceof Collection )
		{
			// Collections get a browse controller, which takes twelve services, more than any
			// other method here passes, including the operation factory and purge manager.
			return new BrowseViewController(
				collectionContext,
				collectionElement,
				pageIndex,
				isCurrentElement,
				ignoreSubscriptionStateChange,
				_threadUtils,
				_executor,
				_settingsService,
				_deviceUtils,
				_viewFactory,
				_networkUtils,
				_collectionEvents,
				_articleEvents,
				_bannerEvents,
				_signalFactory,
				_operationFactory,
				_purgeManager
			);
		}
		else
		{
			// Any other content type is rejected. A null content element fails both instanceof
			// tests and then throws NullPointerException from getClass() instead of this
			// exception.
			throw new IllegalArgumentException( "Unhandled collection element type: " + contentElement.getClass().getSimpleName() );
		}
	}

	public AbstractArticleContentViewController createArticleContentViewController ( CollectionContext context, CollectionElement collectionElement, int pageIndex, boolean isCurrentElement )
	{
		// isHtmlArticle decides the variant from the element's content; only the fixed-layout
		// controller receives isCurrentElement.
		return	_articleViewUtils.isHtmlArticle( collectionElement.getContentElement() ) ?
					new HtmlArticleContentViewController(
						context,
						collectionElement,
						pageIndex,
						_signalFactory,
						_collectionEvents,
						_articleEvents
						) :
					new FixedLayoutArticleContentViewController(
						context,
						collectionElement,
						pageIndex,
						isCurrentElement,
						_signalFactory,
						_collectionEvents,
						_articleEvents
						);
	}

	public CollectionViewController createCollectionViewController (
		CollectionActivity collectionActivity,
		HudViewController hudViewController,
		CollectionFragment collectionFragment,
		LoadAt preferredPagePosition )
	{
		// Built only from the caller's arguments; no injected service is passed.
		return
			new CollectionViewController(
				collectionActivity,
				hudViewController,
				collectionFragment,
				preferredPagePosition );
	}

	public HudViewController createHudViewController ( AppCompatActivity activity )
	{
		// The HUD controller takes eight services, including the entitlement, authentication,
		// referral and preferences services that no other method here passes on.
		return
			new HudViewController(
				activity,
				_threadUtils,
				_referralMetrics,
				_executor,
				_networkUtils,
				_entitlementService,
				_authenticationModel,
				_viewFactory,
				_preferencesService
				);
	}

	public CollectionContext createCollectionContext (
		CollectionActivity collectionActivity,
		HudViewController hudViewController,
		CollectionElement rootElement,
		UnversionedReference<Publication> originatingPublication,
		CollectionElement originatingElement,
		CollectionFragment collectionFragmentView,
		ApplicationDownloadManager applicationDownloadManager,
		boolean shouldStayInNavigationState )
	{
		// Passing this gives the new context a reference back to this factory.
		return
			new CollectionContext(
				collectionActivity,
				hudViewController,
				rootElement,
				originatingPublication,
				originatingElement,
				collectionFragmentView,
				applicationDownloadManager,
				this,
				shouldStayInNavigationState
				);
	}

	public OverlayBindingActionService createOverlayBindingActionService ( CollectionFragment fragmentView )
	{
		return
			new OverlayBindingActionService(
				_executor,
				fragmentView );
	}

	public CollectionDownloadManager createCollectionDownloadManager (
		CollectionElement rootElement,
		CollectionScrollPositionManager scrollPositionManager )
	{
		// The root element and the scroll position manager come from the caller, and the second
		// argument is fixed at true for every manager built here.
		return
			new CollectionDownloadManager(
				rootElement,
				true,
				scrollPositionManager,
				_signalFactory );
	}

	public MeteringDwellManager createMeteringDwellManager (
		CollectionContext collectionContext,
		CollectionScrollPositionManager scrollPositionManager )
	{
		// Takes no injected service, only the caller's context and scroll position manager.
		return new MeteringDwellManager( collectionContext, scrollPositionManager );
	}

	public CollectionScrollPositionManager createCollectionScrollPositionManager (
		CollectionElement rootElement,
		Collection originatingCollection,
		CollectionScrollPositionManager.ScrollPositionManagerMode mode,
		boolean shouldStayInNavigationState )
	{
		// The signal factory is the only injected service added to the caller's four arguments.
		return
			new CollectionScrollPositionManager(
				rootElement,
				originatingCollection,
				mode,
				_signalFactory,
				shouldStayInNavigationState );
	}
}
