package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.app.SearchManager;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionDrawerLayout;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

/**
 * The heads-up display over the collection: the activity's toolbar, shown as its action bar, with
 * the title and menu of the content in focus, the search field and a pin button for a collection
 * that can be pinned.
 * A tap toggles it and a touch hides it (CollectionActivity); coming to a browse page shows it.
 * While the drawer is open or an action mode runs it is locked shown: it stays visible and hide and
 * toggle do nothing until unlock.
 */
public class HudViewController
{
	private final AppCompatActivity _activity;
	private final ThreadUtils _threadUtils;
	private final ViewFactory _viewFactory;

	private CollectionDrawerLayout _container = null;
	private CollectionContext _collectionContext = null;
	private Menu _menu = null;
	private PinView _pinView = null;
	private boolean _isLockedShown = false;

	private CollectionElement _focusElement = null;
	private ContentElement<?> _focusContent = null;

	/**
	 * Applies the content in focus to the toolbar and menu; posted, because the focus may change
	 * on any thread.
	 */
	private final Runnable _updateFocusRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateTitle();
			updateMenu();
			updatePinView();
		}
	};

	private final Runnable _showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			show();
		}
	};

	public HudViewController(AppCompatActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics, BackgroundExecutor executor,
		NetworkUtils networkUtils, EntitlementService entitlementService, AuthenticationModel authenticationModel, ViewFactory viewFactory,
		PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents)
	{
		_activity = activity;
		_threadUtils = threadUtils;
		_viewFactory = viewFactory;
	}

	/**
	 * The activity's drawer layout, which holds the toolbar.
	 */
	public void setCollectionViewContainer(CollectionDrawerLayout container)
	{
		_container = container;
	}

	public void setCollectionContext(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
		_threadUtils.runOnUiThread(_updateFocusRunnable);
	}

	public void setFocusContent(CollectionElement collectionElement, ContentElement contentElement)
	{
		DpsLog.d(DpsLogCategory.HUD, "HUD focus: %s", contentElement == null ? null : contentElement.getName());
		_focusElement = collectionElement;
		_focusContent = contentElement;
		_threadUtils.runOnUiThread(_updateFocusRunnable);
		// A browse page leaves room for the toolbar (BrowseViewController's top margin), so coming
		// to one shows it; an article keeps it as the last touch left it.
		if (contentElement instanceof Collection)
		{
			_threadUtils.runOnUiThread(_showRunnable);
		}
	}

	/**
	 * Also sets up the search item, shown when the publication has search enabled: a query typed
	 * there reaches the activity as an ACTION_SEARCH intent.
	 */
	public void setActionBarMenu(Menu menu)
	{
		_menu = menu;

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		if (searchItem != null)
		{
			searchItem.setVisible(MainApplication.getPublication().getCurrent().isSearchEnabled());
			View actionView = MenuItemCompat.getActionView(searchItem);
			if (actionView instanceof SearchView)
			{
				SearchManager searchManager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
				((SearchView) actionView).setSearchableInfo(searchManager.getSearchableInfo(_activity.getComponentName()));
			}
		}

		updateMenu();
	}

	public boolean isVisible()
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		return actionBar != null && actionBar.isShowing();
	}

	public void show()
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.show();
		}
	}

	public void hide()
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		if (actionBar != null && !_isLockedShown)
		{
			actionBar.hide();
		}
	}

	public void toggle()
	{
		if (isVisible())
		{
			hide();
		}
		else
		{
			show();
		}
	}

	public void lockShown()
	{
		_isLockedShown = true;
		show();
	}

	public void unlock()
	{
		_isLockedShown = false;
	}

	public void onDestroy()
	{
		if (_pinView != null)
		{
			_pinView.setCollection(null, null);
		}
		_collectionContext = null;
		_focusElement = null;
		_focusContent = null;
		_menu = null;
	}

	/**
	 * A collection in focus shows its own title; an article shows the title of the collection it
	 * is read in.
	 */
	private void updateTitle()
	{
		ActionBar actionBar = _activity.getSupportActionBar();
		if (actionBar == null)
		{
			return;
		}

		String title = null;
		if (_focusContent instanceof Collection)
		{
			title = _focusContent.getTitle();
		}
		else if (_collectionContext != null)
		{
			title = _collectionContext.getCollection().getTitle();
		}
		actionBar.setTitle(title == null ? "" : title);
	}

	/**
	 * Refresh applies to a collection in focus, share to content that has a sharing URL.
	 */
	private void updateMenu()
	{
		if (_menu == null)
		{
			return;
		}

		MenuItem refreshItem = _menu.findItem(R.id.menu_refresh_collection);
		if (refreshItem != null)
		{
			refreshItem.setVisible(_focusContent instanceof Collection && !((Collection) _focusContent).isSearch());
		}

		MenuItem shareItem = _menu.findItem(R.id.menu_share);
		if (shareItem != null)
		{
			String sharingUrl = _focusContent == null ? null : _focusContent.getSocialSharingUrl();
			shareItem.setVisible(sharingUrl != null && !sharingUrl.isEmpty());
		}
	}

	/**
	 * The pin button sits at the end of the toolbar while a collection that can be pinned is in
	 * focus.
	 */
	private void updatePinView()
	{
		boolean pinnable = _focusContent instanceof FilteredCollection && ((FilteredCollection) _focusContent).isPinnable()
			&& !((FilteredCollection) _focusContent).isSearch();

		if (pinnable && _pinView == null && _container != null)
		{
			Toolbar toolbar = (Toolbar) _container.findViewById(R.id.toolbar);
			if (toolbar != null)
			{
				_pinView = _viewFactory.createPinView(_activity, toolbar);
				toolbar.addView(_pinView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
			}
		}

		if (_pinView != null)
		{
			if (pinnable)
			{
				_pinView.setCollection(_focusElement, (FilteredCollection) _focusContent);
				_pinView.setVisibility(View.VISIBLE);
			}
			else
			{
				_pinView.setCollection(null, null);
				_pinView.setVisibility(View.GONE);
			}
		}
	}
}
