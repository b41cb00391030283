package com.cynovia.sitibv.dpp.russianews.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The spinner NativeAuthenticationFragment shows under the tag "AuthProgressDialog" while a
 * sign-in runs. Cancelling it (back key) lets the sign-in fragment clean up after it; a dismiss
 * from the fragment itself does not.
 */
public class AuthProgressDialog extends DialogFragment
{
    /**
     * Null after the framework re-creates this dialog, until the re-created sign-in fragment hands
     * itself in again from its onResume.
     */
    private NativeAuthenticationFragment _authFragment = null;

    public void setAuthFragment(NativeAuthenticationFragment authFragment)
    {
        _authFragment = authFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        if (_authFragment != null)
        {
            _authFragment.cleanupAfterDialog();
        }
    }
}
