package com.cytaza.android2.collectionview.paywall;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.cytaza.android2.R;
import com.cytaza.android2.auth.AuthenticationFragment;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.DynamicSizedImageHref;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.RefreshOffersOperation;
import com.cytaza.android2.purchasing.PurchasingService;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

/**
 * Shown over content the user may not open: title, author and background of the content, its
 * offers (a tap on one purchases it) and, when signed out, a sign-in button. It is not clickable
 * itself, so inside a page the touches it does not use still reach the page's gestures.
 */
public class PaywallView extends FrameLayout
{
    private ContentElement<?> _contentElement = null;
    private EntitlementService _entitlementService = null;
    private AuthenticationModel _authenticationModel = null;
    private ThreadUtils _threadUtils = null;
    private BackgroundExecutor _executor = null;
    private SettingsService _settingsService = null;

    private ImageView _imageView = null;
    private TextView _titleView = null;
    private TextView _authorView = null;
    private OffersRecyclerView _offersView = null;
    private View _signInView = null;
    private OffersAdapter _offersAdapter = null;

    public PaywallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _imageView = (ImageView) findViewById(R.id.paywall_background);
        _titleView = (TextView) findViewById(R.id.paywall_title);
        _authorView = (TextView) findViewById(R.id.paywall_author);
        _offersView = (OffersRecyclerView) findViewById(R.id.paywall_offers);
        _signInView = findViewById(R.id.paywall_sign_in);
        _signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    AuthenticationFragment.showAuthenticationDialog((Activity) getContext());
                }
            }
        });
    }

    /**
     * Takes the services and starts a refresh of the element's offers. The offers take the page's
     * own gestures only when the view was inflated into a page (a root gave it layout params); in
     * the dialog (no root) they take plain clicks.
     */
    public void postConstruct(Collection collection, ContentElement<?> contentElement, EntitlementService entitlementService,
                              AuthenticationModel authenticationModel, ThreadUtils threadUtils, BackgroundExecutor executor,
                              SettingsService settingsService, PurchasingService purchasingService) {
        _contentElement = contentElement;
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _threadUtils = threadUtils;
        _executor = executor;
        _settingsService = settingsService;

        _offersAdapter = new OffersAdapter(contentElement, getLayoutParams() != null, entitlementService, executor);
        _offersView.setAdapter(_offersAdapter);

        final RefreshOffersOperation operation = contentElement.refreshOffers();
        operation.getWorkDoneSignal().addOnce(_offersRefreshedHandler);
        if (operation.isDone()) {
            _offersRefreshedHandler.onDispatch(operation);
        }
    }

    /** Shows the offers the entitlement service holds once a refresh has ended. */
    private final Signal.Handler<Operation<OperationProgress>> _offersRefreshedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(Operation<OperationProgress> operation) {
            if (operation.getThrowable() != null) {
                DpsLog.w(DpsLogCategory.PAYWALL, operation.getThrowable(), "Offers refresh failed for %s", _contentElement.getId());
            }
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _offersAdapter.setOffers(_entitlementService.getExistingOffers(_contentElement));
                }
            });
        }
    };

    public void setTitle(String title) {
        setText(_titleView, title);
    }

    public void setAuthor(String author) {
        setText(_authorView, author);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the background sized for the screen; relative hrefs resolve against selfHref.
     */
    public void setImageViewUrl(final String selfHref, final DynamicSizedImageHref imageHref) {
        if (imageHref == null || imageHref.getDefaultHref() == null) {
            return;
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Building the delivery URL may need the network.
                    final String url = _settingsService.createDeliveryUrl(selfHref, imageHref.getHrefForSize(metrics.widthPixels, metrics.heightPixels));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final Context context = getContext();
                            // Glide refuses loads for a destroyed activity.
                            if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
                                Glide.with(context).load(new GlideUrl(url)).centerCrop().crossFade().into(_imageView);
                            }
                        }
                    });
                } catch (Exception e) {
                    DpsLog.e(DpsLogCategory.PAYWALL, e, "Failed to load the paywall image");
                }
            }
        });
    }

    /**
     * The sign-in button shows only when the publication has sign-in and the user is signed out.
     */
    public void updateAuthenticationState() {
        final boolean canSignIn = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
        _signInView.setVisibility(canSignIn ? View.VISIBLE : View.GONE);
    }

    /** Fades the paywall out, then sets it GONE. */
    public void hidePaywall() {
        final AlphaAnimation animOut = new AlphaAnimation(1.0f, 0.0f);
        animOut.setDuration(500);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
        startAnimation(animOut);
    }
}
