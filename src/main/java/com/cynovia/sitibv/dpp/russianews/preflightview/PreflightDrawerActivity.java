/*
 * Sets up a navigation drawer that lists three preflight options, each a label and a Uri read from
 * string resources, and shows a PreflightProjectsFragment in the main frame. onCreate builds the
 * option list and hands it to PreflightDrawerAdapter, wires the toolbar to an
 * ActionBarDrawerToggle that opens and closes the drawer, and commits the fragment. Each onResume
 * redirects to the collection screen when a "PreflightPublication" preference is set, and to login
 * when no Adobe session is authenticated.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * PreflightDrawerActivity is a drawer activity that shows PreflightProjectsFragment.
 */
public class PreflightDrawerActivity extends DpsActivity {

    private DrawerLayout _drawerLayout;
    private RecyclerView _drawerList;
    private PreflightDrawerAdapter _drawerAdapter;

    /**
     * Holds only the selectable options: the adapter adds a profile row in front and a quit row at
     * the end, so these three entries become five rows.
     */
    private List<Pair<String,Uri>>_drawerOptions;
    private Toolbar _toolbar;
    private TextView _title;

    private ActionBarDrawerToggle _drawerToggle;

    /**
     * Filled by the constructor's injection, so it is set before onResume reads it.
     */
    @Inject
    PreferencesService _preferencesService;

    /**
     * Injection runs at construction, before onCreate, so MainApplication's application graph must
     * already exist when the system creates this activity.
     */
    public PreflightDrawerActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerList = (RecyclerView) findViewById(R.id.left_drawer);
        _drawerOptions = new ArrayList<>();
        // The order of these adds sets the drawer order: the adapter shows entry i at row i + 1,
        // after the profile row.
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.shell_preflight), UriUtils.stringToAndroidUri(getResources().getString(R.string.shell_url))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.social_preflight), UriUtils.stringToAndroidUri(getResources().getString(R.string.social_URL))));
        _drawerOptions.add(new Pair<>(getResources().getString(R.string.app_build_preflight), UriUtils.stringToAndroidUri(getResources().getString(R.string.app_build_URL))));

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        _drawerList.setHasFixedSize(true);
        // use a linear layout manager
        _drawerList.setLayoutManager(new LinearLayoutManager(this));
        // specify an adapter
        _drawerAdapter = new PreflightDrawerAdapter(_drawerOptions, this);
        _drawerList.setAdapter(_drawerAdapter);

        _toolbar = (Toolbar) findViewById(R.id.tool_bar); // Attaching the layout to the toolbar object
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the layout's own TextView (_title) shows the
        // heading instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        _title = (TextView) findViewById(R.id.mytext);
        _title.setText(R.string.preflight_projects);

        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, _toolbar, R.string.drawer_open, R.string.drawer_close);

        _drawerToggle.setDrawerIndicatorEnabled(true);

        // Registering the toggle as the drawer listener lets its toolbar icon follow the drawer's
        // open and close state.
        _drawerLayout.setDrawerListener(_drawerToggle);
        FragmentManager fragmentManager = getSupportFragmentManager();

        PreflightProjectsFragment projFragment = new PreflightProjectsFragment();
        FragmentTransaction ftrans = fragmentManager.beginTransaction();
        // Replacing rather than adding means a recreated activity puts a fresh fragment into
        // frame_container instead of stacking a second one.
        ftrans.replace(R.id.frame_container, projFragment, "projects_fragment_tag");
        ftrans.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redirect user back to last (potentially active) publication;
        // if none, don't do anything.
        if (_preferencesService.getString("PreflightPublication") != null)
            PreflightNavigator.goToCollectionActivity(this);

        // Detaching the adapter first stops the drawer from binding its profile row, which reads
        // the signed-in user's profile.
        if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            _drawerList.setAdapter(null);
            PreflightNavigator.goToLoginActivity(this);
        }
        // The field still holds the adapter even after it is detached above, so this call cannot
        // hit null.
        _drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs here, after any restored drawer state, so the toolbar icon matches
        // whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (_drawerLayout.isDrawerOpen(_drawerList))
            _drawerLayout.closeDrawer(_drawerList);
        else
            super.onBackPressed();
    }
}
