/*
 * Container view for one state of a multi-state overlay. It creates its child overlay views once,
 * on the first load-triggering lifecycle event, and lays them out at their model bounds times the
 * current scaling factor. It forwards lifecycle, focus, layer type, scaling and binding
 * registration to those children. Its readiness follows the children through two ready handlers,
 * and visibility blockers gate when the children may show.
 */
package com.cytaza.android2.content.overlays;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cytaza.android2.articlemodel.MultiStateOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.ContentReadyHandler;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.IPlayableContent;
import com.cytaza.android2.content.IScalableContent;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.overlays.binding.OverlayBindingActionService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a container that holds all of the child overlay views that are contained in the given state.
 */
public class StateView extends ViewGroup implements IContent, IScalableContent
{
	/**
	 * The store is never kept in a field; the lifecycle delegate overrides below capture it and
	 * pass it to initializeChildOverlays.
	 */
	StateView(CollectionContext context, Article article, MultiStateOverlay.State overlay, IOverlayDataStore store,
		OverlayFactory overlayFactory, ArticleViewUtils articleViewUtils, ThreadUtils threadUtils, SignalFactory signalFactory)
	{
		super(context.getActivity());

		_context = context;
		_article = article;
		_overlay = overlay;
		_overlayFactory = overlayFactory;
		_articleViewUtils = articleViewUtils;
		_threadUtils = threadUtils;
		_children = new ArrayList<IContent>();

		//  Lifecycle delegate that lazily loads the children and forwards lifecycle events to them.
		_lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory)
		{
			@Override
			public void onInView()
			{
				// The base handling runs before any child is created or notified, so this view's
				// own state changes first.
				super.onInView();

				DpsLog.v(DpsLogCategory.MSO, "StateView onInView() article:%s, state:%s", _article.getId(), _overlay.id);

				// Children are loaded here and in onNear, onFar and onOutside. _isLoaded makes
				// every call after the first a no-op, so the children exist before the loop
				// forwards the event.
				initializeChildOverlays(store);

				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onNear(int priority, WindowLocation location)
			{
				super.onNear(priority, location);

				DpsLog.v(DpsLogCategory.MSO, "StateView onNear(%d) article:%s, state:%s", priority, _article.getId(), _overlay.id);

				initializeChildOverlays(store);

				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onNear(priority, location);
				}
			}

			@Override
			public void onFar(int priority, WindowLocation location)
			{
				super.onFar(priority, location);

				DpsLog.v(DpsLogCategory.MSO, "StateView onFar(%d) article:%s, state:%s", priority, _article.getId(), _overlay.id);

				initializeChildOverlays(store);

				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onFar(priority, location);
				}
			}

			@Override
			public void onOutside()
			{
				super.onOutside();

				DpsLog.v(DpsLogCategory.MSO, "StateView onOutside() article:%s, state:%s", _article.getId(), _overlay.id);

				initializeChildOverlays(store);

				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();

				DpsLog.v(DpsLogCategory.MSO, "StateView onExitFar() article:%s, state:%s", _article.getId(), _overlay.id);

				// onExitFar, onFocus and onUnfocus do not load children, so before the first load
				// they forward to an empty list.
				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onExitFar();
				}
			}

			@Override
			public void onFocus()
			{
				super.onFocus();

				DpsLog.v(DpsLogCategory.MSO, "StateView onFocus() article:%s, state:%s", _article.getId(), _overlay.id);

				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onFocus();
				}
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();

				DpsLog.v(DpsLogCategory.MSO, "StateView onUnfocus() article:%s, state:%s", _article.getId(), _overlay.id);

				for (IContent kid : _children)
				{
					kid.getLifecycleDelegate().onUnfocus();
				}
			}

			@Override
			protected void setContentVisibility(Object readyBlocker, int contentVisibility)
			{
				// Only VISIBLE and INVISIBLE are accepted; GONE or any other value throws before
				// the base class sees it.
				switch (contentVisibility)
				{
					case View.VISIBLE:
						//  Stop blocking our children's visibility.
						for (IContent child : _children)
						{
							// Each blocker is passed with its owner: StateView.this here, the
							// _children list for readiness gating, and the multi-state overlay
							// view in SlideshowAnimator.
							child.getLifecycleDelegate().removeVisibilityBlocker(StateView.this);
						}
						break;

					case View.INVISIBLE:
						//  Block our children's visibility while we're hidden.
						for (IContent child : _children)
						{
							child.getLifecycleDelegate().addVisibilityBlocker(StateView.this);
						}
						break;

					default:
						throw new IllegalStateException("Unhandled visibility type: " + contentVisibility);
				}

				super.setContentVisibility(readyBlocker, contentVisibility);
			}
		};
	}

	public String getName()
	{
		return _overlay.id;
	}

	/**
	 * Tells onStateTransitionBegin whether this state gains focus, loses it, or stays as it is.
	 */
	enum ActiveStateChange
	{
		BECOME_ACTIVE,
		BECOME_INACTIVE,
		NONE
	}

	/**
	 * Creates the child overlay views once and adds them to the container at their positions.
	 */
	private synchronized void initializeChildOverlays(IOverlayDataStore store)
	{
		// Runs at most once. The flag is set before any child is created, and the method is
		// synchronized, so concurrent lifecycle calls cannot build the children twice.
		if (!_isLoaded)
		{
			_isLoaded = true;

			//  Instantiate child overlays from the state container and add them all.
			if (_overlay.children != null)
			{
				for (Overlay overlay : _overlay.children)
				{
					// The factory may return null; such overlays are skipped and never become
					// children.
					IOverlayView overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay, store);
					if (overlayView != null)
					{
						_children.add(overlayView);

						//  Child overlays are positioned relative to their container.
						View overlayInstanceView = overlayView.getView();
						// Layout params hold the overlay's unscaled model bounds, and onMeasure
						// and onLayout multiply them by _scalingFactor. With left 10, top 20, a
						// size of 100 by 50 and a factor of 1.5, the child is laid out from 15,30
						// to 165,105.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(overlay.bounds.width(), overlay.bounds.height());
						layoutParams.leftMargin = overlay.bounds.left;
						layoutParams.topMargin = overlay.bounds.top;
						// ViewGroup routes this call into the three-argument addView override
						// below, which pushes the cached scaling factor to scalable children
						// before they are attached.
						this.addView(overlayInstanceView, layoutParams);
					}
				}
			}

			//  Setup retrieving our full/partial readiness from children.
			if (_children.isEmpty())
			{
				// With no children there is nothing to wait for, so this state reports fully ready
				// at once.
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			}
			else
			{
				//  Use a readiness blocker to hide children until we're fully ready.
				for (IContent child : _children)
				{
					// The child list itself is the blocker key, which keeps readiness gating apart
					// from the StateView.this blocker used for this view's own visibility.
					child.getLifecycleDelegate().addVisibilityBlocker(_children);
				}

				// The handler built with the PARTIAL threshold drives this view's own ready state:
				// its show and hide callbacks set FULL and NONE.
				_partialReadyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener()
				{
					@Override
					public void onShowContent(Object readyBlocker)
					{
						_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
					}
					@Override
					public void onHideContent(Object readyBlocker)
					{
						_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
					}
				}, IContentLifecycle.ReadyState.PARTIAL, _threadUtils);

				// The handler built with the FULL threshold leaves this view's ready state alone;
				// it only lifts or restores the child-list blocker on every child.
				_fullReadyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener()
				{
					@Override
					public void onShowContent(Object readyBlocker)
					{
						for (IContent child : _children)
						{
							child.getLifecycleDelegate().removeVisibilityBlocker(_children);
						}
					}
					@Override
					public void onHideContent(Object readyBlocker)
					{
						for (IContent child : _children)
						{
							child.getLifecycleDelegate().addVisibilityBlocker(_children);
						}
					}
				}, IContentLifecycle.ReadyState.FULL, _threadUtils);
			}
		}
	}

	/**
	 * We register our child overlays so that people who are looking for that content can find it.
	 */
	void registerChildrenForBinding(OverlayBindingActionService bindingService)
	{
		// The cast holds because every child comes from the overlay factory as an IOverlayView.
		// Before the children are loaded the list is empty, so nothing is registered.
		for (IContent child : _children)
		{
			IOverlayView overlayView = (IOverlayView)child;
			bindingService.registerOverlay(overlayView.getArticle(), overlayView.getData(), overlayView.getView());
		}
	}

	/**
	 * Unregister all our child overlays from binding services.
	 */
	void unregisterChildrenForBinding(OverlayBindingActionService bindingService)
	{
		for (IContent child : _children)
		{
			IOverlayView overlayView = (IOverlayView)child;
			bindingService.unregisterOverlay(overlayView.getArticle(), overlayView.getData());
		}
	}

	/**
	 * Handle the start of a state transition for this view.
	 */
	void onStateTransitionBegin(ActiveStateChange activeStateChange)
	{
		switch (activeStateChange)
		{
			// BECOME_INACTIVE pauses playable children and unfocuses; NONE leaves the state as it
			// is.
			case BECOME_ACTIVE:
				_lifecycleDelegate.onFocus();
				break;

			case BECOME_INACTIVE:
				//  Pause any playable children.
				for (IContent child : _children)
				{
					if (child instanceof IPlayableContent)
					{
						((IPlayableContent)child).getPlayDelegate().pause();
					}
				}
				// Playable children are paused before the unfocus is forwarded to them.
				_lifecycleDelegate.onUnfocus();
				break;

			case NONE:
				break;
		}
	}

	/**{@inheritDoc}*/
	@Override
	public ContentLifecycleDelegate getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}

	/**{@inheritDoc}*/
	@Override
	public View getView()
	{
		return this;
	}

	/**{@inheritDoc}*/
	@Override
	public boolean setLayerType(int layerType)
	{
		// Every child receives the layer type, because the loop does not stop at the first
		// success. The result is true if any child accepts it and false when there are no
		// children; SlideshowAnimator calls this around a cross-fade.
		boolean isSupported = false;
		for (IContent child : _children)
		{
			if (((IOverlayView)child).setLayerType(layerType))
			{
				isSupported = true;
			}
		}
		return isSupported;
	}

	/**{@inheritDoc}*/
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Sums the children's estimates, so the result is zero before the children are loaded.
		int byteCount = 0;
		for (IContent child : _children)
		{
			byteCount += child.getMemoryEstimate(lifecycleState);
		}
		return byteCount;
	}

	/**{@inheritDoc}*/
	@Override
	public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean isRestoringRealScaleFactor)
	{
		// An unchanged factor is skipped unless a real scale is being restored. The values are
		// cached so that addView can apply them to children attached later.
		if (isRestoringRealScaleFactor || currentScalingFactor != _scalingFactor)
		{
			_anchorScalingFactor = anchorScalingFactor;
			_childViewport = viewport;
			_scalingFactor = currentScalingFactor;

			// Iterates the attached child views rather than _children, and passes the call only to
			// those that implement IScalableContent.
			int childCount = getChildCount();
			for (int childIndex = 0; childIndex < childCount; ++childIndex)
			{
				View child = getChildAt(childIndex);
				if (child instanceof IScalableContent)
				{
					((IScalableContent)child).setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, isRestoringRealScaleFactor);
				}
			}
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void setViewportWhenScaled(Rect viewport, boolean isRestoringAfterScale)
	{
		// Always forwards, without the change check used for scaling factors. The viewport is also
		// cached for later addView calls.
		_childViewport = viewport;

		int childCount = getChildCount();
		for (int childIndex = 0; childIndex < childCount; ++childIndex)
		{
			View child = getChildAt(childIndex);
			if (child instanceof IScalableContent)
			{
				((IScalableContent)child).setViewportWhenScaled(_childViewport, isRestoringAfterScale);
			}
		}
	}

	/**{@inheritDoc}*/
	@Override
	public void addView(View child, int index, LayoutParams params)
	{
		//  Cache last-known image zoom factor so that when this newly loads, it's using correct zoom dimensions (instead of 1.0).
		//  Do this for all IScalableContent types. Otherwise their setScalingFactor won't get called anymore once we're in a scaling state to keep track!
		if (child instanceof IScalableContent)
		{
			((IScalableContent)child).setScalingFactor(_anchorScalingFactor, _scalingFactor, _childViewport, true);
		}

		super.addView(child, index, params);
	}

	/**{@inheritDoc}*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		for (IContent child : _children)
		{
			View childView = child.getView();
			LayoutParams params = childView.getLayoutParams();
			//  Measure each child exactly at its scaled size.
			int width = Math.round(_scalingFactor * params.width);
			int height = Math.round(_scalingFactor * params.height);
			childView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

		//  This view is sized to the parent overlay's bounds, scaled.
		int width = Math.round(_overlay.parent.bounds.width() * _scalingFactor);
		int height = Math.round(_overlay.parent.bounds.height() * _scalingFactor);
		setMeasuredDimension(width, height);
	}

	/**{@inheritDoc}*/
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		//  All should be relative to the view that contains us.
		for (IContent child : _children)
		{
			View childView = child.getView();
			// GONE children keep their old position. Only RelativeLayout params, as set in
			// initializeChildOverlays, are positioned.
			if (childView.getVisibility() != GONE)
			{
				LayoutParams layoutParams = childView.getLayoutParams();
				if (layoutParams instanceof RelativeLayout.LayoutParams)
				{
					RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)layoutParams;
					int left = Math.round(relativeLayoutParams.leftMargin * _scalingFactor);
					int top = Math.round(relativeLayoutParams.topMargin * _scalingFactor);
					// Right and bottom scale the unscaled far edge and round it once, rather than
					// adding a rounded width to a rounded left.
					int right = Math.round((relativeLayoutParams.leftMargin + relativeLayoutParams.width) * _scalingFactor);
					int bottom = Math.round((relativeLayoutParams.topMargin + relativeLayoutParams.height) * _scalingFactor);
					childView.layout(left, top, right, bottom);
				}
			}
		}
	}

	/**
	 * Restores this view to full opacity.
	 */
	void resetToInitialState()
	{
		// Undoes any alpha left by a cross-fade, which animates this view between 0 and 1.
		setAlpha(1.0f);
	}

	/**
	 * The anchor and current factors start at 1.0 and are replayed to each child as it is added.
	 */
	private float _anchorScalingFactor = 1.0f;

	private float _scalingFactor = 1.0f;

	/**
	 * Null until setScalingFactor or setViewportWhenScaled is called, so children added before
	 * then receive null.
	 */
	private Rect _childViewport = null;

	private final CollectionContext _context;

	private final Article _article;

	private final MultiStateOverlay.State _overlay;

	final OverlayFactory _overlayFactory;

	final ArticleViewUtils _articleViewUtils;

	final ThreadUtils _threadUtils;

	private final ContentLifecycleDelegate _lifecycleDelegate;

	/**
	 * Filled only by initializeChildOverlays and never shrunk; every element is an IOverlayView.
	 */
	private final List<IContent> _children;

	private boolean _isLoaded = false;

	private ContentReadyHandler _partialReadyHandler = null;

	private ContentReadyHandler _fullReadyHandler = null;
}
