/*
 * An image button overlay whose normal and pressed images are rendered asynchronously and shown
 * through a state-list drawable. The anonymous lifecycle delegate drives loading: near and in-view
 * call loadAssets, which starts at most one render per state. Each successful render stores its
 * bitmap, and once every declared asset has one, the drawable is built on the UI thread and the
 * content is marked fully ready. Far, outside and exit-far call unloadAssets, which cancels
 * renders and releases bitmaps; exit-far also saves the pressed flag to the data store, and the
 * constructor reads it back. Taps come through the gesture listener rather than onTouchEvent, and
 * a match binding on "selected" drives the pressed state.
 */
package com.cytaza.android2.content.overlays;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.cytaza.android2.analytics.OverlayTracker;
import com.cytaza.android2.articlemodel.ButtonOverlay;
import com.cytaza.android2.articlemodel.IOverlayBinding;
import com.cytaza.android2.articlemodel.MatchOverlayBinding;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.AbstractRenderer;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.RendererFactory;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.overlays.binding.IBindableOverlayView;
import com.cytaza.android2.content.overlays.binding.OverlayBindingActionService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.RefCountedBitmap;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;

@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class ButtonOverlayView
	extends ImageButton
		implements ScaleGestureDetector.OnScaleGestureListener, HasOnDoubleTapListener, HasOnGestureListener, IContent, IBindableOverlayView
	{

	/**
	 * Cleared on every down; long press, scroll, scale and double tap set it so onUp skips the
	 * CLICK, and onUp sets it after dispatching so one gesture yields at most one CLICK.
	 */
	private boolean _gestureHandled;
	private OnGestureListener.SimpleOnGestureListener _gestureListener = null;
	/**
	 * Pressed state captured just before onDown forces pressed on; scroll, scale and double tap
	 * restore it to undo that visual press.
	 */
	private boolean _isPressedBeforeOnDown = false;
	private AbstractRenderer _upStateRenderer = null;
	/**
	 * Non-null from the start of a render until unloadAssets; loadAssets checks it so a second
	 * render of the same state is never started.
	 */
	private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
	/**
	 * Bitmap held by this view until unloadAssets releases it.
	 */
	private RefCountedBitmap _upStateBitmap = null;
	private AbstractRenderer _downStateRenderer = null;
	private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
	private RefCountedBitmap _downStateBitmap = null;
	private OverlayTracker _tracker = null;
	private final OverlayBindingActionService _bindingService;
	private final RendererFactory _rendererFactory;
	private final SignalFactory _signalFactory;
	private final ThreadUtils _threadUtils;
	private SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
	private SignalFactory.SignalImpl<Event> _eventSignal;
	private final Article _article;
	private final ButtonOverlay _overlay;
	/**
	 * True when any binding is a MatchOverlayBinding; taps then never clear the pressed state
	 * themselves.
	 */
	private final boolean _hasMatchBinding;
	/**
	 * Mirrors the last value passed to setPressed so onWindowFocusChanged can put it back.
	 */
	private boolean _pressed;
	private ContentLifecycleDelegate _lifecycleDelegate;
	/**
	 * Estimated bytes for both state bitmaps, reported only for IN_VIEW.
	 */
	private final int _memoryEstimate;


	ButtonOverlayView(final CollectionContext context, final Article article, final ButtonOverlay overlay, final IOverlayDataStore dataStore,
		final RendererFactory rendererFactory, final SignalFactory signalFactory, final ThreadUtils threadUtils, final BitmapUtils bitmapUtils)
	{
		super( context.getActivity() );

		_bindingService = context.getOverlayBindingActionService();
		_rendererFactory = rendererFactory;
		_signalFactory = signalFactory;
		_threadUtils = threadUtils;
		_propertyChangeSignal = _signalFactory.createSignal();
		_eventSignal = _signalFactory.createSignal();
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker( overlay, article, context.getCollectionElement() );

		if (overlay.contentDescriptionForAutomation != null)
			{
			setContentDescription( overlay.contentDescriptionForAutomation );
			}

		// The scan stops at the first match binding; a null bindings list counts as having none.
		boolean hasMatch = false;
		if (_overlay.bindings != null)
			{
			for (IOverlayBinding binding : _overlay.bindings)
				{
				if (binding instanceof MatchOverlayBinding)
					{
					hasMatch = true;
					break;
					}
				}
			}
		_hasMatchBinding = hasMatch;

		// Setup the image button
		setBackgroundColor( Color.TRANSPARENT );
		// FIT_XY stretches each state bitmap to the view bounds, ignoring its aspect ratio.
		setScaleType( ImageView.ScaleType.FIT_XY );
		setPadding( 0, 0, 0, 0 );

		// Setup the button interaction
		initializeGestureDetector();

		// Create the renderers for the button state imagery
		if (overlay.normalAsset != null)
			{
			// A missing asset leaves its renderer null, and allBitmapsAreLoaded treats that state
			// as already satisfied.
			_upStateRenderer = rendererFactory.rendererForAsset( article, overlay.normalAsset );
			}
		if (overlay.downAsset != null)
			{
			_downStateRenderer = rendererFactory.rendererForAsset( article, overlay.downAsset );
			}

		// Restores a pressed flag saved on an earlier exit-far; a stored value that is not a
		// Boolean is ignored.
		restoreFromDataStore( dataStore );

		_lifecycleDelegate = new OverlayLifecycleDelegate( this, _bindingService, signalFactory )
		{
		@Override
		public void onNear(final int priority, final WindowLocation loc)
			{
			super.onNear( priority, loc );
			loadAssets();
			}

		@Override
		public void onInView()
			{
			super.onInView();
			loadAssets();
			}

		@Override
		public void onFar(final int priority, final WindowLocation loc)
			{
			// Assets are dropped before the base delegate handles the transition.
			unloadAssets();
			super.onFar( priority, loc );
			}

		@Override
		public void onOutside()
			{
			unloadAssets();
			super.onOutside();
			}

		@Override
		public void onExitFar()
			{
			unloadAssets();
			// Saves the pressed flag so a later view for the same overlay can restore it.
			storeIntoDataStore( dataStore );
			super.onExitFar();
			}
		};

		restoreFromDataStore( dataStore );

		// Sum of per-asset estimates, with an absent asset adding 0; with only a normal asset, the
		// estimate is that asset's size alone.
		int size = 0;
		if (_overlay.normalAsset == null)
			{
			size = 0;
			}
		else
			{
			size = bitmapUtils.getEstimatedBitmapSizeInBytes( _overlay.normalAsset.size.width, _overlay.normalAsset.size.height );
			}
		if (_overlay.downAsset == null)
			{
			size += 0;
			}
		else
			{
			size += bitmapUtils.getEstimatedBitmapSizeInBytes( _overlay.downAsset.size.width, _overlay.downAsset.size.height );
			}

		_memoryEstimate = size;
		}

	private void initializeGestureDetector()
		{
		_gestureListener = new OnGestureListener.SimpleOnGestureListener()
		{
		@Override
		public boolean onDown(final MotionEvent ev)
			{
			DpsLog.d( DpsLogCategory.OVERLAYS, "Button onDown" );
			// Remembered so a gesture that turns into a scroll, scale or double tap can undo the
			// press.
			_isPressedBeforeOnDown = isPressed();
			_gestureHandled = false;
			// Shows the pressed image as soon as the finger goes down.
			setPressed( true );
			return true; // event was handled here
			}

		@Override
		public void onLongPress(final MotionEvent ev)
			{
			DpsLog.d( DpsLogCategory.OVERLAYS, "Button long press" );
			_gestureHandled = true;
			}

		@Override
		public boolean onUp(final MotionEvent ev)
			{
			DpsLog.d( DpsLogCategory.OVERLAYS, "Button onUp" );

			// With a match binding the view should not go out of pressed mode; the binding is responsible for that transition.
			if (!_hasMatchBinding)
				{
				setPressed( false );
				}

			// A CLICK goes out on release only if no other gesture claimed this touch.
			if (!_gestureHandled)
				{
				dispatchEvent( OnEventOverlayBinding.Type.CLICK );
				_gestureHandled = true;
				}
			return false;
			}

		@Override
		public boolean onSingleTapUp(final MotionEvent ev)
			{
			DpsLog.d( DpsLogCategory.OVERLAYS, "Button onSingleTapUp" );

			// With a match binding the view should not go out of pressed mode; the binding is responsible for that transition.
			if (!_hasMatchBinding)
				{
				setPressed( false );
				}
			return true;
			}

		@Override
		public void onCancel()
			{
			DpsLog.d( DpsLogCategory.OVERLAYS, "Cancel?!?" );
			}

		@Override
		public OnGestureListener.ScrollDescriptor canScroll(final OnGestureListener.Vector2D delta)
			{
			// Any scroll cancels the tap: the pre-down pressed state comes back and no CLICK is
			// sent.
			setPressed( _isPressedBeforeOnDown );
			_gestureHandled = true;
			return null;
			}

		@Override
		public boolean onDoubleTap(final MotionEvent ev)
			{
			DpsLog.d( DpsLogCategory.OVERLAYS, "Button onDoubleTap" );
			setPressed( _isPressedBeforeOnDown );
			_gestureHandled = true;
			return true;
			}
		};
		}

	@Override
	public OnGestureListener getOnGestureListener()
		{
		return _gestureListener;
		}

	/**
	 * One listener object serves both the gesture and double-tap interfaces.
	 */
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
		{
		return _gestureListener;
		}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector)
		{
		// A pinch cancels the tap just like a scroll; returning false tells the
		// ScaleGestureDetector not to continue with this scale gesture.
		setPressed( _isPressedBeforeOnDown );
		_gestureHandled = true;
		return false;
		}

	@Override
	public boolean onScale(final ScaleGestureDetector detector)
		{
		return false;
		}

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector)
		{
		}

	/**
	 * Initiate a render of the up and down state assets and notify the delegate when this is complete
	 */
	private void loadAssets()
		{
		// When both bitmaps are already held, it only reports FULL and starts no renders.
		if (allBitmapsAreLoaded() == true)
			{
			_lifecycleDelegate.setReadyState( IContentLifecycle.ReadyState.FULL );
			return;
			}

		if (_upStateRenderer != null)
			{
			// The priority is refreshed on every call so the renderer gets the delegate's current
			// load priority.
			_upStateRenderer.setLoadPriority( _lifecycleDelegate.getLoadPriority() );
			if (_upStateFuture == null)
				{
				_upStateFuture = startRendering( _upStateRenderer );
				}
			}
		if (_downStateRenderer != null)
			{
			_downStateRenderer.setLoadPriority( _lifecycleDelegate.getLoadPriority() );
			if (_downStateFuture == null)
				{
				_downStateFuture = startRendering( _downStateRenderer );
				}
			}
		}

	private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer)
		{
		return renderer.renderAsync( new FutureCallback<RefCountedBitmap>()
		{
		@Override
		public void onSuccess(final RefCountedBitmap result)
			{
			// A result that arrives once the lifecycle is in a state ordered before NEAR is
			// released at once instead of being kept.
			if (_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
				{
				if (result != null)
					{
					result.release();
					}
				}
			else
				{
				// A null result is still stored; that state then stays unloaded, so the drawable
				// is not built.
				if (result == null)
					{
					DpsLog.w( DpsLogCategory.HYPERLINKS, "Failed to load button state! Resulting bitmap was null." );
					}
				// The renderer's identity tells which state this result belongs to.
				if (renderer == _downStateRenderer)
					{
					_downStateBitmap = result;
					}
				else if (renderer == _upStateRenderer)
					{
					_upStateBitmap = result;
					}
				if (allBitmapsAreLoaded() == true)
					{
					// The callback thread is not fixed here, so the drawable is built on the UI
					// thread.
					_threadUtils.runOnUiThread( new Runnable()
					{
					@Override
					public void run()
						{
						updateDrawable();
						}
					} );
					}
				}
			}

		@Override
		public void onFailure(final Throwable t)
			{
			if ((t instanceof CancellationException) == false)
				{
				DpsLog.w( DpsLogCategory.HYPERLINKS, t, "Failed to load button state!" );
				}
			}
		} );
		}

	private boolean allBitmapsAreLoaded()
		{
		// True when each declared asset has a bitmap; with no assets at all it is true at once, so
		// loadAssets reports FULL without rendering.
		return (((_overlay.downAsset == null) || (_downStateBitmap != null)) && ((_overlay.normalAsset == null) || (_upStateBitmap != null)));
		}

	/**
	 * Stitches together up and down state images into the view drawable
	 */
	private void updateDrawable()
		{
		// StateListDrawable uses the first entry whose states match, so the pressed entry must be
		// added before the empty-state entry, which matches every state.
		final StateListDrawable drawable = new StateListDrawable();

		if (_downStateBitmap != null)
			{
			drawable.addState( new int[] {
				android.R.attr.state_pressed
			}, new BitmapDrawable( getContext().getResources(), _downStateBitmap.getBitmap() ) );
			}

		if (_upStateBitmap != null)
			{
			// The empty state set makes this image the fallback for every unpressed state.
			drawable.addState( new int[] {
			}, new BitmapDrawable( getContext().getResources(), _upStateBitmap.getBitmap() ) );
			}

		setImageDrawable( drawable );

		_lifecycleDelegate.setReadyState( IContentLifecycle.ReadyState.FULL );
		}


	@Override
	public boolean onTouchEvent(final MotionEvent event)
		{
		// do not intercept any incoming touch events.  They percolate up the hierarchy chain
		return false;
		}

	private void unloadAssets()
		{
		// The drawable is cleared first so the view no longer draws the bitmaps released below.
		setImageDrawable( null );

		if (_downStateFuture != null)
			{
			// Cancelling sends a CancellationException to onFailure, which does not log it.
			_downStateFuture.cancel( true );
			_downStateFuture = null;
			}
		if (_downStateRenderer != null)
			{
			_downStateRenderer.cancel();
			}
		if (_downStateBitmap != null)
			{
			_downStateBitmap.release();
			_downStateBitmap = null;
			}

		if (_upStateFuture != null)
			{
			_upStateFuture.cancel( true );
			_upStateFuture = null;
			}
		if (_upStateRenderer != null)
			{
			_upStateRenderer.cancel();
			}
		if (_upStateBitmap != null)
			{
			_upStateBitmap.release();
			_upStateBitmap = null;
			}

		// NONE marks the content as having nothing loaded, so the next loadAssets starts fresh
		// renders.
		_lifecycleDelegate.setReadyState( IContentLifecycle.ReadyState.NONE );
		}

	@Override
	public View getView()
		{
		return this;
		}

	@Override
	public IContentLifecycle getLifecycleDelegate()
		{
		return _lifecycleDelegate;
		}

	public OverlayTracker getTracker()
		{
		return _tracker;
		}

	@Override
	public boolean setLayerType(final int layerType)
		{
		return false;
		}

	@Override
	public int getMemoryEstimate(final IContentLifecycle.LifecycleState state)
		{
		int mem = 0;

		// Only IN_VIEW counts; other states report 0 even if bitmaps are still held.
		switch (state)
			{
			case IN_VIEW:
				mem = _memoryEstimate;
				break;
			default:
				mem = 0;
			}

		return mem;
		}

	@Override
	public ButtonOverlay getData()
		{
		return _overlay;
		}

	@Override
	public Article getArticle()
		{
		return _article;
		}

	private void storeIntoDataStore(IOverlayDataStore dataStore)
		{
		dataStore.storeDataForOverlay( getData(), isPressed() );
		}

	private void restoreFromDataStore(IOverlayDataStore dataStore)
		{
		Object retrieved = dataStore.retrieveDataForOverlay( getData() );
		if (retrieved instanceof Boolean)
			{
			setPressed( (Boolean)retrieved );
			}
		}

	@Override
	public void registerChildrenForBinding(OverlayBindingActionService service)
		{
		// no-op
		}

	@Override
	public void unregisterChildrenForBinding(OverlayBindingActionService service)
		{
		// no-op
		}

	@Override
	public void handleMatch(MatchOverlayBinding binding, boolean matches)
		{
		// A match on the "selected" attribute is reflected as the pressed state.
		if (binding.attributeToSet.equals( "selected" ))
			{
			// Bindings may fire off the main thread, so the change goes through postSetPressed.
			postSetPressed( matches );
			}
		}

	@Override
	public Signal<PropertyChange> getPropertyChangeSignal()
		{
		return _propertyChangeSignal;
		}

	@Override
	public Signal<Event> getEventSignal()
		{
		return _eventSignal;
		}

	private void dispatchEvent(OnEventOverlayBinding.Type type)
		{
		// The event carries its type and this view as the source.
		Event event = new Event();
		event.type = type;
		event.view = this;
		_eventSignal.dispatch( event );
		}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
		{
		// Super implementation will reset the full pressed state to false.  Save off the state, and then reset it again after the call.
		final boolean wasPressed = _pressed;
		super.onWindowFocusChanged( hasWindowFocus );
		setPressed( wasPressed );
		}

	@Override
	public void setPressed(boolean pressed)
		{
		super.setPressed( pressed );
		// Every setPressed call passes through here, including any made by the superclass, which
		// is why onWindowFocusChanged reads _pressed before calling super.
		_pressed = pressed;
		}

	private void postSetPressed(final boolean pressed)
		{
		// Runs inline on the main thread; otherwise the change is posted to the UI thread.
		if (_threadUtils.isMainThread())
			{
			setPressed( pressed );
			}
		else
			{
			_threadUtils.runOnUiThread( new Runnable()
			{
			@Override
			public void run()
				{
				setPressed( pressed );
				}
			} );
			}
		}
	}
