/*
 * Shows a collection's paywall in a translucent dialog and closes it by itself once the user signs
 * in or gains an entitlement to one of the collection's products. The static showDialog and
 * dismissDialog methods find the fragment by the "PaywallDialog" tag, and showDialog adds nothing
 * if a fragment with that tag already exists. The collection id travels in the arguments bundle.
 * onAttach injects the dependencies that onCreateDialog needs to load the collection, build the
 * view and subscribe two signal handlers, which onDestroyView unsubscribes.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Dialog fragment that displays the paywall for a collection.
 */
public class PaywallDialogFragment extends DialogFragment {

    /**
     * The injected fields stay null until onAttach runs the application graph's inject, so no
     * method may use them before the fragment is attached.
     */
    @Inject
    ViewFactory _viewFactory;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    DatabaseUtils _databaseUtils;

    /**
     * Set in onCreateDialog and read by the entitlement handler, which checks it for null because
     * a signal could in principle arrive before it is loaded.
     */
    private Collection _collection = null;
    private PaywallView _paywallView = null;

    /**
     * Displays the paywall dialog for the given collection, unless one is already shown.
     *
     * @param parentActivity the parent activity
     * @param collection     the collection to display pay wall for
     */
    public static void showDialog(final Activity parentActivity, final Collection collection) {
        // A null activity, or an activity without a fragment manager, makes the method do nothing.
        final FragmentManager fm = parentActivity == null ? null : parentActivity.getFragmentManager();
        final Fragment prev = fm == null ? null : fm.findFragmentByTag("PaywallDialog");

        if (fm != null && prev == null) {
            final PaywallDialogFragment dialog = new PaywallDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("collectionId", collection.getId());
            dialog.setArguments(bundle);

            dialog.show(fm, "PaywallDialog");
            // Commits the show transaction at once, so a second showDialog call right after this
            // one finds the tag and does not add a duplicate dialog.
            fm.executePendingTransactions();
        }
    }

    /**
     * Dismisses a currently displayed paywall dialog, if any
     *
     * @param parentActivity the parent activity
     */
    public static void dismissDialog(final Activity parentActivity) {
        final FragmentManager fm = parentActivity == null ? null : parentActivity.getFragmentManager();

        if (fm != null) {
            DialogFragment prev = (DialogFragment) fm.findFragmentByTag("PaywallDialog");
            if (prev != null) {
                prev.dismiss();
            }
        }
    }

    @Override
    public void onAttach(Activity a) {
        // Injection must finish here, before onCreateDialog, which dereferences every injected
        // field.
        super.onAttach(a);
        ((MainApplication) a.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle params = getArguments();
        // A missing arguments bundle throws IllegalArgumentException, while a bundle without the
        // id throws IllegalStateException.
        if (params == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        String collectionId = params.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        _collection = _databaseUtils.getCollection(collectionId);

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        _paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);
        // Both handlers are added here and removed in onDestroyView, so the signals do not keep
        // calling this fragment after its view is gone.
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
        // Gives the view its initial signed-in state before it is shown, because the handler only
        // reacts to later changes.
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

    /**
     * Dismisses when any entry in the batch names "isSignedIn" and the model now reports signed
     * in. A sign-out batch leaves the dialog open. dismissAllowingStateLoss still works after the
     * activity has saved its state, where a plain dismiss would throw.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> entry : data) {
                if (entry.getPropertyName().equals("isSignedIn") && _authenticationModel.isSignedIn()) {
                    PaywallDialogFragment.this.dismissAllowingStateLoss();
                }
            }
        }
    };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {

        @Override
        public void onDispatch(List<String> data) {
            // Dismisses when the changed list and the collection's product ids share at least one
            // string. For example, data [p1, p2] and product ids [p2] are not disjoint, so the
            // dialog closes.
            if (_collection != null && !Collections.disjoint(data, _collection.getProductIds())) {
                PaywallDialogFragment.this.dismissAllowingStateLoss();
            }
        }
    };
}
