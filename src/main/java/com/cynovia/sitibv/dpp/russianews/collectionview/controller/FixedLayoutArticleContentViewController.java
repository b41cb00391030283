/*
 * Shows a fixed-layout article's tiles as child views of one scaled two-dimensional scroll view,
 * and loads or unloads tiles and their overlays as the viewport moves. setMaxDimensions sizes
 * everything once and derives the scale and viewport. setContentLifecycle records the window state
 * the collection assigns, and onScrollChanged writes the focus page back to the collection
 * element. Both then call updateDisplay, which computes the visible and loaded tile ranges,
 * unloads tiles outside them and loads and drives the tiles inside them. It also tracks which
 * visible tile contents are not yet fully ready, so readiness is reported only when none remain;
 * nothing displays until both dimensions and a window location have been given, in either order.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.LayoutType;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.ContentFactory;
import com.cynovia.sitibv.dpp.russianews.content.CrossfadeView;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayDataStore;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.OverlayFactory;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ArticleScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Shows a fit-to-screen article: each page (tile) is scaled so that a whole page fits the
 * viewport, and the pages follow each other in the article's layout direction inside a
 * ScrollView2D. A tile is loaded with its assets and its overlays (FixedLayoutTileHelper):
 * <ul>
 * <li>IN_VIEW: the pages on screen are in view and the page on each side of them near;</li>
 * <li>NEAR or FAR: only the page the reader is on, in that state;</li>
 * <li>OUTSIDE: nothing is kept, and EXIT_FAR unloads everything.</li>
 * </ul>
 * The page the reader is on is kept in the element's scroll position, so the article reopens
 * there, and a new position set by someone else (a page link, the back stack) moves the view.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController implements
	IContent, ScrollView2D.ScrollListener, IOverlayDataStore
{
	// Begin Dagger fields
	@Inject ViewFactory _viewFactory;
	@Inject ContentFactory _contentFactory;
	@Inject OverlayFactory _overlayFactory;
	@Inject MemoryManager _memoryManager;
	@Inject BitmapUtils _bitmapUtils;
	// End Dagger fields

	private final ScrollView2D _scrollView;
	private final CollectionElement _collectionElement;
	private final Article _article;
	private final CollectionEvents _collectionEvents;
	private final ArticleEvents _articleEvents;
	/**
	 * Chooses the axis used for the stored pixel offset and for ordering tiles when finding the
	 * focus page.
	 */
	private final boolean _isHorizontal;

	/**
	 * One helper per tile of the article, in tile order.
	 */
	private final List<FixedLayoutTileHelper> _tiles = new ArrayList<FixedLayoutTileHelper>();
	/**
	 * Entries exist only for loaded tiles whose content factory returned a view.
	 */
	private final Map<FixedLayoutTileHelper, IContent> _tileContent = new HashMap<FixedLayoutTileHelper, IContent>();
	/**
	 * Every loaded tile has an entry here, possibly an empty list.
	 */
	private final Map<FixedLayoutTileHelper, List<IOverlayView>> _tileOverlays = new HashMap<FixedLayoutTileHelper, List<IOverlayView>>();
	/**
	 * Never cleared by unloading, so an overlay recreated after its tile reloads can retrieve the
	 * data it stored earlier.
	 */
	private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();

	// Visible tiles that are still rendering and have the ready handler attached.
	private final Set<IContent> _pendingVisibleContent = new HashSet<IContent>();

	/**
	 * Null until setContentLifecycle is first called; updateDisplay returns early while it is
	 * null.
	 */
	private WindowLocation _windowLocation = null;
	private IContentLifecycle.LifecycleState _lifecycleState = IContentLifecycle.LifecycleState.OUTSIDE;
	/**
	 * Zero means this is the focused article; Integer.MAX_VALUE means it is not near focus at all.
	 */
	private int _distanceFromFocusArticle = Integer.MAX_VALUE;
	/**
	 * Set only by the first non-null setMaxDimensions, so it also marks that sizing has happened.
	 */
	private Dimension _maxDimension = null;
	/**
	 * Viewport size in unscaled article units, derived from the view size divided by _scale.
	 */
	private Dimension _viewport = null;

	/**
	 * Page-fit scale, and the scroll offset in unscaled article units.
	 */
	private float _scale = 1f;
	/**
	 * Updated only by onScrollChanged and read by getFocusPage and updateDisplay.
	 */
	private int _scrollX = 0;
	private int _scrollY = 0;

	/**
	 * The visible and loaded tile ranges of the last display update, so scrolling within the same
	 * tiles makes no lifecycle calls.
	 */
	private final int[] _displayedRange = {-1, -1, -1, -1};

	/**
	 * Signals readiness once the last pending visible tile reaches FULL; a later FULL dispatch
	 * from content that is no longer pending fails the remove and is ignored.
	 */
	private final Signal.Handler<IContent> _contentReadyHandler = new Signal.Handler<IContent>()
	{
		@Override
		public void onDispatch(IContent content)
		{
			if (content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL && _pendingVisibleContent.remove(content))
			{
				setReadyToDisplay(_pendingVisibleContent.isEmpty());
			}
		}
	};

	/**
	 * Follows positions set by others; the positions this controller writes while scrolling carry
	 * it as the caller and are skipped.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _positionChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<CollectionElement>> changes)
		{
			for (PropertyChange<CollectionElement> change : changes)
			{
				// Other property changes on the element do not move the view.
				if ("scrollPosition".equals(change.getPropertyName()))
				{
					Object origin = change.getOrigin();
					// Positions written by onScrollChanged carry this controller as caller;
					// jumping on them would fight the reader's own scrolling.
					if (!(origin instanceof NavigationController.ScrollDescriptor)
						|| ((NavigationController.ScrollDescriptor) origin).caller != FixedLayoutArticleContentViewController.this)
					{
						// Ends any running scroll animation before jumping to the stored position.
						_scrollView.finishAnimation();
						scrollToCurrentPosition();
					}
				}
			}
		}
	};

	private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(Void data)
		{
			// Only the focused article re-tracks its open and view events when the fragment
			// resumes.
			if (_distanceFromFocusArticle == 0)
			{
				onFocus();
			}
		}
	};

	public FixedLayoutArticleContentViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusArticle,
		boolean visibleToUser, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents)
	{
		super(context, signalFactory);

		// Injected before _viewFactory is used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_collectionElement = collectionElement;
		// The factory creates this controller only for an element holding an Article.
		_article = (Article) collectionElement.getContentElement();
		_collectionEvents = collectionEvents;
		_articleEvents = articleEvents;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_isHorizontal = _article.getLayoutPolicy() == LayoutType.HORIZONTAL;

		// The order of getTiles fixes the tile indices used by every range and by the stored page.
		for (Tile tile : _article.getTiles())
		{
			_tiles.add(new FixedLayoutTileHelper(tile));
		}

		_scrollView = _viewFactory.createScrollView(_context.getActivity());
		// Scroll movement reaches onScrollChanged and onScrollEnd through this listener.
		_scrollView.addScrollListener(this);

		// Both registrations are removed again in unloadController.
		_collectionElement.getChangedSignal().add(_positionChangedHandler);
		_context.getFragment().getResumedSignal().add(_fragmentResumedHandler);

		// An article created already in focus tracks its open and view events at once.
		if (_distanceFromFocusArticle == 0)
		{
			onFocus();
		}
	}

	@Override
	public View getView()
	{
		return _scrollView;
	}

	@Override
	public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex)
	{
		super.setMaxDimensions(maxDimensions, viewableElementIndex);

		// Sized once, from the first dimensions given.
		if (maxDimensions != null && _maxDimension == null)
		{
			_maxDimension = maxDimensions;

			Dimension page = _article.getDimensions();
			// Takes the smaller axis ratio so a whole page fits; e.g. a 768x1024 page in 1536x1800
			// gives min(2.0, 1.7578) = 1.7578, so height fills.
			_scale = Math.min((float) _maxDimension.width / page.width, (float) _maxDimension.height / page.height);

			int contentWidth = 0;
			int contentHeight = 0;
			for (FixedLayoutTileHelper helper : _tiles)
			{
				// The content extent is the furthest right and bottom edge over all tiles,
				// measured from the origin.
				contentWidth = Math.max(contentWidth, helper.tile.bounds.right);
				contentHeight = Math.max(contentHeight, helper.tile.bounds.bottom);
			}

			_scrollView.setVerticalOverscrollType(ScrollView2D.OverscrollType.NONE);
			// Content is given in unscaled units with a factor of 1; the page-fit scale is applied
			// separately below.
			_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, contentWidth, 1f, contentHeight, 1f, false);
			_scrollView.setVerticalScrollBarEnabled(false);
			_scrollView.setHorizontalScrollBarEnabled(false);

			// The view is one page large, or smaller when the content is, centered in the entity.
			int viewWidth = Math.min(_maxDimension.width, (int) Math.ceil(contentWidth * _scale));
			// E.g. three 768x1024 pages side by side at scale 1.7578 give min(1536, 4051) = 1536
			// wide and min(1800, 1800) = 1800 high.
			int viewHeight = Math.min(_maxDimension.height, (int) Math.ceil(contentHeight * _scale));
			_scrollView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER));
			// With the numbers above this is 873x1024 article units; the integer cast truncates.
			_viewport = new Dimension((int) (viewWidth / _scale), (int) (viewHeight / _scale));

			_scrollView.setScalingFactor(_scale, _scale, new Rect(0, 0, viewWidth, viewHeight), true);

			// The stored position is restored before the forced update, so the first ranges use it
			// and tiles load even if the ranges equal earlier ones.
			scrollToCurrentPosition();
			updateDisplay(true);
		}
		else if (_maxDimension != null && !_maxDimension.equals(maxDimensions))
		{
			// A later, different size is only logged; scale, viewport and layout keep their first
			// values.
			DpsLog.e(DpsLogCategory.ARTICLE_VIEW, "Fixed layout controller does not support dimension resizing. old:%s, new:%s", _maxDimension, maxDimensions);
		}
	}

	@Override
	void setDistanceFromFocusArticle(int distance, boolean visibleToUser)
	{
		if (distance != _distanceFromFocusArticle)
		{
			// A distance change away from 0 persists the position; a change to 0 tracks focus.
			if (_distanceFromFocusArticle == 0)
			{
				// Keeps the reading position when the reader leaves the article.
				_collectionElement.backgroundPersist();
			}
			else if (distance == 0)
			{
				onFocus();
			}
			// Updated after the checks above, which compare against the previous distance.
			_distanceFromFocusArticle = distance;
		}
	}

	private void onFocus()
	{
		// The context's own element may be null; the article view is tracked either way.
		CollectionElement collectionElement = _context.getCollectionElement();
		if (collectionElement != null)
		{
			_collectionEvents.trackOpen(collectionElement, _context);
		}
		_articleEvents.trackView(_collectionElement);
	}

	@Override
	public void setContentScaleToDefault()
	{
		_scrollView.setScaleToDefault();
	}

	@Override
	void setImmediateVisibility(boolean isVisible)
	{
	}

	@Override
	void onLifecycleUpdateStarting()
	{
	}

	@Override
	void updateWindowSize(WindowSize maxSize)
	{
		// The pages next to the one in view are loaded by this controller itself.
		maxSize.consumeCenterLocation();
	}

	@Override
	boolean addMemoryEstimate(WindowLocation location)
	{
		// The result is whatever the memory manager returns for adding this content at the
		// location's state.
		return _memoryManager.addContent(this, location, location.getLifecycleState());
	}

	@Override
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState)
	{
		_windowLocation = location;
		_lifecycleState = lifecycleState;

		// Both states drop every tile; the state is still stored, so updateDisplay keeps returning
		// early until a loading state arrives.
		if (lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR || lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE)
		{
			unloadContent();
		}
		else
		{
			// Forced, because visible tiles take the new state even when the tile ranges have not
			// changed.
			updateDisplay(true);
		}
	}

	@Override
	void unloadController()
	{
		// Position is persisted before the change handler is detached.
		_collectionElement.backgroundPersist();
		_collectionElement.getChangedSignal().remove(_positionChangedHandler);
		_context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);

		// If this was the focused article, this persists the position a second time.
		setDistanceFromFocusArticle(Integer.MAX_VALUE, false);
		unloadContent();
		setContentScaleToDefault();
	}

	@Override
	public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY)
	{
		_scrollX = x;
		_scrollY = y;

		// The same page is stored as first, focus and last index, with the offset along the layout
		// axis.
		int page = getFocusPage();
		int offset = _isHorizontal ? x : y;
		// The descriptor names this controller as caller, so _positionChangedHandler skips this
		// write.
		_collectionElement.setScrollPosition(new ArticleScrollPosition(offset, page, page, page),
			new NavigationController.ScrollDescriptor(this, false), false);

		// Not forced: lifecycle calls happen only when the visible or loaded range changes.
		updateDisplay(false);
	}

	@Override
	public void onScrollEnd(ScrollView2D.Direction xEnd, ScrollView2D.Direction yEnd)
	{
		// Only scroll ends in the vertical direction are tracked.
		if (yEnd == ScrollView2D.Direction.UP || yEnd == ScrollView2D.Direction.DOWN)
		{
			_articleEvents.trackScroll(_collectionElement);
		}
	}

	/**
	 * A stored page moves the view to that page; otherwise the stored offset is used, along the
	 * article's layout direction.
	 */
	private void scrollToCurrentPosition()
	{
		int x = 0;
		int y = 0;
		ScrollPosition position = _collectionElement.getScrollPosition();
		if (position instanceof ArticleScrollPosition && !_tiles.isEmpty())
		{
			ArticleScrollPosition articlePosition = (ArticleScrollPosition) position;
			// A focus index of 0 takes the offset branch; a larger one goes to the first index,
			// clamped so e.g. 5 in a three-tile article selects tile 2.
			if (articlePosition.getFocusIndex() > 0)
			{
				Tile tile = _tiles.get(Math.max(0, Math.min(articlePosition.getFirstIndex(), _tiles.size() - 1))).tile;
				x = tile.bounds.left;
				y = tile.bounds.top;
			}
			else if (_isHorizontal)
			{
				x = articlePosition.getPixelOffset();
			}
			else
			{
				y = articlePosition.getPixelOffset();
			}
		}
		_scrollView.scrollToScaledPosition(x, y, false, true);
	}

	/**
	 * The tile under the middle of the viewport, or the nearest one before it.
	 */
	private int getFocusPage()
	{
		// Before sizing there is no viewport, so the first tile is reported.
		if (_viewport == null)
		{
			return 0;
		}

		// E.g. vertical pages 1024 high with scrollY 1000 and viewport height 1024 give centerY
		// 1512, inside tile 1.
		int centerX = _scrollX + _viewport.width / 2;
		int centerY = _scrollY + _viewport.height / 2;
		int page = 0;
		for (int i = 0; i < _tiles.size(); i++)
		{
			Rect bounds = _tiles.get(i).tile.bounds;
			if (bounds.contains(centerX, centerY))
			{
				return i;
			}
			// When the center falls in no tile, the last tile starting at or before it along the
			// layout axis wins.
			if ((_isHorizontal ? bounds.left : bounds.top) <= (_isHorizontal ? centerX : centerY))
			{
				page = i;
			}
		}
		return page;
	}

	private void updateDisplay(boolean forceLifecycleCalls)
	{
		// Returns while unsized, unplaced, empty or unloaded; setMaxDimensions and
		// setContentLifecycle each force an update once their part is in place.
		if (_viewport == null || _windowLocation == null || _tiles.isEmpty()
			|| _lifecycleState == IContentLifecycle.LifecycleState.OUTSIDE || _lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR)
		{
			return;
		}

		// Tiles that intersect the viewport are visible.
		Rect viewport = new Rect(_scrollX, _scrollY, _scrollX + _viewport.width, _scrollY + _viewport.height);
		int first = -1;
		int last = -1;
		// Only IN_VIEW looks for intersecting tiles; NEAR and FAR keep the focus page alone.
		if (_lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW)
		{
			for (int i = 0; i < _tiles.size(); i++)
			{
				if (Rect.intersects(viewport, _tiles.get(i).tile.bounds))
				{
					if (first == -1)
					{
						first = i;
					}
					last = i;
				}
			}
		}
		// Also covers an IN_VIEW viewport that touches no tile.
		if (first == -1)
		{
			first = last = getFocusPage();
		}

		// In view, one neighbour is loaded on each side; e.g. visible tiles 2 to 3 of 6 load tiles
		// 1 to 4, and visible tile 0 loads 0 to 1.
		int firstLoaded = _lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW ? Math.max(0, first - 1) : first;
		int lastLoaded = _lifecycleState == IContentLifecycle.LifecycleState.IN_VIEW ? Math.min(_tiles.size() - 1, last + 1) : last;

		int[] range = {first, last, firstLoaded, lastLoaded};
		// Scrolling within the same ranges makes no load, unload or lifecycle calls.
		if (!forceLifecycleCalls && Arrays.equals(range, _displayedRange))
		{
			return;
		}
		System.arraycopy(range, 0, _displayedRange, 0, range.length);

		for (int i = 0; i < _tiles.size(); i++)
		{
			FixedLayoutTileHelper helper = _tiles.get(i);
			// Unloading runs before loading, tile by tile, across the whole list.
			if (i < firstLoaded || i > lastLoaded)
			{
				unloadTile(helper);
				continue;
			}

			loadTile(helper);
			IContent content = _tileContent.get(helper);

			if (i >= first && i <= last && content != null)
			{
				IContentLifecycle lifecycle = content.getLifecycleDelegate();
				// Set.add returns false for content already pending, so its handler is attached
				// only once.
				if (lifecycle.getReadyState() != IContentLifecycle.ReadyState.FULL && _pendingVisibleContent.add(content))
				{
					lifecycle.addReadyToDisplayHandler(_contentReadyHandler);
					setReadyToDisplay(false);
				}
			}

			// Loaded neighbours outside the visible range are held NEAR on the side they lie.
			if (i < first)
			{
				setTileLifecycle(helper, IContentLifecycle.LifecycleState.NEAR, WindowLocation.NEAR_UP);
			}
			else if (i > last)
			{
				setTileLifecycle(helper, IContentLifecycle.LifecycleState.NEAR, WindowLocation.NEAR_DOWN);
			}
			else
			{
				// Visible tiles take the controller's own state and window location.
				setTileLifecycle(helper, _lifecycleState, _windowLocation);
			}
		}

		// When nothing visible is still rendering, readiness is reported at the end of each update
		// that passes the range check.
		if (_pendingVisibleContent.isEmpty())
		{
			setReadyToDisplay(true);
		}
	}

	private void setTileLifecycle(FixedLayoutTileHelper helper, IContentLifecycle.LifecycleState state, WindowLocation location)
	{
		List<IContent> contents = new ArrayList<IContent>();
		// The tile's content and each of its overlays receive the same lifecycle call.
		if (_tileContent.get(helper) != null)
		{
			contents.add(_tileContent.get(helper));
		}
		if (_tileOverlays.get(helper) != null)
		{
			contents.addAll(_tileOverlays.get(helper));
		}

		for (IContent content : contents)
		{
			IContentLifecycle lifecycle = content.getLifecycleDelegate();
			switch (state)
			{
				case IN_VIEW:
					lifecycle.onInView();
					break;
				case NEAR:
					lifecycle.onNear(location.getSubPriorityWithinWindow(), location);
					break;
				case FAR:
					lifecycle.onFar(location.getSubPriorityWithinWindow(), location);
					break;
				// Any other state sends the content outside.
				default:
					lifecycle.onOutside();
					break;
			}
		}
	}

	/**
	 * Places the tile's content and overlays in the scroll view, in unscaled article units. An
	 * overlay's bounds are relative to its tile.
	 */
	private void loadTile(FixedLayoutTileHelper helper)
	{
		// A tile is loaded in full or not at all, so a loaded tile is not rebuilt.
		if (helper.getLoadState() == FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS)
		{
			return;
		}

		Tile tile = helper.tile;
		CrossfadeView content = _contentFactory.contentForTile(_context, _article, tile, _scale);
		if (content != null)
		{
			View view = content.getView();
			view.setContentDescription(_article.getTitle());
			// Each view is placed by margins at its tile's origin in unscaled units; the scroll
			// view scales them all together.
			_scrollView.addView(view, createLayoutParams(tile.bounds, tile.bounds.left, tile.bounds.top));
			_tileContent.put(helper, content);
		}

		List<IOverlayView> overlays = new ArrayList<IOverlayView>();
		for (Overlay overlay : tile.overlays)
		{
			IOverlayView overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay, _scale, this);
			// Overlays with no view or no bounds are left out and are not counted.
			if (overlayView != null && overlay.bounds != null)
			{
				// E.g. an overlay at 100,50 on a tile at 768,0 is placed at 868,50.
				_scrollView.addView(overlayView.getView(), createLayoutParams(overlay.bounds, tile.bounds.left + overlay.bounds.left, tile.bounds.top + overlay.bounds.top));
				overlays.add(overlayView);
			}
		}
		_tileOverlays.put(helper, overlays);

		helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
		DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Loaded tile %d with %d overlays, article: %s", tile.index, overlays.size(), _article.getId());
	}

	private static FrameLayout.LayoutParams createLayoutParams(Rect size, int left, int top)
	{
		// Size comes from the rectangle; position comes from the margins alone.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width(), size.height());
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}

	private void unloadTile(FixedLayoutTileHelper helper)
	{
		// Unloading an unloaded tile does nothing.
		if (helper.getLoadState() == FixedLayoutTileHelper.TileLoadState.NONE)
		{
			return;
		}

		IContent content = _tileContent.remove(helper);
		if (content != null)
		{
			_scrollView.removeView(content.getView());
			// The handler is detached and the content dropped from pending, so unloaded content no
			// longer holds back readiness.
			content.getLifecycleDelegate().removeReadyToDisplayHandler(_contentReadyHandler);
			content.getLifecycleDelegate().onExitFar();
			_pendingVisibleContent.remove(content);
		}

		List<IOverlayView> overlays = _tileOverlays.remove(helper);
		if (overlays != null)
		{
			for (IOverlayView overlayView : overlays)
			{
				_scrollView.removeView(overlayView.getView());
				overlayView.getLifecycleDelegate().onExitFar();
			}
		}

		helper.setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
	}

	private void unloadContent()
	{
		// Resetting one entry makes the next update's range differ from the stored one, so even a
		// non-forced update makes lifecycle calls again.
		_displayedRange[0] = -1;
		for (FixedLayoutTileHelper helper : _tiles)
		{
			unloadTile(helper);
		}
	}

	@Override
	public IContentLifecycle getLifecycleDelegate()
	{
		throw new UnsupportedOperationException("Lifecycle delegate not implemented.");
	}

	@Override
	public boolean setLayerType(int layerType)
	{
		return false;
	}

	/**
	 * In view, the page on screen and one on each side; near, the one page kept.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		// Before sizing no estimate can be made, so zero is reported.
		if (_maxDimension == null)
		{
			return 0;
		}

		// One page-sized ARGB_8888 bitmap at the full entity size; IN_VIEW counts three such
		// pages, NEAR one, every other state none.
		int page = _bitmapUtils.getEstimatedBitmapSizeInBytes(_maxDimension.width, _maxDimension.height, Bitmap.Config.ARGB_8888);
		switch (lifecycleState)
		{
			case IN_VIEW:
				return 3 * page;
			case NEAR:
				return page;
			default:
				return 0;
		}
	}

	@Override
	public Object retrieveDataForOverlay(Overlay overlay)
	{
		// Returns null for an overlay that has stored nothing.
		return _overlayData.get(overlay);
	}

	@Override
	public void storeDataForOverlay(Overlay overlay, Object data)
	{
		// A second store for the same overlay replaces the earlier data.
		_overlayData.put(overlay, data);
	}
}
