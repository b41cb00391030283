package com.cynovia.sitibv.dpp.russianews.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.browseview.view.UpdatePill;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallView;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.ArticleView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionDrawerLayout;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.EntityView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;
import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This factory creates views.
 *
 */
@Singleton
public class ViewFactory {

    /**
     * All fields are set by the injection adapter after construction. Created with new, they stay
     * null, and the paywall, pin and container builders then fail.
     */
    @Inject
    EntitlementService _entitlementService;

    @Inject
    AuthenticationModel _authModel;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    @Inject
    PinManager _pinManager;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    PurchasingService _purchasingService;

    @Inject
    DeviceUtils _deviceUtils;


    @Inject
    public ViewFactory() {
        // Default constructor for injection.
    }


    /**
     * Creates a SCROLL VIEW for a given ACTIVITY.
     *
     * @param activity ACTIVITY to create Scroll view for.
     * @return SCROLL VIEW
     */
    public ScrollView2D createScrollView(Activity activity) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, layout_ attributes on the layout's root are ignored, so the caller must
        // attach the view and give it layout params. The root must be a ScrollView2D or the cast
        // throws.
        return (ScrollView2D) inflater.inflate(R.layout.scroll_view_2d, null);
    }

    public void inflateVideoOverlayView(Context context, ViewGroup parentView) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null parent adds the layout straight to parentView. The return value, parentView
        // itself, is not needed.
        inflater.inflate(R.layout.video_overlay_view, parentView);
    }

    public void inflateVideoControls(Context context, ViewGroup parentView) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This also appends to parentView, so calling it twice adds the controls twice.
        inflater.inflate(R.layout.video_controls, parentView);
    }

    public ViewGroup createFullscreenVideoView(Activity activity) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent, the root's layout_ attributes are ignored until the caller adds the view
        // with its own params.
        return (ViewGroup) inflater.inflate(R.layout.fullscreen_video_view, null);
    }

    /**
     * Creates a ARTICLE VIEW for a given ACTIVITY.
     *
     * @param activity ACTIVITY to create ARTICLE view for.
     * @return ARTICLE VIEW
     */
    public ArticleView createArticleView(Activity activity) {

        // Creating the view
        return new ArticleView(activity);
    }

    /**
     * Creates a BROWSE VIEW for a given ACTIVITY.
     *
     * @param activity ACTIVITY to create Browse view for.
     * @return BROWSE VIEW
     */
    public EntityView createBrowseView(Activity activity) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout root must be an EntityView, or this line throws ClassCastException.
        return (EntityView) inflater.inflate(R.layout.browse_view, null);
    }

    /**
     * Creates a SPLASH SCREEN VIEW for a given ACTIVITY.
     *
     * @param activity ACTIVITY to create Splash Screen view for.
     * @param root     ROOT to use.
     * @return View of type SPLASH SCREEN VIEW
     */
    public SplashScreenView createSplashScreenView(Activity activity, ViewGroup root) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing root with attachToRoot false builds layout params from root but leaves attaching
        // to the caller.
        SplashScreenView splashView = (SplashScreenView) inflater.inflate(R.layout.splash_screen_view, root, false);

        // Initialising the View
        splashView.postConstruct();

        return splashView;
    }

    /**
     * Creates a PAYWALL VIEW for a given ACTIVITY.
     *
     * @param activity        ACTIVITY to create Paywall view for.
     * @param root            ROOT to use.
     * @param collection      COLLECTION to display a PAYWALL VIEW for.
     * @param contentDownload CONTENT ELEMENT passed on to the view.
     * @return View of type PAYWALL VIEW
     */
    public PaywallView createPaywallView(Activity activity, ViewGroup root, Collection collection, ContentElement contentDownload) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same rule as the splash screen: params come from root, and attaching is left to the
        // caller.
        PaywallView paywallView = (PaywallView) inflater.inflate(R.layout.paywall_view, root, false);

        // Initialising the View with the collection, the content element and the services it needs.
        paywallView.postConstruct(collection, contentDownload, _entitlementService, _authModel, _threadUtils, _executor, _settingsService, _purchasingService, _deviceUtils);

        return paywallView;
    }

    /**
     * Creates an Update Pill for a given ACTIVITY.
     *
     * @param activity ACTIVITY to create the Update Pill for.
     * @param root     ROOT to use.
     * @return UPDATE PILL
     */
    public UpdatePill createUpdatePill(Activity activity, ViewGroup root) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike the other views built against a root, no postConstruct runs here. The pill is
        // returned exactly as inflated.
        return (UpdatePill) inflater.inflate(R.layout.update_pill, root, false);
    }

    /**
     * Inflates a Pin View and initialises it with the Pin Manager.
     * @param activity ACTIVITY within which Pin View should be created.
     * @param root view group.
     * @return return Pin view
     */
    public PinView createPinView(Activity activity, ViewGroup root) {

        // Inflating the layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PinView pinView = (PinView) inflater.inflate(R.layout.pin_view, root, false);
        // The pin manager, thread utils and collection events reach the view only through this
        // call.
        pinView.postConstruct(_pinManager, _threadUtils, _collectionEvents);
        return pinView;
    }


    public CollectionView createCollectionFragmentLayout(Activity activity) {
      //inflate the layout and return it
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The caller attaches it and supplies layout params.
        return (CollectionView) inflater.inflate(R.layout.collection_fragment_view, null);
    }

    public CollectionDrawerLayout createCollectionViewContainer(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CollectionDrawerLayout fragmentContainerView = (CollectionDrawerLayout)inflater.inflate(R.layout.collection_view_container, null);
        // One status bar height pushes both the navigation pane and the toolbar below the status
        // bar. For example, a 24 px bar gives both a 24 px top margin.
        int statusBarHeight = _deviceUtils.getStatusBarHeight();
        final View navigationPane = fragmentContainerView.findViewById(R.id.navigationPane);
        // These casts hold only while navigationPane is a direct DrawerLayout child and toolbar a
        // direct AppBarLayout child. Moving either throws ClassCastException.
        final DrawerLayout.LayoutParams layoutParams = (android.support.v4.widget.DrawerLayout.LayoutParams) navigationPane.getLayoutParams();
        // Params are edited in place before the tree is attached, so the first layout pass reads
        // them without setLayoutParams.
        layoutParams.topMargin = statusBarHeight;
        final View toolbar = fragmentContainerView.findViewById(R.id.toolbar);
        final AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.topMargin = statusBarHeight;
        // Keep content clear of the soft navigation bar unless TalkBack is on
        if(Orientation.LANDSCAPE == _deviceUtils.getCurrentOrientation() && !MainApplication.isTablet()){
            // This view must be a direct FrameLayout child, or the cast on the next line throws.
            final View appBar = fragmentContainerView.findViewById(R.id.app_bar);
            final FrameLayout.LayoutParams appBarParams = (FrameLayout.LayoutParams) appBar.getLayoutParams();
            // With TalkBack on, the margin is reset to 0 rather than left alone. For example, a 48
            // px bar yields 48 or 0.
            appBarParams.rightMargin = !_deviceUtils.isTalkbackEnabled() ? _deviceUtils.getSoftNavigationBarWidth() : 0;
        } else {
            layoutParams.bottomMargin = !_deviceUtils.isTalkbackEnabled() ? _deviceUtils.getSoftNavigationBarHeight() : 0;
        }
        return fragmentContainerView;
    }

    /**
     * Restores the collection fragment from the saved state, or creates one and adds it to the activity
     * @param activity activity holding the fragment
     * @param savedInstanceState saved state, may be null
     * @param TAG tag of the fragment
     * @return the collection fragment
     */
    public CollectionFragment createCollectionFragment(FragmentActivity activity, Bundle savedInstanceState, String TAG) {
        CollectionFragment clFragment;
        // A fresh start always adds a new fragment; only a restored state looks up the saved one.
        if (savedInstanceState == null) {
            clFragment =   addFragment(activity, TAG);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            // getFragment reads the entry written by putFragment, so the saving side must use the
            // same TAG. A missing entry falls back to adding a new fragment.
            if(null == (clFragment = (CollectionFragment )fm.getFragment(savedInstanceState, TAG))){
                clFragment = addFragment(activity, TAG);
                return clFragment;
            }
        }

        return clFragment;
    }

    /**
     * commit() is asynchronous, so the fragment is not attached when this returns. Committing
     * after the activity saved its state throws IllegalStateException, and fragment_container must
     * exist in the activity's layout.
     */
    private CollectionFragment addFragment(FragmentActivity activity, String TAG) {
        CollectionFragment clFragment;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft =  fm.beginTransaction();
        clFragment = new CollectionFragment();
        ft.add(R.id.fragment_container, clFragment, TAG);
        ft.commit();
        return clFragment;
    }
}
