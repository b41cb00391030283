package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import javax.inject.Inject;

/**
 * This activity handles Adobe SUSI; if the user is not logged in, it will ask the user to log in.
 * If a user is logged in, it will redirect them to the PreflightDrawerActivity.
 */
public class PreflightLoginActivity extends DpsActivity {

    @Inject
    PreferencesService _preferenceService;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    SettingsService _settingsService;
    @Inject
    PreflightModel _preflightModel;
    @Inject
    PinManager _pinManager;

    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
    public AdobeAuthSessionHelper _authSessionHelper = null;

    public PreflightLoginActivity() {
        // Injected in the constructor so every @Inject field is set before any lifecycle method or
        // the status callback uses it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind a translucent status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_preflight_login);

        // Navigate user to DPP landing page
        final View learnMoreButton = findViewById(R.id.preflight_learn_more);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _externalIntentHandler.handleUri(Uri.parse(getResources().getString(R.string.app_website)));
            }
        });

        // Activate SUSI flow
        final View signinButton = findViewById(R.id.preflight_signin);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreflightSignInPressed();
            }
        });

        // Hook up the Adobe session helper when running as preflight
        if (MainApplication.isPreflight()) {
            // The helper, and with it _statusCallback, exists only when running as preflight;
            // every lifecycle forward below checks for null for that reason.
            _authSessionHelper = new AdobeAuthSessionHelper(_statusCallback);
            _authSessionHelper.onCreate(savedInstanceState);
        }
    }

    public void onPreflightSignInPressed() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign in pressed");
        // An existing session skips the login screen and goes straight to the drawer.
        if (_uxAuthManager.isAuthenticated()) {
            PreflightNavigator.goToDrawerActivity(this);
        } else {
            // The result returns through onActivityResult, which passes it to the session helper;
            // the status callback then reports the outcome.
            _uxAuthManager.login(new AdobeAuthSessionLauncher.Builder()
                    //Your activity that is doing the login
                    .withActivity(this)
                            //The request code id that the login workflow will return
                    .withRequestCode(2002)
                    .build());
        }
    }

    /**
     * This callback gets called when the user goes through the SUSI process.
     */
    public AdobeAuthSessionHelper.IAdobeAuthStatusCallback _statusCallback = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {

        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException exception) {
            // Only the logged-in status moves on; the other statuses leave the user on this
            // screen.
            if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedIn");
                // A missing saved ID, or one that differs from the signed-in ID, unpins every
                // collection so pins from another account do not carry over.
                final String savedAccountID = _preferenceService.getString("PreflightAccountInfo");
                final String currentAccountID = _uxAuthManager.getUserProfile().getAdobeID();
                // If no account is saved or a different account logged in, unpin all collections.
                if (savedAccountID == null || !savedAccountID.equals(currentAccountID)) {
                    _pinManager.unpinAllCollections();
                }
                // Launch drawer activity after the user has been authenticated.
                PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedOut");
                // Logging out clears stored accounts and the saved publication; with
                // PreflightPublication null, the drawer's onResume no longer redirects to the
                // collection activity.
                _preflightModel.clearAccounts();
                _preferenceService.setString("PreflightPublication", null);
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoginAttemptFailed) {
                // Failures are only logged; the screen stays as it is so the user can try again.
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoginAttemptFailed");
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLogoutAttemptFailed");
            }
        }
    };

    /*
     * The following onXXX() methods are sub-activity lifecycle overrides. These should be
     * implemented so that this activity can interact with the Adobe lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle call is forwarded so the session helper follows the activity state; the
        // null check covers runs where it was never created.
        if (_authSessionHelper != null) _authSessionHelper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_authSessionHelper != null) _authSessionHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_authSessionHelper != null) _authSessionHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_authSessionHelper != null) _authSessionHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_authSessionHelper != null) _authSessionHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the login result before the superclass handles it.
        if (_authSessionHelper != null)
            _authSessionHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
