/*
 * Hosts a browser fragment in the viewer_content_holder container and keeps a single instance
 * across recreation. On first creation a retained fragment is added under the tag
 * "browser_fragment". onSaveInstanceState stores a reference to it in the bundle, and a recreated
 * onCreate restores it, adding a new one only if none comes back.
 */
package com.cynovia.sitibv.dpp.russianews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.webview.InAppBrowserFragment;

/**
 * Activity hosting the in-app browser. The actual UI is hosted in a child fragment that is retained through
 * orientation changes.
 */
public class InAppBrowserActivity extends DpsActivity {

    private Fragment _fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_activity);

        if (savedInstanceState == null) {
            addFragment();
        } else {
            // The key must match the one used in onSaveInstanceState; a null result falls through
            // to addFragment so the container is not left empty.
            _fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            if (_fragment == null) {
                addFragment();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        _fragment = new InAppBrowserFragment();
        // A retained instance survives configuration changes such as rotation, so the same
        // fragment comes back instead of a new one.
        _fragment.setRetainInstance(true);

        fragmentTransaction.add(R.id.viewer_content_holder, _fragment, "browser_fragment");
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_fragment != null) {
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }
    }


}
