/*
 * Singleton that builds the app's views and the collection fragment. Most methods inflate a layout
 * through the LayoutInflater and cast its root to the expected view class. The splash, paywall and
 * pin views then get a postConstruct call, and the paywall and pin views receive services that
 * Dagger injected into this factory's fields. createCollectionFragment either restores a fragment
 * from saved state or commits a transaction that adds a new one to the left drawer.
 */
package com.cytaza.android2.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cytaza.android2.R;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.browseview.view.UpdatePill;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.collectionview.paywall.PaywallView;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.collectionview.pinning.PinView;
import com.cytaza.android2.collectionview.view.ArticleView;
import com.cytaza.android2.collectionview.view.CollectionDrawerLayout;
import com.cytaza.android2.collectionview.view.CollectionView;
import com.cytaza.android2.collectionview.view.EntityView;
import com.cytaza.android2.collectionview.view.SplashScreenView;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.content.ScrollView2D;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.purchasing.PurchasingService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class to create new views.
 */
 @Singleton
public class ViewFactory {

  /**
   * These fields are package-private so ViewFactory$$InjectAdapter can assign them after
   * construction. They are null until that injection happens and are used only to pass services to
   * PaywallView and PinView.
   */
  @Inject
  EntitlementService _entitlementService;
  @Inject
  AuthenticationModel _authModel;
  @Inject
  ThreadUtils _threadUtils;
  @Inject
  BackgroundExecutor _executor;
  @Inject
  SettingsService _settingsService;
  @Inject
  PinManager _pinManager;
  @Inject
  CollectionEvents _collectionEvents;
  @Inject
  PurchasingService _purchasingService;

  @Inject
  public ViewFactory() {}

  /** Method to create a {@link com.cytaza.android2.content.ScrollView2D}. */
  public ScrollView2D createScrollView(Activity activity) {
    // The view is inflated with no parent, so the caller must attach it to a hierarchy. If the
    // layout's root is not a ScrollView2D, the cast fails with a ClassCastException.
    return (ScrollView2D) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
      R.layout.scroll_view_2d, null);
  }

  /** Factory method to create a {@link com.cytaza.android2.collectionview.view.ArticleView}. */
  public ArticleView createArticleView(Activity activity) {
    return new ArticleView(activity);
  }

  /** Method to create a {@link EntityView}. */
  public EntityView createBrowseView(Activity activity) {
    return (EntityView) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.browse_view, null);
  }

  /** Factory method to create a {@link SplashScreenView}. */
  public SplashScreenView createSplashScreenView(Activity activity, ViewGroup root) {
    // Passing root with attachToRoot set to false lets root supply layout parameters without
    // adding the view to it, so the caller still has to add the view.
    SplashScreenView splashScreenView = (SplashScreenView) ((LayoutInflater)
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.splash_screen, root, false);
    // postConstruct runs before the view is returned, so callers receive it already set up.
    splashScreenView.postConstruct();
    return splashScreenView;
  }

  /** Factory method to create a {@link PaywallView}. */
  public PaywallView createPaywallView(Activity activity, ViewGroup root, Collection collection,
      ContentElement contentElement) {
    PaywallView paywallView = (PaywallView) ((LayoutInflater)
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.paywall, root, false);
    // The paywall receives the collection, the content element and six of the injected services,
    // so injection must be complete before this method is called.
    paywallView.postConstruct(collection,contentElement, _entitlementService, _authModel, _threadUtils,
        _executor, _settingsService, _purchasingService);
    return paywallView;
  }

  /** Factory method to create a {@link UpdatePill}. */
  public UpdatePill createUpdatePill(Activity activity, ViewGroup root) {
    // Unlike the splash, paywall and pin views, the update pill gets no postConstruct call and is
    // returned exactly as inflated.
    UpdatePill updatePill = (UpdatePill) ((LayoutInflater)
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.update_pill, root, false);
    return updatePill;
  }

  public PinView createPinView(Activity activity, ViewGroup root) {
    PinView pinView = (PinView) ((LayoutInflater)
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.pin_stack, root, false);
    // The pin view receives the pin manager, thread utilities and collection events services held
    // by this factory.
    pinView.postConstruct(_pinManager, _threadUtils, _collectionEvents);
    return pinView;
  }

  public CollectionView createCollectionFragmentLayout(Activity activity) {
    CollectionView collectionFragmentLayout = (CollectionView) ((LayoutInflater)
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.collection_drawer_layout, null);
    return collectionFragmentLayout;
  }

  /**
   * Takes a plain Context rather than an Activity, because only a LayoutInflater is needed.
   */
  public CollectionDrawerLayout createCollectionViewContainer(Context context) {
    CollectionDrawerLayout drawerContainer = (CollectionDrawerLayout) ((LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.collection_drawer_container, null);
    return drawerContainer;
  }

  public CollectionFragment createCollectionFragment(FragmentActivity activity,
      Bundle savedInstanceState, String tag) {
    CollectionFragment collectionFragment;
    // A null bundle means there is no saved state, so a new fragment is added. When state was
    // saved, the saved reference is looked up instead.
    if (savedInstanceState == null) {
      // During initial setup, plug in the first fragment.
      collectionFragment = addFragment(activity, tag);
    } else {
      FragmentManager fm = activity.getSupportFragmentManager();
      // Reads the fragment reference stored in the bundle under the key tag. If none is found, a
      // new fragment is added just as on a fresh start.
      collectionFragment = (CollectionFragment) fm.getFragment(savedInstanceState, tag);
      if (collectionFragment == null) {
        collectionFragment = addFragment(activity, tag);
      }
    }
    return collectionFragment;
  }

  private CollectionFragment addFragment(FragmentActivity activity, String fragmentTag) {
    FragmentManager fm = activity.getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    CollectionFragment collectionFragment = new CollectionFragment();
    // The fragment goes into the left_drawer container under fragmentTag, so it can later be found
    // by that tag.
    fragmentTransaction.add(R.id.left_drawer, collectionFragment, fragmentTag);
    // commit only schedules the transaction, so the returned fragment is not yet attached when
    // this method returns.
    fragmentTransaction.commit();
    return collectionFragment;
  }
}
