/*
 * Singleton built by the graph with the application's Context and PreferencesService. It holds two
 * maps: one from a CollectionView to its PeekabooController, and one from a view controller to its
 * CollectionView.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo;

import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractEntityViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionView;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton @SuppressWarnings("unused")
public class PeekabooManager {
	private final Context _context;
	private final PreferencesService _preferencesService;
	private Map<CollectionView, PeekabooController> _collectionViewMap = new HashMap<CollectionView, PeekabooController>();
	private Map<AbstractEntityViewController, CollectionView> _viewControllerMap = new HashMap<AbstractEntityViewController, CollectionView>();
	
	@Inject
	public PeekabooManager(Context context, PreferencesService preferencesService) {
		_context = context;
		_preferencesService = preferencesService;
	}
}
