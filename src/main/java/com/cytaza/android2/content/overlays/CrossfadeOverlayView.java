/*
 * A crossfade view that also acts as an overlay view, handing its content views and duration to
 * the base class and keeping the article and overlay model so getData and getArticle can return
 * them.
 */
package com.cytaza.android2.content.overlays;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.content.CrossfadeView;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;

@SuppressLint("ViewConstructor")
public class CrossfadeOverlayView
	extends CrossfadeView
	implements IOverlayView
	{
		private final Article _article;
		private final Overlay _overlay;

		public CrossfadeOverlayView(Activity activity, LoadPriority.ContentType contentType, IContent backgroundView, IContent foregroundView, IContent disableView, SignalFactory signalFactory, Article article, Overlay overlay, int duration)
			{
			// The article and overlay are not passed to the base class; only this class keeps
			// them.
			super( activity, contentType, backgroundView, foregroundView, disableView, signalFactory, duration );
			_article = article;
			_overlay = overlay;
			}

		@Override
		public Overlay getData()
			{
			return _overlay;
			}

		@Override
		public Article getArticle()
			{
			return _article;
			}
	}
