/*
 * Dagger 1 binding that both creates CollectionActivity instances and fills the injected fields of
 * existing ones. The graph first calls attach, which resolves one binding per injected field and
 * one members binding for the superclass DpsActivity. It then calls getDependencies, which reports
 * all of them as members-injection dependencies. Afterwards get or injectMembers copies each
 * binding's current value into the matching package-visible field of the activity and finally lets
 * the superclass binding fill its own fields. Every Binding field here stays null until attach has
 * run, so that call must come before get or injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureListener;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel;
import com.cynovia.sitibv.dpp.russianews.push.PushService;
import com.cynovia.sitibv.dpp.russianews.socialshare.SocialShareService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A provider for CollectionActivity
 *
 */
@SuppressWarnings("unchecked")
public final class CollectionActivity$$InjectAdapter
	extends Binding<CollectionActivity>
	implements Provider<CollectionActivity>, MembersInjector<CollectionActivity>
{
	private Binding<SocialShareService> _socialShareService;
	private Binding<ViewControllerFactory> _controllerFactory;
	private Binding<RendererFactory> _rendererFactory;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<BackgroundExecutor> _executor;
    private Binding<DpsGestureDetector> _gestureDetector;
	private Binding<DpsGestureListener> _gestureListener;
	private Binding<ViewFactory> _viewFactory;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<PreferencesService> _preferencesService;
	private Binding<ReferralMetrics> _referralMetrics;
	private Binding<CollectionViewUtils> _collectionViewUtils;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<AuthenticationModel> _authenticationModel;
	private Binding<PreflightModel> _preflightModel;
	private Binding<AnalyticsTracker> _analyticsTracker;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<PushService> _pushService;
	private Binding<SearchEvents> _searchEvents;

	/**
	 * Members-only binding for the superclass, used so DpsActivity's own injected fields are
	 * filled on the same instance.
	 */
	private Binding<DpsActivity> supertype;

	/**
	 * Creates a new CollectionActivity$$InjectAdapter.
	 */
	public CollectionActivity$$InjectAdapter()
	{
		// The first key provides whole instances and the second, prefixed "members/", injects into
		// an existing instance; false marks the binding as not a singleton, so each get call
		// builds a new activity, and CollectionActivity.class is passed as the type that requires
		// it.
		super("com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity",
			"members/com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity",
			false, CollectionActivity.class);
	}

	/**
	 * Each dependency is looked up by the fully qualified name of its type and loaded through this
	 * adapter's class loader, so a key string that does not match the field's type exactly cannot
	 * be linked.
	 */
	@Override
	public void attach(Linker linker)
	{
		// The linker returns an untyped binding, so each cast is unchecked; the class-level
		// SuppressWarnings covers all of them.
		_socialShareService = (Binding<SocialShareService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.socialshare.SocialShareService", CollectionActivity.class, getClass().getClassLoader());

		_controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory", CollectionActivity.class, getClass().getClassLoader());

		_rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.RendererFactory", CollectionActivity.class, getClass().getClassLoader());

		_bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.image.BitmapFactory", CollectionActivity.class, getClass().getClassLoader());

		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CollectionActivity.class, getClass().getClassLoader());
		_gestureDetector = (Binding<DpsGestureDetector>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector", CollectionActivity.class, getClass().getClassLoader());
		_gestureListener = (Binding<DpsGestureListener>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureListener", CollectionActivity.class, getClass().getClassLoader());

		_viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", CollectionActivity.class, getClass().getClassLoader());

		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", CollectionActivity.class, getClass().getClassLoader());

		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", CollectionActivity.class, getClass().getClassLoader());

		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", CollectionActivity.class, getClass().getClassLoader());

		_referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", CollectionActivity.class, getClass().getClassLoader());

		_collectionViewUtils = (Binding<CollectionViewUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils", CollectionActivity.class, getClass().getClassLoader());

		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", CollectionActivity.class, getClass().getClassLoader());

		_authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", CollectionActivity.class, getClass().getClassLoader());

		_preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel", CollectionActivity.class, getClass().getClassLoader());

		_analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", CollectionActivity.class, getClass().getClassLoader());

		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", CollectionActivity.class, getClass().getClassLoader());

		_pushService = (Binding<PushService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.push.PushService", CollectionActivity.class, getClass().getClassLoader());

		_searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", CollectionActivity.class, getClass().getClassLoader());

		// Requested as a members key with mustHaveInjections false, so the superclass is accepted
		// even if it declares no injectable members, and with library true.
		supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.utils.DpsActivity", CollectionActivity.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * All bindings go into the members-injection set and none into the get set, because the
	 * activity is built with its no-argument constructor and every dependency reaches it through a
	 * field.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		injectMembersBindings.add(_socialShareService);
		injectMembersBindings.add(_controllerFactory);
		injectMembersBindings.add(_rendererFactory);
		injectMembersBindings.add(_bitmapFactory);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_gestureDetector);
		injectMembersBindings.add(_gestureListener);
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_referralMetrics);
		injectMembersBindings.add(_collectionViewUtils);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_authenticationModel);
		injectMembersBindings.add(_preflightModel);
		injectMembersBindings.add(_analyticsTracker);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_pushService);
		injectMembersBindings.add(_searchEvents);

		// The superclass binding is reported as well, so the graph links it together with the
		// field bindings before injection.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Builds the activity with its no-argument constructor and then fills its fields; that
	 * constructor already injects the instance through the application graph, so fields set there
	 * are assigned again here.
	 */
	@Override
	public CollectionActivity get()
	{
		CollectionActivity result = new CollectionActivity();
		injectMembers(result);
		return result;
	}

	/**
	 * Each get call may return a new object or a shared one depending on how that type is bound in
	 * the graph; the order of assignments does not matter because no field is read here.
	 */
	@Override
	public void injectMembers(CollectionActivity object)
	{
		object._socialShareService = _socialShareService.get();
		object._controllerFactory = _controllerFactory.get();
		object._rendererFactory = _rendererFactory.get();
		object._bitmapFactory = _bitmapFactory.get();
		object._executor = _executor.get();
		object._gestureDetector = _gestureDetector.get();
		object._gestureListener = _gestureListener.get();
		object._viewFactory = _viewFactory.get();
		object._deviceUtils = _deviceUtils.get();
		object._settingsService = _settingsService.get();
		object._preferencesService = _preferencesService.get();
		object._referralMetrics = _referralMetrics.get();
		object._collectionViewUtils = _collectionViewUtils.get();
		object._threadUtils = _threadUtils.get();
		object._authenticationModel = _authenticationModel.get();
		object._preflightModel = _preflightModel.get();
		object._analyticsTracker = _analyticsTracker.get();
		object._networkUtils = _networkUtils.get();
		object._pushService = _pushService.get();
		object._searchEvents = _searchEvents.get();

		// Runs after this class's fields are set, so superclass members are filled last, using the
		// binding resolved at the end of attach.
		supertype.injectMembers(object);
	}
}
