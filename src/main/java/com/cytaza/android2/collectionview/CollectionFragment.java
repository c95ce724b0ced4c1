/*
 * Fragment that hosts one collection's view and relays its lifecycle. The constructor injects
 * dependencies from the application graph and creates five lifecycle signals. The first
 * onCreateView builds a CollectionViewController from a LoadAt, taken from the arguments or the
 * activity's intent, and keeps its view. Later calls detach and return that same view and push the
 * existing context back into the hud. Resume, pause and destroy are forwarded to the controller
 * before the matching signal is dispatched, while start and stop only dispatch their signals.
 */
package com.cytaza.android2.collectionview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.collectionview.controller.CollectionViewController;
import com.cytaza.android2.collectionview.controller.CollectionViewUtils;
import com.cytaza.android2.collectionview.controller.LoadAt;
import com.cytaza.android2.collectionview.controller.ViewControllerFactory;
import com.cytaza.android2.collectionview.view.CollectionView;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import javax.inject.Inject;

/**
 * Fragment for managing a CollectionView instance. The Collection Fragment keeps track of the MainApplication
 * activity context AND the collection controller, which negotiates the collection
 * version managment for this fragment.
 */
public class CollectionFragment extends Fragment {

    @Inject
    CollectionViewUtils _collectionViewUtils;

    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    SignalFactory _signalFactory;

    /**
     * Stays null until the first onCreateView. The lifecycle methods check for null, but
     * getCollectionContext and showFocusInHud dereference it directly and need the view to have
     * been created.
     */
    private CollectionViewController _collectionController = null;
    private CollectionView _contentView = null;

    private View _transitionView = null;
    /**
     * Read only when the view is first created, so setTransitionName must be called before the
     * first onCreateView to have any effect.
     */
    private String _transitionName = null;

    private final SignalFactory.SignalImpl<Void> _fragmentStartedSignal;
    private final SignalFactory.SignalImpl<Void> _fragmentResumedSignal;
    private final SignalFactory.SignalImpl<Void> _fragmentPausedSignal;
    private final SignalFactory.SignalImpl<Void> _fragmentStoppedSignal;
    private final SignalFactory.SignalImpl<Void> _fragmentDestroyedSignal;

    /**
     * Default constructor. Android needs to know how to create this from scratch when rebuilding it's state, so don't
     * associate any members with this Fragment!
     */
    public CollectionFragment() {
        // Injection must come first, because the signal creation below uses the injected
        // _signalFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _fragmentStartedSignal = _signalFactory.createSignal();
        _fragmentResumedSignal = _signalFactory.createSignal();
        _fragmentPausedSignal = _signalFactory.createSignal();
        _fragmentStoppedSignal = _signalFactory.createSignal();
        _fragmentDestroyedSignal = _signalFactory.createSignal();
    }

    /**
     * Creates the fragment preview view, querying the Activity
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CollectionActivity mainActivity = (CollectionActivity) getActivity();

        // Reuse the existing content view if one was already created.
        if (_contentView == null) {
            LoadAt loadAt = null;
            boolean shouldTransition = true;
            Bundle bundle = getArguments();
            // An explicit "load_at" argument wins and keeps the transition. Without it the
            // position comes from the activity intent and the transition is turned off.
            if (bundle != null && bundle.containsKey("load_at")) {
                loadAt = (LoadAt) bundle.getSerializable("load_at");
            } else {
                loadAt = _collectionViewUtils.getLoadAtFromIntent(getActivity().getIntent());
                shouldTransition = false; // don't transition if using a default intent.
            }

            // The controller receives the activity's hud controller and this fragment, and its
            // view becomes this fragment's content view.
            _collectionController = _controllerFactory.createCollectionViewController(mainActivity, mainActivity.getHudViewController(), this, loadAt);
            _contentView = (CollectionView) _collectionController.getView();

            //don't animate if fragment is constructing a side-loaded content collection
            CollectionElement collectionItem = _collectionController.getCollectionElement();

            _transitionView = _contentView.findViewById(R.id.activity_transition_container);
            // setTransitionName exists only from API 21. On older devices the transition is always
            // skipped.
            if ( Build.VERSION.SDK_INT >= 21 ) {
                _transitionView.setTransitionName(_transitionName);
            } else {
                shouldTransition = false;
            }

            // The transition view is hidden at once when there is no collection element, the
            // content is sideloaded, or the transition was turned off. hideTransitionView also
            // marks the transition completed, so that call happens twice on this path.
            if ( collectionItem == null || collectionItem.getContentElement().isSideloaded() || !shouldTransition) {
                _collectionController.setActivityTransitionCompleted(); //hide transition view now
                hideTransitionView();
            }

        } else {
            // A view returned from onCreateView must not already have a parent, or adding it to
            // the new container throws IllegalStateException, so the old parent gives it up first.
            if (_contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) _contentView.getParent()).removeView(_contentView);
            }

            // The reused controller keeps its context, but the hud may now point at another
            // fragment's context, so it is restored here.
            showFocusInHud(mainActivity);
        }
        return _contentView;
    }

    /**
     * Push this fragment's existing context and focused element back into the hud view controller.
     * Also called when back uncovers the first fragment, whose view is never created again.
     */
    void showFocusInHud(CollectionActivity mainActivity) {
        // A null context leaves the hud untouched.
        CollectionContext context = _collectionController.getContext();
        if (context != null) {
            mainActivity.getHudViewController().setCollectionContext(context);
            // On a card page the focus is the collection itself, not the position's element.
            CollectionElement element = _collectionController.getFocusElement();
            if (element != null) {
                mainActivity.getHudViewController().setFocusContent(element, element.getContentElement());
            }
        }
    }

    @SuppressLint("NewApi")
    public void hideTransitionView() {
        _collectionController.setActivityTransitionCompleted();
        // Fades the transition container from opaque to transparent over 1000 ms. onAnimationEnd
        // then makes it INVISIBLE.
        ObjectAnimator faderAway = ObjectAnimator.ofFloat(_transitionView, View.ALPHA, 1, 0);
        faderAway.setDuration(1000);
        faderAway.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                _transitionView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        faderAway.start();
    }

    @Override
    public void onStart() {
        super.onStart();

        _fragmentStartedSignal.dispatch(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When no opt-in dialog is required, the privacy status is set with null instead of
        // prompting.
        if (_analyticsTracker.isOptInDialogRequired()) {
            _analyticsTracker.showEnableUsageTrackerPrompt(getActivity());
        } else {
            _analyticsTracker.setPrivacyStatus(null);
        }

        // The controller is null if no view was ever created for this fragment.
        if (_collectionController != null) {
            _collectionController.onResume();
        }

        // Dispatched after the controller resumes, so listeners run against an already resumed
        // controller.
        _fragmentResumedSignal.dispatch(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_collectionController != null) {
            _collectionController.onPause();
        }

        // Listeners run after the controller has paused.
        _fragmentPausedSignal.dispatch(null);
    }

    @Override
    public void onStop() {
        super.onStop();

        _fragmentStoppedSignal.dispatch(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (_collectionController != null) {
            _collectionController.onDestroy();
        }

        // Sent after the controller has been destroyed, so listeners must not expect it to be
        // usable.
        _fragmentDestroyedSignal.dispatch(null);
    }

    public CollectionContext getCollectionContext() {
        // Throws NullPointerException before the first onCreateView, because the controller does
        // not exist yet.
        return _collectionController.getContext();
    }

    public View getTransitionView() {
        return _transitionView;
    }

    public void setTransitionName(String name) {
        _transitionName = name;
    }

    /**
     * Exposed as the read-only Signal type so callers can listen but only this fragment
     * dispatches.
     */
    public Signal<Void> getResumedSignal() {
        return _fragmentResumedSignal;
    }

    public Signal<Void> getPausedSignal() {
        return _fragmentPausedSignal;
    }

    public Signal<Void> getDestroyedSignal() {
        return _fragmentDestroyedSignal;
    }
}
