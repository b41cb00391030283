/*
 * Keeps the preflight master accounts and their publications, both in memory and in the database.
 * The constructor injects the dependencies and loads the stored accounts. refreshAccounts fetches
 * permissions from the auth endpoint on the background executor, filters the publications, stores
 * the result through setAccounts, and then dispatches the current list on the refresh signal.
 * isPublicationViewPermitted answers from the in-memory list, and clearAccounts empties both
 * stores. The accounts field is read on callers' threads and written on the executor thread, which
 * is why it is volatile.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.AmasParser;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Model class for Preflight.
 */
@Singleton
public class PreflightModel {

    @Inject
    static SignalFactory _signalFactory;

    @Inject
    BackgroundExecutor _executor;
    @Inject
    HttpUtils _httpUtils;
    @Inject
    AmasParser _amasParser;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    PreferencesService _preferencesService;

    /**
     * Becomes null after a 404 from the permissions call, after clearAccounts, or when parsing a
     * successful response returns null, so readers must check for null.
     */
    private volatile List<MasterAccount> _accounts = null;
    /**
     * True while a refresh is in flight. refreshAccounts sets it atomically and the background
     * task clears it at the end, so overlapping calls are dropped rather than queued.
     */
    private final AtomicBoolean _hasCalledForAmasPermission = new AtomicBoolean(false);
    private SignalFactory.SignalImpl<List<MasterAccount>> _accountsListRefreshed = null;
    private AlertDialog _alertDialog = null;

    public PreflightModel() {
        // Injection has to come first, because the next two lines use the static signal factory
        // and the injected entity factory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _accountsListRefreshed = _signalFactory.createSignal();
        _accounts = _entityFactory.getPreflightMasterAccounts();

    }

    public SignalFactory.SignalImpl<List<MasterAccount>> getAccountListRefreshedSignal() {
        return _accountsListRefreshed;
    }

    public List<MasterAccount> getAccounts() {
        return _accounts;
    }


    /**
     * Returns at once, and the result arrives later through the refresh signal. A call made while
     * an earlier refresh is still running does nothing, and its caller is served by the earlier
     * refresh's dispatch.
     */
    public void refreshAccounts() {
        if (_hasCalledForAmasPermission.compareAndSet(false, true)) {

            final AdobeAuthIdentityManagementService ims = AdobeAuthIdentityManagementService.getSharedInstance();
            // The token is read on the calling thread and captured by the task below.
            final String token = ims.getAccessToken();

            // make call to AMAS
            _executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Use finally block instead dealing with catch and resource blocks
                    ResponseBody body = null;
                    try {
                        Request associationsRequest = _httpUtils.createRequestBuilder()
                                .url(_settingsService.getAuthEndpoint() + "/permissions")
                                .addHeader("Authorization", "Bearer " + token)
                                .addHeader("x-dps-api-key", "YOUR_DPS_API_KEY")
                                .build();


                        Call call = _httpUtils.getHttpClient().newCall(associationsRequest);
                        Response response = call.execute();
                        body = response.body();

                        if (response.isSuccessful()) {

                            ArrayList<MasterAccount> masterAccounts = _amasParser.parsePermissionResponse(body.byteStream());
                            if(masterAccounts != null) {
                                for (MasterAccount account : masterAccounts) {

                                    List<PreflightPublication> publications = account.getPublications();

                                    // Sorts the account's own publication list in place, so the
                                    // accounts kept afterwards hold the sorted order.
                                    Collections.sort(publications);//Sort publications by their natural order

                                    //Without master admin permission, drop the publications that have none of the producer permissions
                                    if (!account.getPermissions().contains("master_admin")) {

                                        // For example, an account without "master_admin" keeps a
                                        // publication whose permissions include "producer_preview"
                                        // and drops one whose permissions share no entry with this
                                        // list.
                                        List<String> masterAdminPermissions = Arrays.asList("producer_content_add", "producer_content_delete",
                                                "producer_content_view", "producer_content_publish", "producer_preview",
                                                "producer_layout_add", "producer_layout_delete", "producer_layout_view",
                                                "producer_layout_publish");


                                        Iterator<PreflightPublication> iter = publications.iterator();

                                        while (iter.hasNext()) {
                                            PreflightPublication pub = iter.next();
                                            if (Collections.disjoint(pub.getPermissions(), masterAdminPermissions)) {
                                                // Removing through the iterator lets the list change
                                                // during the loop without a
                                                // ConcurrentModificationException.
                                                iter.remove();
                                            }
                                        }
                                    }

                                }
                            }
                            // This also runs when the parser returns null, which clears both the
                            // stored and the in-memory accounts.
                            setAccounts(masterAccounts);
                        }
                        else {
                            // Only a 404 clears the accounts; any other failing status, like an
                            // IOException below, leaves the previous list in place.
                            if(response.code() == 404) {
                                setAccounts(null);
                            }
                            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unsuccessful response code %s from AMAS", response.code());
                        }
                    }
                    catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Failed to make AMAS call");
                    }
                    finally {
                        try {
                            if (body != null) {
                                body.close();
                            }
                        }
                        catch (IOException e) {
                            // Nothing else to do
                        }
                    }

                    // notify listeners
                    _accountsListRefreshed.dispatch(_accounts);
                    // The flag is reset only after the dispatch above, which on every path sends
                    // the list as it now stands: new, cleared or unchanged.
                    _hasCalledForAmasPermission.set(false);
                }
            });
        }
    }

    /**
     * Returns true only when some account holds a publication with exactly this id. A null id, or
     * a null or empty account list, gives false. The local notFound holds true once a match is
     * seen.
     */
    public boolean isPublicationViewPermitted(String publicationId) {
        boolean notFound = Boolean.FALSE;

        if (publicationId == null || _accounts == null || _accounts.isEmpty()) {
            notFound = Boolean.FALSE;
        }
        else {
            for (MasterAccount account : _accounts) {
                for (PreflightPublication publication : account.getPublications()) {
                    if (publication.getId().equals(publicationId)) {
                        notFound = Boolean.TRUE;
                        // The break leaves only the inner loop, so the remaining accounts are
                        // still scanned, but nothing sets the result back to false.
                        break;
                    }
                }
            }
        }

        return notFound;
    }

    /**
     * Shows a prompt telling the user that access was revoked. Confirming it clears the saved
     * preflight state and goes to the drawer activity.
     * @param activity reference for AlertDialog
     */
    public void showRevokeAccessPrompt(final Activity activity) {

        // The dialog is built once per activity passed in. Later calls with the same activity only
        // show it again if it is hidden.
        if (_alertDialog == null || _alertDialog.getOwnerActivity() != activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.revoke_dialog_title));
            builder.setMessage(activity.getResources().getString(R.string.revoke_dialog_text));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Clear the saved preflight state
                    _preferencesService.setString("PreflightOrientation", null);
                    _preferencesService.setString("PreflightPublication", null);

                    // Navigating from here finishes the given activity; when that activity is a
                    // CollectionActivity, it also removes the task on API 21 and later.
                    PreflightNavigator.goToDrawerActivity(activity);
                }
            });
            // Back presses and outside touches cannot dismiss the dialog, so OK is the only way
            // out.
            builder.setCancelable(false);
            _alertDialog = builder.show();
            // The owner is recorded after showing, so that the next call can tell whether this
            // dialog belongs to the activity it is given.
            _alertDialog.setOwnerActivity(activity);
        }
        else {
            if (!_alertDialog.isShowing()) {
                _alertDialog.show();
            }
        }
    }

    /**
     * Empties the MasterAccount table and the in-memory list; no signal is dispatched.
     */
    public void clearAccounts() {
        setAccounts(null);
    }

    /**
     * The old rows are removed first, then each new account persists itself, and then the
     * in-memory field is replaced. A missing table is skipped. A SQLException while clearing is
     * logged and does not stop the remaining steps.
     */
    private void setAccounts(List<MasterAccount> accounts) {
        try {
            // Clear the current account list
            if (MasterAccount.getDao().isTableExists()) {
                _persistenceManager.clearTable(MasterAccount.class);
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.PREFLIGHT, e, "Error clearing MasterAccount table");
        }

        // Persist the new list
        if (accounts != null) {
            for (MasterAccount account : accounts) {
                account.backgroundPersist();
            }
        }

        // Keep the new list in memory
        _accounts = accounts;
    }
}
