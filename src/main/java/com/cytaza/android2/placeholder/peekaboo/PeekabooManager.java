/*
 * Singleton service that holds the injected Context and PreferencesService together with two
 * lookup maps, which start empty. One map leads from a CollectionView to its PeekabooController,
 * and the other from an entity view controller back to its CollectionView.
 */
package com.cytaza.android2.placeholder.peekaboo;

import android.content.Context;

import com.cytaza.android2.collectionview.controller.AbstractEntityViewController;
import com.cytaza.android2.collectionview.view.CollectionView;
import com.cytaza.android2.utils.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PeekabooManager {

	/**
	 * Both maps are HashMaps, so a lookup depends on the keys' equals and hashCode.
	 */
	private Map<CollectionView, PeekabooController> _collectionViewMap;
	private Map<AbstractEntityViewController, CollectionView> _viewControllerMap;
	private final Context _context;
	private final PreferencesService _preferencesService;

    @Inject
    public PeekabooManager(Context context, PreferencesService preferencesService) {
        _collectionViewMap = new HashMap<CollectionView, PeekabooController>();
        _viewControllerMap = new HashMap<AbstractEntityViewController, CollectionView>();
        _context = context;
        _preferencesService = preferencesService;
    }
}
