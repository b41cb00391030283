/*
 * Shows a sign-in dialog that holds an id field, a password field, a single error line and
 * optional forgot-password and create-account links. onCreateDialog inflates the form and creates
 * the AuthenticationHandler, and every later method relies on those two objects. Sign-in clicks
 * and the keyboard's Done key go to the handler, and isReadyToStartAuthentication validates the
 * network and both fields. An error stays visible until something clears it. Transient errors
 * attach text watchers that clear the message once the user edits the field. A flag marks a
 * visible progress dialog, is saved in the instance state, and is used by onResume to reattach the
 * handler or finish up after the fragment is recreated.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.OverlayType;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.SignInOperation;
import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;

import javax.inject.Inject;

public class NativeAuthenticationFragment extends DialogFragment
{
    @Inject
    EntitlementService _entitlementService;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    AuthenticationHandlerFactory _authenticationHandlerFactory;

    @Inject
    AuthProgressDialogFactory _authProgressDialogFactory;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    SettingsService _settingsService;

    /**
     * Stays null until onCreateDialog inflates the form, and each accessor below calls
     * findViewById on it.
     */
    private View _view = null;
    /**
     * Maps an EditText resource id to the one watcher currently attached to that field, and the
     * initial capacity matches the two input fields.
     */
    private SparseArray<ErrorClearingTextWatcher> _viewsWithTextWatchers = new SparseArray<ErrorClearingTextWatcher>(2);

    /**
     * showProgressDialog sets this flag, cleanupAfterDialog clears it, and onSaveInstanceState
     * saves it so that a recreated fragment knows a sign-in dialog was open.
     */
    private boolean _progressDialogShowing = false;
    private AuthenticationHandler _handler = null;
    /**
     * Each link URI stays null when connectWebLink hides its link.
     */
    private Uri _createAccountUrl = null;
    private Uri _forgotPasswordUrl = null;

    /**
     * Does nothing when the activity is null, when it has no fragment manager, or when a dialog
     * tagged "AuthDialog" already exists, so repeated calls never stack dialogs.
     */
    public static void showAuthenticationDialog(Activity activity)
    {
        FragmentManager fm = (activity == null) ? null : activity.getFragmentManager();
        if (fm == null || fm.findFragmentByTag("AuthDialog") != null)
        {
            return;
        }

        new NativeAuthenticationFragment().show(fm, "AuthDialog");

        // Runs the show transaction at once, so a call that comes right after this one already
        // finds the "AuthDialog" tag and returns early.
        fm.executePendingTransactions();
    }

    public NativeAuthenticationFragment()
    {
        // Injecting here also covers the case where the framework recreates the fragment through
        // its no-argument constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.getResources().getString(R.string.sign_in));

        _handler = _authenticationHandlerFactory.createAuthenticationHandler(this);

        // The layout is inflated with no parent because the builder supplies the container through
        // setView.
        _view = getActivity().getLayoutInflater().inflate(R.layout.native_authentication_form, null);

        Button button = (Button) _view.findViewById(R.id.signin_button);
        button.setOnClickListener(_signInButtonClickListener);

        EditText passwordInput = (EditText) _view.findViewById(R.id.password_field);
        passwordInput.setOnEditorActionListener(_doneButtonHandler);
        // A link whose address is missing or has no scheme is hidden, and its stored URI stays
        // null.
        _forgotPasswordUrl = connectWebLink(R.id.forgot_password_link, _entitlementService.getForgotPasswordUrl(), _forgotPasswordListener);
        _createAccountUrl = connectWebLink(R.id.create_account_link, _entitlementService.getCreateAccountUrl(), _createAccountListener);

        // Restoring has to come after inflation, because restoreTextWatcher looks up the EditTexts
        // in _view; only the flag is restored here, and onResume acts on it.
        if (savedInstanceState != null)
        {
            restoreTextWatchers(savedInstanceState);
            if(savedInstanceState.getBoolean("progressDialogShowing"))
            {
                _progressDialogShowing = true;
            }
        }

        builder.setView(_view);

        Dialog dialog = builder.create();
        // ADJUST_PAN pans the window so that the field with focus stays visible above the
        // on-screen keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the no-network message is shown or removed to match the current
        // connection.
        validateNetwork();

        // The focus listeners are set on each resume; every call replaces the field's previous
        // listener, so they never pile up.
        EditText authIdInput = (EditText) _view.findViewById(R.id.auth_id_field);
        authIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                //Validate if we have focus lost
                if (!hasFocus)
                {
                    validateAuthIdInput();
                }
            }
        });

        EditText passwordInput = (EditText) _view.findViewById(R.id.password_field);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                //Validate if we have focus lost
                if (!hasFocus)
                {
                    validatePasswordInput();
                }
            }
        });

        // After recreation, the existing progress dialog is found by its tag and pointed at this
        // new fragment. A null operation fails the instanceof test and takes the else branch. An
        // operation that is not a SignInOperation, or one in FAILED state, also takes that branch,
        // which dismisses the dialog and lets the handler respond.
        if (_progressDialogShowing)
        {
            AuthProgressDialog progressDialog = (AuthProgressDialog) getFragmentManager().findFragmentByTag("AuthProgressDialog");
            progressDialog.setAuthFragment(this);

            Operation<?> op = _authenticationModel.getCurrentStateChangingOperation();

            // Resume authentication since the fragment was recreated
            if ((op instanceof SignInOperation) && op.getState() != OperationState.FAILED)
            {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth In Progress.");
                _handler.attach();
            }
            else
            {
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Auth Complete.");

                dismissProgressDialog();
                _handler.respondToAuthentication(null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Each error text is stored under Integer.toString of its field id, which is the same key
        // that restoreTextWatcher reads back.
        for (int i = 0; i < _viewsWithTextWatchers.size(); i++)
        {
            int resourceId = _viewsWithTextWatchers.keyAt(i);
            String errorMsg =_viewsWithTextWatchers.get(resourceId).getErrorText();
            outState.putString(Integer.toString(resourceId), errorMsg);
        }

        // The flag is written only when true, and getBoolean returns false for a missing key.
        if(_progressDialogShowing) {
            outState.putBoolean("progressDialogShowing", true);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The handler is detached on every pause; onResume reattaches it only when a progress
        // dialog was showing.
        _handler.detach();
    }

    public String getAuthId()
    {
        EditText authIdInput = (EditText) _view.findViewById(R.id.auth_id_field);
        return authIdInput.getText().toString();
    }

    public String getPassword()
    {
        EditText passwordInput = (EditText) _view.findViewById(R.id.password_field);
        return passwordInput.getText().toString();
    }

    /**
     * Writes the message only when the error line is empty, and returns whether it did. For
     * example, while the no-network text is showing, an empty-password message is not shown, and
     * showTransientError adds no watcher for it.
     */
    public boolean showError(String errorMsg)
    {
        boolean errorDisplayed = false;
        TextView errorView = (TextView) _view.findViewById(R.id.error_text);
        // Only show the message if no other message is visible
        if(errorView.getText() == null || errorView.getText().length() < 1)
        {
            errorView.setText(errorMsg);
            errorDisplayed = true;
        }

        return errorDisplayed;
    }

    /**
     * Clears the line only when it shows exactly errorMsg, so clearing one message never wipes a
     * different error that is shown instead.
     */
    public boolean clearError(String errorMsg)
    {
        boolean errorCleared = false;
        TextView errorView = (TextView) _view.findViewById(R.id.error_text);
        if(errorView.getText() != null && errorView.getText().equals(errorMsg))
        {
            errorView.setText("");
            errorCleared = true;
        }

        return errorCleared;
    }

    /**
     * Clears any message that is showing and schedules the removal of every stored watcher's
     * listener.
     */
    public boolean clearError()
    {
        boolean errorCleared = false;
        TextView errorView = (TextView) _view.findViewById(R.id.error_text);

        if(errorView.getText() != null && errorView.getText().length()>0)
        {
            errorView.setText("");
            for (int i = 0; i < _viewsWithTextWatchers.size(); i++)
            {
                int resourceId = _viewsWithTextWatchers.keyAt(i);
                ErrorClearingTextWatcher tw = _viewsWithTextWatchers.get(resourceId);
                removeTextWatcher(resourceId,tw);
            }

            errorCleared = true;
        }

        return errorCleared;
    }

    /**
     * Watches both fields, so an edit to either one can clear this message.
     */
    public void showTransientError(String errorMsg)
    {
        if (showError(errorMsg))
        {
            addClearingTextWatcher(R.id.auth_id_field, errorMsg);
            addClearingTextWatcher(R.id.password_field, errorMsg);
        }
    }

    public void showTransientError(String errorMsg, int textViewId)
    {
        if (showError(errorMsg))
        {
            addClearingTextWatcher(textViewId, errorMsg);
        }
    }

    /**
     * Clears the line and forgets the field's watcher only if errorText is still the one on
     * display; otherwise the map and the listener are left as they are.
     */
    public void clearTransientError(int editTextId, ErrorClearingTextWatcher textWatcher, String errorText)
    {
        if(clearError(errorText))
        {
            _viewsWithTextWatchers.delete(editTextId);

            removeTextWatcher(editTextId, textWatcher);
        }
    }

    private boolean validateAuthIdInput()
    {
        boolean isValid;
        EditText authIdInput = (EditText) _view.findViewById(R.id.auth_id_field);
        // isNullOrEmpty treats whitespace as valid input, so an id of a single space passes.
        isValid = (!Strings.isNullOrEmpty(authIdInput.getText().toString()));

        //If not valid, show error:
        if(!isValid)
        {
            showTransientError(this.getResources().getString(R.string.auth_error_empty_auth_id),  R.id.auth_id_field);
        }
        return isValid;
    }

    private boolean validatePasswordInput()
    {
        boolean isValid;
        String password = getPassword();
        isValid = (password != null && password.length() > 0);

        if(!isValid)
        {
            showTransientError(this.getResources().getString(R.string.auth_error_empty_password),  R.id.password_field);
        }
        return isValid;
    }

    /**
     * Returns the connection state and, as a side effect, shows or clears the no-network message.
     */
    private boolean validateNetwork()
    {
        String noNetworkText = this.getResources().getString(R.string.auth_error_no_network);
        boolean hasNetwork = _networkUtils.isOnline();
        if(!hasNetwork)
        {
            showError(noNetworkText);
        }
        else
        {
            clearError(noNetworkText);
        }

        return hasNetwork;
    }


    /**
     * Helper method, that validates the three mandatory input fields.
     * <p>Checks for:</p>
     * <p>(a) network (if device is connected to network)</p>
     * <p>(b) user id's length</p>
     * <p>(c) user password's length</p>
     * @return true if ready, false otherwise.
     */
    public boolean isReadyToStartAuthentication()
    {
        // The && operator short-circuits, so only the first failing check shows its message. For
        // example, when offline the id and password fields are not checked at all.
        return  validateNetwork()        &&
                validateAuthIdInput()    &&
                validatePasswordInput();
    }

    /**
     * Setting the flag lets onSaveInstanceState record the open dialog and lets onResume reconnect
     * to it.
     */
    public void showProgressDialog()
    {
        AuthProgressDialog progressDialog = _authProgressDialogFactory.createAuthProgressDialog();
        progressDialog.setAuthFragment(this);
        progressDialog.show(getFragmentManager(), "AuthProgressDialog");
        _progressDialogShowing = true;
        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now we have a dialog of: [%s]", progressDialog.toString());
    }

    public void dismissProgressDialog()
    {
        FragmentManager fm = getFragmentManager();
        if(fm != null)
        {
            AuthProgressDialog fragment = (AuthProgressDialog)fm.findFragmentByTag("AuthProgressDialog");
            if (fragment != null)
            {
                // dismissAllowingStateLoss lets the dialog be dismissed even after the activity's
                // state has been saved.
                fragment.dismissAllowingStateLoss();
            } else
            {
                DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no dialog was found to dismiss.");
            }
        } else
        {
            DpsLog.v(DpsLogCategory.AUTH_VIEW, "dismissDialog was requested, but no fragmentmanager was found.");
        }

        // Cleanup runs even when no fragment manager or dialog is found, so the handler is
        // detached and the flag is cleared in every case.
        cleanupAfterDialog();
    }

    public void cleanupAfterDialog()
    {
        _handler.detach();
        _progressDialogShowing = false;
    }

    private void restoreTextWatchers(Bundle bundle)
    {
        restoreTextWatcher(bundle, R.id.auth_id_field);
        restoreTextWatcher(bundle, R.id.password_field);
    }

    /**
     * A null string means no error was saved for that field, so no watcher is added.
     */
    private void restoreTextWatcher(Bundle bundle, int textViewId)
    {
        String errorMsg = bundle.getString(Integer.toString(textViewId));
        if (errorMsg != null)
        {
            addClearingTextWatcher(textViewId, errorMsg);
        }
    }

    private void addClearingTextWatcher(int textViewId, String errorString)
    {
        EditText view = (EditText) _view.findViewById(textViewId);
        addClearingTextWatcherToView(view, errorString);
    }

    private void addClearingTextWatcherToView(EditText view, String errorString)
    {
        // The new watcher is attached before the old one is dropped, and the old listener is
        // removed later by a posted runnable, so for a short time both are attached.
        ErrorClearingTextWatcher tw = new ErrorClearingTextWatcher(this, view.getId(), errorString);
        view.addTextChangedListener(tw);

        // Remove any text watcher already placed on this view before storing the new one
        ErrorClearingTextWatcher oldTw = _viewsWithTextWatchers.get(view.getId());
        if(oldTw!=null)
        {
            removeTextWatcher(view.getId(), oldTw);
            DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", view.getId(), errorString);
        }

        // put replaces any earlier entry for this id, which keeps one stored watcher per field.
        _viewsWithTextWatchers.put(view.getId(), tw);
    }

    private void removeTextWatcher(final int editTextId, final ErrorClearingTextWatcher textWatcher)
    {
        final EditText foundView = (EditText) _view.findViewById(editTextId);
        // The listener is removed later in a posted runnable rather than immediately
        foundView.post(new Runnable()
        {
            @Override
            public void run()
            {
                foundView.removeTextChangedListener(textWatcher);
                DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now actually removing TW for view ID [%d] with message [%s].", editTextId, textWatcher.getErrorText());
            }
        });
    }

    /**
     * A URI is returned only when the address parses with a scheme; for example, "help/reset" has
     * no scheme, so the link is hidden and null is returned.
     */
    private Uri connectWebLink(int linkId, String address, View.OnClickListener listener)
    {
        TextView uiLink = (TextView) _view.findViewById(linkId);
        if (address != null)
        {
            Uri uri = Uri.parse(address);
            if (uri != null && uri.getScheme() != null)
            {
                uiLink.setOnClickListener(listener);
                return uri;
            }
            uiLink.setVisibility(View.GONE);
        }
        else
        {
            uiLink.setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * The listener reads _forgotPasswordUrl when clicked, so it uses the value that onCreateDialog
     * stored.
     */
    private View.OnClickListener _forgotPasswordListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            _externalIntentHandler.handleUriWithAnalytics(_forgotPasswordUrl, null, OverlayType.APPLICATION);
        }
    };

    private View.OnClickListener _createAccountListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            _externalIntentHandler.handleUriWithAnalytics(_createAccountUrl, null, OverlayType.APPLICATION);
        }
    };

    /**
     * Every sign-in attempt goes through the handler, which is expected to call back into the
     * validation and progress methods here.
     */
    private View.OnClickListener _signInButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View button)
        {
            _handler.handleAuthentication();
        }
    };

    private TextView.OnEditorActionListener _doneButtonHandler = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Fires on the keyboard's Done action or on an Enter key-down. Returning false leaves
            // the event unconsumed, so the framework's default handling still runs.
            if(actionId == EditorInfo.IME_ACTION_DONE || (event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN))
            {
                _handler.handleAuthentication();
            }
            return false;
        }
    };
}
