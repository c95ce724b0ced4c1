/*
 * Builds article analytics actions from a collection element. ContentMetrics from the element,
 * ArticleMetrics or AdMetrics chosen by isAd, the collection state from CollectionEvents and the
 * referral map from ReferralMetrics are merged by AnalyticsTracker.trackAction into one event.
 * Scroll and click first update ReferralMetrics with the gesture, so the referral map sent
 * reflects that gesture. Only Article content is tracked; any other element, or null, is logged
 * and dropped.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.analytics.metrics.AdMetrics;
import com.cytaza.android2.analytics.metrics.AnalyticsEventType;
import com.cytaza.android2.analytics.metrics.ArticleMetrics;
import com.cytaza.android2.analytics.metrics.ContentMetrics;
import com.cytaza.android2.analytics.metrics.MeteredMetrics;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ArticleEvents {
	@Inject AnalyticsTracker _tracker;
	@Inject CollectionEvents _collectionEvents;
	@Inject ReferralMetrics _referralMetrics;

	@Inject
	public ArticleEvents() {
	}

	// activeElement is the element whose scroll event triggers the callback
	public void trackScroll(CollectionElement activeElement) {
		_referralMetrics.setMetrics(activeElement, ReferralMetrics.GestureType.SCROLL);
		trackArticleEvent(AnalyticsEventType.ARTICLE_SCROLL, activeElement);
	}

	// activeElement is the element that was clicked/touched
	// parentContentElement is the element whose referral state is used
	// for analytics
	public void trackClick(CollectionElement activeElement, CollectionElement parentContentElement) {
		// Referral data comes from the parent, while the content metrics come from the clicked
		// element.
		_referralMetrics.setMetrics(parentContentElement, ReferralMetrics.GestureType.CLICK);
		trackArticleEvent(AnalyticsEventType.ARTICLE_CLICK, activeElement);
	}

	// activeElement is the element that is visible on the screen
	public void trackView(CollectionElement activeElement) {
		trackArticleEvent(AnalyticsEventType.ARTICLE_VIEW, activeElement);
	}

	public void trackPreview(ContentElement contentElement, double timeToLoad, int completedLoads) {
		// instanceof is false for null too, so a null element also ends at the log line.
		if (contentElement instanceof Article) {
			ContentMetrics contentMetrics = new ContentMetrics(AnalyticsEventType.ARTICLE_PREVIEW);
			contentMetrics.setMetrics(contentElement);
			MeteredMetrics meteredMetrics = new MeteredMetrics();
			// Preview adds metered data: completedLoads as the consumed count and timeToLoad as
			// the dwell time.
			meteredMetrics.setConsumed(completedLoads);
			meteredMetrics.setDwellTime(timeToLoad);

			if (contentElement.isAd()) {
				AdMetrics adMetrics = new AdMetrics();
				adMetrics.setMetrics(contentElement);
				// Map order matters for duplicate keys, because later maps win in combineMetrics:
				// metered values override referral, then collection state, then content, with the
				// ad or article map lowest.
				_tracker.trackAction(AnalyticsEventType.ARTICLE_PREVIEW.toString(),
						adMetrics.getMapForObject(),
						contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
						_referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
			} else {
				ArticleMetrics articleMetrics = new ArticleMetrics();
				articleMetrics.setMetrics(contentElement);
				_tracker.trackAction(AnalyticsEventType.ARTICLE_PREVIEW.toString(),
						articleMetrics.getMapForObject(),
						contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
						_referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
			}
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
		}
	}

	public void trackImpression(CollectionElement activeElement) {
		trackArticleEvent(AnalyticsEventType.ARTICLE_IMPRESSION, activeElement);
	}

	public void trackArticleEvent(AnalyticsEventType eventType, CollectionElement activeElement) {
		ContentMetrics contentMetrics = new ContentMetrics(eventType);

		// setMetrics receives activeElement even when it is null; the null check below guards only
		// getContentElement.
		contentMetrics.setMetrics(activeElement);

		// A null activeElement gives null here, which fails the instanceof test and is logged.
		final ContentElement<?> contentElement = (activeElement != null) ? activeElement.getContentElement() : null;

		if (contentElement instanceof Article) {
			if (contentElement.isAd()) {
				AdMetrics adMetrics = new AdMetrics();
				adMetrics.setMetrics(contentElement);
				_tracker.trackAction(eventType.toString(),
						adMetrics.getMapForObject(),
						contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
						_referralMetrics.getMapForObject());
			} else {
				ArticleMetrics articleMetrics = new ArticleMetrics();
				articleMetrics.setMetrics(contentElement);
				_tracker.trackAction(eventType.toString(),
						articleMetrics.getMapForObject(),
						contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
						_referralMetrics.getMapForObject());
			}
		} else {
			DpsLog.d(DpsLogCategory.ANALYTICS, "Null or wrong content element for tracking article events");
		}
	}
}
