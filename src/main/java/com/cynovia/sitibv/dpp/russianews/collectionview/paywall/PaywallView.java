/*
 * Shows a lock overlay over protected or metered content, with a prompt to buy or sign in, a
 * status block and a scrolling list of offers. postConstruct must run once after the layout is
 * inflated: it finds the child views, picks a paywall mode from the content element and
 * entitlement settings, and wires click and layout listeners. goToPaywallScreen switches between
 * the lock screen and the offers screen, and updateLayoutParams then places the status group above
 * whichever of the two is showing. The offers-changed signal subscription is dropped on detach and
 * restored on re-attach. The background image is fetched on a background thread, then loaded with
 * Glide on the UI thread once the image view has a size.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.collect.ImmutableSet;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.auth.NativeAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.auth.WebViewAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.entitlement.Offer;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DynamicSizedImageHref;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.enums.AccessState;
import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SizeListeningImageView;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements both gesture interfaces only to return one listener that claims every touch, so
 * gestures over the paywall do not reach the views behind it.
 */
public class PaywallView extends FrameLayout implements HasOnDoubleTapListener, HasOnGestureListener
{
    /**
     * Chosen once in postConstruct. METERED is only for articles whose access state is metered
     * while metering is enabled. OFFERS_DIALOG is only for visible collections when a purchasing
     * service exists. Every other article or collection is PROTECTED.
     */
    private enum PaywallMode
    {
        PROTECTED,
        METERED,
        OFFERS_DIALOG
    }

    /**
     * LOCK shows the lock screen and the tap-to-purchase text; PURCHASE_OPTIONS hides both and
     * shows the offers group.
     */
    private enum PaywallScreen
    {
        LOCK,
        PURCHASE_OPTIONS
    }

    /**
     * Read once from the application context when the class loads, so MainApplication must already
     * have its context by the time the first PaywallView is created.
     */
    private static final int MARGIN_BOTTOM = (int)MainApplication.getAppContext().getResources().getDimension(R.dimen.paywall_tap_to_purchase_margin_bottom);
    /**
     * Bottom margin for the tap-to-purchase text on the offers screen: the normal margin plus the
     * paywall content height. With a 16 px margin and 300 px content height, the text sits 316 px
     * from the bottom.
     */
    private static final int TAP_TO_PURCHASE_MARGIN_BOTTOM_END = MARGIN_BOTTOM + (int)MainApplication.getAppContext().getResources().getDimension(R.dimen.paywall_content_height);

    private boolean _hasPostConstructed = false;
    /**
     * Stays null until the first updateAuthenticationState call, so that call always applies the
     * sign-in visibility. After that it holds the last applied value, and the status update in
     * updateStatusTextForProtectedArticle unboxes it.
     */
    private Boolean _showSignInOption = null;

    /**
     * Set and cleared by the transition and animator listeners. While it is true,
     * goToPaywallScreen drops animated requests.
     */
    private boolean _isAnimating = false;

    private Collection _collection = null;
    private ContentElement<?> _contentElement = null;
    private String _parentPath = null;
    private DynamicSizedImageHref _dynamicImageUrl = null;
    /**
     * Atomic flag so that only one background fetch starts for the current image view size. The
     * size listener clears it, so a new size fetches an image that fits.
     */
    private AtomicBoolean _hasLoadedImage = new AtomicBoolean(false);
    /**
     * Stays null until postConstruct. It also stays null if the content element is neither an
     * Article nor a Collection, and then no mode-specific branch anywhere runs.
     */
    private PaywallMode _paywallMode = null;

    // UI components.
    private View _offersViewGroup = null;
    private View _statusViewGroup = null;
    private TextView _statusTitleTextView = null;
    private TextView _statusSubtextTextView = null;
    private View _signInViewGroup = null;
    private TextView _tapToPurchaseView = null;
    private View _closeView = null;
    private OffersRecyclerView _offersRecyclerView = null;
    private View _gradientView = null;
    private SizeListeningImageView _backgroundImageView = null;

    // Services / models.
    private EntitlementService _entitlementService = null;
    private AuthenticationModel _authenticationModel = null;
    private ThreadUtils _threadUtils = null;
    private BackgroundExecutor _executor = null;
    private SettingsService _settingsService = null;
    private DeviceUtils _deviceUtils = null;

    // Dummy gesture listener to swallow all events inside the paywall.
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(final MotionEvent e)
        {
            // Returning true from onDown makes the gesture detector treat the whole gesture as
            // handled here.
            return true;
        }
    };

    // Set when detached so the offers signal is resubscribed and the offers refreshed on re-attach.
    private boolean _needsUpdateOnReAttach = false;

    /**
     * The signal delivers the product ids whose offers changed. The refresh runs only when that
     * set equals this collection's product ids, compared as sets, so the order of ids does not
     * matter. It goes through updateOffersOnUiThread so the view is touched on the UI thread,
     * whichever thread dispatches.
     */
    private final Signal.Handler<Set<String>> _offersChangedHandler = new Signal.Handler<Set<String>>()
    {
        @Override
        public void onDispatch(final Set<String> productIds)
        {
            if (productIds.equals(ImmutableSet.copyOf(_collection.getProductIds())))
            {
                updateOffersOnUiThread();
            }
        }
    };

    /**
     * Constructor used for inflation from XML. It does no setup, so postConstruct must be called
     * before the view is used.
     */
    public PaywallView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets up the view with its data and dependencies. Must only be called once.
     *
     * @param collection         The parent collection.
     * @param entitlementService The entitlement service.
     * @param authenticationModel    The authentication service.
     * @param threadUtils        The thread utils to use for main thread execution.
     * @param executor           The background executor to use to process images.
     * @param settingsService    The settings service.
     * @param purchasingService  Used to see if the user can purchase the content or not; may be null.
     * @param deviceUtils        The device utils.
     */
    public void postConstruct(Collection collection,
                              ContentElement contentElement,
                              final EntitlementService entitlementService,
                              final AuthenticationModel authenticationModel,
                              final ThreadUtils threadUtils,
                              final BackgroundExecutor executor,
                              final SettingsService settingsService,
                              final PurchasingService purchasingService,
                              final DeviceUtils deviceUtils)
    {
        // A second call would add every listener and signal handler again, so it fails at once.
        if (_hasPostConstructed)
        {
            throw new IllegalStateException("Must only call postConstruct once");
        }
        _hasPostConstructed = true;

        _contentElement = contentElement;

        // Grab hold of any components we always need to access.
        _entitlementService = entitlementService;
        _authenticationModel = authenticationModel;
        _threadUtils = threadUtils;
        _executor = executor;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;

        // These ids must exist in the inflated layout with the cast types. A wrong type throws
        // ClassCastException here; a missing view shows up later as a null dereference.
        _offersViewGroup = dpsFindViewById(R.id.paywall_purchase_offers);
        _statusTitleTextView = (TextView) dpsFindViewById(R.id.paywall_status_title);
        _statusSubtextTextView = (TextView) dpsFindViewById(R.id.paywall_status_subtext);
        _signInViewGroup = dpsFindViewById(R.id.paywall_sign_in_group);
        _offersRecyclerView = (OffersRecyclerView) dpsFindViewById(R.id.paywall_recyclerview_subscribe);
        _closeView = dpsFindViewById(R.id.paywall_close);
        _tapToPurchaseView = (TextView) dpsFindViewById(R.id.paywall_tap_to_purchase_txt);
        _backgroundImageView = (SizeListeningImageView) dpsFindViewById(R.id.paywall_background);

        // Listen for layout changes.
        addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            // Starts at 0, so the first layout with a real height triggers a re-layout. After
            // that, only height changes do. This keeps updateLayoutParams, which sets new layout
            // params, from running on every pass.
            private int _previousHeight = 0;

            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
            {
                final int newHeight = getMeasuredHeight();
                if (newHeight != _previousHeight)
                {
                    _previousHeight = newHeight;
                    updateLayoutParams();
                }
            }
        });

        // Listen for changes to the background image view dimensions.
        _backgroundImageView.setOnSizeChangedListener(new SizeListeningImageView.OnSizeChangedListener()
        {
            @Override
            public void onSizeChanged(final int width, final int height)
            {
                // A zero-size view cannot pick an image href. Clearing the flag before loadImage
                // lets a new fetch start for the new dimensions even if one already ran.
                if (width > 0 && height > 0)
                {
                    _hasLoadedImage.set(false);
                    loadImage();
                }
            }
        });

        // Re-layout whenever the height of the offers view group changes.
        _offersViewGroup.addOnLayoutChangeListener(new OnLayoutChangeListener()
        {
            // Kept per listener, apart from the paywall's own height, so that growth of the offers
            // list alone also re-places the status group.
            private int _previousHeight = 0;

            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
            {
                final int newHeight = _offersViewGroup.getMeasuredHeight();
                if (newHeight != _previousHeight)
                {
                    _previousHeight = newHeight;
                    updateLayoutParams();
                }
            }
        });

        _signInViewGroup.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Uses the application's current activity rather than this view's context to host
                // the dialog. The entitlement service decides between the web view sign-in and the
                // native sign-in.
                Activity activity = MainApplication.getCurrentActivity();
                if (_entitlementService.isAuthenticationUsingWebView())
                {
                    WebViewAuthenticationFragment.showAuthenticationDialog(activity);
                }
                else
                {
                    NativeAuthenticationFragment.showAuthenticationDialog(activity);
                }
            }
        });

        // Flip the text based on whether we can purchase content or not.
        if (purchasingService == null && _authenticationModel.hasAuthentication())
        {
            // Without a purchasing service, but with authentication configured, nothing can be
            // bought here. The prompt becomes a sign-in link that opens the same dialog as the
            // sign-in group. In every other case it opens the offers screen with animation.
            _tapToPurchaseView.setText(R.string.paywall_tap_to_sign_in);
            _tapToPurchaseView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    Activity activity = MainApplication.getCurrentActivity();
                    if (_entitlementService.isAuthenticationUsingWebView())
                    {
                        WebViewAuthenticationFragment.showAuthenticationDialog(activity);
                    }
                    else
                    {
                        NativeAuthenticationFragment.showAuthenticationDialog(activity);
                    }
                }
            });
        }
        else
        {
            _tapToPurchaseView.setText(R.string.paywall_tap_to_purchase);
            _tapToPurchaseView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    goToPaywallScreen(PaywallScreen.PURCHASE_OPTIONS, true);
                }
            });
        }

        // Make decisions on what 'mode' this paywall is in based on the content and
        // update the status text to be correct and know if we should listen for offers changed signal etc.
        _collection = collection;

        _statusViewGroup = dpsFindViewById(R.id.paywall_status_group);
        _gradientView = dpsFindViewById(R.id.paywall_gradient);

        // Set in code so the gradient drawable applies whatever the layout declares. OFFERS_DIALOG
        // later hides this view until the offers screen opens.
        _gradientView.setBackgroundResource(R.drawable.paywall_gradient);

        if (contentElement instanceof Article)
        {
            final Article article = (Article)contentElement;

            final AccessState accessState = article.getAccessState();
            // Metering needs both the article's metered state and metering enabled on the service.
            // A metered article with metering off falls through to PROTECTED.
            if (accessState == AccessState.METERED && entitlementService.isMeteringEnabled())
            {
                _paywallMode = PaywallMode.METERED;

                // Always show the status view.
                _statusViewGroup.setVisibility(View.VISIBLE);
            }
            else
            {
                _paywallMode = PaywallMode.PROTECTED;

                // Show the protected status group.
                dpsFindViewById(R.id.paywall_status_group_protected).setVisibility(View.VISIBLE);
                _statusTitleTextView.setText(_deviceUtils.getApplicationLabel());

                // Subscribe to offers changed so we can update offers again.
                _entitlementService.getOffersChangedSignal().add(_offersChangedHandler);
            }

            // Update the layout once the tap to purchase view has been measured.
            _tapToPurchaseView.addOnLayoutChangeListener(new OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom)
                {
                    if (_tapToPurchaseView.getMeasuredHeight() > 0)
                    {
                        _tapToPurchaseView.removeOnLayoutChangeListener(this);
                        updateLayoutParams();
                    }
                }
            });

            // Now we know the status we need to update the text labels.
            if (_paywallMode == PaywallMode.METERED)
            {
                _statusTitleTextView.setText(R.string.paywall_default_meter_message);

                // Pick the subtext matching the metering period.
                final String meteringPeriod = entitlementService.getMeteringPeriod();
                int id = R.string.paywall_status_subtext_metered_default;
                if ("day".equals(meteringPeriod))
                {
                    id = R.string.paywall_status_subtext_metered_daily;
                }
                else if ("week".equals(meteringPeriod))
                {
                    id = R.string.paywall_status_subtext_metered_weekly;
                }
                else if ("month".equals(meteringPeriod))
                {
                    id = R.string.paywall_status_subtext_metered_monthly;
                }

                _statusSubtextTextView.setText(id);
            }

            // Set up buttons which navigate between paywall and purchase options.
            _closeView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    goToPaywallScreen(PaywallScreen.LOCK, true);
                }
            });

            // Set up the recycler view and adapter.
            _offersRecyclerView.setCustomGesturesEnabled(true);
            _offersRecyclerView.setAdapter(new OffersAdapter(_collection, true, entitlementService, _executor));
        }
        else if (contentElement instanceof Collection)
        {
            // The cast below assumes the collection is a FilteredCollection and throws
            // ClassCastException otherwise. It is evaluated only when a purchasing service exists.
            _collection = (Collection)contentElement;

            // If we have purchasing service and the collection is visible.
            if (purchasingService != null && ((FilteredCollection)_collection).isVisible())
            {
                _paywallMode = PaywallMode.OFFERS_DIALOG;

                // Subscribe to offers changes.
                _entitlementService.getOffersChangedSignal().add(_offersChangedHandler);

                // Show the status and hide the lock screen controls.
                _statusViewGroup.setVisibility(View.VISIBLE);
                _statusTitleTextView.setText(_deviceUtils.getApplicationLabel());
                _statusSubtextTextView.setText(R.string.paywall_collection_status_visible_dialog_articles);
                // The close button, gradient and prompt are hidden because this mode skips the
                // lock screen. onAttachedToWindow moves straight to the offers screen, which shows
                // the gradient again.
                _closeView.setVisibility(View.GONE);
                _gradientView.setVisibility(View.INVISIBLE);
                _tapToPurchaseView.setVisibility(View.INVISIBLE);

                // Set up the recycler view and adapter.
                _offersRecyclerView.setCustomGesturesEnabled(false);
                _offersRecyclerView.setAdapter(new OffersAdapter(_collection, false, entitlementService, _executor));
            }
            else
            {
                // We can only show signed in or not.
                _paywallMode = PaywallMode.PROTECTED;

                // Update the status text for the collection.
                updateStatusTextForProtectedCollection();
            }
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Posted rather than run inside the attach callback, so the animated switch to the offers
        // screen starts on a later message-loop pass, after attachment has finished.
        if (_paywallMode == PaywallMode.OFFERS_DIALOG)
        {
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Immediately send user to View offers where it's suitable.
                    goToPaywallScreen(PaywallScreen.PURCHASE_OPTIONS, true);
                }
            });
        }

        // Set only by onDetachedFromWindow. A first attach therefore neither subscribes again nor
        // refreshes.
        if (_needsUpdateOnReAttach)
        {
            _needsUpdateOnReAttach = false;

            // Resubscribe to the offers changed signal.
            _entitlementService.getOffersChangedSignal().add(_offersChangedHandler);

            // Refresh the offers in case they changed while detached.
            updateOffersOnUiThread();
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Metered paywalls never subscribed, so only these two modes remove the handler and ask to
        // be refreshed on re-attach.
        if (_paywallMode == PaywallMode.PROTECTED || _paywallMode == PaywallMode.OFFERS_DIALOG)
        {
            _entitlementService.getOffersChangedSignal().remove(_offersChangedHandler);
            _needsUpdateOnReAttach = true;
        }
    }

    /**
     * Every child lookup in this class goes through this one package-private method.
     */
    View dpsFindViewById(int id)
    {
        return findViewById(id);
    }

    /**
     * Slide and ChangeBounds are added only when the SDK is at least Lollipop. Below that, only
     * the fade runs, and layout changes for the lock screen wait until the transition ends.
     */
    @SuppressLint("NewApi")
    private void goToPaywallScreen(final PaywallScreen screen, boolean animate)
    {
        final View lockScreen = dpsFindViewById(R.id.paywall_lock_screen);
        boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (animate)
        {
            // Only animated requests are dropped during an animation. A call with animate false
            // always applies the screen change.
            if (_isAnimating)
            {
                return;
            }

            final TransitionSet set = new TransitionSet();
            set.setDuration(500);

            final Fade fade = new Fade();

            // In OFFERS_DIALOG the fade targets only the gradient. In other modes it has no
            // target, so it applies to every view that changes visibility under this view.
            if (_paywallMode == PaywallMode.OFFERS_DIALOG)
            {
                fade.addTarget(_gradientView);
            }

            set.addTransition(fade);

            if (isLollipopOrAbove)
            {
                final Slide lockScreenSlide = new Slide(Gravity.TOP);
                lockScreenSlide.addTarget(lockScreen);
                set.addTransition(lockScreenSlide);

                final ChangeBounds tapToPurchaseChange = new ChangeBounds();
                tapToPurchaseChange.addTarget(_tapToPurchaseView);
                set.addTransition(tapToPurchaseChange);

                final ChangeBounds statusChange = new ChangeBounds();
                statusChange.addTarget(_statusViewGroup);
                set.addTransition(statusChange);

                final Slide offersSlide = new Slide(Gravity.BOTTOM);
                offersSlide.addTarget(_offersViewGroup);
                set.addTransition(offersSlide);
            }

            // Copied into a final local so the anonymous listener below can read it.
            final boolean isLollipopOrAbove_ = isLollipopOrAbove;

            set.addListener(new Transition.TransitionListener()
            {
                @Override
                public void onTransitionStart(Transition transition)
                {
                    _isAnimating = true;
                }

                @Override
                public void onTransitionEnd(Transition transition)
                {
                    _isAnimating = false;

                    // Below Lollipop the LOCK case in the switch changes no margins and does not
                    // re-layout. This call places the status group once the fade has finished. A
                    // non-animated LOCK switch below Lollipop gets no re-layout here.
                    if (!isLollipopOrAbove_)
                    {
                        if (screen == PaywallScreen.LOCK)
                        {
                            updateLayoutParams();
                        }
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition)
                {
                    _isAnimating = false;
                }
                @Override
                public void onTransitionPause(Transition transition){}

                @Override
                public void onTransitionResume(Transition transition){}
            });

            // Records the current state of the view tree before the switch below changes
            // visibility and margins, so those changes are what get animated. It has to run before
            // the switch.
            TransitionManager.beginDelayedTransition(this, set);
        }

        switch (screen)
        {
            case LOCK:
                lockScreen.setVisibility(View.VISIBLE);
                _tapToPurchaseView.setVisibility(View.VISIBLE);
                _offersViewGroup.setVisibility(View.INVISIBLE);

                if (_paywallMode == PaywallMode.PROTECTED)
                {
                    _statusViewGroup.setVisibility(View.INVISIBLE);
                }

                if (isLollipopOrAbove)
                {
                    // Puts the prompt back at the normal bottom margin before re-placing the
                    // status group, since the else branch of updateLayoutParams reads this margin.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)_tapToPurchaseView.getLayoutParams();
                    params.bottomMargin = MARGIN_BOTTOM;
                    _tapToPurchaseView.setLayoutParams(params);
                    updateLayoutParams();
                }
                break;
            case PURCHASE_OPTIONS:
                lockScreen.setVisibility(View.INVISIBLE);
                _tapToPurchaseView.setVisibility(View.INVISIBLE);
                _offersViewGroup.setVisibility(View.VISIBLE);

                if (_paywallMode == PaywallMode.PROTECTED)
                {
                    _statusViewGroup.setVisibility(View.VISIBLE);
                }

                // Only OFFERS_DIALOG reveals the gradient. Every other mode raises the prompt by
                // the content height, so on Lollipop and later ChangeBounds moves it up while it
                // fades.
                if (_paywallMode == PaywallMode.OFFERS_DIALOG)
                {
                    _gradientView.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (isLollipopOrAbove)
                    {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)_tapToPurchaseView.getLayoutParams();
                        params.bottomMargin = TAP_TO_PURCHASE_MARGIN_BOTTOM_END;
                        _tapToPurchaseView.setLayoutParams(params);
                    }
                }

                // Runs on every API level for this screen, because the offers group is now visible
                // and the status group has to sit right above it.
                updateLayoutParams();
                break;
            default:
                throw new IllegalArgumentException("Unhandled screen type: " + screen);
        }
    }

    private void updateLayoutParams()
    {
        // The status group floats over everything, so only its top margin is computed. It goes
        // right above the offers group when the offers are visible, and above the tap-to-purchase
        // text otherwise.
        final FrameLayout.LayoutParams statusViewLayoutParams = (FrameLayout.LayoutParams)_statusViewGroup.getLayoutParams();
        if (_offersViewGroup.getVisibility() == View.VISIBLE)
        {
            // Now it's a case of figuring out the correct size for us, note, status view is its own thing and remains floated over everything.
            int statusViewHeight = _statusViewGroup.getMeasuredHeight();
            // With a paywall height of 1000 and a status height of 200, the offers may take at
            // most 800.
            int availableHeight = getMeasuredHeight() - statusViewHeight;

            // Measure the offers view with the view height minus the status view height as its maximum height.
            _offersViewGroup.measure(LayoutParams.MATCH_PARENT,
                                     MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));


            final FrameLayout.LayoutParams offersLayoutParams = (FrameLayout.LayoutParams)_offersViewGroup.getLayoutParams();

            // Limit the offers height to the available height.
            offersLayoutParams.height = Math.min(_offersViewGroup.getMeasuredHeight(), availableHeight);

            // Then update the status view top margin to fit.
            statusViewLayoutParams.topMargin = getMeasuredHeight() - offersLayoutParams.height - statusViewHeight;

            _offersViewGroup.setLayoutParams(offersLayoutParams);
        }
        else
        {
            // We base the layout for the status group on the tap to purchase text view.
            final FrameLayout.LayoutParams tapToPurchaseViewLayoutParams = (FrameLayout.LayoutParams)_tapToPurchaseView.getLayoutParams();
            // With a paywall height of 1000, a prompt margin of 40, a prompt height of 60 and a
            // status height of 200, the status group starts at 700, directly above the prompt.
            statusViewLayoutParams.topMargin = getMeasuredHeight() -
                                               tapToPurchaseViewLayoutParams.bottomMargin -
                                               _tapToPurchaseView.getMeasuredHeight() -
                                               _statusViewGroup.getMeasuredHeight();
        }

        _statusViewGroup.setLayoutParams(statusViewLayoutParams);
    }

    @SuppressLint("NewApi")
    public void hidePaywall()
    {
        // Assumed we've measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Circular hide centred on the view, shrinking from half the longer side to zero. On a
            // 1080 by 1920 view it starts at (540, 960) with a radius of 960.
            final int cx = getMeasuredWidth() / 2;
            final int cy = getMeasuredHeight() / 2;

            // We need the largest of the two.
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            final int offset = Math.max(width, height) / 2;
            final Animator animator = ViewAnimationUtils.createCircularReveal(this, cx, cy, offset, 0);
            animator.setDuration(700);
            animator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(final Animator animation)
                {
                    super.onAnimationStart(animation);
                    _isAnimating = true;
                }

                @Override
                public void onAnimationEnd(final Animator animation)
                {
                    super.onAnimationEnd(animation);
                    // GONE is set only when the reveal ends. A cancelled animation clears the flag
                    // but leaves the paywall visible.
                    PaywallView.this.setVisibility(View.GONE);
                    _isAnimating = false;
                    PaywallView.this.clearAnimation();
                }

                @Override
                public void onAnimationCancel(final Animator animation)
                {
                    super.onAnimationCancel(animation);
                    _isAnimating = false;
                }
            });
            animator.start();
        }
        else
        {
            // Below Lollipop, setVisibility right after beginDelayedTransition lets the fade
            // animate the change to GONE.
            final Fade fade = new Fade();
            fade.setDuration(700);
            fade.addListener(new Transition.TransitionListener()
            {
                @Override
                public void onTransitionStart(Transition transition)
                {
                    _isAnimating = true;
                }

                @Override
                public void onTransitionEnd(Transition transition)
                {
                    _isAnimating = false;
                    PaywallView.this.clearAnimation();
                }

                @Override
                public void onTransitionCancel(Transition transition)
                {
                    _isAnimating = false;
                }
                @Override
                public void onTransitionPause(Transition transition){}

                @Override
                public void onTransitionResume(Transition transition){}
            });
            TransitionManager.beginDelayedTransition(this, fade);
            setVisibility(View.GONE);
        }
    }

    /**
     * Stores the location of the image, then tries to load it. If the image view has no size yet,
     * loadImage returns early and the size listener from postConstruct starts the fetch later.
     */
    public void setImageViewUrl(final String parentPath, final DynamicSizedImageHref url)
    {
        _parentPath = parentPath;
        _dynamicImageUrl = url;
        loadImage();
    }

    public void setTitle(final String title)
    {
        TextView tv = (TextView) dpsFindViewById(R.id.paywall_lock_screen_title);
        tv.setText(title);
    }

    public void setAuthor(final String author)
    {
        final View authorView = dpsFindViewById(R.id.paywall_lock_screen_author);
        // A null or empty author hides the line. Otherwise the author is put into the format
        // string from resources.
        if (author == null || author.isEmpty())
        {
            authorView.setVisibility(View.GONE);
        }
        else
        {
            authorView.setVisibility(View.VISIBLE);
            ((TextView)authorView).setText(String.format(getResources().getString(R.string.paywall_lock_screen_author), author));
        }
    }

    /**
     * Call this after sign-in or sign-out. The sign-in group shows only when authentication is
     * configured and the user is not signed in.
     */
    public void updateAuthenticationState()
    {
        // Update the status text and the sign in option based on whether we've just signed in or signed out.
        final boolean showSignInOption = _authenticationModel.hasAuthentication() && !_authenticationModel.isSignedIn();
        // The work below runs on the first call and then only when the computed value flips, so
        // repeated calls with the same state change nothing.
        final boolean showSignInOptionChanged = (_showSignInOption == null) || (_showSignInOption.booleanValue() != showSignInOption);
        if (showSignInOptionChanged)
        {
            _showSignInOption = showSignInOption;

            // Update the status text for the protected paywall.
            if (_paywallMode == PaywallMode.PROTECTED)
            {
                if (_contentElement instanceof Article)
                {
                    updateStatusTextForProtectedArticle();
                }
                else if (_contentElement instanceof  Collection)
                {
                    updateStatusTextForProtectedCollection();
                }
            }

            _signInViewGroup.setVisibility(showSignInOption ? View.VISIBLE : View.GONE);
            updateLayoutParams();
        }
    }

    /**
     * Gives direct access to the background image view, which loadImage fills.
     */
    public ImageView getBackgroundImageView()
    {
        return _backgroundImageView;
    }

    /**
     * Make dummy gesture listener for any paywall view to not pass through scrolling events from this.
     *
     * @return Dummy gesture listener implementation to not propagate gestures from the paywall.
     */
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    /**
     * Does nothing outside PROTECTED, although updateOffersOnUiThread calls it in every mode. It
     * relies on updateAuthenticationState having set the sign-in flag. The wording for signed-out
     * users depends on whether the collection currently has any offers: null or empty picks the
     * collection message.
     */
    private void updateStatusTextForProtectedArticle()
    {
        if (_paywallMode == PaywallMode.PROTECTED)
        {
            if (_showSignInOption)
            {
                _statusSubtextTextView.setText(R.string.paywall_status_subtext_if_one_is_purchased_sign_in);
            }
            else
            {
                final List<Offer> offers = _entitlementService.getExistingOffers(_collection);
                if (offers != null && !offers.isEmpty())
                {
                    _statusSubtextTextView.setText(R.string.paywall_status_subtext_article_if_not_purchased);
                }
                else
                {
                    _statusSubtextTextView.setText(R.string.paywall_status_subtext_collection_if_not_purchased);
                }
            }
        }
    }

    /**
     * Shows the protected status group and the lock screen, and hides the close button. Signed-in
     * users see the not-purchased title and subtext with the prompt hidden; signed-out users keep
     * the prompt as it is.
     */
    private void updateStatusTextForProtectedCollection()
    {
        dpsFindViewById(R.id.paywall_status_group_protected).setVisibility(View.VISIBLE);

        dpsFindViewById(R.id.paywall_lock_screen).setVisibility(View.VISIBLE);
        _closeView.setVisibility(View.GONE);

        if (_authenticationModel.isSignedIn())
        {
            _statusViewGroup.setVisibility(View.VISIBLE);
            _statusTitleTextView.setText(R.string.paywall_collection_status_not_purchased_title);
            _statusSubtextTextView.setText(R.string.paywall_collection_status_not_purchased_subtext);
            _tapToPurchaseView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateOffersOnUiThread()
    {
        // Reading the offers, the status update and the adapter update all happen together on the
        // UI thread, so the adapter never sees offers from a different read.
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final List<Offer> offers = _entitlementService.getExistingOffers(_collection);

                DpsLog.d(DpsLogCategory.OFFERS, "Offers changed. Updating paywall offers for element %s to %s", _collection.getId(), offers);

                // Update the status text.
                updateStatusTextForProtectedArticle();

                // Update the offers in the offers adapter.
                final OffersAdapter adapter = (OffersAdapter)_offersRecyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.setOffers(offers);
                }

                // A change in the number of offers changes the offers height, so the status group
                // is placed again.
                updateLayoutParams();
            }
        });
    }

    private void loadImage()
    {
        // Needs both a path and an href from setImageViewUrl and a laid-out image view. Without
        // them it returns quietly and waits for the other trigger.
        if (_parentPath != null && _dynamicImageUrl != null && _backgroundImageView.getWidth() > 0 && _backgroundImageView.getHeight() > 0)
        {
            // compareAndSet lets exactly one caller start the fetch until the flag is cleared
            // again by a size change.
            if (_hasLoadedImage.compareAndSet(false, true))
            {
                // Retrieve the image asset on a background thread.
                _executor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Builds the delivery URL for the current view size and the device's
                            // image size percent on the background thread. If it throws
                            // IOException, the error is logged and the flag stays set, so no retry
                            // happens until the size changes.
                            final String url = _settingsService.createDeliveryUrl(_parentPath,
                                                                                  _dynamicImageUrl.getHrefForSize(_backgroundImageView.getWidth(),
                                                                                                                  _backgroundImageView.getHeight(),
                                                                                                                  _deviceUtils.getImageSizePercent()));

                            DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Fetching paywall background %s", url);
                            DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "paywall %s x %s url: %s", _backgroundImageView.getWidth(),_backgroundImageView.getHeight(), url );

                            _threadUtils.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (url != null)
                                    {
                                        // The view's context has to be the Activity itself for
                                        // this cast. Glide loads only while that activity has not
                                        // been destroyed, and caches the source image on disk.
                                        final Activity activity = (Activity)getContext();
                                        if (activity != null && !activity.isDestroyed())
                                        {
                                            Glide.with(activity)
                                                 .load(url)
                                                 .centerCrop()
                                                 .crossFade()
                                                 .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                 .into(PaywallView.this._backgroundImageView);
                                        }
                                    }
                                }
                            });
                        }
                        catch (IOException e)
                        {
                            DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Failed to get paywall thumbnail url");
                        }
                    }
                });
            }
        }
    }
}
