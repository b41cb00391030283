/*
 * Base controller for one collection element's page. It tracks the page's distance from the
 * focused element, its visibility and its page index, lays its view out as one page in a
 * horizontal row, and stacks overlay views (splash screen, paywall, update pill) on its
 * EntityView. Moving into focus pushes the collection and content element to the HUD controller.
 * Subclasses supply the view, the lifecycle handling and the download and load state, and call
 * onFinishedDownloading or onFinishedLoading to dispatch the matching signals. Property-change
 * handlers show or hide the update pill, and a tap on the pill updates the publication and
 * restarts CollectionActivity at the top-level content.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.browseview.view.UpdatePill;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.EntityView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DynamicSizedImageHref;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public abstract class AbstractEntityViewController
{
	protected final CollectionContext _context;
	protected final ViewFactory _viewFactory;
	protected final BackgroundExecutor _backgroundExecutor;
	protected final ThreadUtils _threadUtils;
	protected final DeviceUtils _deviceUtils;
	
	protected final CollectionElement _collectionElement;
	private ContentElement _contentElement = null;
	
	private WindowSize _windowSize = new WindowSize();
	protected Dimension _maxDimension = null;
	
	private boolean _isVisible = false;
	/**
	 * Distance 0 means focused. Integer.MAX_VALUE is the far-away value that unloadController
	 * restores.
	 */
	private int _distanceFromFocusElement = Integer.MAX_VALUE;
	/**
	 * Stays -1 until setMaxDimensions records a page index.
	 */
	private int _viewableElementIndex = -1;
	
	private SplashScreenView _splashScreenView = null;
	/**
	 * Ensures the splash title and thumbnail are applied at most once per controller, even across
	 * repeated show calls.
	 */
	private boolean _splashScreenMetadataShown = false;
	
	private PaywallView _paywallView = null;
	
	@Inject AuthenticationModel _authenticationModel;
	
	protected UpdatePill _updatePill = null;
	/**
	 * Records the state that updateUpdatePill last asked for. It is set before the UI-thread work
	 * runs, so repeated calls post no duplicate show or hide.
	 */
	protected boolean _isUpdatePillShown = false;
	
	private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedDownloadingSignal;
	private final SignalFactory.SignalImpl<AbstractEntityViewController> _finishedLoadingSignal;
	
	// Whether the article should respect it's intent to load or these rules have been violated
	protected volatile boolean _preventContentLoading = false;
	
	@SuppressWarnings("boxing")
	public AbstractEntityViewController(CollectionContext context, CollectionElement collectionElement, ContentElement contentElement, int distanceFromFocusElement, int viewableElementIndex, boolean preventContentLoading, ViewFactory viewFactory, BackgroundExecutor backgroundExecutor, ThreadUtils threadUtils, DeviceUtils deviceUtils, SignalFactory signalFactory)
	{
		// Rejected up front because focus checks and HUD updates dereference the context.
		if (context == null)
		{
			throw new IllegalArgumentException("Context must not be null");
		}
		
		_context = context;
		_distanceFromFocusElement = distanceFromFocusElement;
		_viewableElementIndex = viewableElementIndex;
		_preventContentLoading = preventContentLoading;
		
		_viewFactory = viewFactory;
		_backgroundExecutor = backgroundExecutor;
		_threadUtils = threadUtils;
		_deviceUtils = deviceUtils;
		
		_collectionElement = collectionElement;
		
		_finishedDownloadingSignal = signalFactory.<AbstractEntityViewController>createSignal();
		_finishedLoadingSignal = signalFactory.createSignal();
		
		// Called last so the fields it reads are already set. isFocused needs
		// _distanceFromFocusElement and _context, so a controller built at distance 0 with a
		// resumed fragment updates the HUD immediately.
		setContentElement(contentElement);
	}
	
	public abstract EntityView getView();
	
	void setMaxDimensions(Dimension maxDimensions, int pageIndex)
	{
		// Relayout happens only when the dimensions differ or the page index changed. A null
		// maxDimensions skips the layout but still records the index below. Each page sits at
		// leftMargin = width * index, so width 768 on page 2 gives a margin of 1536 and the pages
		// line up side by side.
		if (maxDimensions != null && (!maxDimensions.equals(_maxDimension) || _viewableElementIndex != pageIndex))
		{
			_maxDimension = maxDimensions;
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(_maxDimension.width, _maxDimension.height);
			layoutParams.leftMargin = _maxDimension.width * pageIndex;
			
			final View v = getView();
			v.setLayoutParams(layoutParams);
		}
		
		
		// Updated after the layout check because that check compares against the old index.
		if (_viewableElementIndex != pageIndex)
		{
			_viewableElementIndex = pageIndex;
		}
	}
	
	void setDistanceFromFocusCollectionElement(int distanceFromCurrentCollectionElement, boolean isVisible)
	{
		// Visibility is recorded on every call, even when the distance is unchanged.
		_isVisible = isVisible;
		
		if (distanceFromCurrentCollectionElement != _distanceFromFocusElement)
		{
			_distanceFromFocusElement = distanceFromCurrentCollectionElement;
			
			// The HUD is notified only on the transition into distance 0, not again while the page
			// stays focused.
			if (_distanceFromFocusElement == 0)
			{
				_context.getHudViewController().setFocusContent(_collectionElement, _contentElement);
			}
		}
		
		// To be overridden by subclasses
	}
	
	protected void setContentElement(ContentElement contentElement)
	{
		// This is a reference comparison, so passing the same instance again skips the HUD update.
		if (_contentElement != contentElement)
		{
			_contentElement = contentElement;
			
			if (isFocused())
			{
				// Update the HUD
				_context.getHudViewController().setFocusContent(_collectionElement, _contentElement);
			}
		}
	}
	
	void setArticleScaleToDefault()
	{
		// To be overridden by subclasses
	}
	
	void updateFlattenedArticlePosition(int zIndex)
	{
		// To be overridden by subclasses
	}
	
	void setImmediateVisibility(boolean isVisible)
	{
		_isVisible = isVisible;
	}
	
	public void unloadController()
	{
		_distanceFromFocusElement = Integer.MAX_VALUE;
		_isVisible = false;
	}
	
	WindowSize getWindowSize()
	{
		return _windowSize;
	}
	
	int getViewableElementIndex()
	{
		return _viewableElementIndex;
	}
	
	protected boolean isVisible()
	{
		return _isVisible;
	}
	
	protected boolean isFocused()
	{
		// Both conditions are required, so a paused fragment never pushes focus content to the
		// HUD.
		return _distanceFromFocusElement == 0 && _context.getFragment().isResumed();
	}
	
	void updateWindowSize(WindowSize maxSize)
	{
		// By default each controller takes one vertical slice from the shared maxSize budget.
		maxSize.consumeVerticalSlice();
	}
	
	abstract void setContentLifecycle(WindowLocation position, IContentLifecycle.LifecycleState lifecycle);
	
	void onLifecycleUpdateStarting()
	{
		// Override to suit
	}
	
	boolean addMemoryEstimate(WindowLocation position)
	{
		return true;
	}
	
	void setPreventContentLoading(boolean preventContentLoading)
	{
		_preventContentLoading = preventContentLoading;
	}
	
	abstract boolean hasFinishedDownloading();
	abstract boolean hasFinishedLoading();
	/**
	 * These methods are final so subclasses cannot skip the log or the dispatch. The controller
	 * itself is the signal payload.
	 */
	protected final void onFinishedDownloading()
	{
		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished downloading: %s", _contentElement == null ? null : _contentElement.getName());
		_finishedDownloadingSignal.dispatch(this);
	}
	protected final void onFinishedLoading()
	{
		DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Finished loading: %s", _contentElement == null ? null : _contentElement.getName());
		_finishedLoadingSignal.dispatch(this);
	}
	
	public Signal getFinishedLoadingSignal()
	{
		return _finishedLoadingSignal;
	}
	
	protected String getSplashScreenTitle()
	{
		return null;
	}
	
	protected String getPaywallTitle()
	{
		return null;
	}
	
	protected String getAuthor()
	{
		return null;
	}
	
	protected DynamicSizedImageHref getThumbnailUrl()
	{
		return null;
	}
	
	protected DynamicSizedImageHref getBackgroundUrl()
	{
		// The background defaults to the thumbnail unless a subclass overrides it.
		return getThumbnailUrl();
	}
	
	protected void showSplashScreen(boolean shouldDisplayContentMetadata)
	{
		// The splash view is created lazily once, then reused with only its visibility toggled.
		if (_splashScreenView == null)
		{
			_splashScreenView =_viewFactory.createSplashScreenView(_context.getActivity(), getView());
			// When a paywall exists, the splash is inserted at the paywall's index so it sits
			// below the paywall. Otherwise -1 appends it on top.
			getView().addView(_splashScreenView, (_paywallView == null) ? -1 : getView().indexOfChild(_paywallView));
		}
		else
		{
			_splashScreenView.setVisibility(View.VISIBLE);
		}
		
		if (shouldDisplayContentMetadata && !_splashScreenMetadataShown)
		{
			_splashScreenMetadataShown = true;
			_splashScreenView.setTitle(getSplashScreenTitle());
			// This requires a non-null content element whenever metadata is requested.
			_splashScreenView.setImageViewUrl(_contentElement.getSelfHref(), getThumbnailUrl());
		}
	}
	
	protected void hideSplashScreen(SplashScreenView.AnimationType animationType)
	{
		if (_splashScreenView != null && _splashScreenView.getVisibility() == View.VISIBLE)
		{
			// The splash animates out only if the page is visible and attached. Otherwise it is
			// hidden at once, since an animation would not be seen.
			if (_isVisible && _splashScreenView.isAttachedToWindow())
			{
				_splashScreenView.animate(animationType);
			}
			else
			{
				_splashScreenView.setVisibility(View.GONE);
			}
		}
	}
	
	protected SplashScreenView getSplashScreenView()
	{
		return _splashScreenView;
	}
	
	protected void showPaywall()
	{
		// The first show builds the paywall, fills in its metadata and appends it above every
		// other child. Later shows only make it visible again.
		if (_paywallView == null)
		{
			_paywallView = _viewFactory.createPaywallView(_context.getActivity(), getView(), _collectionElement.getCollection(), _collectionElement.getContentElement());
			_paywallView.setTitle(getPaywallTitle());
			_paywallView.setAuthor(getAuthor());
			_paywallView.setImageViewUrl(_contentElement.getSelfHref(), getBackgroundUrl());
			getView().addView(_paywallView, -1);
			
			// If the page is visible, the paywall fades in from alpha 0 to 1 over 500 ms, and
			// fillAfter holds it at 1 until clearAnimation. If not, any splash is hidden
			// immediately instead of fading.
			if (isVisible())
			{
				AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1f);
				alphaAnimation.setDuration(500);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setRepeatCount(0);
				alphaAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {/* Unused */}
					@Override
					public void onAnimationRepeat(Animation animation) {/* Unused */}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Clear the animation once the paywall animation has completed
						_paywallView.clearAnimation();
						
						if (_splashScreenView != null)
						{
							// Fade out the splash screen (if there is one showing)
							hideSplashScreen(SplashScreenView.AnimationType.FADE_AND_HIDE);
						}
					}
				});
				_paywallView.setAnimation(alphaAnimation);
			}
			else
			{
				if (_splashScreenView != null)
				{
					_splashScreenView.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			_paywallView.setVisibility(View.VISIBLE);
		}
		
		// Runs on every show, so a reused paywall still reflects the current authentication state.
		_paywallView.updateAuthenticationState();
		
		// Marks the collection element whenever the paywall is shown. hidePaywall clears the mark
		// even if no paywall view exists.
		_collectionElement.setPaywallShown(true);
	}
	
	protected void hidePaywall()
	{
		if (_paywallView != null && _paywallView.getVisibility() == View.VISIBLE)
		{
			if (_isVisible && _paywallView.isAttachedToWindow())
			{
				_paywallView.hidePaywall();
			}
			else
			{
				_paywallView.setVisibility(View.GONE);
			}
		}
		
		_collectionElement.setPaywallShown(false);
	}
	
	private void showUpdatePill()
	{
		if (_updatePill == null)
		{
			_updatePill = _viewFactory.createUpdatePill(_context.getActivity(), getView());
			_updatePill.setViewController(this);
			getView().addView(_updatePill, -1);
			
			final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _updatePill.getLayoutParams();
			// The pill is pushed down by the action bar and status bar heights, added to its
			// existing top margin. This happens only at creation, so the offset does not pile up
			// on later shows.
			mlp.setMargins(mlp.leftMargin, mlp.topMargin + _deviceUtils.getActionBarHeight(_context.getActivity()) + _deviceUtils.getStatusBarHeight(), mlp.rightMargin, mlp.bottomMargin);

			_updatePill.setVisibility(View.VISIBLE);
		}
		else
		{
			_updatePill.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideUpdatePill()
	{
		if (_updatePill != null)
		{
			_updatePill.setVisibility(View.GONE);
		}
	}
	
	protected boolean needsUpdatePill()
	{
		return hasAppliableUpdate();
	}
	
	/**
	 * Returns true if this view controller can be updated
	 */
	protected boolean hasAppliableUpdate()
	{
		// To be overridden by subclasses.
		return (_context.isTopLevelElement() &&
				(_context.getPublication().canUpdate() || _context.getDrawerCollectionElement().canUpdate()));
	}
	
	/**
	 * Synchronized so concurrent callers see and flip _isUpdatePillShown atomically. The view
	 * change itself is posted to the UI thread. If the pill is needed and not yet shown, the flag
	 * is set and a show is posted, and a second call with the same result does nothing.
	 */
	protected synchronized void updateUpdatePill()
	{
		boolean needsPill = needsUpdatePill();
		
		if (needsPill && !_isUpdatePillShown)
		{
			_isUpdatePillShown = true;
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showUpdatePill();
				}
			});

		}
		else if (!needsPill && _isUpdatePillShown)
		{
			_isUpdatePillShown = false;
			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					hideUpdatePill();
				}
			});
		}
	}
	
	public void onUpdatePillTapped(UpdatePill updatePill)
	{
		// Taps from any pill other than this controller's own are ignored.
		if (updatePill == _updatePill)
		{
			if (_context.isTopLevelElement())
			{
				// The update condition is rechecked at tap time. Both the publication and the
				// drawer reference are then updated, even if only one of them reported it can
				// update.
				if (_context.getPublication().canUpdate() || _context.getDrawerCollectionElement().canUpdate())
				{
					// Update the publication
					_context.getPublication().update(true);
					_context.getDrawerCollectionElement().getUnversionedReference().update(true);
					_threadUtils.runOnUiThread(_resetWorld);
				}
			}
		}
	}
	
	private final Runnable _resetWorld = new Runnable()
	{
		@Override
		public void run()
		{
			// Resets and persists the top-level content's scroll position, then restarts
			// CollectionActivity at that element's id. NEW_TASK | CLEAR_TASK clears the existing
			// task so the activity starts fresh.
			final CollectionElement tlcContentElement = MainApplication.getPublication().getCurrent().getTopLevelContent();
			tlcContentElement.setScrollPosition(null, new NavigationController.ScrollDescriptor(this, false), false);
			tlcContentElement.backgroundPersist();
			
			final LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, Integer.valueOf(tlcContentElement.getId()));
			
			final Intent intent = new Intent(_context.getActivity(), CollectionActivity.class);
			intent.putExtra("load_at", loadAt);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			_context.getActivity().startActivity(intent);
		}
	};
	
	protected final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _tlcCanUpdateChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> changes)
		{
			// Each change to latestVersion or currentVersion re-evaluates the pill. Several
			// matching changes cause several calls, but the shown flag makes the extra calls
			// no-ops.
			for (PropertyChange<UnversionedReference<ContentElement>> change : changes)
			{
				if ("latestVersion".equals(change.getPropertyName()) || "currentVersion".equals(change.getPropertyName()))
				{
					updateUpdatePill();
				}
			}
		}
	};
	
	protected final Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>> _publicationCanUpdateChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<Publication>>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<UnversionedReference<Publication>>> changes)
		{
			for (PropertyChange<UnversionedReference<Publication>> change : changes)
			{
				// This is the same re-evaluation as the top-level content handler, here for
				// changes on the publication reference.
				if ("latestVersion".equals(change.getPropertyName()) || "currentVersion".equals(change.getPropertyName()))
				{
					updateUpdatePill();
				}
			}
		}
	};
	
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}
}
