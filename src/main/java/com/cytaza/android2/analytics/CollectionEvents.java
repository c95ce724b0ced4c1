/*
 * Sends collection analytics: scrolls, clicks, views, opens, impressions, and the start,
 * completion and termination of a collection download. _collectionMetrics holds the current
 * collection state. trackScroll, trackView and trackOpen overwrite it, trackClick attaches it to
 * its event, and getStateData exposes it so other trackers, such as BannerEvents, can add it to
 * their events. Scroll and click also rewrite the injected ReferralMetrics, which view, open,
 * click and impression events read. Impression and download events build their own metrics objects
 * and leave the current state untouched.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.analytics.metrics.CollectionMetrics;
import com.cytaza.android2.analytics.metrics.NestedMetrics;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CollectionEvents
{
    @Inject
    AnalyticsTracker    _tracker;
    @Inject
    ReferralMetrics     _referralMetrics;
    /**
     * The current state is written by scroll, view and open, and read by click, view, open and
     * getStateData.
     */
    private CollectionMetrics _collectionMetrics = new CollectionMetrics();

    @Inject
    public CollectionEvents()
    {}

    public void trackScroll( CollectionElement collectionElement )
    {
        _collectionMetrics.setMetrics( collectionElement );
        // The SCROLL referral is only stored for later events; this scroll event itself sends just
        // the collection map.
        _referralMetrics.setMetrics( collectionElement, ReferralMetrics.GestureType.SCROLL );
        _tracker.trackAction( "CollectionScroll", _collectionMetrics.getMapForObject() );
    }

    public void trackClick( CollectionElement collectionElement, CollectionElement parentCollectionElement )
    {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics( collectionElement );
        _referralMetrics.setMetrics( parentCollectionElement, ReferralMetrics.GestureType.CLICK );
        // Pairs the clicked element's nested metrics with the current collection state, which this
        // call leaves unchanged.
        _tracker.trackAction( "CollectionClick", nestedMetrics.getMapForObject(), _collectionMetrics.getMapForObject(),
            _referralMetrics.getMapForObject() );
    }

    public void trackView( CollectionElement collectionElement )
    {
        _collectionMetrics.setMetrics( collectionElement );
        _tracker.trackState( "CollectionView", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(),
            _referralMetrics.getMapForObject() );
    }

    /* only tracked when a different collection than the current one is opened */
    public void trackOpen( CollectionElement collectionElement )
    {
        ContentElement<?> content = collectionElement.getContentElement();

        // Compares by name with the stored collection, so reopening the collection already held in
        // state sends nothing and leaves its view count alone. For example, opening A, then A
        // again, then B sends two CollectionOpen events.
        if(!content.getName().equals(_collectionMetrics.getCollectionName())) {
            _collectionMetrics.setMetrics(collectionElement);

            /* updating view count */
            Collection c = (Collection) content;
            // The content is cast to Collection so its view count can be bumped, and the value
            // returned by incrementViewCount is stored as the open count sent below.
            _collectionMetrics.setCollectionOpenCount(c.incrementViewCount());

            _tracker.trackState("CollectionOpen", _collectionMetrics.getPageName(), _collectionMetrics.getMapForObject(), _referralMetrics.getMapForObject());
        }
    }

    public void trackImpression( CollectionElement collectionElement )
    {
        NestedMetrics nestedMetrics = new NestedMetrics();
        nestedMetrics.setMetrics( collectionElement );
        // A separate CollectionMetrics keeps impressions of nested collections from replacing the
        // current collection state.
        CollectionMetrics colMetrics = new CollectionMetrics();
        colMetrics.setMetrics( collectionElement );
        _tracker.trackAction( "CollectionImpression", nestedMetrics.getMapForObject(), colMetrics.getMapForObject(),
            _referralMetrics.getMapForObject() );
    }

    public void trackDownloadStart( Collection collection )
    {
        CollectionMetrics metrics = new CollectionMetrics();
        // All three download paths describe the collection as STATIC and tag the gesture "Save
        // Collection".
        metrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );
        metrics.setData( "gesture", "Save Collection" );
        _tracker.trackAction( "CollectionDownloadStart", metrics.getMapForObject() );
    }

    /* When download is fully done */
    public void trackDownloadCompleteByPinning( Collection collection )
    {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );
        metrics.setData( "gesture", "Save Collection" );
        _tracker.trackAction( "CollectionDownloadComplete", metrics.getMapForObject() );
    }

    public void trackDownloadTerminatedByUserCancellation( Collection collection )
    {
        trackDownloadTerminated( collection, "User Canceled" );
    }

    public void trackDownloadTerminatedByError( Collection collection )
    {
        trackDownloadTerminated( collection, "Download Error" );
    }

    public void trackDownloadTerminatedByNoStorage( Collection collection )
    {
        trackDownloadTerminated( collection, "No Storage Available" );
    }

    /**
     * Shared by the three termination paths, which differ only in the error text stored under
     * "error".
     */
    private void trackDownloadTerminated( Collection collection, String error )
    {
        CollectionMetrics metrics = new CollectionMetrics();
        metrics.setMetrics( collection, CollectionMetrics.CollectionType.STATIC );
        metrics.setData( "error", error );
        metrics.setData( "gesture", "Save Collection" );

        _tracker.trackAction( "CollectionDownloadTerminated", metrics.getMapForObject() );
    }

    // Returns the metrics of the current collection state
    public Map<String, Object> getStateData()
    {
        return _collectionMetrics.getMapForObject();
    }
}
