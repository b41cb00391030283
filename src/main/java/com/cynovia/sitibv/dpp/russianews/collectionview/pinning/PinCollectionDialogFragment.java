/*
 * Asks the user to confirm removing, resuming or abandoning the offline pin of a collection,
 * choosing the message and button actions from the collection's pin state and its last pin
 * operation. showDialog passes a collection element id and a collection id through the arguments
 * under the "PinCollectionDialog" tag, and adds nothing if a fragment with that tag already
 * exists. onAttach injects the dependencies, and onCreateDialog reloads both objects from the
 * database and builds an AlertDialog. The positive button either pins again when resuming or
 * unpins on the background executor. The negative button unpins only in the resume case.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Dialog fragment for pin and unpin collection
 */
public class PinCollectionDialogFragment extends DialogFragment {

    @Inject
    PinManager _pinManager;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    CollectionEvents _collectionEvents;
    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * Loaded in onCreateDialog. It stays null if the query throws, and in that case the resume
     * action silently skips pinning.
     */
    private CollectionElement _collectionElement = null;
    private FilteredCollection _collection = null;

    /**
     * Shows dialog
     *
     * @param parentActivity    the parent activity
     * @param collectionElement the collection element to pin or unpin
     * @param collection        the collection to pin or unpin
     */
    public static void showDialog(final Activity parentActivity, final CollectionElement collectionElement,
                                  final FilteredCollection collection) {

        // A null activity or fragment manager, or an existing fragment with the same tag, makes
        // this method do nothing.
        final FragmentManager fm = parentActivity == null ? null : parentActivity.getFragmentManager();
        final Fragment prev = fm == null ? null : fm.findFragmentByTag("PinCollectionDialog");
        if (fm != null && prev == null) {
            final PinCollectionDialogFragment dialog = new PinCollectionDialogFragment();

            final Bundle bundle = new Bundle();
            // Stored as an int, and onCreateDialog treats -1 as "absent", so an element whose id
            // is -1 would be rejected.
            bundle.putInt("collectionElementId", collectionElement.getId());
            bundle.putString("collectionId", collection.getId());
            dialog.setArguments(bundle);
            dialog.show(fm, "PinCollectionDialog");
            // Commits the transaction immediately so the tag is visible to any showDialog call
            // that follows.
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onAttach(Activity a) {
        // Dependencies must be injected before onCreateDialog uses _databaseUtils, _pinManager and
        // the other fields.
        super.onAttach(a);
        ((MainApplication) a.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // parse bundle params
        Bundle params = getArguments();

        if (params == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        // getInt cannot return null, so -1 serves as the default that signals a missing id.
        Integer collectionElementId = params.getInt("collectionElementId", -1);

        if (collectionElementId == -1) {
            throw new IllegalStateException("Bundle should contain a CollectionElement Id");
        }
        // The query runs under CollectionElement.DATABASE_LOCK, so it does not interleave with
        // other code holding that lock. An SQLException is only logged and the dialog is still
        // built.
        synchronized (CollectionElement.DATABASE_LOCK) {
            try {
                _collectionElement = CollectionElement.getDao().queryForId(collectionElementId);
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.PINNING, e, "Could not load CollectionElement %d", collectionElementId);
            }
        }

        String collectionId = params.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        // get collection
        _collection = _databaseUtils.getFilteredCollection(collectionId);

        // setup strings depending on the current pin state
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());
        String message;
        int positiveBtnCaptionResourceId, negativeBtnCaptionResourceId;
        final Boolean resume;
        // PINNED is tested first, so a collection with that state set always gets the removal
        // message, even if other pin states are also set.
        if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {

            //Removing issue - product is pinned
            resume = false;
            // The removal message is a format string that receives the collection title.
            message = String.format(getResources().getString(R.string.pin_dialog_remove),
                    _collection.getTitle());
            positiveBtnCaptionResourceId = R.string.ok;
            negativeBtnCaptionResourceId = R.string.cancel;
        } else if (_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {

            //Pinned with error - offer to resume the download
            message = getResources().getString(R.string.pin_dialog_resume);
            resume = true;
            positiveBtnCaptionResourceId = R.string.ok;
            negativeBtnCaptionResourceId = R.string.cancel;
        } else {

            // With neither pin state set, the pin manager's operation decides the case. Only a
            // FAILED operation leads to the resume offer; a missing or still-running operation
            // falls through to the "not pinned" message.
            PinCollectionOperationList operation = _pinManager.getPinOperation(_collection);
            if (operation != null && OperationState.FAILED == operation.getState()) {
                // Pick a dedicated message when the failure is due to unavailability of network
                Throwable throwable = operation.getThrowable();
                // A DistributionException with NETWORK_UNAVAILABLE selects the dedicated
                // no-network text. Any other throwable, or null, falls back to the generic resume
                // text.
                if (throwable instanceof DistributionException &&
                        ((DistributionException) throwable).getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                    message = getResources().getString(R.string.pin_dialog_resume_no_network);
                } else {
                    message = getResources().getString(R.string.pin_dialog_resume);
                }
                // Logs the chosen message and the error code, or null when the throwable is not a
                // DistributionException.
                DpsLog.d(DpsLogCategory.PINNING, "Pin dialog showing message %s due to throwable %s and error code %s",
                        message, throwable,
                        throwable instanceof DistributionException ? ((DistributionException) throwable).getErrorCode() : null);

                //Pinning issue - Resume the download of the product
                resume = true;
                positiveBtnCaptionResourceId = R.string.ok;
                negativeBtnCaptionResourceId = R.string.cancel;
            } else {
                //Product is not pinned
                resume = false;
                // use predefined strings
                message = getResources().getString(R.string.pin_dialog_not_pinned);
                positiveBtnCaptionResourceId = R.string.ok;
                negativeBtnCaptionResourceId = R.string.cancel;
            }
        }

        // Html.fromHtml renders any markup contained in the string resources.
        adBuilder.setMessage(Html.fromHtml(message));
        adBuilder.setPositiveButton(positiveBtnCaptionResourceId, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Resuming calls pinCollection directly on the click thread. Otherwise the unpin
                // work is handed to the background executor.
                if (resume) {
                    if (_collectionElement != null) {
                        _pinManager.pinCollection(_collectionElement, _collection);
                    }
                } else {
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The state is read before unpinCollection runs, so a pin still in
                            // progress is tracked as a user cancellation.
                            if (_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
                                _collectionEvents.trackDownloadTerminatedByUserCancellation(_collection);
                            }
                            _pinManager.unpinCollection(_collection);
                        }
                    });
                }
                dialog.dismiss();
            }
        });

        adBuilder.setNegativeButton(negativeBtnCaptionResourceId, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // In the resume case, declining abandons the failed pin by unpinning on the
                // executor. In all other cases the button only closes the dialog.
                if (resume) {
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

        // The dialog is shown before the lookup because AlertDialog installs its message view only
        // when it is created, so an earlier findViewById would find nothing.
        final AlertDialog ad = adBuilder.create();
        ad.show();

        //center message
        TextView messageTextView = (TextView) ad.findViewById(android.R.id.message);
        // Centres the message text, which AlertDialog otherwise aligns to the start.
        messageTextView.setGravity(Gravity.CENTER);

        return ad;
    }

}
