/*
 * Turns article overlay model objects into their on-screen views, as one injected singleton that
 * passes its shared services to each view it builds. contentForOverlay picks a builder by the
 * overlay's runtime type. Image overlays are assembled from up to three ImageOverlayView layers.
 * Hyperlink overlays are rewritten into synthetic ButtonOverlay models so they go through the
 * button path. Multi-state overlays receive the factory itself, createStateView builds StateView
 * objects the same way, and two small helpers create the RemoteViews layout and NotificationCompat
 * builder for audio notifications.
 */
package com.cytaza.android2.content.overlays;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.AudioOverlay;
import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.HyperlinkOverlay;
import com.cytaza.android2.articlemodel.ImageOverlay;
import com.cytaza.android2.articlemodel.ImagePanOverlay;
import com.cytaza.android2.articlemodel.ImageSequenceOverlay;
import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.OpenLinkAction;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.articlemodel.ScrollableFrameOverlay;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.articlemodel.WebviewOverlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.collectionview.model.VideoOverlayViewModel;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.RendererFactory;
import com.cytaza.android2.content.overlays.web.WebOverlayView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.BitmapFactory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.MediaUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OverlayFactory {
    /**
     * These fields are filled by the generated inject adapter after construction, so none of them
     * may be used from a constructor.
     */
    @Inject
    RendererFactory _rendererFactory;
    @Inject
    ArticleViewUtils _articleViewUtils;
    @Inject
    BitmapFactory _bitmapFactory;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    BitmapUtils _bitmapUtils;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    MediaPlaybackManager _mediaManager;
    @Inject
    MediaUtils _mediaUtils;

    /**
     * Checks run top to bottom and the first match wins, so if one overlay type extends another,
     * the subtype's check must come earlier. An overlay of any other type, or a null overlay,
     * yields null, as do image overlays without an asset and hyperlinks without bounds.
     */
    public IOverlayView contentForOverlay(CollectionContext collectionContext, Article article, Overlay overlay, IOverlayDataStore db) {
        if (overlay instanceof ImageOverlay) {
            return contentForImageOverlay(collectionContext, article, (ImageOverlay) overlay);
        } else if (overlay instanceof HyperlinkOverlay) {
            return contentForHyperlinkOverlay(collectionContext, article, (HyperlinkOverlay) overlay, db);
        } else if (overlay instanceof MultiStateOverlay) {
            return new MultiStateOverlayView(collectionContext, article, (MultiStateOverlay) overlay, db, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils);
        } else if (overlay instanceof ButtonOverlay) {
            return contentForButtonOverlay(collectionContext, article, (ButtonOverlay) overlay, db);
        } else if (overlay instanceof WebviewOverlay) {
            return new WebOverlayView(collectionContext, article, (WebviewOverlay) overlay, db, _signalFactory, _threadUtils);
        } else if (overlay instanceof VideoOverlay) {
            // Video views are not built from the overlay itself: the collection context supplies a
            // view model for this overlay, article and collection element, and the cast requires
            // that model to be a VideoOverlayViewModel.
            return new VideoOverlayView(
                    collectionContext,
                    article,
                    (VideoOverlayViewModel) collectionContext
                            .getOverlay(overlay, article, collectionContext.getCollectionElement()),
                    _signalFactory
            );
        } else if (overlay instanceof ScrollableFrameOverlay) {
            return new ScrollableFrameOverlayView(collectionContext, article, (ScrollableFrameOverlay) overlay, _signalFactory);
        } else if (overlay instanceof ImageSequenceOverlay) {
            return new ImageSequenceOverlayView(collectionContext, article, (ImageSequenceOverlay) overlay, _bitmapUtils);
        } else if (overlay instanceof ImagePanOverlay) {
            return new ImagePanOverlayView(collectionContext, article, (ImagePanOverlay) overlay, _signalFactory);
        } else if (overlay instanceof AudioOverlay) {
            return new AudioOverlayView(collectionContext, article, (AudioOverlay) overlay, _executor, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }
        return null;
    }

    private IOverlayView contentForImageOverlay(CollectionContext context, Article article, ImageOverlay overlay) {
        // Without a main asset no layer can render, so the overlay is logged and skipped.
        if (overlay.asset == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", overlay.id);
            return null;
        }

        boolean isPdf = overlay.asset instanceof PdfAsset;

        ImageOverlayView thumbnailRenderer = null;

        // The optional thumbnail layer loads under the OVERLAY_BACKGROUND content type, separate
        // from the main layer's OVERLAY type.
        if (overlay.thumbnail != null) {
            thumbnailRenderer = new ImageOverlayView(
                context.getActivity(),
                article,
                overlay,
                overlay.thumbnail,
                _rendererFactory.rendererForAsset(article, overlay.thumbnail),
                LoadPriority.ContentType.OVERLAY_BACKGROUND,
                    _signalFactory,
                    !isPdf
            );
        }

        // The main layer always exists: a PDF asset gets a PDF renderer whose last flag is false,
        // and any other asset uses the generic renderer.
        ImageOverlayView spreadViewRenderer = new ImageOverlayView(
                context.getActivity(),
                article,
                overlay,
                overlay.asset,
                isPdf ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset) overlay.asset, true, false) : _rendererFactory.rendererForAsset(article, overlay.asset),
                LoadPriority.ContentType.OVERLAY,
                _signalFactory,
                !isPdf
        );

        ImageOverlayView viewportRenderer = null;
        // PDFs add a second layer from the same asset, using a PDF renderer whose last flag is
        // true and the OVERLAY_VIEWPORT type. Inside this branch isPdf is true, so the final
        // constructor argument is always false here.
        if (isPdf) {
            viewportRenderer = new ImageOverlayView(
                    context.getActivity(),
                    article,
                    overlay,
                    overlay.asset,
                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset) overlay.asset, true, true),
                    LoadPriority.ContentType.OVERLAY_VIEWPORT,
                    _signalFactory,
                    !isPdf
            );
        }

        IOverlayView overlayView = spreadViewRenderer;

        // Layers are wrapped in a crossfade view only when there is more than one. A raster image
        // without a thumbnail returns the bare main layer, a raster image with a thumbnail gets
        // thumbnail plus main, and a PDF always gets at least main plus viewport.
        if (viewportRenderer != null || thumbnailRenderer != null) {
            overlayView = new CrossfadeOverlayView(
                    context.getActivity(),
                    LoadPriority.ContentType.OVERLAY,
                    thumbnailRenderer,
                    spreadViewRenderer,
                    viewportRenderer,
                    _signalFactory,
                    article,
                    overlay,
                    -1
            );
        }

        // The description is set on whichever view is returned, so with a crossfade it goes on the
        // wrapper's view, not on a single layer.
        if (overlay.contentDescriptionForAutomation != null) {
            overlayView.getView().setContentDescription(overlay.contentDescriptionForAutomation);
        }

        return overlayView;
    }

    private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext collectionContext, Article article, HyperlinkOverlay overlay, IOverlayDataStore db) {
        // Bounds are required because the button copies them and the state-image dimensions below
        // are taken from them.
        if (overlay.bounds == null) {
            return null;
        }

        // The synthetic button keeps the hyperlink's id, so both models carry the same identifier.
        ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);

        buttonOverlay.bounds = overlay.bounds;

        // An explicit description takes priority and the URI text is only a fallback; when both
        // are null, the button gets a null description.
        if (overlay.uri != null && overlay.contentDescriptionForAutomation == null) {
            buttonOverlay.contentDescriptionForAutomation = overlay.uri.toString();
        } else {
            buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;
        }

        // A single click binding carries an OpenLinkAction holding the URI along with the
        // navigation-confirmation and open-in-application flags.
        OnEventOverlayBinding onClickBinding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);

        OpenLinkAction linkAction = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);

        onClickBinding.action = linkAction;
        buttonOverlay.bindings.add(onClickBinding);

        // Up and down state images become raster assets sized to the bounds, so a 200 by 50
        // hyperlink yields Dimension(200, 50) for each; a null URI leaves that state's asset
        // unset.
        if (overlay.upStateAssetUri != null) {
            Asset asset = new RasterAsset(
                    overlay.upStateAssetUri,
                    overlay.upStateAssetSource,
                    new Dimension(overlay.bounds.width(), overlay.bounds.height())
            );
            buttonOverlay.normalAsset = asset;
        }
        if (overlay.downStateAssetUri != null) {
            Asset asset = new RasterAsset(
                    overlay.downStateAssetUri,
                    overlay.downStateAssetSource,
                    new Dimension(overlay.bounds.width(), overlay.bounds.height())
            );
            buttonOverlay.downAsset = asset;
        }

        return contentForButtonOverlay(collectionContext, article, buttonOverlay, db);
    }

    private ButtonOverlayView contentForButtonOverlay(
            CollectionContext collectionContext,
            Article article,
            ButtonOverlay buttonOverlay,
            IOverlayDataStore db) {
        // Button and hyperlink overlays both end here and receive the same renderer, signal,
        // thread and bitmap helpers.
        return new ButtonOverlayView(
                collectionContext,
                article,
                buttonOverlay,
                db,
                _rendererFactory,
                _signalFactory,
                _threadUtils,
                _bitmapUtils);
    }

    StateView createStateView(CollectionContext collectionContext, Article article, MultiStateOverlay.State state,
                              IOverlayDataStore db) {
        // Passes this factory and the shared article-view, thread and signal helpers to each
        // StateView.
        return new StateView(collectionContext, article, state, db, this, _articleViewUtils, _threadUtils,
                _signalFactory
        );
    }

    RemoteViews getViewForAudioNotification() {
        // The layout is resolved against the application's own package, read from the global
        // application context rather than from a caller's context.
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.collection_view_audio_notification_layout);
    }

    NotificationCompat.Builder getBuilderForAudioNotification(Context context) {
        return new NotificationCompat.Builder(context);
    }
}
