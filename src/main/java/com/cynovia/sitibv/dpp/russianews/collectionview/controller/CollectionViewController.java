package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.NothingToLoadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager;
import com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;
import com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaWebViewFactory;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Drives one collection fragment. It resolves the LoadAt to the collection element to show,
 * fetching the publication or a shell collection first behind a splash screen, then creates the
 * fragment's CollectionContext and hands it to the HUD and the activity.
 * <p>
 * The collection's viewable elements are pages side by side in a horizontal pager inside the
 * fragment layout; the reader swipes between them, and the scroll position manager's focus is the
 * page in view. An entity view controller exists for the focus and its neighbours as far as the
 * lifecycle window reaches (see WindowSize): each pass gives every controller its distance from the
 * focus, a window location and, while the memory estimates fit (MemoryManager), that location's
 * lifecycle state. Controllers that fall out of the window are unloaded. Until the fragment's enter
 * transition has finished, only the focus may load content.
 */
public class CollectionViewController
{
	/**
	 * The farthest a neighbour of the focus gets a controller, the FAR ring of the window.
	 */
	private static final int MAX_DISTANCE = 2;

	// Begin Dagger fields, set by CollectionViewController$$InjectAdapter
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;
	@Inject ViewFactory _viewFactory;
	@Inject ViewControllerFactory _controllerFactory;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject PeekabooManager _peekabooManager;
	@Inject NetworkUtils _networkUtils;
	@Inject EntitlementService _entitlementService;
	@Inject CollectionViewUtils _collectionViewUtils;
	@Inject ApplicationDownloadManager _applicationDownloadManager;
	@Inject AuthenticationModel _authenticationModel;
	@Inject DpsCordovaWebViewFactory _webViewFactory;
	@Inject PinManager _pinManager;
	@Inject OperationFactory _operationFactory;
	// End Dagger fields

	private final CollectionActivity _activity;
	private final HudViewController _hudViewController;
	private final CollectionFragment _fragment;
	private final LoadAt _loadAt;
	private final CollectionView _view;
	private final EntityPager _pager;

	private CollectionElement _collectionElement = null;
	private CollectionContext _collectionContext = null;
	private SplashScreenView _splashScreenView = null;

	/**
	 * While loading: the operation the splash screen shows and the changed signal of what it
	 * fetches, both watched until the element can be shown.
	 */
	private Operation<?> _loadOperation = null;
	@SuppressWarnings("rawtypes")
	private Signal _loadChangedSignal = null;

	/**
	 * What the last fetch was for: the publication or the collection. Something else missing is
	 * fetched at once; the same thing only again on a retry.
	 */
	private Object _fetchedFor = null;

	/**
	 * Controllers by element identity, in no particular order.
	 */
	private final Map<CollectionElement, AbstractEntityViewController> _controllers = new IdentityHashMap<CollectionElement, AbstractEntityViewController>();
	private List<CollectionElement> _viewableElements = new ArrayList<CollectionElement>();
	private int _focusIndex = 0;
	private CollectionElement _focusElement = null;

	/**
	 * The size of a page: the pager's size once it is laid out. No controller exists before then.
	 */
	private Dimension _maxDimension = null;

	private boolean _activityTransitionCompleted = false;
	private boolean _isResumed = false;
	private boolean _isDestroyed = false;
	private boolean _isUpdating = false;
	private boolean _isUpdatePending = false;

	/**
	 * Loads with what has arrived, without fetching the same thing again.
	 */
	private final Runnable _loadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			load(false);
		}
	};

	/**
	 * Loads, fetching again whatever is still missing (the splash screen's retry).
	 */
	private final Runnable _retryLoadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			load(true);
		}
	};

	private final Runnable _updateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateControllers();
		}
	};

	/**
	 * The publication or collection being fetched has changed; loading is tried again.
	 */
	private final Signal.Handler<Object> _loadChangedHandler = new Signal.Handler<Object>()
	{
		@Override
		public void onDispatch(Object data)
		{
			_threadUtils.runOnUiThread(_loadRunnable);
		}
	};

	@SuppressWarnings("rawtypes")
	private final Signal.Handler<Operation> _loadOperationRemovedHandler = new Signal.Handler<Operation>()
	{
		@Override
		public void onDispatch(Operation operation)
		{
			operation.getRemovedSignal().remove(this);
			// A failed fetch leaves the splash screen with its retry button.
			if (operation.getState() == OperationState.COMPLETED)
			{
				_threadUtils.runOnUiThread(_loadRunnable);
			}
		}
	};

	/**
	 * The memory manager reset its windows (also the splash screen's retry) or ran out of memory:
	 * a resumed fragment redoes its lifecycle pass, and one still loading tries again.
	 */
	private final Signal.Handler<Void> _lifecycleInvalidatedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			if (_collectionContext == null)
			{
				_threadUtils.runOnUiThread(_retryLoadRunnable);
			}
			else if (_isResumed)
			{
				_threadUtils.runOnUiThread(_updateRunnable);
			}
		}
	};

	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _scrollPositionChangedHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>()
	{
		@Override
		public void onDispatch(PropertyChange<CollectionScrollPositionManager> change)
		{
			Object origin = change.getOrigin();
			final boolean fromPager = origin instanceof NavigationController.ScrollDescriptor && ((NavigationController.ScrollDescriptor) origin).caller == _pager;
			final boolean animate = origin instanceof NavigationController.ScrollDescriptor && ((NavigationController.ScrollDescriptor) origin).animate;

			_threadUtils.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateControllers();
					// The pager already shows a focus that came from a swipe.
					if (!fromPager && _collectionContext != null)
					{
						_pager.scrollToPage(_focusIndex, animate);
					}
				}
			});
		}
	};

	public CollectionViewController(CollectionActivity activity, HudViewController hudViewController, CollectionFragment fragment, LoadAt loadAt)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_activity = activity;
		_hudViewController = hudViewController;
		_fragment = fragment;
		_loadAt = loadAt;

		_view = _viewFactory.createCollectionFragmentLayout(activity);
		_pager = new EntityPager(activity);
		// Below the transition placeholder, which the layout holds.
		_view.addView(_pager, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_webViewFactory.prime(activity);
		_memoryManager.getInvalidateReservedMemorySignal().add(_lifecycleInvalidatedHandler);
		_memoryManager.getOutOfMemorySignal().add(_lifecycleInvalidatedHandler);

		load(true);
	}

	public CollectionView getView()
	{
		return _view;
	}

	/**
	 * The element shown, or null while the publication is still being fetched.
	 */
	public CollectionElement getCollectionElement()
	{
		return _collectionElement;
	}

	/**
	 * Null until the element to show is loaded.
	 */
	public CollectionContext getCollectionContext()
	{
		return _collectionContext;
	}

	/**
	 * The fragment's enter transition is over, so every controller may now load its content.
	 */
	public void setActivityTransitionCompleted()
	{
		if (!_activityTransitionCompleted)
		{
			_activityTransitionCompleted = true;
			for (AbstractEntityViewController controller : _controllers.values())
			{
				controller.setPreventContentLoading(false);
			}
		}
	}

	public void onResume()
	{
		_isResumed = true;
		if (_collectionContext != null)
		{
			updateControllers();
			_pager.scrollToPage(_focusIndex, false);
			if (_focusElement != null)
			{
				_hudViewController.setFocusContent(_focusElement, _focusElement.getContentElement());
			}
		}
	}

	public void onPause()
	{
		_isResumed = false;
	}

	public void onDestroy()
	{
		_isDestroyed = true;
		_pager.stopAnimation();

		_memoryManager.getInvalidateReservedMemorySignal().remove(_lifecycleInvalidatedHandler);
		_memoryManager.getOutOfMemorySignal().remove(_lifecycleInvalidatedHandler);
		stopWatchingLoad();

		for (AbstractEntityViewController controller : _controllers.values())
		{
			controller.unloadController();
		}
		_controllers.clear();
		_pager.removeAllViews();

		if (_collectionContext != null)
		{
			_collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_scrollPositionChangedHandler);
			_collectionContext.onDestroy();
		}
	}

	/**
	 * Gets the element of the LoadAt into a state a context can be made of: the publication must
	 * have its top-level content, and the collection its first chunk of elements. Whatever is
	 * missing is fetched behind the splash screen, and loading runs again when it arrives; a
	 * fetch that did not bring it is repeated only on a retry.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void load(boolean retry)
	{
		if (_isDestroyed || _collectionContext != null)
		{
			return;
		}
		stopWatchingLoad();

		if (_collectionElement == null)
		{
			_collectionElement = _collectionViewUtils.getCollectionElementFromLoadAt(_loadAt);
		}

		if (_collectionElement == null && (_loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING
			|| _loadAt.getType() == LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER))
		{
			// The folder or the dev server had no article, and no change will bring one.
			NothingToLoadOperation operation = _operationFactory.createNothingToLoadOperation(
				_loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING ? String.valueOf(_loadAt.getSideloadDirs()) : _loadAt.getPhonegapServer());
			operation.run();
			showSplashScreen(operation);
			return;
		}

		if (_collectionElement == null)
		{
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "No element yet for %s; fetching the publication", _loadAt);
			UnversionedReference<Publication> publication = MainApplication.getPublication();
			// A shell publication refreshes itself; a loaded one checks for a newer version.
			Object fetchFrom = publication.getCurrent().isShell() ? publication.getCurrent() : publication;
			watchLoad(publication.getChangedSignal(), shouldFetch(publication, retry) ? fetchFrom : null);
			return;
		}

		ContentElement<?> content = _collectionElement.getContentElement();
		if (!(content instanceof Collection))
		{
			DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, "Cannot show %s: not a collection", content);
			return;
		}

		Collection collection = (Collection) content;
		if (collection.isShell() || collection.getLeadingChunk() == null)
		{
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Fetching collection %s before showing it", collection.getName());
			// A shell reached through a reference gets its first version from the reference; a
			// collection without one is refreshed in place.
			UnversionedReference reference = _collectionElement.isVersioned() ? null : _collectionElement.getUnversionedReference();
			if (reference != null && collection.isShell())
			{
				watchLoad(reference.getChangedSignal(), shouldFetch(reference, retry) ? reference : null);
			}
			else
			{
				watchLoad(collection.getChangedSignal(), shouldFetch(collection, retry) ? collection : null);
			}
			return;
		}

		hideSplashScreen();
		createCollectionContext();
	}

	private boolean shouldFetch(Object fetchFor, boolean retry)
	{
		boolean fetch = retry || fetchFor != _fetchedFor;
		_fetchedFor = fetchFor;
		return fetch;
	}

	/**
	 * Watches the changed signal and fetches the given reference (check for update) or entity
	 * (refresh), if any. Starting an operation may block until the entity's running one ends, so it
	 * is started in the background; the splash screen follows it once it is handed back.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void watchLoad(final Signal changedSignal, final Object fetchFrom)
	{
		changedSignal.add(_loadChangedHandler);
		_loadChangedSignal = changedSignal;
		if (fetchFrom != null)
		{
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					final Operation operation = fetchFrom instanceof UnversionedReference ? ((UnversionedReference) fetchFrom).checkForUpdate()
						: ((Entity) fetchFrom).refresh();
					_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (_isDestroyed || _loadChangedSignal != changedSignal)
							{
								return;
							}
							_loadOperation = operation;
							operation.getRemovedSignal().add(_loadOperationRemovedHandler);
							showSplashScreen(operation);
							// An operation that ended before it was handed back has sent its removal.
							if (operation.getState() == OperationState.COMPLETED)
							{
								load(false);
							}
						}
					});
				}
			});
		}
		if (_splashScreenView == null)
		{
			showSplashScreen(null);
		}
	}

	@SuppressWarnings("unchecked")
	private void stopWatchingLoad()
	{
		if (_loadChangedSignal != null)
		{
			_loadChangedSignal.remove(_loadChangedHandler);
			_loadChangedSignal = null;
		}
		if (_loadOperation != null)
		{
			_loadOperation.getRemovedSignal().remove((Signal.Handler) _loadOperationRemovedHandler);
			_loadOperation = null;
		}
	}

	private void showSplashScreen(Operation<?> operation)
	{
		if (_splashScreenView == null)
		{
			_splashScreenView = _viewFactory.createSplashScreenView(_activity, _view);
			_view.addView(_splashScreenView);
		}
		_splashScreenView.setOperation(operation, null);
	}

	private void hideSplashScreen()
	{
		if (_splashScreenView != null)
		{
			_splashScreenView.setOperation(null, null);
			_view.removeView(_splashScreenView);
			_splashScreenView = null;
		}
	}

	private void createCollectionContext()
	{
		UnversionedReference<Publication> publication = _collectionViewUtils.getPublicationFromLoadAt(_loadAt);
		if (publication == null)
		{
			publication = MainApplication.getPublication();
		}

		// The section the element belongs to; an element loaded on its own is its own section.
		CollectionElement drawerElement = _collectionViewUtils.getTopLevelCollectionElementFromLoadAt(_loadAt);
		if (drawerElement == null || drawerElement.getId() == _collectionElement.getId())
		{
			drawerElement = _collectionElement;
		}

		boolean isExecutingOpenTo = _loadAt.getParentTarget() != null || _loadAt.getChildTarget() != null;
		_collectionContext = _controllerFactory.createCollectionContext(_activity, _hudViewController, _collectionElement, publication,
			drawerElement, _fragment, _applicationDownloadManager, isExecutingOpenTo);
		_collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_scrollPositionChangedHandler);

		// The top-level content is checked for a newer publication; the pill offers it.
		if (_collectionContext.isTopLevelElement() && !_collectionElement.getContentElement().isSideloaded() && _networkUtils.isOnline())
		{
			final UnversionedReference<Publication> checked = publication;
			_executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					checked.checkForUpdate();
				}
			});
		}

		_hudViewController.setCollectionContext(_collectionContext);
		_activity.setCollectionContext(_collectionContext);

		updateControllers();
		_pager.scrollToPage(_focusIndex, false);
		executeOpenTo();
	}

	/**
	 * Brings the LoadAt's target into focus. A target that is not among the loaded elements is
	 * fetched into the collection first: found by name in a paged collection, or, for a LoadAt that
	 * names an entity to get, fetched alone.
	 */
	private void executeOpenTo()
	{
		final LoadAt.Target target = _loadAt.getChildTarget() != null ? _loadAt.getChildTarget()
			: (_loadAt.getType() == LoadAt.Type.LOAD_VIA_GET_ENTITY ? _loadAt.getParentTarget() : null);
		if (target == null)
		{
			return;
		}

		if (focusTarget(target))
		{
			return;
		}

		final Collection collection = _collectionContext.getCollection();
		LoadAt.Type type = _loadAt.getType() == LoadAt.Type.LOAD_VIA_GET_ENTITY ? LoadAt.Type.LOAD_VIA_GET_ENTITY : LoadAt.Type.LOAD_VIA_FIND_ELEMENT;
		final LoadAtTarget loadAtTarget = new LoadAtTarget(type, target);
		final Runnable focusRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (!_isDestroyed && focusTarget(target))
				{
					hideSplashScreen();
				}
			}
		};
		// Starting the operation may block until the collection's running one ends, so it is
		// started in the background.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final CollectionLoadElementsOperation operation = collection.loadAtAsync(collection, loadAtTarget);
				if (operation == null)
				{
					return;
				}
				_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (!_isDestroyed && _viewableElements.isEmpty())
						{
							showSplashScreen(operation);
						}
					}
				});
				operation.getRemovedSignal().add(new Signal.Handler<Operation<Void>>()
				{
					@Override
					public void onDispatch(Operation<Void> op)
					{
						op.getRemovedSignal().remove(this);
						_threadUtils.runOnUiThread(focusRunnable);
					}
				});
				// An operation that ended before the handler was added has sent its removal.
				if (operation.getState() == OperationState.COMPLETED || operation.getState() == OperationState.FAILED)
				{
					_threadUtils.runOnUiThread(focusRunnable);
				}
			}
		});
	}

	/**
	 * Focuses the element the target names, in whichever chunk of the collection holds it, and
	 * applies the target's fragment to it.
	 *
	 * @return false when no loaded chunk holds it
	 */
	private boolean focusTarget(LoadAt.Target target)
	{
		CollectionScrollPositionManager scrollPositionManager = _collectionContext.getScrollPositionManager();
		for (ISignalingPagedChunk chunk : _collectionContext.getCollection().getChunks().getChunks())
		{
			List<CollectionElement> elements = new ArrayList<CollectionElement>(chunk.getViewableElements());
			for (int i = 0; i < elements.size(); i++)
			{
				CollectionElement element = elements.get(i);
				if (target.name.equals(element.getContentElement().getName()))
				{
					CollectionScrollPosition current = scrollPositionManager.getScrollPosition();
					if (current.getChunk() == chunk)
					{
						scrollPositionManager.setScrollPosition(element, new NavigationController.ScrollDescriptor(this, false), false);
					}
					else
					{
						scrollPositionManager.setScrollPosition(new CollectionScrollPosition(i, i, i, target.name, chunk, elements),
							new NavigationController.ScrollDescriptor(this, false), false, true);
					}

					if (target instanceof LoadAt.ArticleTarget)
					{
						_collectionContext.getNavigationController().applyFragment(element, ((LoadAt.ArticleTarget) target).fragment);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Makes the controllers match the scroll position: creates the ones the window now reaches,
	 * unloads the ones it left, lays every page out at its index and runs the lifecycle pass.
	 * Main thread only; a call made during a pass runs once the pass is over.
	 */
	private void updateControllers()
	{
		if (_collectionContext == null || _isDestroyed || _maxDimension == null)
		{
			return;
		}
		if (_isUpdating)
		{
			_isUpdatePending = true;
			return;
		}

		_isUpdating = true;
		try
		{
			do
			{
				_isUpdatePending = false;
				doUpdateControllers();
			}
			while (_isUpdatePending && !_isDestroyed);
		}
		finally
		{
			_isUpdating = false;
		}
	}

	private void doUpdateControllers()
	{
		CollectionScrollPosition position = _collectionContext.getScrollPositionManager().getScrollPosition();
		_viewableElements = position.getViewableElements();
		int count = _viewableElements.size();

		Map<CollectionElement, AbstractEntityViewController> kept = new IdentityHashMap<CollectionElement, AbstractEntityViewController>();
		// Controllers in the order of the lifecycle pass: the focus, then outward, down before up.
		Map<AbstractEntityViewController, WindowLocation> placed = new LinkedHashMap<AbstractEntityViewController, WindowLocation>();

		if (count > 0)
		{
			_focusIndex = Math.max(0, Math.min(position.getFocusIndex(), count - 1));
			CollectionElement focusElement = _viewableElements.get(_focusIndex);
			boolean focusChanged = focusElement != _focusElement;
			if (focusChanged && _focusElement != null)
			{
				_mediaManager.onFocusEntityChanged();
			}
			_focusElement = focusElement;

			WindowSize downWindow = new WindowSize();
			WindowSize upWindow = new WindowSize();
			AbstractEntityViewController focusController = obtainController(_focusIndex, position, kept);
			placed.put(focusController, WindowLocation.IN_VIEW);
			focusController.updateWindowSize(downWindow);
			focusController.updateWindowSize(upWindow);

			for (int distance = 1; distance <= MAX_DISTANCE; distance++)
			{
				place(_focusIndex + distance, downWindow, false, position, kept, placed);
				place(_focusIndex - distance, upWindow, true, position, kept, placed);
			}

			if (focusChanged)
			{
				for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : kept.entrySet())
				{
					entry.getValue().updateFlattenedArticlePosition(_viewableElements.indexOf(entry.getKey()) - _focusIndex);
				}
			}
		}
		else
		{
			_focusElement = null;
		}

		// Controllers the window no longer reaches are unloaded.
		for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : _controllers.entrySet())
		{
			if (!kept.containsKey(entry.getKey()))
			{
				entry.getValue().unloadController();
				_pager.removeView(entry.getValue().getView());
			}
		}
		_controllers.clear();
		_controllers.putAll(kept);

		for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : kept.entrySet())
		{
			int index = _viewableElements.indexOf(entry.getKey());
			boolean visible = index == _focusIndex || (index >= position.getLeftIndex() && index <= position.getRightIndex());
			entry.getValue().setMaxDimensions(_maxDimension, index);
			entry.getValue().setDistanceFromFocusCollectionElement(Math.abs(index - _focusIndex), visible);
		}

		_pager.setPageCount(count);
		runLifecyclePass(placed);
	}

	/**
	 * Gives the element at index the location the window has reached on its side, if any.
	 */
	private void place(int index, WindowSize window, boolean up, CollectionScrollPosition position,
		Map<CollectionElement, AbstractEntityViewController> kept, Map<AbstractEntityViewController, WindowLocation> placed)
	{
		if (index < 0 || index >= _viewableElements.size())
		{
			return;
		}

		WindowLocation location = window.getLocation(up);
		if (location != null)
		{
			AbstractEntityViewController controller = obtainController(index, position, kept);
			controller.updateWindowSize(window);
			placed.put(controller, location);
		}
	}

	private AbstractEntityViewController obtainController(int index, CollectionScrollPosition position, Map<CollectionElement, AbstractEntityViewController> kept)
	{
		CollectionElement element = _viewableElements.get(index);
		AbstractEntityViewController controller = _controllers.get(element);
		if (controller == null)
		{
			int distance = Math.abs(index - _focusIndex);
			boolean visible = distance == 0 || (index >= position.getLeftIndex() && index <= position.getRightIndex());
			// Neighbours wait for the enter transition to finish before they load.
			controller = _controllerFactory.createEntityViewController(_collectionContext, element, distance, index, visible,
				!_activityTransitionCompleted && distance != 0);
			_pager.addView(controller.getView());
			DpsLog.d(DpsLogCategory.VIEW_CONTROLLER, "Created %s for index %d", controller.getClass().getSimpleName(), index);
		}
		kept.put(element, controller);
		return controller;
	}

	/**
	 * Gives each placed controller its location's lifecycle state, in priority order, while its
	 * memory estimate fits; once one does not fit, the rest are left outside.
	 */
	private void runLifecyclePass(Map<AbstractEntityViewController, WindowLocation> placed)
	{
		if (placed.isEmpty())
		{
			return;
		}

		for (AbstractEntityViewController controller : placed.keySet())
		{
			controller.onLifecycleUpdateStarting();
		}

		_memoryManager.startMemoryPass();
		try
		{
			boolean fits = true;
			for (Map.Entry<AbstractEntityViewController, WindowLocation> entry : placed.entrySet())
			{
				WindowLocation location = entry.getValue();
				if (fits)
				{
					fits = entry.getKey().addMemoryEstimate(location);
				}
				IContentLifecycle.LifecycleState state = fits || location == WindowLocation.IN_VIEW
					? location.getLifecycleState() : IContentLifecycle.LifecycleState.OUTSIDE;
				entry.getKey().setContentLifecycle(location, state);
			}
		}
		finally
		{
			_memoryManager.endMemoryPass();
		}
	}

	/**
	 * A swipe in the pager settled on a page; it becomes the focus.
	 */
	private void onPageSettled(int page)
	{
		if (_collectionContext == null || page == _focusIndex || page < 0 || page >= _viewableElements.size())
		{
			return;
		}

		CollectionScrollPositionManager scrollPositionManager = _collectionContext.getScrollPositionManager();
		CollectionScrollPosition position = scrollPositionManager.getScrollPosition();
		String name = position.getViewableElements().get(page).getContentElement().getName();
		scrollPositionManager.setScrollPosition(new CollectionScrollPosition(page, page, page, name, position.getChunk(), position.getViewableElements()),
			new NavigationController.ScrollDescriptor(_pager, false), false, false);
	}

	/**
	 * While a swipe drags the pages, the ones it uncovers become visible at once.
	 */
	private void onPagerDragged(int scrollX)
	{
		int width = _maxDimension.width;
		int left = scrollX / width;
		int right = (scrollX + width - 1) / width;
		for (Map.Entry<CollectionElement, AbstractEntityViewController> entry : _controllers.entrySet())
		{
			int index = _viewableElements.indexOf(entry.getKey());
			if (index == left || index == right)
			{
				entry.getValue().setImmediateVisibility(true);
			}
		}
	}

	private void onPagerSizeChanged(int width, int height)
	{
		_maxDimension = new Dimension(width, height);
		updateControllers();
		_pager.scrollToPage(_focusIndex, false);
	}

	private boolean canSwipe()
	{
		return _collectionContext != null && _viewableElements.size() > 1 && _collectionContext.getCollection().isHorizontalNavigationEnabled();
	}

	/**
	 * Holds the collection's pages side by side, each at a left margin of its index times the page
	 * width, and scrolls between them. A horizontal drag moves the pages with the finger once the
	 * content under it can scroll no further that way; on release the pager settles on the nearest
	 * page, or on the next one in the direction of a fling.
	 */
	private class EntityPager extends FrameLayout implements HasOnGestureListener
	{
		private static final int SETTLE_DURATION_MS = 250;

		private int _pageCount = 0;
		private ValueAnimator _animator = null;
		private boolean _isDragging = false;

		/**
		 * Direction of the current gesture, decided by its first movement: 0 undecided, 1
		 * horizontal, 2 vertical.
		 */
		private int _direction = 0;

		private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent ev)
			{
				_direction = 0;
				_isDragging = false;
				return canSwipe();
			}

			@Override
			public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta)
			{
				if (_direction == 0)
				{
					_direction = Math.abs(scrollDelta.x) > Math.abs(scrollDelta.y) ? 1 : 2;
				}
				if (_direction != 1 || scrollDelta.x == 0 || !canSwipe())
				{
					return null;
				}

				OnGestureListener.ScrollDescriptor descriptor = new OnGestureListener.ScrollDescriptor();
				descriptor.delta = new OnGestureListener.Vector2D(scrollDelta.x, 0);
				descriptor.consumed = descriptor.delta;
				return descriptor;
			}

			@Override
			public OnGestureListener.Vector2D doScroll(OnGestureListener.Vector2D delta, OnGestureListener.Vector2D keepedScroll,
				OnGestureListener.ScrollDescriptor canScroll)
			{
				if (keepedScroll.x == 0)
				{
					return null;
				}
				stopAnimation();
				_isDragging = true;
				int x = Math.max(0, Math.min(getScrollX() + keepedScroll.x, maxScrollX()));
				scrollTo(x, 0);
				onPagerDragged(x);
				return new OnGestureListener.Vector2D(keepedScroll.x, 0);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if (!_isDragging || Math.abs(velocityX) <= Math.abs(velocityY))
				{
					return false;
				}
				_isDragging = false;
				// A fling to the left shows the next page.
				int page = getScrollX() / getPageWidth() + (velocityX < 0 ? 1 : 0);
				scrollToPage(page, true);
				return true;
			}

			@Override
			public boolean onUp(MotionEvent ev)
			{
				return settle();
			}

			@Override
			public void onCancel()
			{
				settle();
			}
		};

		EntityPager(Context context)
		{
			super(context);
		}

		@Override
		public OnGestureListener getOnGestureListener()
		{
			return _gestureListener;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0)
			{
				final int width = w;
				final int height = h;
				// Pages are added after this layout pass rather than during it.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						onPagerSizeChanged(width, height);
					}
				});
			}
		}

		void setPageCount(int pageCount)
		{
			_pageCount = pageCount;
		}

		/**
		 * Moves to a page and makes it the focus once there.
		 */
		void scrollToPage(int page, boolean animate)
		{
			stopAnimation();
			final int target = Math.max(0, Math.min(page, _pageCount - 1));
			final int targetX = target * getPageWidth();

			if (!animate || getScrollX() == targetX)
			{
				scrollTo(targetX, 0);
				onPageSettled(target);
				return;
			}

			_animator = ValueAnimator.ofInt(getScrollX(), targetX);
			_animator.setDuration(SETTLE_DURATION_MS);
			_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					scrollTo((Integer) animation.getAnimatedValue(), 0);
				}
			});
			_animator.addListener(new AnimatorListenerAdapter()
			{
				private boolean _cancelled = false;

				@Override
				public void onAnimationCancel(Animator animation)
				{
					_cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					_animator = null;
					if (!_cancelled)
					{
						onPageSettled(target);
					}
				}
			});
			_animator.start();
		}

		void stopAnimation()
		{
			if (_animator != null)
			{
				_animator.cancel();
				_animator = null;
			}
		}

		/**
		 * Ends a drag on the nearest page.
		 */
		private boolean settle()
		{
			if (!_isDragging)
			{
				return false;
			}
			_isDragging = false;
			int width = getPageWidth();
			scrollToPage((getScrollX() + width / 2) / width, true);
			return true;
		}

		private int getPageWidth()
		{
			return Math.max(1, getWidth());
		}

		private int maxScrollX()
		{
			return Math.max(0, (_pageCount - 1) * getPageWidth());
		}
	}
}
