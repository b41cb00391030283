/*
 * The fragment turns the model's account list into one flat row list and gives it to a new
 * PreflightProjectsAdapter each time it is rebuilt. It listens for account-list refreshes only
 * between onResume and onPause, and applies each refresh on the UI thread. A swipe or a resume
 * with an authenticated session asks the model to refresh. Publications fill single grid cells,
 * while headers and error rows span the full width.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows the accounts and their publications in a grid that can be refreshed by swiping.
 */
public class PreflightProjectsFragment extends Fragment
{
    /**
     * A snapshot taken at construction and replaced by each refreshed list the model signals.
     */
    private List<MasterAccount> _accounts = null;
    private RecyclerView _projectsView = null;
    /**
     * Null until the first showProjectView. The span lookup reads it to size cells.
     */
    private RecyclerView.Adapter _projectsAdapter = null;
    private GridLayoutManager _projectsLayoutManager = null;
    private SwipeRefreshLayout _swipeRefreshLayout = null;

    @Inject
    PreflightModel _preflightModel;
    @Inject
    ThreadUtils _threadUtils;

    public PreflightProjectsFragment()
    {
        super();

        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Relies on the injection just above, because _preflightModel is unset before it.
        _accounts = _preflightModel.getAccounts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Read from resources, so the column count can differ per device configuration.
        final int columns = getResources().getInteger(R.integer.preflight_projects_columns);

        _swipeRefreshLayout = (SwipeRefreshLayout)inflater.inflate(R.layout.preflight_projects_fragment, container, false);
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Only asks the model to refresh. The spinner is stopped by the refresh handler
                // after the list is rebuilt.
                _preflightModel.refreshAccounts();
            }
        });

        _projectsView = (RecyclerView) _swipeRefreshLayout.findViewById(R.id.preflight_projects_list);

        _projectsLayoutManager = new GridLayoutManager(getActivity(), columns);
        // With columns = 3, an account header takes all 3 spans, publications take 1 each and so
        // sit three per row, and error rows take 3.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch(_projectsAdapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                    default:
                        return columns;
                }
            }
        };

        // Caching lets the layout reuse computed span indexes instead of summing sizes from
        // position 0 for each lookup.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        _projectsLayoutManager.setSpanSizeLookup(spanSizeLookup);
        _projectsView.setLayoutManager(_projectsLayoutManager);

        // The offset dimension is resolved to pixels once, when the decoration is constructed.
        _projectsView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.preflight_projects_item_offset));

        // show the accounts that were already loaded when the fragment was created
        if (_accounts != null && !_accounts.isEmpty())
        {
            // With no loaded accounts, nothing is shown yet, and the first list arrives through
            // the refresh handler.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProjectView();
                }
            });
        }

        return _swipeRefreshLayout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AdobeAuthManager adobeAuthMgr = AdobeAuthManager.sharedAuthManager();

        // A refresh is requested on resume only when the Adobe auth manager reports an
        // authenticated session.
        if (adobeAuthMgr.isAuthenticated())
        {
            _preflightModel.refreshAccounts();
        }

        _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Paired with the add in onResume, so a paused fragment no longer rebuilds its grid.
        _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
    }

    private void showProjectView()
    {
        // Example: account A with two publications and account B with none give [A, p1, p2, B,
        // NoProjectsError]. A null or empty list gives [NoAccountsError].
        List<Object> items = new ArrayList<>();

        if (_accounts != null && !_accounts.isEmpty())
        {
            for (MasterAccount account : _accounts)
            {
                items.add(account);
                if (account.getPublications().isEmpty() )
                {
                    items.add(new PreflightProjectsAdapter.NoProjectsError());
                }
                else
                {
                    items.addAll(account.getPublications());
                }
            }
        }
        else
        {
            items.add(new PreflightProjectsAdapter.NoAccountsError());
        }

        // The first adapter is set directly. Later ones replace it with swapAdapter, and false
        // means existing views are not forcibly recycled.
        if (_projectsAdapter == null)
        {
            _projectsAdapter = new PreflightProjectsAdapter(getActivity(), items);
            _projectsView.setAdapter(_projectsAdapter);
        }
        else
        {
            _projectsAdapter = new PreflightProjectsAdapter(getActivity(), items);
            _projectsView.swapAdapter(_projectsAdapter, false);
        }
    }

    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>()
    {
        @Override
        public void onDispatch(final List<MasterAccount> data)
        {
            // The signal may dispatch on any thread, so the list, the adapter and the spinner are
            // all updated on the UI thread.
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    _accounts = data;
                    showProjectView();
                    _swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    };

    /**
     * Adds the same margin on all four sides of every item. With an offset of 8 px, neighbouring
     * items end up 16 px apart, and items at the outer edge get 8 px.
     */
    private static class ItemOffsetDecoration extends RecyclerView.ItemDecoration
    {
        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset)
        {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(Context context, int itemOffsetId)
        {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
