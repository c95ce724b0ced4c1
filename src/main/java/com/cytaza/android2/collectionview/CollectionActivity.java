/*
 * Hosts the collection screen. It builds the drawer layout, the HUD controller and a
 * CollectionFragment, then sends drawer picks, menu items, key presses and touches to them.
 * Navigation either pushes a new CollectionFragment under the tag "fragment_tag" onto the back
 * stack, with shared-element transitions on API 21 and up, or restarts this activity with a LoadAt
 * extra when the back stack must be flushed. The current fragment's CollectionContext is shared
 * state: after back navigation it is read again and pushed into the drawer view and the drawer
 * toggle. If applying the orientation in onCreate means the activity must rotate, setup is skipped
 * and onResume or onConfigurationChanged recreate the activity once the screen is on.
 */
package com.cytaza.android2.collectionview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.auth.AuthenticationFragment;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.browseview.view.CardView;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.collectionview.controller.CollectionViewUtils;
import com.cytaza.android2.collectionview.controller.HudViewController;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.collectionview.controller.ViewControllerFactory;
import com.cytaza.android2.collectionview.drawer.DrawerMenuItem;
import com.cytaza.android2.collectionview.drawer.DrawerView;
import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.collectionview.gesture.DpsGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.collectionview.view.CollectionDrawerLayout;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.content.RendererFactory;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.BitmapFactory;
import com.cytaza.android2.library.settings.SettingsActivity;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.preflight.MasterAccount;
import com.cytaza.android2.placeholder.TestActivity;
import com.cytaza.android2.preflightview.PreflightModel;
import com.cytaza.android2.preflightview.PreflightNavigator;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.transition.SimpleTransitionListener;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.PerformanceLogger;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

/**
 * The main hosting activity for collections.
 */
public class CollectionActivity extends DpsActivity {

    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    BackgroundExecutor _executor;

    /**
     * Receives every touch that no child view consumed, through onTouchEvent below.
     */
    @Inject
    DpsGestureDetector _gestureDetector;

    /**
     * Rooted at the decor view in each onResume, where its external listener is replaced with one
     * that drives the HUD.
     */
    @Inject
    DpsGestureListener _gestureListener;

    @Inject
    ViewFactory _viewFactory;

    /**
     * Created in onCreate only when no rotation is pending, so it stays null otherwise.
     * onConfigurationChanged null-checks it for that reason.
     */
    private ActionBarDrawerToggle _drawerToggle = null;

    private CollectionDrawerLayout _contentView = null;
    /**
     * The fragment currently shown. navigateTo replaces it, and onBackPressed reads it again by
     * tag after the back stack is popped.
     */
    private CollectionFragment _fragment = null;
    /**
     * Null while a rotation is pending, because onCreate skips creating it.
     */
    private HudViewController _hudController;
    private DrawerView _drawerView;

    private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;

    /**
     * Set by onDown when that touch hid a visible HUD, so the single tap that follows does not
     * toggle the HUD straight back on.
     */
    private boolean _hudAlreadyHidden = false;
    /**
     * Only ever becomes true below Lollipop, where onSupportActionModeStarted sets it.
     */
    private boolean _isSupportActionModeActive = false;

    /**
     * Last context passed to setCollectionContext. If it is already set when onCreate reaches the
     * drawer view, the drawer view receives it there.
     */
    private CollectionContext _collectionContext;
    /**
     * Kept below Lollipop so the scroll-position handler can finish the action mode when the
     * focused element changes.
     */
    private ActionMode _actionMode = null;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    CollectionViewUtils _collectionViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * True if the activity has to be recreated after its orientation is set. While true,
     * nothing is drawn and the activity is recreated once resumed.
     */
    private boolean _activityNeedsRotation = false;

    /**
     * Kept from onCreateOptionsMenu so updateRefreshButton can reach the refresh item later. It is
     * null until the menu has been created.
     */
    private Menu _menu;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    PreflightModel _preflightModel;

    public CollectionActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enable content transitions for the fragment shared element transitions.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        // Window features must be requested before any content is added, so the request comes
        // ahead of super.onCreate and setContentView.
        super.onCreate(savedInstanceState);

        // When a launcher MAIN intent starts this activity in a task whose root is a different
        // activity, this extra instance finishes at once and none of the setup below runs.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");
                finish();
                return;
            }
        }

        // Set the correct app orientation before we draw anything.
        _activityNeedsRotation = _deviceUtils.setOrientationFromPreflightOrientationThenAppSettings(this);

        // While a rotation is pending, no views, HUD or fragment are created. The activity is
        // recreated in the new orientation instead, and that new instance runs this check again.
        if ( !_activityNeedsRotation ) {

            if ( MainApplication.isPreflight() ) {
                // Make sure the user may still view this publication in preflight.
                checkAndRevokePreflightAccess();
            }

            _hudController = _controllerFactory.createHudViewController(this);

            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            _contentView = _viewFactory.createCollectionViewContainer(this);
            setContentView(_contentView);

            // Any positive slide offset locks the HUD shown, and an offset of exactly 0 unlocks
            // it. For example, an offset of 0.3 during a drag keeps the HUD up, and the HUD is
            // released only when the drawer is fully closed again.
            _drawerToggle = new ActionBarDrawerToggle(this, _contentView, R.string.drawer_open, R.string.drawer_close) {
                @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);

                    if ( slideOffset > 0f ) {
                        _hudController.lockShown();
                    } else {
                        _hudController.unlock();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    _hudController.lockShown();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    _hudController.unlock();
                }
            };

            _contentView.setDrawerListener(_drawerToggle);
            // The indicator's first state comes from the intent's LoadAt. Later changes come
            // through setCollectionContext.
            LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(getIntent());
            CollectionElement collectionElement = _collectionViewUtils.getCollectionElementFromLoadAt(loadAt);
            updateDrawerToggle(collectionElement);

            // The fragment is created fresh or restored from savedInstanceState under the same key
            // that onSaveInstanceState writes.
            _fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");

            // Sync the drawer indicator with the drawer's current state.
            _drawerToggle.syncState();

            // The layout may not contain a drawer view, so every use is null-checked.
            _drawerView = (DrawerView)findViewById(R.id.drawer_view);
            if ( null != _drawerView ) {
                _drawerView.init();
                if ( null != _collectionContext ) {
                    _drawerView.setCollectionContext(_collectionContext);
                }
            }

            _previewModeLabel = (TextView)findViewById(R.id.preview_mode_label);
            if ( null != _previewModeLabel ) {
                // Show the preview mode label only when previewing outside of preflight.
                if ( _settingsService.isPreview() && !MainApplication.isPreflight() ) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_previewModeLabel.getLayoutParams();
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                    _previewModeLabel.setVisibility(View.VISIBLE);
                } else {
                    _previewModeLabel.setVisibility(View.GONE);
                }
            }

            // The button is shown only in preflight, where a click opens the preflight drawer
            // activity.
            _preflightMyProjectsButton = findViewById(R.id.preflight_my_projects_button);
            if ( null != _preflightMyProjectsButton ) {
                if ( MainApplication.isPreflight() ) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_preflightMyProjectsButton.getLayoutParams();
                    mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                    _preflightMyProjectsButton.setVisibility(View.VISIBLE);
                    _preflightMyProjectsButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
                        }
                    });
                } else {
                    _preflightMyProjectsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses the current publication's name as the id for the permission check. The prompt goes
     * through runOnUiThread, because this method runs both from onCreate and from the account-list
     * signal handler.
     */
    private void checkAndRevokePreflightAccess() {
        String publicationId = MainApplication.getPublication().getCurrent().getName();

        if ( !_preflightModel.isPublicationViewPermitted(publicationId) ) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override public void run() {
                    _preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
                }
            });
        }
    }

    /**
     * A null element counts as top level. So a missing LoadAt element, or a top-level collection,
     * enables the drawer indicator, and any nested element disables it.
     */
    private void updateDrawerToggle(CollectionElement collectionElement) {
        if ( null != collectionElement && !collectionElement.isTopLevelCollection() ) {
            _drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            _drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Stores the current fragment under "fragment_tag". This is the key createCollectionFragment
     * reads back from savedInstanceState in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if ( null != _fragment ) {
            getSupportFragmentManager().putFragment(outState, "fragment_tag", _fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A rotation that was still pending because the screen was off or the activity was paused
        // is carried out here.
        if ( shouldRecreate() ) {
             recreateActivity();
        } else {
            _gestureListener.setRoot(getWindow().getDecorView());
            // Replacing the external listener on each resume rebinds the gesture handling to this
            // instance.
            _gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener() {
                // Each touch-down clears the flag first. A down that lands while the HUD is
                // visible hides the HUD and consumes the event.
                @Override
                public boolean onDown(MotionEvent e) {
                    boolean handled = false;
                    _hudAlreadyHidden = false;

                    if(_hudController != null && _hudController.isVisible()) {
                        _hudController.hide();
                        _hudAlreadyHidden = true;
                        handled = true;
                    }
                    return handled;
                }
                // Dismisses the soft keyboard and clears focus on every confirmed tap. The HUD is
                // toggled only if this tap's onDown did not already hide it. For example, with the
                // HUD visible, onDown hides it and sets the flag, so the tap leaves it hidden.
                // With the HUD hidden, the flag stays false and the tap shows it.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    boolean handled = false;
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (null != focusedView) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        focusedView.clearFocus();
                    }
                    if(_hudController != null && !_hudAlreadyHidden) {
                        toggleHud();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Added here and removed in onPause, so preflight permission checks from account
            // refreshes run only while the activity is resumed.
            if ( MainApplication.isPreflight() ) {
                _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
            }

            // Every resume briefly shows the HUD and then schedules it to hide.
            if ( null != _hudController ) {
                _hudController.show();
                _hudController.hideDelayed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if ( MainApplication.isPreflight() ) {
            _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        }
    }

    /**
     * Drawer items are handled by type. Every case that breaks out of the switch closes the left
     * drawer, while unknown types return early and leave the drawer open.
     */
    public void onDrawerItemSelected(DrawerMenuItem item) {
        switch ( item.type ) {
            case COLLECTION_ELEMENT:
                final CollectionElement navTo = (CollectionElement)item.extra;
                // Navigation is posted rather than run inline, so the closeDrawer call at the end
                // of this method runs first.
                _threadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CollectionContext collectionContext = _fragment.getCollectionContext();
                        if ( null == collectionContext ) {
                            return;
                        }
                        // When the shown collection is the drawer's collection, navigation stays
                        // inside it: it animates only if the top-level collection allows
                        // horizontal navigation, then clears the navigation back stack.
                        if ( null != collectionContext && collectionContext.getCollection().equals(collectionContext.getDrawerCollection()) ) {
                            NavigationController navController = _fragment.getCollectionContext().getNavigationController();

                            boolean animate = ((Collection)MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement()).isHorizontalNavigationEnabled();

                            navController.navTo(navTo, animate);

                            navController.clearBackStack();
                        } else {
                            // Otherwise the target's name is saved as the scroll position of the
                            // drawer's top-level element and persisted in the background. The
                            // activity is then restarted with the back stack flushed, loading
                            // through that top-level content so it opens at the target.
                            CollectionElement topLevelElement = collectionContext.getDrawerCollectionElement();

                            topLevelElement.setScrollPosition(
                                    new CollectionScrollPosition(navTo.getContentElement().getName()),
                                    new NavigationController.ScrollDescriptor(this, false), false);
                            topLevelElement.backgroundPersist();

                            LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, topLevelElement.getId(), null, null, collectionContext, null);
                            navigateTo(loadAt, null, true);
                        }
                    }
                }, 155, false);
                break;
            case SETTINGS:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case SIGN_IN:
                if ( _authenticationModel.isSignedIn() ) {
                    _authenticationModel.signOut();
                } else {
                    AuthenticationFragment.showAuthenticationDialog(this);
                }
                break;
            case TEST_ACTIVITY:
                intent = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
                startActivity(intent);
                break;
            // Unhandled item types return without closing the drawer.
            default:
                return;
        }

        _contentView.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return _gestureDetector.onTouchEvent(ev);
    }

    /**
     * Shared renderer and bitmap resources are released only when the activity is really
     * finishing, not when it is destroyed to be recreated. The two listener removals match the
     * additions in onCreateOptionsMenu.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(isFinishing()) {
            _rendererFactory.releaseResources();
            _bitmapFactory.releaseResources(false);
        }

        if(null != _hudController) {
            _hudController.onDestroy();
        }

        _deviceUtils.getAccessibilityManager().removeTouchExplorationStateChangeListener(_touchExplorationStateChangeListener);
        _deviceUtils.getAccessibilityManager().removeAccessibilityStateChangeListener(_accessibilityStateChangeListener);
    }

    /**
     * Returns false while a rotation is pending, so no menu is shown. Otherwise it hides the
     * approve-content item and registers accessibility listeners that keep the refresh item's
     * visibility in step with TalkBack.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;
        if ( !_activityNeedsRotation ) {
            getMenuInflater().inflate(R.menu.activity_swiper_menu, menu);

            _menu = menu;

            _hudController.setActionBarMenu(menu);

            MenuItem offersItem = menu.findItem(R.id.action_approve_content);
            offersItem.setVisible(false);

            updateRefreshButton();

            AccessibilityManager am = _deviceUtils.getAccessibilityManager();

            if ( null != am ) {
                am.addTouchExplorationStateChangeListener(_touchExplorationStateChangeListener);
                am.addAccessibilityStateChangeListener(_accessibilityStateChangeListener);
            }

            handled = true;
        }
        return handled;
    }

    /**
     * The fragment gets the first chance at the item, then the drawer toggle, and only then this
     * activity's own switch. Any of them consuming the item makes the result true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        // Give the fragment an opportunity to handle the menu selection.

        if ((null == _fragment || !_fragment.onOptionsItemSelected(item)) && !_drawerToggle.onOptionsItemSelected(item)) {
            // Ids 1 to 5 switch performance logging on or off, write or delete the metric file, or
            // write the network log.
            switch (item.getItemId()) {
                case 1:   PerformanceLogger.isPerformanceLogEnabled = true;
                          consumed = true;
                          break;

                case 2:   PerformanceLogger.isPerformanceLogEnabled = false;
                          consumed = true;
                          break;

                case 3:   PerformanceLogger.writePerformanceMetricToFile();
                          consumed = true;
                          break;

                case 4:   PerformanceLogger.deletePerformanceMetricFile();
                          consumed = true;
                          break;

                case 5:   PerformanceLogger.writeNetworkLog();
                          consumed = true;
                          break;
                // Home records an UP referral metric for the focused element and is then treated
                // as a back press.
                case android.R.id.home:
                        CollectionContext context = _fragment.getCollectionContext();
                        if(null != context){
                            _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
                        }
                        onBackPressed();
                        consumed = true;
                        break;

                case R.id.action_refresh: refreshCollection();
                    consumed = true;
                    break;

                default:  consumed = super.onOptionsItemSelected(item);
                          break;
            }
        } else {
            consumed = true;
        }

        return consumed;
    }

    /**
     * Only logs the call. The new intent is not passed on to the fragment or to the LoadAt
     * parsing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        super.onConfigurationChanged(newConfig);

        // A pending rotation recreates the activity. Otherwise the drawer toggle is refreshed for
        // the new configuration if it exists.
        if ( shouldRecreate() ) {
            DpsLog.i(DpsLogCategory.ACTIVITY, "Recreating collection activity.");
            recreateActivity();
        } else if ( null != _drawerToggle ) {
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Returns true only when the activity is not paused, the screen is interactive and a rotation
     * is pending. isInteractive is used on API 20 and up, and isScreenOn on older releases.
     */
    private boolean shouldRecreate() {
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);

        // Only recreate while the screen is on.
        boolean screenOn;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ) {
            screenOn = powerManager.isInteractive();
        } else {
            screenOn = powerManager.isScreenOn();
        }

        return !isPaused() && screenOn && _activityNeedsRotation;
    }

    private void recreateActivity() {
		// Post the recreation so it runs after the current callback returns.
		_threadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				// recreate builds a new instance whose onCreate applies the orientation and
				// evaluates _activityNeedsRotation again.
				recreate();
			}
		}, 1, false);
	}

    @Override
    public void onBackPressed() {
        // Make the transition view visible again before leaving the current fragment.
        if(null != _fragment && null != _fragment.getTransitionView()) {
            _fragment.getTransitionView().setVisibility(View.VISIBLE);
        }
        _contentView.closeDrawers();
        // Pops the fragment back stack, or finishes the activity when the stack is empty. The
        // support fragment activity pops synchronously, so the lookup below already sees the
        // restored fragment.
        super.onBackPressed();

        // The popped transaction swapped the fragment, so the field is read again by tag. The
        // drawer and HUD are then updated from the restored fragment's context.
        _fragment = (CollectionFragment)getSupportFragmentManager().findFragmentByTag("fragment_tag");
        if (_fragment != null && _fragment.getCollectionContext() != null) {
            setCollectionContext(_fragment.getCollectionContext());
            _fragment.showFocusInHud(this);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // A BACK referral metric is recorded whenever a context exists. The navigation controller
        // then gets the first chance at the key, and returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            CollectionContext collectionContext = _fragment.getCollectionContext();
            if (null != collectionContext) {
                _referralMetrics.setMetrics(collectionContext.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);
                if (null != collectionContext.getNavigationController() && collectionContext.getNavigationController().handleBackNavigation()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skip the population of the AccessibilityEventText except on the first activity launch.
     * The collection fragments will handle this.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event){
        boolean handled = true;
        if(MainApplication.getIsFirstActivityLaunch()){
            MainApplication.setIsFirstActivityLaunch(false);
            handled = super.dispatchPopulateAccessibilityEvent(event);
        }
        return handled;
    }

    /**
     * The refresh item is visible exactly when TalkBack is enabled, and hidden otherwise. It does
     * nothing until the menu exists.
     */
    private void updateRefreshButton() {
        if (null != _menu) {
            MenuItem refreshButton = _menu.findItem(R.id.action_refresh);
            if (null != refreshButton) {
                if ( _deviceUtils.isTalkbackEnabled() ) {
                    refreshButton.setVisible(true);
                } else {
                    refreshButton.setVisible(false);
                }
            }
        }
    }

    /**
     * Acts only when the focused element is a Collection. The update check runs on the background
     * executor and is skipped for shell content.
     */
    private void refreshCollection() {
        final CollectionElement element = getCollectionElementInFocus();
        if (null != element && element.getContentElement() instanceof Collection) {
            _executor.execute(new Runnable() {
                @Override public void run() {
                    if(!element.getContentElement().isShell()) {
                        element.getUnversionedReference().checkForUpdate();
                    }
                }
            });
        }
    }

    /**
     * Returns null when there is no context or when the focus index falls outside the viewable
     * list. For example, a focus index of 5 with 5 viewable elements, or an index of -1, gives
     * null.
     */
    private CollectionElement getCollectionElementInFocus() {
        CollectionElement result = null;
        if (null != _fragment.getCollectionContext()) {
            CollectionScrollPosition scrollPosition = _fragment.getCollectionContext().getScrollPositionManager().getScrollPosition();
            List<CollectionElement> collectionElements = scrollPosition.getViewableElements();
            if (scrollPosition.getFocusIndex() >= 0 && scrollPosition.getFocusIndex() < collectionElements.size()) {
                result = collectionElements.get(scrollPosition.getFocusIndex());
            }
        }
        return result;
    }

    /**
     * Gets the HudViewController associated with this collection activity.
     *
     * @return the HudViewController for this activity
     */
    public HudViewController getHudViewController() {
        return _hudController;
    }

    /**
     * Sets the collection context for the collection activity.
     *
     * @param context
     *          The new collection context to be used by the collection activity.
     */
    public void setCollectionContext(CollectionContext context) {
        _collectionContext = context;

        if ( null != _drawerView ) {
            _drawerView.setCollectionContext(context);
        }

        updateDrawerToggle(context.getCollectionElement());
    }

    /**
     * Pushes onto the back stack without flushing it.
     */
    public void navigateTo(LoadAt loadAt, View sharedElement) {
        navigateTo(loadAt, sharedElement, false);
    }
    /**
     * Goes to the specified element, either by restarting the CollectionActivity via an intent
     * when flushing the back stack, or by pushing a new fragment on to the back stack.
     *
     * @param loadAt specifies where to load.
     * @param flushBackStack should we flush the back stack?
     */
    @SuppressLint("NewApi")
    public void navigateTo(LoadAt loadAt, View sharedElement, boolean flushBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Flushing starts a new instance with the LoadAt extra. CLEAR_TOP removes instances above
        // it, and both the intent flag and overridePendingTransition(0, 0) suppress the animation.
        if ( flushBackStack ) {
            Intent intent = new Intent(this, CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            // Replace the current fragment with a new one:
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            TransitionInflater inflator = TransitionInflater.from(this);
            Transition trans = null;
            // On API 21 and up, the outgoing fragment fades out only after a delay equal to the
            // move transition's duration, so the shared element finishes moving first. It fades
            // back in when it returns.
            if ( null != inflator && Build.VERSION.SDK_INT >= 21)  {
                // defer the exit transition on the old fragment until the view transition finishes
                trans = inflator.inflateTransition(android.R.transition.move);
                Fade exit = new Fade();
                exit.setStartDelay(trans.getDuration());
                _fragment.setExitTransition(exit);
                Fade reenter = new Fade();
                _fragment.setReenterTransition(reenter);
            }
            // The field points at the new fragment from here on. The move listener reads the field
            // when the transition ends, so it hides the transition view of whichever fragment is
            // current then.
            _fragment = new CollectionFragment();
            if (null != inflator && Build.VERSION.SDK_INT >= 21) {
                _fragment.setSharedElementEnterTransition(trans);
                Transition sharedReturn = inflator.inflateTransition(android.R.transition.move);
                _fragment.setSharedElementReturnTransition(sharedReturn);

                if(null != trans) {
                    trans.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _fragment.hideTransitionView();
                                }
                            });
                        }
                    });
                }

                // When the user returns from the new fragment, the originating card's transition
                // view is hidden once the return move ends. This assumes sharedElement is a
                // CardView.
                if ( null != sharedElement ) {
                    sharedReturn.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    ((CardView) sharedElement).hideTransitionView();
                                }});
                        }
                    });
                }
            }

            // Without a LoadAt, the fragment gets no arguments.
            if ( null != loadAt ) {
                // Pass in where the fragment should load.
                Bundle arguments = new Bundle();
                arguments.putSerializable("load_at", loadAt);

                _fragment.setArguments(arguments);
            }

            // Share the card's transition view with the new fragment.
            if ( null != sharedElement && Build.VERSION.SDK_INT >= 21 ) {
                View transitionView = ((CardView)sharedElement).getTransitionView();
                _fragment.setTransitionName(transitionView.getTransitionName());
                transaction.addSharedElement(transitionView, transitionView.getTransitionName());
            }

            // Adding to the back stack lets back presses pop to the previous fragment. Reusing
            // "fragment_tag" lets onBackPressed find the visible fragment by that tag.
            transaction.addToBackStack(null);
            transaction.replace(R.id.main_content, _fragment, "fragment_tag");
            transaction.commit();
        }
    }

    /**
     * Navigate to parent of the current collection by going back until the current
     * collection element is no longer shown.
     */
    public void navigateToParent() {
        _threadUtils.postOnUiThread(new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()), 0, false);
    }

    /**
     * Toggle the status of the HUD.
     */
    public void toggleHud() {
        if(null != _hudController) {
            _hudController.toggle();
        }
    }

    public boolean isSupportActionModeActive() {
        return _isSupportActionModeActive;
    }

    /**
     * On every API level the HUD stays locked shown while an action mode is active. Below
     * Lollipop, the activity also watches the focus position so it can end the action mode.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // Below Lollipop, finish the action mode when the focused element changes.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && null != _fragment) {
            CollectionContext context = _fragment.getCollectionContext();
            if (null != context) {
                context.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
            }
            _actionMode = mode;
            _isSupportActionModeActive = true;
        }
        _hudController.lockShown();
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        // Removes the handler that onSupportActionModeStarted added. This relies on the fragment's
        // context being the same object that was subscribed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && null != _fragment) {
            CollectionContext context = _fragment.getCollectionContext();
            if (null != context) {
                context.getScrollPositionManager().getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
            }
            _isSupportActionModeActive = false;
        }
        _hudController.unlock();
        super.onSupportActionModeFinished(mode);
    }

    /**
     * Both accessibility listeners re-evaluate the refresh item whenever accessibility or touch
     * exploration is turned on or off.
     */
    private AccessibilityManager.AccessibilityStateChangeListener _accessibilityStateChangeListener = new AccessibilityManager.AccessibilityStateChangeListener() {
        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            updateRefreshButton();
        }
    };

    private AccessibilityManager.TouchExplorationStateChangeListener _touchExplorationStateChangeListener = new AccessibilityManager.TouchExplorationStateChangeListener() {

        @Override
        public void onTouchExplorationStateChanged(boolean enabled) {
            updateRefreshButton();
        }
    };

    /**
     * Runs the preflight permission check again each time the account list is refreshed.
     */
    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> data) {
            checkAndRevokePreflightAccess();
        }
    };

    /**
     * Reacts only to the "scrollPosition" property and finishes the action mode when the focus
     * index changes. For example, focus moving from 2 to 3 finishes it, while a scroll that keeps
     * focus at 2 does not.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> data) {
            if ( "scrollPosition".equals(data.getPropertyName()) ) {
                CollectionScrollPosition newPosition = (CollectionScrollPosition) data.getNewValue();
                int newFocusIndex = newPosition.getFocusIndex();
                CollectionScrollPosition previousPosition = (CollectionScrollPosition) data.getOldValue();
                int oldFocusIndex = previousPosition.getFocusIndex();
                if ( newFocusIndex != oldFocusIndex ) {
                    if(null != _actionMode) {
                        _actionMode.finish();
                    }
                }
            }
        }
    };

    /**
     * Each run pops one back entry. If the restored fragment still shows the same element object,
     * compared by reference, the runnable posts itself again. The chain stops once the element
     * differs or the back stack is empty. For example, with two stacked fragments showing the same
     * element, it runs twice before the parent appears.
     */
    private class NavToParentRunnable implements Runnable {

        private final CollectionElement _currentCollectionElement;

        NavToParentRunnable(CollectionElement collectionElement) {
            _currentCollectionElement = collectionElement;
        }

        @Override
        public void run() {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                onBackPressed();
                if(_fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement){
                    _threadUtils.postOnUiThread(new NavToParentRunnable(_currentCollectionElement), 0, false);
                }
            }
        }
    }
}
