/*
 * Records banner clicks and impressions through the injected AnalyticsTracker. Each event pairs
 * banner metrics built fresh for that call with the current collection state from CollectionEvents
 * and the referral data held in the injected ReferralMetrics.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.analytics.metrics.BannerMetrics;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BannerEvents
{
    @Inject
    AnalyticsTracker    _tracker;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    ReferralMetrics     _referralMetrics;

    private BannerMetrics       _bannerMetrics = new BannerMetrics();

    @Inject
    public BannerEvents()
    {}

    public void trackClick( CollectionElement collectionElement, CollectionElement parentCollectionElement )
    {
        BannerMetrics bannerMetrics = new BannerMetrics();
        bannerMetrics.setMetrics( collectionElement );
        // The referral data is rewritten before trackAction, so this click's event reports the
        // parent element with a CLICK gesture. The update stays in ReferralMetrics, so later
        // events from any tracker that reads it see this click.
        _referralMetrics.setMetrics( parentCollectionElement, ReferralMetrics.GestureType.CLICK );
        _tracker.trackAction( "BannerClick", bannerMetrics.getMapForObject(), _collectionEvents.getStateData(),
            _referralMetrics.getMapForObject() );
    }

    public void trackImpression( CollectionElement collectionElement )
    {
        BannerMetrics _bannerMetrics = new BannerMetrics();
        _bannerMetrics.setMetrics( collectionElement );
        _tracker.trackAction( "BannerImpression", _bannerMetrics.getMapForObject(),  _collectionEvents.getStateData(),
            _referralMetrics.getMapForObject() );
    }
}
