/*
 * A vertical drawer list view that hosts a DrawerAdapter in a RecyclerView. The constructor fills
 * its injected services from the application graph. init then finds the list child, gives it a
 * vertical layout manager and an adapter built from those services, and later calls pass a
 * collection context on to that adapter. Each layout pass keeps the adapter's selected row fully
 * on screen. init has to run before setCollectionContext, onLayout or getDrawerAdapter, since all
 * three read the list it sets.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.drawer;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

public class DrawerView extends LinearLayout {

    private LinearLayoutManager _layoutManager;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;
    @Inject AuthenticationModel _authModel;
    private RecyclerView _list;
    private Context _context;

    public DrawerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        _context = context;

        // Injection happens here, so the services are already set by the time init builds the
        // adapter.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public void init() {
        // findViewById returns null until the drawer_list child exists, so init has to follow
        // inflation of the view's children.
        _list = (RecyclerView) findViewById(R.id.drawer_list);
        _layoutManager = new LinearLayoutManager(getContext());
        _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _list.setLayoutManager(_layoutManager);

        final DrawerAdapter adapter = new DrawerAdapter(_context, _threadUtils, _signalFactory, _authModel, _settingsService, _executor);
        _list.setAdapter(adapter);
    }

    public void setCollectionContext(CollectionContext context) {
        DrawerAdapter drawerAdapter = (DrawerAdapter) _list.getAdapter();
        // A null adapter only gets a logged error, and the context is dropped.
        if(drawerAdapter != null) {
            drawerAdapter.setCollectionContext(context);
        } else {
            DpsLog.wtf(DpsLogCategory.DRAWER, "DrawerView.setCollectionContext called before drawerView was initialized.");
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (getDrawerAdapter() != null) {
            int selectedIndex = getDrawerAdapter().getSelectedIndex();

            // -1 means nothing is selected. Example: with index 7 selected and rows 2 to 5 fully
            // visible, 7 is past the last visible row, so the list scrolls to 7; index 3 is left
            // alone.
            if (selectedIndex != -1) {
                if (selectedIndex < _layoutManager.findFirstCompletelyVisibleItemPosition() ||
                       selectedIndex > _layoutManager.findLastCompletelyVisibleItemPosition()) {
                    _layoutManager.scrollToPosition(selectedIndex);
                }
            }
        }
    }

    public DrawerAdapter getDrawerAdapter() {
        return (DrawerAdapter) _list.getAdapter();
    }
}
