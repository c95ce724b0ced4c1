/*
 * Dagger 1 module that puts the running MainApplication into the object graph under the keys
 * ObjectGraph, Context, Application, MainApplication and Resources. It builds one shared
 * OkHttpClient, JsonFactory and ReferralMetrics per graph and a fresh AnimatorSetFactory per
 * request. It answers requests for AuthenticationProvider with whatever the graph supplies for
 * EntitlementService. The injects list names the entry points the graph may inject or return
 * through get, and staticInjections names classes whose static @Inject fields are filled only when
 * injectStatics is called on the graph. With library set, providers that no entry point uses raise
 * no error, and with complete off, Dagger does not require this module alone to satisfy every
 * dependency of the classes it lists.
 */
package com.cytaza.android2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.squareup.okhttp.OkHttpClient;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.auth.AuthenticationProvider;
import com.cytaza.android2.content.overlays.AnimatorSetFactory;
import com.cytaza.android2.entitlement.EntitlementService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

/**
 * The application's object graph: what has no injectable constructor, and every class that the
 * program injects or takes from the graph.
 */
@Module(
        injects = {
                com.cytaza.android2.InAppBrowserActivity.class,
                com.cytaza.android2.analytics.AnalyticsAppEvents.class,
                com.cytaza.android2.analytics.AnalyticsTracker.class,
                com.cytaza.android2.analytics.ArticleEvents.class,
                com.cytaza.android2.analytics.BannerEvents.class,
                com.cytaza.android2.analytics.CollectionEvents.class,
                com.cytaza.android2.analytics.OverlayTracker.class,
                com.cytaza.android2.analytics.VideoOverlayTracker.class,
                com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader.class,
                com.cytaza.android2.articlemodel.parser.ArticleXmlReader.class,
                com.cytaza.android2.articlemodel.parser.FolioXmlReader.class,
                com.cytaza.android2.articlemodel.parser.ManifestJsonParser.class,
                com.cytaza.android2.articlemodel.parser.ManifestJsonReader.class,
                com.cytaza.android2.auth.AuthProgressDialogFactory.class,
                com.cytaza.android2.auth.AuthenticationFragment.class,
                com.cytaza.android2.auth.AuthenticationHandler.class,
                com.cytaza.android2.auth.AuthenticationHandlerFactory.class,
                com.cytaza.android2.auth.AuthenticationModel.class,
                com.cytaza.android2.browseview.view.BrowseView.class,
                com.cytaza.android2.browseview.view.CardView.class,
                com.cytaza.android2.browseview.view.UpdatePill.class,
                com.cytaza.android2.collectionview.CollectionActivity.class,
                com.cytaza.android2.collectionview.CollectionFragment.class,
                com.cytaza.android2.collectionview.controller.ArticleViewController.class,
                com.cytaza.android2.collectionview.controller.ArticleViewUtils.class,
                com.cytaza.android2.collectionview.controller.BrowseViewController.class,
                com.cytaza.android2.collectionview.controller.CollectionViewController.class,
                com.cytaza.android2.collectionview.controller.CollectionViewUtils.class,
                com.cytaza.android2.collectionview.controller.FixedLayoutArticleContentViewController.class,
                com.cytaza.android2.collectionview.controller.HtmlArticleContentViewController.class,
                com.cytaza.android2.collectionview.controller.NavigationController.class,
                com.cytaza.android2.collectionview.controller.ViewControllerFactory.class,
                com.cytaza.android2.collectionview.drawer.DrawerItemHolder.class,
                com.cytaza.android2.collectionview.drawer.DrawerView.class,
                com.cytaza.android2.collectionview.gesture.DpsGestureDetector.class,
                com.cytaza.android2.collectionview.gesture.DpsGestureListener.class,
                com.cytaza.android2.collectionview.model.VideoOverlayViewModel.class,
                com.cytaza.android2.collectionview.paywall.MeteringDwellManager.class,
                com.cytaza.android2.collectionview.paywall.PaywallDialogFragment.class,
                com.cytaza.android2.collectionview.pinning.PinCollectionDialogFragment.class,
                com.cytaza.android2.collectionview.pinning.PinManager.class,
                com.cytaza.android2.collectionview.view.InvalidateLifecycleButton.class,
                com.cytaza.android2.collectionview.view.OperationProgressBar.class,
                com.cytaza.android2.collectionview.view.OperationProgressWheel.class,
                com.cytaza.android2.collectionview.view.SplashScreenView.class,
                com.cytaza.android2.configuration.SettingsService.class,
                com.cytaza.android2.content.AssetView.class,
                com.cytaza.android2.content.ContentFactory.class,
                com.cytaza.android2.content.HtmlAssetView.class,
                com.cytaza.android2.content.MediaPlaybackManager.class,
                com.cytaza.android2.content.MemoryManager.class,
                com.cytaza.android2.content.RendererFactory.class,
                com.cytaza.android2.content.ScrollView2D.class,
                com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory.class,
                com.cytaza.android2.content.overlays.BackgroundAudioService.class,
                com.cytaza.android2.content.overlays.CustomVideoControls.class,
                com.cytaza.android2.content.overlays.FullscreenCustomVideoControls.class,
                com.cytaza.android2.content.overlays.FullscreenVideoActivity.class,
                com.cytaza.android2.content.overlays.ImageOverlayView.class,
                com.cytaza.android2.content.overlays.ImagePanOverlayView.class,
                com.cytaza.android2.content.overlays.ImageSequenceOverlayView.class,
                com.cytaza.android2.content.overlays.OverlayFactory.class,
                com.cytaza.android2.content.overlays.ScrollableFrameOverlayView.class,
                com.cytaza.android2.content.overlays.SlideshowAnimator.class,
                com.cytaza.android2.content.overlays.VideoOverlayView.class,
                com.cytaza.android2.content.overlays.binding.BindingsFactory.class,
                com.cytaza.android2.content.overlays.binding.OverlayActionTasks.OpenLinkActionTask.class,
                com.cytaza.android2.content.overlays.binding.OverlayActionTasks.ParallelActionTask.class,
                com.cytaza.android2.content.overlays.binding.OverlayBindingActionService.class,
                com.cytaza.android2.content.overlays.web.WebOverlayView.class,
                com.cytaza.android2.downloadmanager.DpsDownloadManager.class,
                com.cytaza.android2.downloadmanager.DpsDownloadRunnableFactory.class,
                com.cytaza.android2.entitlement.DirectEntitlementService.class,
                com.cytaza.android2.entitlement.Entitlement.class,
                com.cytaza.android2.entitlement.EntitlementService.class,
                com.cytaza.android2.glide.DpsContentElementFetcher.class,
                com.cytaza.android2.glide.DpsOkHttpFetcher.class,
                com.cytaza.android2.glide.DpsSafeKeyGenerator.class,
                com.cytaza.android2.image.BitmapFactory.class,
                com.cytaza.android2.image.BitmapPool.class,
                com.cytaza.android2.library.settings.SettingsActivity.class,
                com.cytaza.android2.library.settings.SettingsFragment.class,
                com.cytaza.android2.library.settings.StorageSelectorFragment.class,
                com.cytaza.android2.logging.LoggingService.class,
                com.cytaza.android2.model.Article.class,
                com.cytaza.android2.model.Banner.class,
                com.cytaza.android2.model.CardTemplate.class,
                com.cytaza.android2.model.Collection.class,
                com.cytaza.android2.model.CollectionChunks.class,
                com.cytaza.android2.model.ContentElement.class,
                com.cytaza.android2.model.Entity.class,
                com.cytaza.android2.model.FilteredCollection.class,
                com.cytaza.android2.model.FilteredCollectionData.class,
                com.cytaza.android2.model.Layout.class,
                com.cytaza.android2.model.PagedChunk.class,
                com.cytaza.android2.model.Publication.class,
                com.cytaza.android2.model.SharedResource.class,
                com.cytaza.android2.model.Tile.class,
                com.cytaza.android2.model.factory.EntityFactory.class,
                com.cytaza.android2.model.joins.ArticleSharedResource.class,
                com.cytaza.android2.model.joins.CollectionElement.class,
                com.cytaza.android2.model.joins.LayoutCardTemplate.class,
                com.cytaza.android2.model.joins.UnversionedReference.class,
                com.cytaza.android2.model.preflight.MasterAccount.class,
                com.cytaza.android2.model.preflight.PreflightPublication.class,
                com.cytaza.android2.operation.OperationFactory.class,
                com.cytaza.android2.operation.OperationManager.class,
                com.cytaza.android2.operation.PersistenceUtils.class,
                com.cytaza.android2.operation.PurchaseOperation.class,
                com.cytaza.android2.operation.RefreshEntitlementsOperation.class,
                com.cytaza.android2.operation.RefreshOffersOperation.class,
                com.cytaza.android2.operation.SignInOperation.class,
                com.cytaza.android2.operation.SignOutOperation.class,
                com.cytaza.android2.operation.VersionedEntityMimeTypes.class,
                com.cytaza.android2.operation.article.ApplicationDownloadManager.class,
                com.cytaza.android2.operation.article.ArticleAndOverlaysXmlDownloadOperation.class,
                com.cytaza.android2.operation.article.ArticleAndOverlaysXmlParseOperation.class,
                com.cytaza.android2.operation.article.ArticleDownloadAndParseOperation.class,
                com.cytaza.android2.operation.article.ArticleDownloadAndParseOperationBucket.class,
                com.cytaza.android2.operation.article.ArticleDownloadAndParseOperationList.class,
                com.cytaza.android2.operation.article.ArticlePreDownloadOperation.class,
                com.cytaza.android2.operation.article.ArticleSharedResourcesDownloadOperationList.class,
                com.cytaza.android2.operation.article.ArticleUpdateAndDownloadOperationList.class,
                com.cytaza.android2.operation.article.ArticleUpdateOperationList.class,
                com.cytaza.android2.operation.article.CollectionDownloadManager.class,
                com.cytaza.android2.operation.article.ManifestJsonDownloadOperation.class,
                com.cytaza.android2.operation.article.ManifestJsonParseOperation.class,
                com.cytaza.android2.operation.article.ManifestXmlDownloadOperation.class,
                com.cytaza.android2.operation.article.ManifestXmlParseOperation.class,
                com.cytaza.android2.operation.article.RefreshProductIdsOperation.class,
                com.cytaza.android2.operation.article.SetArticleSharedResourcesOperation.class,
                com.cytaza.android2.operation.article.SharedResourceDownloadOperation.class,
                com.cytaza.android2.operation.article.SharedResourceDownloadOperationList.class,
                com.cytaza.android2.operation.article.SharedResourceJsonDownloadOperation.class,
                com.cytaza.android2.operation.article.SharedResourceJsonParseOperation.class,
                com.cytaza.android2.operation.article.SharedResourcesDownloadOperationBucket.class,
                com.cytaza.android2.operation.article.TileDownloadOperation.class,
                com.cytaza.android2.operation.article.TileSetDownloadedOperation.class,
                com.cytaza.android2.operation.collection.CollectionElementsDownloadOperationBucket.class,
                com.cytaza.android2.operation.collection.CollectionLoadElementsOperation.class,
                com.cytaza.android2.operation.collection.CollectionLoadMoreElementsOperation.class,
                com.cytaza.android2.operation.helpers.CollectionDependencyHelper.class,
                com.cytaza.android2.operation.pinning.ClearPinFlagsOperation.class,
                com.cytaza.android2.operation.pinning.PinCollectionArticlesOperation.class,
                com.cytaza.android2.operation.pinning.PinCollectionBrowsePageOperation.class,
                com.cytaza.android2.operation.pinning.PinCollectionOperationList.class,
                com.cytaza.android2.operation.pinning.PinCollectionPagedChunksOperation.class,
                com.cytaza.android2.operation.pinning.SetPinInProgressOperation.class,
                com.cytaza.android2.operation.pinning.SetPinnedOperation.class,
                com.cytaza.android2.operation.pinning.SetPinnedWithErrorOperation.class,
                com.cytaza.android2.operation.pinning.UnpinCollectionOperation.class,
                com.cytaza.android2.operation.pinning.UpdatePinnedCollectionOperationList.class,
                com.cytaza.android2.operation.purge.ArticlePurgeOperation.class,
                com.cytaza.android2.operation.purge.CollectionPurgeOperation.class,
                com.cytaza.android2.operation.purge.PurgeManager.class,
                com.cytaza.android2.operation.purge.SharedResourcePurgeOperation.class,
                com.cytaza.android2.operation.purge.UpdateAccessedTimeOperation.class,
                com.cytaza.android2.operation.refresh.CollectionRefreshOperation.class,
                com.cytaza.android2.operation.refresh.EntityRefreshOperation.class,
                com.cytaza.android2.operation.refresh.LayoutRefreshOperation.class,
                com.cytaza.android2.operation.update.CollectionUpdateCheckOperation.class,
                com.cytaza.android2.operation.update.EntityUpdateCheckOperation.class,
                com.cytaza.android2.operation.update.PublicationUpdateCheckOperation.class,
                com.cytaza.android2.pdf.PdfManager.class,
                com.cytaza.android2.persistence.ApplicationOpenHelper.class,
                com.cytaza.android2.persistence.ModelObjectCache.class,
                com.cytaza.android2.persistence.PersistenceManager.class,
                com.cytaza.android2.persistence.UpgradeHelper.class,
                com.cytaza.android2.placeholder.SdcardBrowserFragment.class,
                com.cytaza.android2.placeholder.TestActivity.class,
                com.cytaza.android2.placeholder.TestDpsDownloadTaskFragment.class,
                com.cytaza.android2.placeholder.TestSettingsFragment.class,
                com.cytaza.android2.placeholder.peekaboo.PeekabooManager.class,
                com.cytaza.android2.preflightview.PreflightDrawerActivity.class,
                com.cytaza.android2.preflightview.PreflightLoginActivity.class,
                com.cytaza.android2.preflightview.PreflightModel.class,
                com.cytaza.android2.preflightview.PreflightProfileActivity.class,
                com.cytaza.android2.preflightview.PreflightProjectsAdapter.class,
                com.cytaza.android2.preflightview.PreflightProjectsFragment.class,
                com.cytaza.android2.proofing.ProofingActivity.class,
                com.cytaza.android2.proofing.ProofingService.class,
                com.cytaza.android2.proofing.ProofingUtils.class,
                com.cytaza.android2.purchasing.PurchasingService.class,
                com.cytaza.android2.signal.SignalFactory.class,
                com.cytaza.android2.socialshare.SocialShareService.class,
                com.cytaza.android2.utils.ActivityLifecycleService.class,
                com.cytaza.android2.utils.AlertUtils.class,
                com.cytaza.android2.utils.AmasParser.class,
                com.cytaza.android2.utils.AssetUtils.class,
                com.cytaza.android2.utils.BackdoorUtils.class,
                com.cytaza.android2.utils.BitmapUtils.class,
                com.cytaza.android2.utils.DatabaseUtils.class,
                com.cytaza.android2.utils.DeviceUtils.class,
                com.cytaza.android2.utils.EntityDeliveryServiceParser.class,
                com.cytaza.android2.utils.ExceptionUtils.class,
                com.cytaza.android2.utils.ExternalIntentHandler.class,
                com.cytaza.android2.utils.FileUtils.class,
                com.cytaza.android2.utils.FontUtils.class,
                com.cytaza.android2.utils.HttpUtils.class,
                com.cytaza.android2.utils.MediaUtils.class,
                com.cytaza.android2.utils.NetworkUtils.class,
                com.cytaza.android2.utils.NotificationHelper.class,
                com.cytaza.android2.utils.PreferencesService.class,
                com.cytaza.android2.utils.SharedPreferencesFactory.class,
                com.cytaza.android2.utils.SharedResourceUtils.class,
                com.cytaza.android2.utils.StorageLocation.class,
                com.cytaza.android2.utils.StorageLocationFactory.class,
                com.cytaza.android2.utils.StorageUtils.class,
                com.cytaza.android2.utils.TimeUtils.class,
                com.cytaza.android2.utils.UriUtils.class,
                com.cytaza.android2.utils.concurrent.BackgroundExecutor.class,
                com.cytaza.android2.utils.concurrent.NetworkExecutor.class,
                com.cytaza.android2.utils.concurrent.ThreadUtils.class,
                com.cytaza.android2.utils.factories.ScrollerFactory.class,
                com.cytaza.android2.utils.factories.StreamFactory.class,
                com.cytaza.android2.utils.factories.ViewFactory.class,
                com.cytaza.android2.utils.performance.DpsRunnable.class,
                com.cytaza.android2.web.WebViewUtils.class,
                com.cytaza.android2.webview.DpsWebViewClient.class,
                com.cytaza.android2.webview.DpsWebViewGestureListener.class,
                com.cytaza.android2.webview.DpsWebViewJavascriptInterface.class,
                com.cytaza.android2.webview.InAppBrowserClient.class,
                com.cytaza.android2.webview.InAppBrowserFragment.class,
                com.cytaza.android2.webview.JavascriptEventToViewerGesture.class,
                com.cytaza.android2.webview.JupiterHtmlContract.class,
                com.cytaza.android2.webview.WebViewClientFactory.class
        },
        staticInjections = {
                com.cytaza.android2.collectionview.controller.CollectionViewUtils.class,
                com.cytaza.android2.entitlement.Entitlement.class,
                com.cytaza.android2.image.BitmapFactory.class,
                com.cytaza.android2.model.Article.class,
                com.cytaza.android2.model.Banner.class,
                com.cytaza.android2.model.CardTemplate.class,
                com.cytaza.android2.model.Collection.class,
                com.cytaza.android2.model.CollectionChunks.class,
                com.cytaza.android2.model.ContentElement.class,
                com.cytaza.android2.model.DistilledCardTemplate.class,
                com.cytaza.android2.model.FilteredCollectionData.class,
                com.cytaza.android2.model.Layout.class,
                com.cytaza.android2.model.PagedChunk.class,
                com.cytaza.android2.model.Publication.class,
                com.cytaza.android2.model.SharedResource.class,
                com.cytaza.android2.model.Tile.class,
                com.cytaza.android2.model.joins.ArticleSharedResource.class,
                com.cytaza.android2.model.joins.CollectionElement.class,
                com.cytaza.android2.model.joins.LayoutCardTemplate.class,
                com.cytaza.android2.model.joins.UnversionedReference.class,
                com.cytaza.android2.model.preflight.MasterAccount.class,
                com.cytaza.android2.model.preflight.PreflightPublication.class,
                com.cytaza.android2.pdf.MuPdfLibrary.class,
                com.cytaza.android2.preflightview.PreflightModel.class,
                com.cytaza.android2.proofing.ProofingService.class,
                com.cytaza.android2.signal.collection.SignalingArrayList.class,
                com.cytaza.android2.signal.collection.SignalingHashMap.class,
                com.cytaza.android2.utils.UriUtils.class
        },
        library = true,
        complete = false
)
public class ApplicationModule {

    // The single application instance behind every Context-like binding below; the constructor
    // sets it once, and the module keeps no other state.
    private final MainApplication _application;

    // The module needs the live application, so it can only be built once MainApplication exists;
    // every provider below reads from this instance.
    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    // Unscoped, so each request calls back into the application at injection time rather than when
    // the module is constructed; the module must exist before ObjectGraph.create can build the
    // graph, and this deferral lets the graph hand itself to the classes it builds.
    @Provides
    ObjectGraph provideObjectGraph() {
        // Whatever the application reports at this moment is returned; a class that receives it
        // can call inject or get on it to obtain objects it needs later.
        return _application.getApplicationGraph();
    }

    // Context is bound to the application itself, not to an activity, so singletons that keep a
    // Context hold an object that lives as long as the process rather than an Activity.
    @Provides
    Context provideContext() {
        // The Application and MainApplication providers return this same reference, so all three
        // keys resolve to one object even though none of them is scoped.
        return _application;
    }

    // Separate key for code that asks for the framework Application type; no new object is made.
    @Provides
    Application provideApplication() {
        // Returns the very object passed to the constructor; code that needs the subclass can
        // request MainApplication instead of casting this one.
        return _application;
    }

    // Key for code that needs MainApplication's own methods, such as the getApplicationGraph call
    // used above.
    @Provides
    MainApplication provideMainApplication() {
        return _application;
    }

    // Unscoped: the application's Resources are fetched again at each injection and not cached by
    // the module, so every consumer gets what the application returns at that time.
    @Provides
    Resources provideResources() {
        // Nothing here holds the result, so a long-lived consumer that stores it keeps the object
        // that was current when it was injected.
        return _application.getResources();
    }

    // @Singleton keeps one client per graph: every class injected with an OkHttpClient shares the
    // same instance, so any setting changed on it is seen by all of them.
    @Provides @Singleton
    OkHttpClient provideOkHttpClient() {
        // Because the client is built with new inside a provider, Dagger does not member-inject
        // it; it keeps OkHttp's defaults unless a consumer changes them.
        return new OkHttpClient();
    }

    // Jackson's JsonFactory is designed to be shared and reused to create parsers and generators,
    // so one instance per graph is enough.
    @Provides @Singleton
    JsonFactory provideJsonFactory() {
        // The factory is created with Jackson's default features; because it is the single
        // graph-wide instance, any feature a consumer changes on it affects every other consumer.
        return new JsonFactory();
    }

    // One ReferralMetrics per graph, so whatever one class records in it is visible to every other
    // class that injects it.
    @Provides @Singleton
    ReferralMetrics provideReferralMetrics() {
        // Because it is created with new, Dagger injects none of its fields even if it declares
        // @Inject members; anything it needs beyond its no-argument constructor must be set by its
        // users.
        return new ReferralMetrics();
    }

    // Unscoped: each injection point gets its own AnimatorSetFactory, so no factory state is
    // shared between them.
    @Provides
    AnimatorSetFactory provideAnimatorSetFactory() {
        // A new factory per call, built outside Dagger's constructor injection, so its fields get
        // no injection either.
        return new AnimatorSetFactory();
    }

    // Binds the AuthenticationProvider interface to the EntitlementService the graph supplies;
    // consumers of either key get the same instance when EntitlementService is itself a singleton,
    // and a new one per request otherwise.
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // No wrapper or copy is made: calls through AuthenticationProvider act directly on the
        // entitlement service, so changing how EntitlementService is provided also changes this
        // binding.
        return entitlementService;
    }
}
