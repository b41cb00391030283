package com.cynovia.sitibv.dpp.russianews.collectionview;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.BackStackManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionScrollPositionManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.HudViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.AbstractContentViewModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.VideoOverlayViewModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.MeteringDwellManager;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.article.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Context object for a collection view fragment corresponding to a single {@code Collection} object.
 */
public class CollectionContext
{	
	/**
	 * Maps overlay models to their associated viewmodel objects. Will use a lazy initialization approach.
	 */
	private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<Overlay, AbstractContentViewModel<?>>();
	
	/**
	 * Defines the dimensions of the device's screen in absolute pixels
	 */
	private Dimension _targetDimension = null;
	
	// reference to the main activity
	private final CollectionActivity _activity;
	
	// reference to the HUD controller
	private final HudViewController _hudViewController;
	
	// reference to the collection element
	private final CollectionElement _collectionElement;
	
	// reference to the publication element associated with the collection
	private final UnversionedReference<Publication> _publication;
	
	// reference to the element for the section associated with the collection
	private final CollectionElement _drawerCollectionElement;
	
	// reference to the current fragment instance
	private final CollectionFragment _fragment;
	
	// overlay binding action service
	private final OverlayBindingActionService _bindingService;
	
	// collection scroll position manager
	private final CollectionScrollPositionManager _scrollPositionManager;

	// collection download manager
	private final CollectionDownloadManager _collectionDownloadManager;
	
	// application download manager
	private final ApplicationDownloadManager _applicationDownloadManager;
	
	// collection back stack manager 
	private final BackStackManager _backStackManager;
	
	// navigation controller
	private final NavigationController _navController;
	
	// metering/dwell manager
	private final MeteringDwellManager _meteringDwellManager;
	
	/**
	 * Constructor.
	 * @param activity reference to the main activity
	 * @param collectionElement the current collection element to display
	 * @param publication the publication element in which the collection resides 
	 * @param applicationDownloadManager the application download manager
	 * @param controllerFactory the collection view controller factory
	 */
	public CollectionContext(
		CollectionActivity activity,
		HudViewController hudViewController,
		CollectionElement collectionElement,
		UnversionedReference<Publication> publication,
		CollectionElement drawerCollectionElement,
		CollectionFragment fragment,
		ApplicationDownloadManager applicationDownloadManager,
		ViewControllerFactory controllerFactory,
		boolean isExecutingOpenTo)
	{
		// capture a reference to the activity
		_activity = activity;
		
		// capture a reference to the hud view controller
		_hudViewController = hudViewController;
		
		// capture a reference to the collection element
		_collectionElement = collectionElement;
		
		// capture a reference to the publication reference
		_publication = publication;
		
		// capture a reference to the top-level collection element
		_drawerCollectionElement = drawerCollectionElement;
		
		// capture a reference to the fragment
		_fragment = fragment;
			
		// create the overlay binding action service
		_bindingService = controllerFactory.createOverlayBindingActionService(fragment);

		// create the scroll position manager
		_scrollPositionManager = controllerFactory.createCollectionScrollPositionManager(
			_collectionElement, 
			(Collection)_collectionElement.getContentElement(), 
			CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, 
			isExecutingOpenTo);		
        
		// create the collection download manager
		_collectionDownloadManager = controllerFactory.createCollectionDownloadManager(_collectionElement, _scrollPositionManager);
		
		// capture a reference to the application download service
		_applicationDownloadManager = applicationDownloadManager;
		// Registers this fragment's download manager with the shared application manager.
		// onDestroy must remove it again or the application manager keeps holding a manager from a
		// dead fragment.
		_applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);
		
		// create the back stack manager
		_backStackManager = new BackStackManager();
		
		// create the navigation controller
		_navController = new NavigationController(_backStackManager);		
		
		// initialize the binding service and navigation controller
		_bindingService.postConstruct(this);
		// Both services receive this context while the constructor is still running.
		// _meteringDwellManager is assigned only after this line, so postConstruct code that calls
		// getMeteringDwellManager would get null.
		_navController.postConstruct(this);
		
		// create the metering/dwell manager
		_meteringDwellManager = controllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
	}
	
	/**
	 * Get the main activity reference
	 * @return activity managing this context
	 */
	public CollectionActivity getActivity()
	{
		return _activity;
	}
	
	/**
	 * Get the fragment reference
	 * @return fragment owning this context
	 */
	public CollectionFragment getFragment()
	{
		return _fragment;
	}
	
	/**
	 * Get the overlay binding action service
	 * @return overlay binding action service
	 */
	public OverlayBindingActionService getOverlayBindingActionService()
	{
		return _bindingService;
	}
	
	/**
	 * Get the collection download manager
	 * @return collection download manager
	 */
	public CollectionDownloadManager getCollectionDownloadManager()
	{
		return _collectionDownloadManager;
	}
	
	/**
	 * Get a reference to the collection navigation controller
	 * @return collection navigation controller
	 */
	public NavigationController getNavigationController()
	{
		return _navController;
	}
	
	/**
	 * Get a reference to the collection metering/dwell manager
	 * @return collection metering/dwell manager
	 */
	public MeteringDwellManager getMeteringDwellManager()
	{
		return _meteringDwellManager;
	}
	
	/**
	 * Get a reference to the scroll position manager
	 * @return scroll position manager
	 */
	public CollectionScrollPositionManager getScrollPositionManager()
	{
		return _scrollPositionManager;
	}
	
	/**
	 * Get the current element being viewed
	 * @return element for the collection
	 */
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}
	
	/**
	 * Get the current collection being viewed 
	 * @return collection instance
	 */
	public Collection getCollection()
	{
		// The content element must be a Collection, or the cast throws ClassCastException. The
		// constructor relies on the same cast when it builds the scroll position manager.
		return (Collection)_collectionElement.getContentElement();
	}
	
	/**
	 * Get the publication reference associated with the collection
	 * @return publication reference
	 */
	public UnversionedReference<Publication> getPublication()
	{
		return _publication;
	}
	
	/**
	 * Top-level element for the section associated with the collection
	 * @return top-level collection element for the section
	 */
	public CollectionElement getDrawerCollectionElement()
	{
		return _drawerCollectionElement;
	}
	
	/**
	 * Get the top-level collection associated with the collection element
	 * @return collection instance
	 */
	public Collection getDrawerCollection()
	{
		// The drawer element's content must also be a Collection, or this cast throws.
		return (Collection)_drawerCollectionElement.getContentElement();
	}
	
	/**
	 * Get a reference to the HUD view controller
	 * @return HUD view controller
	 */
	public HudViewController getHudViewController()
	{
		return _hudViewController;
	}

	/**
	 * Returns the element currently in focus
	 * @return element currently in focus
	 */
	@SuppressWarnings("unchecked")
	public CollectionElement getCollectionElementInFocus()
	{
		CollectionScrollPosition position = _scrollPositionManager.getScrollPosition();
		int focus = position.getFocusIndex();
		// Returns null when the focus index is at or past the end of the viewable list. For
		// example, a size of 3 with a focus of 3 gives null, and an empty list always gives null
		// for a focus of 0 or more.
		return (focus < position.getViewableElements().size() ? position.getViewableElements().get(focus) : null); 
	}
	
	/**
	 * Set the target device screen dimension
	 * @param dim dimensional object giving target width and height for scaling overlays
	 */
	public void setTargetDimension(Dimension dim)
	{
		_targetDimension = dim;
	}
	
	/** 
	 * Get the viewmodel to associate to the given overlay model, creating it if it does not already exist. Overlays are constructed in a lazy manner
	 * @param overlay the overlay model object
	 * @return the viewmodel to associate to the given overlay model
	 */
	public AbstractContentViewModel<?> getOverlay(Overlay overlay, Article article, CollectionElement collectionElement)
	{
		// Locking the map makes concurrent callers for the same overlay share one view model
		// instead of creating two.
		synchronized (_currentOverlays)
		{
			// Lookup uses the overlay's equals and hashCode. Article and collectionElement only
			// matter when the entry is first created; later calls get the cached model even if
			// they pass different values.
			AbstractContentViewModel<?> viewModel = _currentOverlays.get(overlay);
			
			if (viewModel == null)
			{
				if (overlay instanceof VideoOverlay)
				{
					viewModel = new VideoOverlayViewModel((VideoOverlay)overlay, article, collectionElement);
				}
				else
				{
					// Only VideoOverlay gets a view model. Other overlay types return null and are
					// never cached, so every call for them falls through to here.
					return null;
				}
				
				_currentOverlays.put(overlay, viewModel);
			}
			
			return viewModel;
		}
	}
	
	/**
	 * Fragment/activity has been destroyed
	 */
	public void onDestroy()
	{
		// purge any remaining downloads in list and release associated resources
		_collectionDownloadManager.purgeAndDestroy();
		// Unregisters only after the purge, which reverses the registration made in the
		// constructor.
		_applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
		
		// release held references in the scroll position manager
		_scrollPositionManager.onDestroy();
	}
	
	/**
	 * Check if currently viewing the top-level element for the selected section
	 * @return true when the collection element represents a top-level collection in the section, false if viewing a child collection
	 */
	public boolean isTopLevelElement()
	{
		// This compares references, not equals. The two elements must be the same instance for
		// this to count as top level.
		return (_drawerCollectionElement == _collectionElement);
	}
}
