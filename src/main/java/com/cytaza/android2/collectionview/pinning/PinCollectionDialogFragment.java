/*
 * Shows a dialog for one collection that offers to remove its pin, retry a failed pin, or cancel.
 * showDialog() stores only the element and collection ids in the arguments, and onAttach() injects
 * the dependencies from the application graph. onCreateDialog() needs that injection, because it
 * reloads both objects from the database and reads their pin state. The pin state picks the
 * message, the button captions and the resumeDownload flag. That flag decides what the buttons do:
 * re-pin or unpin from the positive button, and unpin or just dismiss from the negative button.
 */
package com.cytaza.android2.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.ViewerExceptionCode;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.exceptions.DistributionException;
import com.cytaza.android2.operation.pinning.PinCollectionOperationList;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

public class PinCollectionDialogFragment extends DialogFragment {
    /**
     * Reloaded from the database in onCreateDialog and then used by the button handlers.
     */
    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;

    @Inject
    PinManager _pinManager;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    DatabaseUtils _databaseUtils;
    // prevent instance to be created twice
    public static void showDialog(Activity activity, CollectionElement collectionElement,
                                  FilteredCollection collection) {

        // A null activity leaves the manager null, so nothing is shown.
        FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
        String dialogTag = "PinCollectionDialog";

        // The tag lookup keeps a second dialog from opening while one is already attached.
        if (fragmentManager != null && fragmentManager.findFragmentByTag(dialogTag) == null) {
            PinCollectionDialogFragment fragment = new PinCollectionDialogFragment();
            Bundle args = new Bundle();

            // make sure we pass the collection ID, not the collection object
            args.putInt("collectionElementId", collectionElement.getId());
            // The element id is an int, but the collection id is stored as a String.
            args.putString("collectionId", collection.getId());
            fragment.setArguments(args);

            fragment.show(fragmentManager, dialogTag);
            // Commits the show transaction at once, so an immediate second call already finds the
            // fragment by its tag.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainApplication)activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        // -1 is the default when the key is absent, so it is treated as "no id".
        Integer collectionElementId = args.getInt("collectionElementId", -1);

        if (collectionElementId == -1) {
            throw new IllegalStateException("Bundle should contain a CollectionElement Id");
        }

        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                // If the query throws, the element stays null and is later passed as is to
                // pinCollection.
                _collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
            } catch (SQLException ex) {
                // ignored; the collection element stays null
            }
        }

        String collectionId = args.getString("collectionId");

        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        // _databaseUtils is only set once onAttach has injected this fragment.
        _collection = _databaseUtils.getFilteredCollection(collectionId);

        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        Boolean resumeDownload = false;
        String message;
        int positiveBtnCaptionResourceId;
        int negativeBtnCaptionResourceId;

        // PINNED is tested first, then PINNED_WITH_ERROR. Any other state falls through to
        // checking the pin operation held by PinManager.
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
            message = String.format(getResources()
                    .getString(R.string.pinnedStateDialogContent), _collection
                    .getName());
            positiveBtnCaptionResourceId = R.string.remove;
            negativeBtnCaptionResourceId = R.string.cancel;
        } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
            message = getResources().getString(
                    R.string.errorStateDialogContent);
            positiveBtnCaptionResourceId = R.string.downloadAgain;
            negativeBtnCaptionResourceId = R.string.cancel;
            resumeDownload = true;
        } else {
            PinCollectionOperationList operation = _pinManager.getPinOperation(_collection);

            // A missing operation or one that has not failed leads to the plain not-pinned message
            // below.
            if (operation != null && OperationState.FAILED == operation.getState()) {
                Throwable throwable = operation.getThrowable();
                boolean isNetwork = throwable instanceof DistributionException;
                // The && short-circuits, so the cast runs only on a DistributionException. For
                // example, a NETWORK_UNAVAILABLE code gives the network message, and any other
                // failure gives the generic error message.
                isNetwork = isNetwork && ((DistributionException) throwable)
                        .getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE;

                if (isNetwork) {
                    message = getResources().getString(R.string.networkErrorStateDialogContent);
                } else {
                    message = getResources().getString(R.string.errorStateDialogContent);
                }

                DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable"
                        + " %s and error code %s", message, throwable, throwable instanceof
                        DistributionException ? ((DistributionException) throwable).getErrorCode()
                        : null);

                positiveBtnCaptionResourceId = R.string.downloadAgain;
                negativeBtnCaptionResourceId = R.string.cancel;
                resumeDownload = true;
            } else {
                // Uses the same remove/cancel buttons as the pinned case, so the positive button
                // unpins.
                message = getResources().getString(R.string.notPinnedStateDialogContent);
                positiveBtnCaptionResourceId = R.string.remove;
                negativeBtnCaptionResourceId = R.string.cancel;
            }
        }

        // Parsed as HTML so that markup in the string resources is rendered.
        adBuilder.setMessage(Html.fromHtml(message));

        // The anonymous listeners below can only capture a final variable.
        final Boolean resumeCaptured = resumeDownload;

        adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Retry re-pins directly. Any other positive choice unpins on the background
                // executor.
                if (resumeCaptured) {
                    _pinManager.pinCollection(_collectionElement, _collection);
                } else {
                    _executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // The in-progress state is read before unpinCollection is called, so a
                            // cancelled download is tracked as a user cancellation.
                            if (_collection.isPinStateSet(FilteredCollection.PinState
                                    .PIN_IN_PROGRESS)) {
                                _collectionEvents.trackDownloadTerminatedByUserCancellation
                                        (_collection);
                            }

                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }

                dialog.dismiss();
            }

        });

        adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // In the retry case, Cancel drops the failed pin. In the other cases it only
                // dismisses.
                if (resumeCaptured) {
                    _executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }

                dialog.dismiss();
            }

        });

        // create and show the alert dialog
        AlertDialog alertDialog = adBuilder.create();

        // The message view is looked up after show(), once the dialog's layout has been installed.
        alertDialog.show();

        // Center the message text
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);

        return alertDialog;
    }
}
