package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.browseview.view.CardView;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerMenuItem;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ArticleScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Moves the reader around one collection context and out of it.
 * <ul>
 * <li>navto links, in the forms the app builds them: navto://collection/NAME, navto://article/NAME,
 * navto://collection/NAME/article/NAME and navto://relative/current. A fragment selects a place
 * within the article: a number is a page (tile) index, anything else a named anchor. A collection
 * link may carry ?openTo=browsePage or ?openTo=contentView.</li>
 * <li>goto links to the app's own destinations: goto://back, goto://home, goto://settings and
 * goto://signIn.</li>
 * <li>other links, which open in the in-app browser or outside the app (UriUtils.handleUri).</li>
 * </ul>
 * A target among the elements of this collection is brought into focus here, after the element in
 * focus is put on the back stack; any other target is loaded in a new collection fragment through
 * a LoadAt.
 */
public class NavigationController
{
	private final BackStackManager _backStackManager;
	private CollectionContext _context = null;

	public NavigationController(BackStackManager backStackManager)
	{
		_backStackManager = backStackManager;
	}

	public void postConstruct(CollectionContext context)
	{
		_context = context;
	}

	/**
	 * Why a scroll position is being set, and by whom. A listener compares caller with itself to
	 * skip the changes it made; animate asks the view to move to the new position with an
	 * animation instead of jumping.
	 */
	public static class ScrollDescriptor
	{
		public final Object caller;
		public final boolean animate;

		public ScrollDescriptor(Object caller, boolean animate)
		{
			this.caller = caller;
			this.animate = animate;
		}
	}

	/**
	 * Where an article is placed when the reader reaches it from a neighbour: at its first page
	 * when coming from before it, at its last when coming back from after it.
	 */
	public enum ArticleBoundary
	{
		FIRST,
		LAST
	}

	public void handleNavToUri(Uri uri)
	{
		handleNavToUri(uri, null);
	}

	/**
	 * @param cardView the card that was tapped, used as the shared element when the target opens in
	 *                 a new fragment; may be null
	 */
	public void handleNavToUri(Uri uri, CardView cardView)
	{
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleNavToUri: %s", uri);

		// navto://collection/c/article/a: the host and the path segments are read as name/value
		// pairs.
		List<String> segments = new ArrayList<String>();
		if (uri.getHost() != null)
		{
			segments.add(uri.getHost());
		}
		segments.addAll(uri.getPathSegments());

		String collectionName = null;
		String articleName = null;
		boolean relative = false;
		for (int i = 0; i + 1 < segments.size(); i += 2)
		{
			String key = segments.get(i).toLowerCase(Locale.ENGLISH);
			String value = segments.get(i + 1);
			if ("collection".equals(key))
			{
				collectionName = value;
			}
			else if ("article".equals(key))
			{
				articleName = value;
			}
			else if ("relative".equals(key))
			{
				relative = "current".equalsIgnoreCase(value);
			}
		}

		String fragment = uri.getFragment();
		String openToValue = uri.isHierarchical() ? uri.getQueryParameter("openTo") : null;
		Collection.OpenTo openTo = openToValue != null ? Collection.OpenTo.parse(openToValue) : null;

		if (relative)
		{
			applyFragment(_context.getCollectionElementInFocus(), fragment);
		}
		else if (articleName != null && (collectionName == null || collectionName.equals(_context.getCollection().getName())))
		{
			CollectionElement element = findViewableElement(articleName);
			if (element != null)
			{
				navTo(element, false);
				applyFragment(element, fragment);
			}
			else
			{
				openInNewFragment(null, null, collectionName, openTo, articleName, fragment, cardView);
			}
		}
		else if (collectionName != null && !collectionName.equals(_context.getCollection().getName()))
		{
			CollectionElement element = findViewableElement(collectionName);
			Collection collection = (element != null && element.getContentElement() instanceof Collection) ? (Collection) element.getContentElement() : null;

			if (collection == null)
			{
				openInNewFragment(null, null, collectionName, openTo, articleName, fragment, cardView);
			}
			else if (articleName == null && (openTo == Collection.OpenTo.BROWSE_PAGE || (openTo == null && collection.getOpenTo() != Collection.OpenTo.CONTENT_VIEW)))
			{
				// A browse page of this collection is one of the pages here.
				navTo(element, false);
			}
			else
			{
				// Open the collection's content, focused on the article when one is named.
				if (articleName != null)
				{
					element.setScrollPosition(new CollectionScrollPosition(articleName), new ScrollDescriptor(this, false), false);
				}
				openInNewFragment(LoadAt.Type.LOAD_VIA_ELEMENT_ID, element.getId(), collectionName, openTo, articleName, fragment, cardView);
			}
		}
	}

	/**
	 * Loads a target that is not among this collection's elements in a new fragment. Without an
	 * element to load, the entity is fetched by name (LOAD_VIA_GET_ENTITY); the new collection view
	 * controller then applies the targets.
	 */
	private void openInNewFragment(LoadAt.Type type, Integer elementId, String collectionName, Collection.OpenTo openTo,
		String articleName, String fragment, CardView cardView)
	{
		LoadAt.Target parentTarget = collectionName != null ? new LoadAt.CollectionTarget(collectionName, openTo) : null;
		LoadAt.Target childTarget = articleName != null ? new LoadAt.ArticleTarget(articleName, fragment) : null;

		LoadAt loadAt = new LoadAt(type != null ? type : LoadAt.Type.LOAD_VIA_GET_ENTITY, elementId != null ? elementId : -1,
			parentTarget, childTarget, _context, null);

		_context.getActivity().navigateTo(loadAt, cardView);
	}

	/**
	 * goto://back goes back like the back key, goto://home to the first section of the drawer,
	 * goto://settings opens the settings and goto://signIn signs in (or out), as the drawer rows do.
	 */
	public void handleGoToUri(Uri uri)
	{
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri: %s", uri);

		String target = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.ENGLISH) : "";
		CollectionActivity activity = _context.getActivity();

		if ("back".equals(target))
		{
			if (!handleBackNavigation())
			{
				activity.onBackPressed();
			}
		}
		else if ("home".equals(target))
		{
			ISignalingPagedChunk sections = _context.getDrawerCollection().getLeadingChunk();
			if (sections != null && sections.currentViewableSize() > 0)
			{
				activity.onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, sections.getViewableElement(0)));
			}
		}
		else if ("settings".equals(target))
		{
			activity.onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));
		}
		else if ("signin".equals(target))
		{
			activity.onDrawerItemSelected(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN));
		}
		else
		{
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Unknown goto target: %s", uri);
		}
	}

	/**
	 * Opens a link that leaves the app's content: in the in-app browser when asked and possible,
	 * otherwise through the device.
	 */
	public void handleUri(ContentElement contentElement, Uri uri, boolean inAppBrowser)
	{
		DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleUri: %s, inApp=%b", uri, inAppBrowser);
		UriUtils.handleUri(contentElement, uri, inAppBrowser);
	}

	/**
	 * Returns to the element that was in focus before the last navTo, at the place it was read.
	 *
	 * @return false when the back stack holds nothing for this collection
	 */
	public boolean handleBackNavigation()
	{
		BackStackManager.BackStackEntry entry = _backStackManager.popFromBackStack();
		if (entry == null)
		{
			return false;
		}

		CollectionElement element = entry.getElement();
		if (!_context.getScrollPositionManager().getScrollPosition().getViewableElements().contains(element))
		{
			DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Back stack element is no longer in the collection: %s", element);
			return false;
		}

		if (entry.getArticlePosition() != null)
		{
			element.setScrollPosition(entry.getArticlePosition(), new ScrollDescriptor(this, false), true);
		}
		_context.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, false), false);
		return true;
	}

	public void clearBackStack()
	{
		_backStackManager.clear();
	}

	/**
	 * Brings an element of this collection into focus, after putting the element in focus, with
	 * its reading position, on the back stack.
	 */
	public void navTo(CollectionElement element, boolean animate)
	{
		CollectionElement current = _context.getCollectionElementInFocus();
		if (current != null && current != element)
		{
			_backStackManager.pushToBackStack(current, current.getScrollPosition());
		}

		_context.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, animate), false);
	}

	public void setArticlePosition(CollectionElement element, ArticleBoundary boundary)
	{
		ArticleScrollPosition position = ArticleScrollPosition.BEGINNING;
		if (boundary == ArticleBoundary.LAST && element.getContentElement() instanceof Article)
		{
			int last = ((Article) element.getContentElement()).getTiles().size() - 1;
			if (last > 0)
			{
				position = new ArticleScrollPosition(0, last, last, last);
			}
		}
		element.setScrollPosition(position, new ScrollDescriptor(this, false), false);
	}

	private CollectionElement findViewableElement(String name)
	{
		for (CollectionElement element : _context.getScrollPositionManager().getScrollPosition().getViewableElements())
		{
			if (name.equals(element.getContentElement().getName()))
			{
				return element;
			}
		}
		return null;
	}

	/**
	 * A page number moves the article to that page (the article's view keeps it within its pages,
	 * which an article not downloaded yet doesn't know here); any other fragment is a named anchor,
	 * which the article's view scrolls to.
	 */
	void applyFragment(CollectionElement element, String fragment)
	{
		if (element == null || fragment == null || fragment.isEmpty() || !(element.getContentElement() instanceof Article))
		{
			return;
		}

		Article article = (Article) element.getContentElement();
		if (fragment.matches("\\d+"))
		{
			int page = Integer.parseInt(fragment);
			element.setScrollPosition(new ArticleScrollPosition(0, page, page, page), new ScrollDescriptor(this, false), true);
		}
		else
		{
			article.setNamedAnchor(fragment);
		}
	}
}
