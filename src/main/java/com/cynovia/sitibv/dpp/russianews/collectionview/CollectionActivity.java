/*
 * Hosts the collection viewer: the content area is a CollectionFragment that is replaced and
 * pushed onto the fragment back stack, with a left navigation drawer, a toolbar used as action
 * bar, and a HUD controller that shows or hides the chrome. Dependencies are injected in the
 * constructor, and onCreate builds the views only when no orientation change is pending; otherwise
 * the instance waits for onResume or onConfigurationChanged to recreate itself. Navigation
 * requests come from intents, drawer items, menu items and callers of navigateTo; a target URI is
 * parked in the static _navToUri until a CollectionContext exists and the activity is not paused.
 * Most methods read the current _fragment and its CollectionContext, so _fragment has to follow
 * whichever fragment is shown under "fragment_tag".
 */
package com.cynovia.sitibv.dpp.russianews.collectionview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.auth.NativeAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.auth.WebViewAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.browseview.view.CardView;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionScrollPositionManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.HudViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAt;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerMenuItem;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerView;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallDialogFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionDrawerLayout;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.library.settings.SettingsActivity;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.placeholder.TestActivity;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightNavigator;
import com.cynovia.sitibv.dpp.russianews.push.PushService;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.socialshare.SocialShareService;
import com.cynovia.sitibv.dpp.russianews.transition.SimpleTransitionListener;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.GenerateCoverageReport;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PerformanceLogger;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;
import com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaInterfaceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

public class CollectionActivity extends DpsActivity
{

	/**
	 * The injected fields are package-visible so the injection adapter in this package can assign
	 * them directly.
	 */
	@Inject
	AnalyticsTracker _analyticsTracker;

	@Inject
	AuthenticationModel _authenticationModel;

	@Inject
	BitmapFactory _bitmapFactory;

	@Inject
	CollectionViewUtils _collectionViewUtils;

	@Inject
	ViewControllerFactory _controllerFactory;

	@Inject
	DeviceUtils _deviceUtils;

    @Inject
	BackgroundExecutor _executor;

    @Inject
    DpsGestureDetector _gestureDetector;

	@Inject
	DpsGestureListener _gestureListener;

	@Inject
	NetworkUtils _networkUtils;

	@Inject
	PreferencesService _preferencesService;

	@Inject
	PreflightModel _preflightModel;

	@Inject
	PushService _pushService;

	@Inject
	ReferralMetrics _referralMetrics;

	@Inject
	RendererFactory _rendererFactory;

	@Inject
	SearchEvents _searchEvents;

	@Inject
	SettingsService _settingsService;

	@Inject
	SocialShareService _socialShareService;

	@Inject
	ThreadUtils _threadUtils;

	@Inject
	ViewFactory _viewFactory;


	/**
	 * Drives the home button: it shows the drawer icon at top-level elements and an up arrow
	 * elsewhere, see updateDrawerToggle.
	 */
	private ActionBarDrawerToggle _drawerToggle = null;
	/**
	 * Static, so a pending navigation target outlives this instance and is seen by a recreated
	 * one; it is cleared as soon as it has been handed to a navigation controller.
	 */
	private static Uri _navToUri = null;
	private CollectionDrawerLayout _contentView = null;
	private CollectionFragment _fragment = null;

	private DrawerView _drawerView;
	private HudViewController _hudController;
    /**
     * Set in onDown when that touch hid the HUD, so the single tap it turns into does not show the
     * HUD again straight away.
     */
    private boolean _hudAlreadyHidden = false;

	private Menu _menu;
	private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;

    /**
     * Only becomes true on API levels below Lollipop, in onSupportActionModeStarted.
     */
    private boolean _isSupportActionModeActive = false;

	/**
	 * Null until setCollectionContext is called; navigation by URI is parked while it is null.
	 */
	private CollectionContext _collectionContext;

   	/**
   	 * Kept only for action modes started below Lollipop, so the scroll handler can finish it when
   	 * focus moves to another element.
   	 */
   	private ActionMode _actionMode = null;

	private BroadcastReceiver _socialShareReceiver;

	/**
	 * A random per-instance id appended to the broadcast action, so this receiver gets only the
	 * share results of intents built with this id.
	 */
	private String _socialShareReceiverId;

	/**
	 * True when setOrientation reported that the window must rotate first; while true onCreate
	 * skips all view setup and onCreateOptionsMenu offers no menu.
	 */
	private boolean _activityNeedsRotation = false;

	/**
	 * Re-checks preflight access each time the account list is refreshed; added in onResume and
	 * removed in onPause.
	 */
	private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>()
	{
		@Override
		public void onDispatch(List<MasterAccount> data)
		{
			checkAndRevokePreflightAccess();
		}
	};

	/**
	 * Finishes an active action mode when the focused element changes: focus moving from index 3
	 * to 4 ends it, while a change that keeps index 3 leaves it open. Other property names are
	 * ignored.
	 */
	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
	{
		@Override
		public void onDispatch(PropertyChange<CollectionScrollPositionManager> data)
		{
			if("scrollPosition".equals(data.getPropertyName()))
			{
				int newFocusElem = ((CollectionScrollPosition) data.getNewValue()).getFocusIndex();
				int oldFocusElem = ((CollectionScrollPosition) data.getOldValue()).getFocusIndex();
				if(newFocusElem != oldFocusElem && _actionMode != null)
					_actionMode.finish();
			}
		}
	};

    public CollectionActivity()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

        // Content transitions have to be requested before the call to super.onCreate()
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

		super.onCreate(savedInstanceState);


		// When another activity already roots the task, a launcher start or a "dps.action.finish"
		// request closes this new instance instead of building a second collection screen;
		// navigateTo starts such a finish intent while paused.
		if(!isTaskRoot())
		{
			Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
				Intent.ACTION_MAIN.equals(intentAction))
			{
				DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");

				finish();

				return;
			}
			else if("dps.action.finish".equals(intentAction))
			{
				DpsLog.d(DpsLogCategory.ACTIVITY, "Started activity with ACTION_FINISH. Finishing activity.");

				finish();

				return;
			}
		}

		// setOrientation reports whether the window still has to rotate; if so, everything below
		// is skipped, _hudController and _contentView stay null, and shouldRecreate later
		// recreates the activity once the screen is on and it is resumed.
		_activityNeedsRotation = _deviceUtils.setOrientation(this);

		if(!_activityNeedsRotation)
		{
			// Preflight builds check viewing permission up front, unless the intent carries the
			// extra tested by isPreviewFromPhoneGapServer.
			if(MainApplication.isPreflight() && !isPreviewFromPhoneGapServer())
			{
				checkAndRevokePreflightAccess();
			}

			// The detector is injected and can hold state, so it is reset before the new view
			// hierarchy receives touches.
			_gestureDetector.reset();

			_contentView = _viewFactory.createCollectionViewContainer(this);

			setContentView(_contentView);

			// Find the toolbar view inside the activity layout
			Toolbar toolbar = (Toolbar) _contentView.findViewById(R.id.toolbar);
			// Sets the Toolbar to act as the ActionBar for this Activity window.
			setSupportActionBar(toolbar);
			// getSupportActionBar is non-null here because setSupportActionBar was just called
			// with the layout's toolbar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The HUD controller must exist before the drawer toggle is built, because the
			// toggle's callbacks lock and unlock it.
			_hudController = _controllerFactory.createHudViewController(this);

			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			_hudController.setCollectionViewContainer(_contentView);

			_drawerToggle = new ActionBarDrawerToggle(this,                    /* host Activity */
				_contentView,                    /* DrawerLayout object */
				R.string.drawer_open,        /* "open drawer" description for accessibility */
				R.string.drawer_close)        /* "close drawer" description for accessibility */ {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset)
				{
					super.onDrawerSlide(drawerView, slideOffset);
					// Any visible slide pins the HUD on screen; only a fully closed drawer, offset
					// 0, releases it, so the HUD cannot hide while the drawer is partly open.
					if(slideOffset > 0.0f)
					{
						_hudController.lockShown();
					}
					else
					{
						_hudController.unlock();
					}
				}

				@Override
				public void onDrawerOpened(View drawerView)
				{
					super.onDrawerOpened(drawerView);
					_hudController.lockShown();
					// Hides the soft keyboard when the drawer opens; with no focused view there is
					// nothing to hide.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					View currentFocus = getCurrentFocus();
					if(currentFocus != null)
					{
						imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
					}

				}

				@Override
				public void onDrawerClosed(View drawerView)
				{
					super.onDrawerClosed(drawerView);
					_hudController.unlock();
				}
			};

			_contentView.setDrawerListener(_drawerToggle);
			// A "dps.action.NAVTO" intent carries its target as data; a value returned by
			// getNavToFromIntent, if present, then overrides it.
			if(getIntent() != null && "dps.action.NAVTO".equals(getIntent().getAction()))
			{
				_navToUri = getIntent().getData();
			}

			String navTo = _collectionViewUtils.getNavToFromIntent(getIntent());
			if(navTo != null)
				_navToUri = Uri.parse(navTo);

			// The element named by the intent's LoadAt decides the first drawer icon; when no
			// element is found, the drawer icon is shown.
			LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(getIntent());
			CollectionElement collectionElement = _collectionViewUtils.getCollectionElementFromLoadAt(loadAt);

			updateDrawerToggle(collectionElement);

			// Creates or restores the fragment under "fragment_tag", the same tag
			// onSaveInstanceState uses to save it.
			_fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");

			// Synced after updateDrawerToggle so the indicator matches both the icon choice and
			// the drawer's current open state.
			_drawerToggle.syncState();

			_drawerView = (DrawerView) findViewById(R.id.left_drawer);

			if(_drawerView != null)
			{
				_drawerView.init();

				// Normally null during a first create; setCollectionContext later pushes the
				// context to the drawer once the fragment supplies it.
				if(_collectionContext != null)
				{
					_drawerView.setCollectionContext(_collectionContext);
				}
			}

			_previewModeLabel = (TextView) findViewById(R.id.app_status_bar);

			if(_previewModeLabel != null)
			{
				// The preview label is shown only in preview mode outside preflight builds and
				// hidden in all other cases.
				if(_settingsService.isPreview() && !MainApplication.isPreflight())
				{
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _previewModeLabel.getLayoutParams();
					mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
					_previewModeLabel.setVisibility(View.VISIBLE);
				}
				else
				{
					_previewModeLabel.setVisibility(View.GONE);
				}
			}

			_preflightMyProjectsButton = findViewById(R.id.preflight_mode_projects_button);

			if(_preflightMyProjectsButton != null)
			{
				if(MainApplication.isPreflight())
				{
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _preflightMyProjectsButton.getLayoutParams();
					mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
					_preflightMyProjectsButton.setVisibility(View.VISIBLE);

					_preflightMyProjectsButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Clears the stored preflight orientation and publication before
							// returning to the project list; onBackPressed does the same on its
							// preflight path.
							_preferencesService.setString("PreflightOrientation", null);
							_preferencesService.setString("PreflightPublication", null);

							PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
						}
					});
				}
				else
				{
					_preflightMyProjectsButton.setVisibility(View.GONE);
				}
			}

			_socialShareReceiver = new BroadcastReceiver()
			{
				// Handles only broadcasts whose package is this app's own; the chosen share target
				// is read from the extras and sent with the element that is in focus when the
				// broadcast arrives.
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// only handle this if it's from our app
					if(intent.getPackage().equals(MainApplication.getAppContext().getPackageName()))
					{
						ComponentName componentName = (ComponentName) intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);

						CollectionElement ce = getCollectionElementInFocus();
						_socialShareService.sendAnalytics(componentName, ce);
					}
				}
			};

			_socialShareReceiverId = UUID.randomUUID().toString();
			// Registered on the application context with this instance's unique action, and
			// unregistered there in onDestroy.
			getApplicationContext().registerReceiver(_socialShareReceiver, new IntentFilter("social.analytics." + _socialShareReceiverId));
		}
	}

	/**
	 * True only when the intent has extras containing "phonegapServer"; an intent without extras
	 * gives false.
	 */
	private boolean isPreviewFromPhoneGapServer()
	{
		Bundle extras = getIntent().getExtras();
		return extras != null && extras.containsKey("phonegapServer");
	}

	private void checkAndRevokePreflightAccess()
	{
		// Uses the current publication's name; when viewing it is not permitted, the revoke prompt
		// is posted to the UI thread, since this method also runs from the account-list signal
		// handler.
		String publicationId = MainApplication.getPublication().getCurrent().getName();

		if(!_preflightModel.isPublicationViewPermitted(publicationId))
		{
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
				}
			});
		}
	}

	/**
	 * A null element or a top-level collection gets the drawer icon; any deeper element gets the
	 * up arrow.
	 */
	private void updateDrawerToggle(CollectionElement collectionElement)
	{
		if(collectionElement == null || collectionElement.isTopLevelCollection())
		{
			_drawerToggle.setDrawerIndicatorEnabled(true);
		}
		else
		{
			// Show the drawer as an 'up' icon if not at root collection element
			_drawerToggle.setDrawerIndicatorEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Super first
		super.onSaveInstanceState(outState);

		// Saved under the tag that the view factory is given when restoring in onCreate; nothing
		// is saved when setup was skipped.
		if(_fragment != null)
			getSupportFragmentManager().putFragment(outState, "fragment_tag", _fragment);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A pending rotation is resolved on resume only if shouldRecreate agrees; the rest of the
		// resume work is then skipped, since the activity is about to be recreated.
		if(shouldRecreate())
		{
			recreateActivity();
		}
		else
		{
			// Either prompts for usage tracking consent or, when no prompt is required, calls
			// setPrivacyStatus with null.
			if(_analyticsTracker.isOptInDialogRequired())
			{
				_analyticsTracker.showEnableUsageTrackerPrompt(this);
			}
			else
			{
				_analyticsTracker.setPrivacyStatus(null);
			}

			// Pushes the stored push-notification preference to the push service on every resume,
			// so a change made in settings takes effect on return.
			_pushService.setUserPushOptIn(_preferencesService.getBoolean(R.string.pref_push_notifications_enabled));


			// We need a root view to listen to events on.  We just use the top node in the view
			// hierarchy.

			_gestureListener.setRoot(getWindow().getDecorView());
			// The listener gets the decor view as its root so it sees touches anywhere in the
			// window; the external listener is set again on each resume.
			_gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener()
            {
                @Override
                public boolean onDown(MotionEvent e)
                {
                    // Remember whether this touch hid the hud, so the following tap doesn't show it again

                    _hudAlreadyHidden = false;

                    // A touch while the HUD is visible hides it and consumes the down event.
                    if(_hudController != null && _hudController.isVisible())
                    {
                        _hudController.hide();
                        _hudAlreadyHidden = true;

                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    // Force hiding the keyboard on tap
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View currentFocus = getCurrentFocus();
                    if(currentFocus != null)
                    {
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        currentFocus.clearFocus();
                    }

                    // Toggles the HUD only if the preceding down did not just hide it: with the
                    // HUD visible a tap hides it in onDown and the flag stops a re-show; with it
                    // hidden the flag is false and the tap shows it.
                    if (_hudController != null && !_hudAlreadyHidden)
                    {
                        toggleHud();
                        return true;
                    }
                    return false;
                }
            });

			// Registration is paired with the removal in onPause, so the handler is active only
			// while the activity is resumed.
			if(MainApplication.isPreflight() && !isPreviewFromPhoneGapServer())
			{
				_preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
			}

			// Delivers a target that was parked while paused or before the collection context
			// existed, then clears it so it is handled once.
			if(_navToUri != null && _collectionContext != null)
			{
				_collectionContext.getNavigationController().handleNavToUri(_navToUri);
				_navToUri = null;
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if(MainApplication.isPreflight())
		{
			_preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
		}
	}

	public void onDrawerItemSelected(DrawerMenuItem item)
	{
		switch(item.type)
		{
			case COLLECTION_ELEMENT:
			{
				final CollectionElement navTo = (CollectionElement) item.extra;
				// Navigation runs on the UI thread after a 155 ms delay instead of inline, while
				// the drawer is closed at the end of this method.
				_threadUtils.postOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						navigateToTlcElement(navTo);
					}
				}, 155, false);
				break;
			}

			case TEST_ACTIVITY:
			{
				Intent intent = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
				startActivity(intent);
				break;
			}

			case SETTINGS:
			{
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				break;
			}

			case SIGN_IN:
			{
				// Signs out when signed in; otherwise opens web or native sign-in, and web sign-in
				// while offline only shows an alert.
				if(_authenticationModel.isSignedIn())
				{
					_authenticationModel.signOut();
				}
				else if(_authenticationModel.isAuthenticationUsingWebView())
				{
					if(_networkUtils.isOnline())
						WebViewAuthenticationFragment.showAuthenticationDialog(this);
					else
					{
						new AlertDialog.Builder(this)
							.setMessage(R.string.authenticate_offline_title)
							.setPositiveButton(R.string.ok, null)
							.create()
							.show();
					}
				}
				else
					NativeAuthenticationFragment.showAuthenticationDialog(this);
				break;
			}

			// Unknown item types return without closing the drawer.
			default:
				return;
		}

		_contentView.closeDrawer(Gravity.LEFT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Touches that reach the activity itself are passed to the injected gesture detector.
		return _gestureDetector.onTouchEvent(ev);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Release shared resources only when the activity is finishing
		if(isFinishing())
		{
			// Renderer and bitmap resources are released only when finishing, so a recreate for
			// rotation keeps them.
			_rendererFactory.releaseResources();
			_bitmapFactory.releaseResources();
		}

		if(_hudController != null)
		{
			_hudController.onDestroy();
		}

		if(_socialShareReceiver != null)
		{
			// Unregistered from the application context it was registered on; the receiver is null
			// when onCreate skipped setup.
			getApplicationContext().unregisterReceiver(_socialShareReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// With a rotation pending no menu is created, since the HUD controller that takes the menu
		// was never built.
		if(_activityNeedsRotation)
			return false;

		getMenuInflater().inflate(R.menu.collection_menu, menu);
		_menu = menu;

		// The HUD controller receives the menu so it can manage the action bar items.
		_hudController.setActionBarMenu(_menu);

		return true;
	}

	/**
	 * The fragment gets the first chance at each item, then the drawer toggle, then the cases
	 * below; the first that handles it returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action bar home/up action should open or close the drawer.  ActionBarDrawerToggle handles the toggle automatically
		if(_fragment != null && _fragment.onOptionsItemSelected(item))
		{
			return true;
		}

		if(_drawerToggle.onOptionsItemSelected(item))
			return true;

		// Handle item selection
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				// The home case records an UP referral metric; with an empty back stack it jumps
				// to the first viewable element of the drawer collection, otherwise it pops one
				// entry through onBackPressed.
				CollectionContext collectionContext = _fragment.getCollectionContext();

				if(collectionContext != null)
				{
					_referralMetrics.setMetrics(collectionContext.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
				}

				// If the back-stack is empty then move to the top level collection of this collection
				int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
				if(backStackEntryCount == 0)
				{
					// Check if we are in a collection or article within a collection
					if(collectionContext != null)
					{
						// If not viewing the top level collection for the drawer then navigate to the top level collection
						Collection drawerCollection = collectionContext.getDrawerCollection();
						// A shell drawer collection, a null leading chunk or an empty element list
						// leaves the view unchanged.
						if(!drawerCollection.isShell())
						{
							ISignalingPagedChunk latestChunk = drawerCollection.getLeadingChunk();
							if(latestChunk != null)
							{
								// The viewable elements are copied into a local list, and its
								// first entry is taken as the top-level element to show.
								ArrayList<CollectionElement> viewableElements = new ArrayList<>(latestChunk.getViewableElements());
								if(!viewableElements.isEmpty())
								{

									CollectionElement topLevelCollectionElement = viewableElements.get(0);
									navigateToTlcElement(topLevelCollectionElement);
								}
							}
						}
					}
				}
				else
				{
					// Otherwise back navigation
					onBackPressed();
				}
				return true;
			}

			case R.id.menu_refresh_collection:
			{
				refreshCollection();
				return true;
			}
			case R.id.menu_share:
			{
				actionSocialShare();
				return true;
			}

			// Plain numeric item ids 1 to 6 switch performance logging on or off, write or delete
			// the metric file, write the network log, or write a coverage report; other menu items
			// must not use these ids.
			case 1:
			{
				PerformanceLogger.isPerformanceLogEnabled = true;
				return true;
			}

			case 2:
			{
				PerformanceLogger.isPerformanceLogEnabled = false;
				return true;
			}

			case 3:
			{
				PerformanceLogger.writePerformanceMetricToFile();
				return true;
			}

			case 4:
			{
				PerformanceLogger.deletePerformanceMetricFile();
				return true;
			}
			case 5:
			{
				PerformanceLogger.writeNetworkLog();
				return true;
			}
			case 6:
			{
				GenerateCoverageReport.write();
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	/**
	 * Share the currently focused collection element
	 */
	private void actionSocialShare()
	{
		// Does nothing when no element is in focus; the receiver id is passed so the share result
		// is broadcast to the receiver registered in onCreate.
		CollectionElement ce = getCollectionElementInFocus();
		if(ce != null)
		{
			startActivity(_socialShareService.getShareIntent(getApplicationContext(), ce, _socialShareReceiverId));
		}
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", CollectionActivity.this.getClass().getSimpleName(), Integer.toHexString(CollectionActivity.this.hashCode()));
		// Replaces the stored intent so later getIntent calls, such as in
		// isPreviewFromPhoneGapServer, see the new one.
		setIntent(intent);

		String navTo = _collectionViewUtils.getNavToFromIntent(intent);
		if(navTo != null)
			_navToUri = Uri.parse(navTo);

		// Search intents are honoured only when the current publication enables search: the term
		// and the current element are tracked, and navigation keeps the back stack.
		if(Intent.ACTION_SEARCH.equals(intent.getAction()) && MainApplication.getPublication().getCurrent().isSearchEnabled())
		{
			// The user is performing a new search so show the results
			_searchEvents.setSearchTerm(intent.getStringExtra(SearchManager.QUERY));
			_searchEvents.trackSearchExecution(_fragment.getCollectionContext().getCollectionElement());

			LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
			navigateTo(loadAt, null, false);
		}
		else
		{
			// Only navigate for side-loading intents
			LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
			// Other intents navigate only for sideloading; for the rest, a new navTo value only
			// updates _navToUri for the next resume.
			if(loadAt != null && loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING)
			{
				navigateTo(loadAt, null, false);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", CollectionActivity.this.getClass().getSimpleName(), Integer.toHexString(CollectionActivity.this.hashCode()));
		super.onConfigurationChanged(newConfig);

		// Recreates when rotation is pending and the screen is on; otherwise lets the drawer
		// toggle adapt to the new configuration.
		if(shouldRecreate())
		{
			DpsLog.i(DpsLogCategory.ACTIVITY, "Recreating collection activity.");

			recreateActivity();
		}
		else
		{
			_drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Recreation needs all three: not paused, screen on, and a pending rotation. With a rotation
	 * pending but the screen off it returns false, and onResume checks again later.
	 */
	private boolean shouldRecreate()
	{
		boolean screenOn;

		// We want to recreate if recreate is necessary and we're not paused AND the screen is on, so we have the user's attention.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20, KITKAT_WATCH; older levels fall back to the deprecated
		// isScreenOn.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			screenOn = powerManager.isInteractive();
		}
		else
		{
			//noinspection deprecation
			screenOn = powerManager.isScreenOn();
		}

		return !isPaused() && screenOn && _activityNeedsRotation;
	}

	private void recreateActivity()
	{
		// recreate is posted to the UI thread with a 1 ms delay instead of being called inline
		// from the lifecycle callback.
		_threadUtils.postOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				recreate();
			}
		}, 1, false);
	}


	@Override
	public void onBackPressed()
	{
		// The fragment's transition view is made visible again before the back step.
		if(_fragment != null)
		{
			if(_fragment.getTransitionView() != null)
				_fragment.getTransitionView().setVisibility(View.VISIBLE);
		}

		_contentView.closeDrawers();

		// In preflight, outside the server preview, a back press with an empty back stack returns
		// to the project list instead of leaving the activity.
		if(MainApplication.isPreflight() && !isPreviewFromPhoneGapServer() && getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			_preferencesService.setString("PreflightOrientation", null);
			_preferencesService.setString("PreflightPublication", null);

			PreflightNavigator.goToDrawerActivity(this);
		}
		else
		{
			super.onBackPressed();

			// After the pop a different fragment is shown, so it is looked up again by tag, and
			// its context is pushed to keep _fragment and _collectionContext in step.
			_fragment = (CollectionFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
			if(_fragment != null)
			{
				if(_fragment.getCollectionContext() != null)
					setCollectionContext(_fragment.getCollectionContext());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is first offered to the navigation controller; if it consumes the key, the
		// default handling, and with it onBackPressed, is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Check if there is a sub-collection backstack on the fragment
			CollectionContext collectionContext = _fragment.getCollectionContext();
			if(collectionContext != null)
			{
				_referralMetrics.setMetrics(collectionContext.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);

				if(collectionContext.getNavigationController() != null)
				{
					if(collectionContext.getNavigationController().handleBackNavigation())
					{
						return true;
					}
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		// Only the first launch lets the event be populated; afterwards the event is reported as
		// handled without adding any text.
		if(MainApplication.getIsFirstActivityLaunch())
		{
			MainApplication.setIsFirstActivityLaunch(false);
			return super.dispatchPopulateAccessibilityEvent(event);
		}
		else
		{
			return true;
		}
	}

	private void refreshCollection()
	{
		final CollectionElement element = getCollectionElementInFocus();
		// Only elements whose content is a Collection are refreshed; the shell check and the
		// update check run on the background executor.
		if(element != null && element.getContentElement() instanceof Collection)
		{
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					if(!element.getContentElement().isShell())
					{
						element.getUnversionedReference().checkForUpdate();
					}
				}
			});
		}
	}

	/**
	 * Returns the element at the focus index of the current scroll position, or null when there is
	 * no context or the index is out of range: with 5 elements, focus 5 or -1 gives null.
	 */
	private CollectionElement getCollectionElementInFocus()
	{
		if(_fragment.getCollectionContext() != null)
		{
			CollectionScrollPosition csp = _fragment.getCollectionContext().getScrollPositionManager().getScrollPosition();
			List<CollectionElement> collectionElements = csp.getViewableElements();
			if(csp.getFocusIndex() >= 0 && csp.getFocusIndex() < collectionElements.size())
			{
				return collectionElements.get(csp.getFocusIndex());
			}
		}
		return null;
	}

	public HudViewController getHudViewController()
	{
		return _hudController;
	}

	/**
	 * Called with the fragment's context: the drawer and drawer icon follow it, and a parked
	 * target is handed over only while resumed. A null argument fails at getCollectionElement.
	 */
	public void setCollectionContext(CollectionContext collectionContext)
	{
		_collectionContext = collectionContext;
		if(_drawerView != null)
		{
			_drawerView.setCollectionContext(collectionContext);
		}
		updateDrawerToggle(_collectionContext.getCollectionElement());

		if(_navToUri != null && !isPaused())
		{
			_collectionContext.getNavigationController().handleNavToUri(_navToUri);
			_navToUri = null;
		}
	}

	public void navigateTo(Uri uri)
	{
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: %s", uri);

		// While paused, or before a context exists, the URI is parked for onResume or
		// setCollectionContext; otherwise it is handled at once.
		if(isPaused() || _collectionContext == null)
		{
			_navToUri = uri;
		}
		else
		{
			_collectionContext.getNavigationController().handleNavToUri(uri);
		}

		// While paused a "dps.action.finish" intent is also started in a new task; the instance it
		// creates finishes itself in onCreate when it is not the task root.
		if(isPaused())
		{
			Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
			intent.setAction("dps.action.finish");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainApplication.getAppContext().startActivity(intent);
		}

		// Any paywall dialog is dismissed in every case.
		PaywallDialogFragment.dismissDialog(CollectionActivity.this);
	}

	public void navigateTo(LoadAt loadAt, View sharedElement)
	{
		navigateTo(loadAt, sharedElement, false);
	}

	/**
	 * Three paths: flushBackStack restarts the activity in a cleared task carrying load_at; a
	 * fragment that is not resumed defers the call until it resumes; otherwise a new
	 * CollectionFragment replaces the current one on the back stack, with move and fade
	 * transitions from Lollipop on.
	 */
	@SuppressLint("NewApi")
	public void navigateTo(final LoadAt loadAt, final View sharedElement, final boolean flushBackStack)
	{
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: loadAt=%s, flushBackStack=%b", loadAt, flushBackStack);

		if(flushBackStack)
		{
			Intent intent = new Intent(CollectionActivity.this, CollectionActivity.class);
			intent.putExtra("load_at", loadAt);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			// Together with FLAG_ACTIVITY_NO_ANIMATION, this removes the restart animation.
			overridePendingTransition(0, 0);
		}
		else
		{
			if(_fragment != null && !_fragment.isResumed())
			{
				// addOnce makes the deferred call run one time; it re-enters with the same
				// arguments and takes the replace path if the fragment is resumed by then.
				_fragment.getResumedSignal().addOnce(new Signal.Handler<Void>()
				{
					@Override
					public void onDispatch(Void data)
					{
						_threadUtils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								navigateTo(loadAt, sharedElement, flushBackStack);
							}
						});
					}
				});
			}
			else
			{
				// We will push it to the back stack so the user can back out
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Transition trans = null;

				TransitionInflater inflator = TransitionInflater.from(this);

				// The outgoing fragment fades out only after the move transition's duration and
				// fades back in when returned to.
				if(_fragment != null && inflator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					trans = inflator.inflateTransition(android.R.transition.move);

					Fade fadeOut = new Fade();
					fadeOut.setStartDelay(trans.getDuration());

					_fragment.setExitTransition(fadeOut);

					Fade fadeBack = new Fade();

					_fragment.setReenterTransition(fadeBack);
				}

				// Using fragment transitions change the fragment in a standard way
				_fragment = new CollectionFragment();

				if(inflator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					if(sharedElement != null)
					{
						// Only a CardView shares its transition view; it is shown now and hidden
						// again when the shared return transition ends.
						if(sharedElement instanceof CardView)
						{
							CardView sharedCardElement = (CardView) sharedElement;
							sharedCardElement.showTransitionView();
						}

						_fragment.setSharedElementEnterTransition(trans);

						Transition sharedTrans = inflator.inflateTransition(android.R.transition.move);
						_fragment.setSharedElementReturnTransition(sharedTrans);

						sharedTrans.addListener(new SimpleTransitionListener()
						{
							@Override
							public void onTransitionEnd(Transition transition)
							{
								CollectionActivity.this._threadUtils.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										CardView sharedCardElement = (CardView) sharedElement;
										sharedCardElement.hideTransitionView();
									}
								});
							}
						});
					}

					// trans is non-null only when an earlier fragment existed; its end hides the
					// new fragment's transition view on the UI thread.
					if(trans != null)
					{
						trans.addListener(new SimpleTransitionListener()
						{
							@Override
							public void onTransitionEnd(Transition transition)
							{
								CollectionActivity.this._threadUtils.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										_fragment.hideTransitionView();
									}
								});
							}
						});
					}
				}

				// With a null loadAt the new fragment gets no arguments.
				if(loadAt != null)
				{
					Bundle fragmentBundle = new Bundle();
					fragmentBundle.putSerializable("load_at", loadAt);
					_fragment.setArguments(fragmentBundle);
				}


				// The shared view's transition name is given to the new fragment and mapped in the
				// transaction, so both sides of the shared-element transition match.
				if(sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					View transitionView = ((CardView) sharedElement).getTransitionView();
					_fragment.setTransitionName(transitionView.getTransitionName());
					fragmentTransaction.addSharedElement(transitionView, transitionView.getTransitionName());
				}

				// The back stack entry lets back return to the previous fragment, and
				// "fragment_tag" is the tag onBackPressed looks up afterwards.
				fragmentTransaction.addToBackStack(null);

				fragmentTransaction.replace(R.id.fragment_container, _fragment, "fragment_tag");
				fragmentTransaction.commit();
			}
		}
	}

	/**
	 * When the drawer collection is already shown, it navigates inside it and clears its back
	 * stack; otherwise it stores the target as the top-level content's scroll position and
	 * restarts through navigateTo with a flushed back stack.
	 */
	private void navigateToTlcElement(CollectionElement topLevelCollectionElement)
	{
		CollectionContext collectionContext = _fragment.getCollectionContext();

		// Can just navigate within the same frame
		if(collectionContext != null && collectionContext.getCollection().equals(collectionContext.getDrawerCollection()))
		{
			// Use the navigation controller if navigating within the same collection
			NavigationController navigationController = collectionContext.getNavigationController();
			// Animates only when the top-level content collection enables horizontal navigation.
			boolean animate = ((Collection) MainApplication.getPublication().getCurrent().getTopLevelContent().getContentElement()).isHorizontalNavigationEnabled();
			navigationController.navTo(topLevelCollectionElement, animate);
			navigationController.clearBackStack();
		}
		else
		{
			// Store the target as the top level content's scroll position and reload from the top level content
			CollectionElement tlcElement = MainApplication.getPublication().getCurrent().getTopLevelContent();
			// The scroll position is keyed by the name of the target's content element and
			// persisted in the background before the restart reads it.
			CollectionScrollPosition tlcScrollPosition = new CollectionScrollPosition(topLevelCollectionElement.getContentElement().getName());
			NavigationController.ScrollDescriptor tlcDescriptor = new NavigationController.ScrollDescriptor(CollectionActivity.this, false);
			tlcElement.setScrollPosition(tlcScrollPosition, tlcDescriptor, false);
			tlcElement.backgroundPersist();

			LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, tlcElement.getId(), null, null, collectionContext, null);

			navigateTo(loadAt, null, true);
		}
	}

	/**
	 * Pops one back stack entry per run and, if the same element is still shown, posts another
	 * run; it stops once the element changes or the back stack is empty.
	 */
	private class NavToParentRunnable implements Runnable
	{

	private final CollectionElement _currentCollectionElement;

		NavToParentRunnable(CollectionElement currentCollectionElement)
		{
			_currentCollectionElement = currentCollectionElement;
		}

		@Override
		public void run()
		{
			if(getSupportFragmentManager().getBackStackEntryCount() != 0)
			{
				CollectionActivity.this.onBackPressed();
				if(_fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement)
				{
					_threadUtils.postOnUiThread(new NavToParentRunnable(_currentCollectionElement), 0, false);
				}
			}
		}
	}

	public void navigateToParent()
	{
		// Starts from the element currently shown, so the pops continue until a different element
		// appears.
		_threadUtils.postOnUiThread(new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()), 0, false);
	}

	public void toggleHud()
	{
		if(_hudController != null)
		{
			_hudController.toggle();
		}
	}

	public boolean isSupportActionModeActive()
	{
		return _isSupportActionModeActive;
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode)
	{
		// Below Lollipop the mode is kept and focus changes are watched so they can end it; the
		// HUD is locked on screen on every API level.
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (_fragment != null))
		{
			CollectionContext collectionContext = _fragment.getCollectionContext();
			if(collectionContext != null)
			{
				collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
			}

			_actionMode = mode;
			_isSupportActionModeActive = true;
		}
		_hudController.lockShown();
		super.onSupportActionModeStarted(mode);
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode)
	{
		// Below Lollipop the scroll watcher is removed and the flag cleared; the HUD is unlocked
		// on every API level.
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (_fragment != null))
		{
			CollectionContext collectionContext = _fragment.getCollectionContext();
			if(collectionContext != null)
			{
				collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
			}

			_isSupportActionModeActive = false;
		}

		_hudController.unlock();
		super.onSupportActionModeFinished(mode);
	}

	/**
	 * Records one pending request so onActivityResult can route its result back; a later call
	 * replaces an earlier one.
	 */
	private class ActivityForResultRequest
	{
		public  DpsCordovaInterfaceImpl dpsCordovaInterface;
		public int requestCode;
	}

	private ActivityForResultRequest _activityForResultRequest = null;

	public void startActivityForResult(DpsCordovaInterfaceImpl dpsCordovaInterface, Intent intent, int requestCode, Bundle options) {
		_activityForResultRequest = new ActivityForResultRequest();
		_activityForResultRequest.dpsCordovaInterface = dpsCordovaInterface;
		_activityForResultRequest.requestCode = requestCode;
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result is forwarded only when its request code matches the last recorded request; any
		// other result gets only the default handling.
		if(_activityForResultRequest != null && _activityForResultRequest.requestCode == requestCode) {
			_activityForResultRequest.dpsCordovaInterface.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
