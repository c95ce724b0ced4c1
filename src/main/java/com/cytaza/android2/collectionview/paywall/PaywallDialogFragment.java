/*
 * Paywall dialog for one collection. It is opened through showDialog with the collection id in its
 * arguments, gets its services injected in onAttach, and builds a PaywallView in onCreateDialog.
 * While shown, it listens to the authentication model and the entitlement service, and dismisses
 * itself once the user signs in or an entitlement for one of the collection's products changes.
 * The listeners are added in onCreateDialog and removed in onDestroyView, so each showing pairs
 * one add with one remove.
 */
package com.cytaza.android2.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Dialog that gets shown when access to content is not allowed.
 */
public class PaywallDialogFragment extends DialogFragment
{
    private Collection _collection = null;
    private PaywallView _paywallView = null;

    @Inject
    ViewFactory _viewFactory;
    @Inject AuthenticationModel _authenticationModel;
    @Inject EntitlementService _entitlementService;
    @Inject DatabaseUtils _databaseUtils;

    /**
     * The fixed tag guards against duplicates: a call does nothing while a fragment with that tag
     * is registered, and it also does nothing for a null activity. The collection must be non-null
     * because its id is read.
     */
    public static void showDialog(Activity activity, Collection collection)
    {
        FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag("PaywallDialog") == null) {
                PaywallDialogFragment dialogFragment = new PaywallDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putString("collectionId", collection.getId());
                dialogFragment.setArguments(bundle);

                dialogFragment.show(fragmentManager, "PaywallDialog");
                // Runs the add transaction now, so an immediate second call finds the tag and does
                // not add another dialog.
                fragmentManager.executePendingTransactions();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        MainApplication application = (MainApplication)activity.getApplicationContext();
        // Fills the @Inject fields. This must happen before onCreateDialog, which uses all four
        // services.
        application.getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        String collectionId = bundle.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        // The collection is looked up by id rather than passed in, so the dialog depends only on
        // its arguments bundle.
        _collection = _databaseUtils.getCollection(collectionId);
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);

        _paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);

        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

        _paywallView.updateAuthenticationState();

        dialog.setContentView(_paywallView);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
    }

    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
        {
            for (PropertyChange<AuthenticationModel> change : data) {
                // Only the isSignedIn property matters, and only a change to signed in dismisses;
                // signing out leaves the paywall open. dismissAllowingStateLoss lets this run even
                // after the activity's state has been saved.
                if (change.getPropertyName().equals("isSignedIn")) {
                    if (_authenticationModel.isSignedIn()) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        }
    };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>()
    {
        @Override
        public void onDispatch(List<String> purchaseIds)
        {
            // Dismisses when any changed purchase id is one of the collection's product ids. For
            // example, changes [a, b] against products [b, c] share b and dismiss. The check is
            // skipped while _collection is null.
            if (_collection != null && !Collections.disjoint(purchaseIds, _collection.getProductIds())) {
                dismissAllowingStateLoss();
            }
        }

    };
}
