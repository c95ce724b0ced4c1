/*
 * Base controller for one entity in the collection view. It places the entity's view side by side
 * with others and tracks its distance from the focused element and its visibility. It reports its
 * content to the HUD whenever it becomes the focus, and it layers overlay views (splash screen,
 * paywall, update pill) onto the view that subclasses return from getView(). Property-change
 * handlers drive updateUpdatePill, which posts showing or hiding of the pill to the UI thread.
 * Tapping the pill updates the publication and drawer references, may start a pinned-collection
 * operation, and relaunches CollectionActivity. Subclasses supply the view, download state and
 * lifecycle handling, and call onFinishedDownloading when done.
 */
package com.cytaza.android2.collectionview.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.browseview.view.UpdatePill;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.paywall.PaywallView;
import com.cytaza.android2.collectionview.view.EntityView;
import com.cytaza.android2.collectionview.view.SplashScreenView;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.DynamicSizedImageHref;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public abstract class AbstractEntityViewController {
  protected final DeviceUtils _deviceUtils;
  /** The Context for the CollectionActivity that generated this CollectionViewController */
  protected final CollectionContext _context;
  protected final BackgroundExecutor _backgroundExecutor;
  protected final ThreadUtils _threadUtils;
  protected final ViewFactory _viewFactory;
  protected final CollectionElement _collectionElement;
  /**
   * Dispatched with this controller as payload by onFinishedDownloading; listeners reach it
   * through getFinishedDownloadingSignal.
   */
  private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedDownloadingSignal;

  /**
   * Filled by the Dagger members injector after construction, so it is still null while the
   * constructor runs.
   */
  @Inject AuthenticationModel _authenticationModel;

  // subclasses need to set this when setting up their views
  private ContentElement _contentElement = null;
  private WindowSize _windowSize = new WindowSize();
  protected Dimension _maxDimension = null;
  private boolean _isVisible = false;
  /**
   * Integer.MAX_VALUE marks an element far from focus or unloaded; 0 means this element is the
   * focus.
   */
  private int _distanceFromFocusElement = Integer.MAX_VALUE;
  private int _viewableElementIndex = -1;
  private SplashScreenView _splashScreenView = null;
  private boolean _splashScreenMetadataShown = false;
  private PaywallView _paywallView = null;
  protected UpdatePill _updatePill = null;
  /**
   * Records the pill state last requested, not what is on screen yet; it flips before the
   * UI-thread runnable runs.
   */
  protected boolean _isUpdatePillShown = false;

  /**
   * Volatile, so a write from one thread is seen by reads on other threads without locking.
   */
  protected volatile boolean _preventNewDownloads = false;

  public AbstractEntityViewController(CollectionContext context, CollectionElement collectionElement,
      ContentElement element, int distanceFromFocusElement, boolean preventNewDownloads, ViewFactory viewFactory,
      BackgroundExecutor backgroundExecutor, ThreadUtils threadUtils, DeviceUtils deviceUtils,
      SignalFactory signalFactory) {
    // Every overlay and HUD call goes through _context, so it is checked up front.
    if (context == null) {
      throw new IllegalArgumentException("Context must not be null");
    }

    _context = context;
    _distanceFromFocusElement = distanceFromFocusElement;
    _preventNewDownloads = preventNewDownloads;

    _viewFactory = viewFactory;
    _backgroundExecutor = backgroundExecutor;
    _threadUtils = threadUtils;
    _deviceUtils = deviceUtils;

    _collectionElement = collectionElement;

    _finishedDownloadingSignal = signalFactory.createSignal();

    // Runs after _distanceFromFocusElement is assigned, so a controller created at distance 0
    // reports its content to the HUD immediately. _contentElement starts null, so any non-null
    // element counts as a change.
    setContentElement(element);

  }

  /**
   * _maxDimension is null before the first call, so the first call always applies layout params to
   * getView(); later calls with equal values do nothing.
   */
  void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
    // Only relayout when the dimensions or the viewable element index change.
    if (_maxDimension == null || !_maxDimension.equals(maxDimensions)
        || _viewableElementIndex != viewableElementIndex) {
      _maxDimension = maxDimensions;
      _viewableElementIndex = viewableElementIndex;

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_maxDimension.width, _maxDimension.height);
      // Elements sit side by side: for width 1080 and index 2 the left margin is 2160. The right
      // margin matches it, or the RelativeLayout would cut the element to the width left of it.
      params.leftMargin = _maxDimension.width * viewableElementIndex;
      params.rightMargin = -params.leftMargin;
      View view = getView();
      view.setLayoutParams(params);
    }
  }

  void setArticleScaleToDefault() {
    //Do nothing
  }

  /**
   * Visibility is updated on every call, but the HUD is told only when the distance changes to 0.
   * A repeated call with 0 does not notify again.
   */
  void setDistanceFromFocusCollectionElement(int distanceFromFocusCollectionElement, boolean visibleToUser) {

    _isVisible = visibleToUser;
    if (distanceFromFocusCollectionElement != _distanceFromFocusElement) {
      _distanceFromFocusElement = distanceFromFocusCollectionElement;
      if (_distanceFromFocusElement == 0) {
        _context.getHudViewController().setFocusContent(_collectionElement, _contentElement);
      }
    }
  }

  protected void setContentElement(ContentElement element) {
    // Reference comparison: an equal but distinct element still counts as a change.
    if (_contentElement != element) {
      _contentElement = element;
      if (_distanceFromFocusElement == 0) {
        _context.getHudViewController().setFocusContent(_collectionElement, _contentElement);
      }
    }
  }

  //Hook for subclasses to react to their position in a flattened collection
  void updateFlattenedArticlePosition(int offset) {

  }

  void setImmediateVisibility(boolean visibleToUser) {
    _isVisible = visibleToUser;
  }

  /**
   * Resetting the distance to Integer.MAX_VALUE means a later focus at distance 0 counts as a
   * change and notifies the HUD again.
   */
  public void unloadController() {
    _distanceFromFocusElement = Integer.MAX_VALUE;
    _isVisible = false;
  }

  /**
   * Whether downloading is completed.
   *
   * @return whether downloading is completed.
   */
  abstract boolean hasFinishedDownloading();

  WindowSize getWindowSize() {
    return _windowSize;
  }

  int getViewableElementIndex() {
    return _viewableElementIndex;
  }


  protected boolean isVisible() {
    return _isVisible;
  }


  /**
   * Takes one vertical slice from the shared WindowSize; subclasses override this to consume a
   * different amount.
   */
  void updateWindowSize(WindowSize maxSize) {
    // default implementation consumes a vertical slice
    maxSize.consumeVerticalSlice();
  }

  abstract void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState);
  void onLifecycleUpdateStarting() { }

  /**
   * Default reports true for any location; subclasses override it to add their own estimate.
   */
  boolean addMemoryEstimate(WindowLocation windowLocation) {
    return true;
  }

  void setPreventNewDownloads(boolean lifecycleState) {
    _preventNewDownloads = lifecycleState;
  }

  /**
   * Notifies listeners that this controller has finished downloading.
   */
  protected final void onFinishedDownloading() {
    _finishedDownloadingSignal.dispatch(this);
  }

  public Signal getFinishedDownloadingSignal() {
    return _finishedDownloadingSignal;
  }

  /**
   * Implementations for showing and hiding the splash screen on the top level collection.
   * The defaults return null; subclasses override them.
   */
  protected String getSplashScreenTitle() { return null; }
  protected String getPaywallTitle() { return null; }
  protected String getAuthor() { return null; }
  protected DynamicSizedImageHref getThumbnailUrl() { return null; }
  protected DynamicSizedImageHref getBackgroundUrl() { return getThumbnailUrl(); }

  /**
   * On the first call the splash is created and inserted at the paywall's index when a paywall
   * exists, which puts it beneath the paywall; otherwise -1 appends it on top. Title and thumbnail
   * are set only on the first call with showMetaData true. Later calls only make the splash
   * visible again, and _contentElement must be set when metadata is shown.
   */
  protected void showSplashScreen(boolean showMetaData) {
     if (_splashScreenView == null) {
      _splashScreenView = _viewFactory.createSplashScreenView(_context.getActivity(), getView());
      getView().addView(_splashScreenView,
          _paywallView == null ? -1 : getView().indexOfChild(_paywallView));
     } else {
       _splashScreenView.setVisibility(View.VISIBLE);
     }

     if (showMetaData && !_splashScreenMetadataShown) {
       _splashScreenMetadataShown = true;
       _splashScreenView.setTitle(getSplashScreenTitle());
       _splashScreenView.setImageViewUrl(_contentElement.getSelfHref(), getThumbnailUrl());
     }
  }

  /**
   * Animates out only when this controller is visible and attached to a window; otherwise it goes
   * straight to GONE. Does nothing if no splash exists or it is already hidden.
   */
  protected void hideSplashScreen(SplashScreenView.AnimationType animationType) {
    if (_splashScreenView != null) {
      if (_splashScreenView.getVisibility() == View.VISIBLE) {
        if (_isVisible && _splashScreenView.isAttachedToWindow()) {
          _splashScreenView.animate(animationType);
        } else {
          _splashScreenView.setVisibility(View.GONE);
        }
      }
    }
  }

  protected SplashScreenView getSplashScreenView() {
    return _splashScreenView;
  }

  /**
   * The first call builds the paywall, fills in title, author and background, and appends it on
   * top. If visible, it fades in and the splash is hidden when the fade ends; if not, the splash
   * is hidden at once. Later calls only make it visible again. Both paths end by refreshing the
   * authentication state.
   */
  protected void showPaywall(CollectionElement collectionElement) {
    if (_paywallView == null) {
      _paywallView = _viewFactory.createPaywallView(_context.getActivity(), getView(), collectionElement.getCollection(),
          collectionElement.getContentElement());
      _paywallView.setTitle(getPaywallTitle());
      _paywallView.setAuthor(getAuthor());
      _paywallView.setImageViewUrl(_contentElement.getSelfHref(), getBackgroundUrl());

      getView().addView(_paywallView, -1);

      if (_isVisible) {
        // Need to do a quick animaton on the paywall view
        AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
        animIn.setDuration(500);
        // With fill-after the paywall keeps alpha 1 once the 500 ms fade ends; onAnimationEnd then
        // clears the animation from the view.
        animIn.setFillAfter(true);
        animIn.setRepeatCount(0);
        animIn.setStartTime(AnimationUtils.currentAnimationTimeMillis());

        animIn.setAnimationListener(new Animation.AnimationListener() {
          public void onAnimationEnd(Animation animation) {
            _paywallView.clearAnimation();

            if (_splashScreenView != null) {
              hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
            }
          }

          public void onAnimationRepeat(Animation animation) {}
          public void onAnimationStart(Animation animation) {}
        });

        _paywallView.setAnimation(animIn);
      } else {
        if (_splashScreenView != null) {
          _splashScreenView.setVisibility(View.GONE);
        }
      }

    } else {
      _paywallView.setVisibility(View.VISIBLE);
    }

    _paywallView.updateAuthenticationState();
  }

  protected void hidePaywall() {
    if (_paywallView != null) {
      if (_paywallView.getVisibility() == View.VISIBLE) {
        if (_isVisible && _paywallView.isAttachedToWindow()) {
          _paywallView.hidePaywall();
        } else {
          _paywallView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Reached only through the UI-thread runnable posted by updateUpdatePill. The top margin grows
   * by the action bar and status bar heights, for example 0 + 168 + 72 = 240 px. It is applied
   * only at creation, so repeated shows do not stack the offset.
   */
  private void showUpdatePill() {
    if (_updatePill == null) {
      _updatePill = _viewFactory.createUpdatePill(_context.getActivity(), getView());
      _updatePill.setViewController(this);
      getView().addView(_updatePill, -1);

      // position under action bar
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _updatePill.getLayoutParams();
      mlp.setMargins(mlp.leftMargin, mlp.topMargin + _deviceUtils.getActionBarHeight(_context.getActivity())
          + _deviceUtils.getStatusBarHeight(), mlp.rightMargin, mlp.bottomMargin);

      _updatePill.setVisibility(View.VISIBLE);
    } else {
      _updatePill.setVisibility(View.VISIBLE);
    }
  }

  private void hideUpdatePill() {
    if (_updatePill != null) {
      _updatePill.setVisibility(View.GONE);
    }
  }

  /**
   * Only a top-level element shows the pill, and only when the publication or the drawer
   * collection element can update.
   */
  protected boolean needsUpdatePill() {
    return _context.isTopLevelElement() && (_context.getPublication().canUpdate() || _context
        .getDrawerCollectionElement().canUpdate());
  }

  /**
   * Synchronized, so the check and the flag flip are one step. Two notifications in a row that
   * both need the pill post a single show, because the second sees _isUpdatePillShown already
   * true.
   */
  protected synchronized void updateUpdatePill() {
    boolean needsPill = needsUpdatePill();

    if (needsPill && !_isUpdatePillShown) {
      _isUpdatePillShown = true;
      _threadUtils.runOnUiThread(new Runnable() {
        public void run() {
          showUpdatePill();
        }
      });
    } else if (!needsPill && _isUpdatePillShown) {
      _isUpdatePillShown = false;
      _threadUtils.runOnUiThread(new Runnable() {
        public void run() {
          hideUpdatePill();
        }
      });
    }
  }

  public void onUpdatePillTapped(UpdatePill pill) {
    // Taps from any pill other than this controller's own are ignored, and the update condition is
    // checked again at tap time.
    if (pill == _updatePill) {
      if (_context.isTopLevelElement() && (_context.getPublication().canUpdate() || _context
          .getDrawerCollectionElement().canUpdate())) {
        // Both the publication and the drawer reference are updated before the activity is
        // restarted. A pin held by the drawer collection moves to its new version.
        UnversionedReference<ContentElement> drawerReference = _context.getDrawerCollectionElement().getUnversionedReference();
        ContentElement oldVersion = drawerReference.getCurrent();
        _context.getPublication().update(true);
        drawerReference.update(true);
        ContentElement newVersion = drawerReference.getCurrent();
        // A pin migration runs only when the drawer reference moved to a different object and the
        // old version is a FilteredCollection with a pin state other than NONE. The operation
        // factory comes from the application graph and runs on the background executor.
        if (newVersion != oldVersion && oldVersion instanceof FilteredCollection
            && !((FilteredCollection) oldVersion).isPinStateSet(FilteredCollection.PinState.NONE)) {
          try {
            MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
                .createUpdatePinnedCollectionOperation(_context.getDrawerCollectionElement(),
                    (FilteredCollection) newVersion, (FilteredCollection) oldVersion)
                .start(_backgroundExecutor);
          } catch (Operation.DoubleStartException e) {
            DpsLog.e(DpsLogCategory.PINNING, e, "Unexpected DoubleStartException");
          }
        }
        // Posted to the UI thread after both references are updated, so the relaunched activity
        // loads the new versions.
        _threadUtils.runOnUiThread(_resetWorld);
      }
    }
  }

  /** 
   * Does most of an Activity restart: resets the top level content's scroll position
   * and reopens the CollectionActivity on it.
   */
  private final Runnable _resetWorld = new Runnable() { public void run() {
    // Reads the current publication from the application, not from _context.
    Publication publication = MainApplication.getPublication().getCurrent();
    CollectionElement tlcRef = publication.getTopLevelContent();

    // Inside the Runnable, this is the Runnable itself, not the controller.
    NavigationController.ScrollDescriptor scrollDescriptor = new NavigationController.ScrollDescriptor(this /* reset value */, false);
    tlcRef.setScrollPosition(null /* reset position */, scrollDescriptor, false);
    // The reset scroll position is persisted before the activity relaunch that loads this content.
    tlcRef.backgroundPersist();

    LoadAt loadTlcRef = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, tlcRef.getId());
    Intent collectionReloadIntent = new Intent(_context.getActivity(), CollectionActivity.class);
    collectionReloadIntent.putExtra("load_at", loadTlcRef);
    // CLEAR_TOP removes activities stacked above an existing CollectionActivity in the task. The
    // load_at extra makes it load through the top-level content id.
    collectionReloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    _context.getActivity().startActivity(collectionReloadIntent);
  }};

  /**
   * Only latestVersion and currentVersion changes matter. Each match calls updateUpdatePill, which
   * posts nothing when the pill state does not change.
   */
  protected final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _tlcCanUpdateChangeHandler =
      new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> signalPayload) {
          for (PropertyChange<UnversionedReference<ContentElement>> change : signalPayload) {
            if ("latestVersion".equals(change.getPropertyName())
                || "currentVersion".equals(change.getPropertyName())) {
              updateUpdatePill();
            }
          }
        }
      };

  /**
   * Same filtering as the drawer handler, applied to publication changes.
   */
  protected final Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>> _publicationCanUpdateChangeHandler =
      new Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<Publication>>> signalPayload) {
          for (PropertyChange<UnversionedReference<Publication>> change : signalPayload) {
            if ("latestVersion".equals(change.getPropertyName())
                || "currentVersion".equals(change.getPropertyName())) {
              updateUpdatePill();
            }
          }
        }
      };

  public CollectionElement getCollectionElement() {
    return _collectionElement;
  }

  /**
   * Parent of every overlay view and target of the layout params, so it must return a view before
   * setMaxDimensions or any overlay method is called.
   */
  public abstract EntityView getView();

}
