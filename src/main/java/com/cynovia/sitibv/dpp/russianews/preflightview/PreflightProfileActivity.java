/*
 * Shows the signed-in user's profile and lets the user sign out. onCreate wires the toolbar back
 * button, fills in the display name from the auth manager, hides role, company and address, and
 * creates a logout observer. onResume registers that observer and onPause unregisters it, so a
 * completed logout finishes the activity only while the activity is in the foreground. Sign-out
 * goes through a confirmation dialog that logs out and unpins all collections.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Profile activity showing user account information.
 */
public class PreflightProfileActivity extends DpsActivity {

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    PinManager _pinManager;

    private Toolbar _toolbar;
    private TextView _titleTextView;
    private ImageView _profileAccountImageView;
    private TextView _profileNameTextView;
    private TextView _roleNameTextView;
    private TextView _companyNameTextView;
    private TextView _addressTextView;
    private View _signOutTextView;

    private AlertDialog _logoutDialog;

    public PreflightProfileActivity() {
        // Injecting in the constructor makes the device utilities and pin manager available before
        // onCreate runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preflight_profile_activity);

        // Set up the toolbar
        _toolbar = (Toolbar) findViewById(R.id.preflightViewToolbar);
        _titleTextView = (TextView)findViewById(R.id.toolbar_title);
        _titleTextView.setText(R.string.label_profile);
        _toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        _toolbar.setNavigationContentDescription(R.string.back_navigation_description);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toolbar's back arrow acts like the system back button.
                onBackPressed();
            }
        });

        // Set up the views
        _profileAccountImageView = (ImageView) findViewById(R.id.userAccountImage);
        _profileNameTextView = (TextView) findViewById(R.id.userDisplayName);
        _roleNameTextView = (TextView) findViewById(R.id.userRole);
        _companyNameTextView = (TextView) findViewById(R.id.userCompany);
        _addressTextView = (TextView) findViewById(R.id.addressInfo);
        _signOutTextView = findViewById(R.id.signOutTextView);
        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOut();
            }
        });

        // Use the profile from auth
        AdobeAuthUserProfile userProfile = AdobeAuthManager.sharedAuthManager().getUserProfile();
        String displayName = userProfile.getDisplayName();
        _profileNameTextView.setText(displayName);

        // Hide role, company and address info
        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);

        // Update profile picture
        updateProfilePicture();

        // Created here, before the first onResume, so registration never receives null. On success
        // the activity finishes itself, while errors are only logged and the screen stays open.
        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onError(AdobeAuthException ex) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", ex);
            }
        };
    }

    private void updateProfilePicture() {
    }

    IAdobeAuthLogoutObserver _logoutClient = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so this observer is registered only while the
        // activity is in the foreground.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");
        // The dialog is built once per activity instance and reused, and later presses only show
        // it again when it is not already showing.
        if (_logoutDialog == null) {

            // The negative button has no listener and only dismisses the dialog, and the dialog
            // itself stays cancelable.
            _logoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.sign_out_dialog_title)
                    .setMessage(R.string.sign_out_dialog_message)
                    .setNegativeButton(R.string.revoke_dialog_negative_button_text, null)
                    .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                        // Logout is started first, then all pinned collections are unpinned; the
                        // activity finishes only when the observer hears of logout success.
                        public void onClick(DialogInterface dialog, int which) {
                            AdobeUXAuthManager.getSharedAuthManager().logout();
                            _pinManager.unpinAllCollections();
                        }
                    })
                    .create();

            // The buttons exist only once the dialog is shown, so their ids are set in this
            // listener, which runs on every show.
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setId(R.id.SignOutPositiveButton);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setId(R.id.SignOutNegativeButton);
                }
            });
        }
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }
}
