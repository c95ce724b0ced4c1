package com.cytaza.android2.analytics;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.metrics.ArticleMetrics;
import com.cytaza.android2.analytics.metrics.CollectionMetrics;
import com.cytaza.android2.analytics.metrics.OverlayMetrics;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.CollectionElement;

import javax.inject.Inject;

/**
 * This class manages all the analytics tracking events relating to Overlay.
 */
public class OverlayTracker
{
    @Inject
    AnalyticsTracker _tracker;

    protected Overlay _overlay;
    protected Article _article;

    protected OverlayMetrics _overlayMetrics;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    public OverlayTracker(Overlay overlay, Article article, CollectionElement collectionElement) {
        // This class is created with new rather than by the graph, so _tracker is injected here.
        // This must happen before any track method uses _tracker.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _overlay = overlay;
        _article = article;

        // Built once per tracker, and every event from this tracker sends these metric sets.
        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics =  new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(collectionElement);
    }

    /**
     * Hook for tracking that an overlay has been seen; does nothing by default
     */
    public void trackView() {

    }

    /**
     * Tracks that an overlay has started
     * @param isAutoplay Determines whether the overlay starting is an result of autoplay, or user interaction
     */
    public void trackStart(boolean isAutoplay) {
        // Both branches send the same event, and only the engagement map tells autoplay apart from
        // a user start.
        if(isAutoplay) {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(), _collectionMetrics.getMapForObject());
        } else {
            _tracker.trackAction("OverlayStart", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(), _collectionMetrics.getMapForObject());
        }
    }

    /**
     * Tracks that an overlay has stopped
     */
    public void trackStop() {
        _tracker.trackAction("OverlayStop", _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }

    /**
     * Tracks that a URL click event has occurred in this overlay
     * @param url The url of the link that was clicked in this overlay
     * @param urlDestination The destination type of the link that was clicked
     */
    public void trackUrlClick(String url, AnalyticsTracker.UrlDestination urlDestination) {
        _tracker.trackURLClick(url, urlDestination, _overlayMetrics.getMapForObject(), _articleMetrics.getMapForObject(), _collectionMetrics.getMapForObject());
    }
}
