/*
 * Tracks one tile of a fixed-layout article through a load state and an installation state.
 * Callers set the load state freely. The installation state starts as INSTALLED or NONE from the
 * tile, becomes REQUESTED when a download is requested, and becomes INSTALLED when the download
 * operation reports COMPLETED. requestTileDownload gets an operation from the
 * CollectionDownloadManager and subscribes a handler to its state-change signal, and
 * cancelTileDownload unsubscribes and cancels it. _installationStateLock guards the installation
 * state and the current operation, while the load state is not locked.
 */
package com.cytaza.android2.collectionview.controller;

import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.article.CollectionDownloadManager;
import com.cytaza.android2.signal.Signal;

import java.io.IOException;

public class FixedLayoutTileHelper {
	public static enum TileLoadState {
		NONE,
		TILE_ASSETS_ONLY,
		TILE_ASSETS_AND_OVERLAYS
	};
	
	public static enum TileInstallationState {
		NONE,
		REQUESTED,
		INSTALLED
	};
	
	private final CollectionElement _collectionElement;
	private final Article _article;
	public final Tile tile;
	
	private final MemoryManager _memoryManager;
	
	private final CollectionDownloadManager _downloadManager;
	
	private TileLoadState _loadState = TileLoadState.NONE;
	private TileInstallationState _installationState = TileInstallationState.NONE;
	/**
	 * Guards _installationState and _tileDownload across requestTileDownload, cancelTileDownload
	 * and the completion handler.
	 */
	private final Object _installationStateLock = new Object();
	
	/**
	 * The pending download operation; it is null before any request and after completion or
	 * cancellation.
	 */
	private Operation<OperationProgress> _tileDownload = null;
	
	public FixedLayoutTileHelper(
			CollectionElement collectionElement,
			Article article,
			Tile tile,
			CollectionDownloadManager downloadManager,
			MemoryManager memoryManager) {
		
		_collectionElement = collectionElement;
		_article = article;
		this.tile = tile;
		
		// An already-installed tile starts as INSTALLED, and every other tile starts as NONE.
		_installationState = tile.isInstalled() ? TileInstallationState.INSTALLED : TileInstallationState.NONE;
		_downloadManager = downloadManager;
		_memoryManager = memoryManager;
	}
	
	public TileLoadState getLoadState() {
		return _loadState;
	}
	
	public void setLoadState(TileLoadState value) {
		_loadState = value;
	}
	
	public TileInstallationState getInstallationState() {
		synchronized (_installationStateLock) {
			return _installationState;
		}
	}
	
	private void setInstallationState(TileInstallationState value) {
		synchronized (_installationStateLock) {
			if (_installationState != value) {
				_installationState = value;
			}
		}
	}
	
	public void requestTileDownload(int requestPriority) {
		synchronized (_installationStateLock) {
			// Set the installation state to REQUESTED prior to calling requestTileDownload() to
			// prevent a race condition with the operation completion handler setting
			// the installation state to INSTALLED if the operation already completed.
			setInstallationState(TileInstallationState.REQUESTED);
	
			
			try {
			_tileDownload = _downloadManager.requestTileDownload(_collectionElement, _article, requestPriority, tile);
			}
			catch (IOException e) {
				// A failed request rolls the state back to NONE and subscribes no handler.
				setInstallationState(TileInstallationState.NONE);
				return;
			}
			
			_tileDownload.getStateChangeSignal().add(_tileDownloadStateChangeHandler);
			// The handler is invoked once directly after subscribing, so an operation that
			// completed before the add still marks the tile INSTALLED.
			_tileDownloadStateChangeHandler.onDispatch(_tileDownload);
		}
	}
	
	/**
	 * Acts only while a download is pending. It unsubscribes first so a late completion cannot
	 * mark the tile INSTALLED, then cancels by tile and resets REQUESTED to NONE, leaving
	 * INSTALLED unchanged.
	 */
	public void cancelTileDownload() {
		synchronized (_installationStateLock) {
		if (_tileDownload != null) {
			_tileDownload.getStateChangeSignal().remove(_tileDownloadStateChangeHandler);
			_downloadManager.cancelDownloadRequest(tile);
			_tileDownload = null;
			
			synchronized (_installationStateLock) {
				if (_installationState == TileInstallationState.REQUESTED) {
					setInstallationState(TileInstallationState.NONE);
				}
			}
		}
		}
	}
	
	private final Signal.Handler<Operation<OperationProgress>> _tileDownloadStateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
		@Override
		public void onDispatch(final Operation<OperationProgress> op) {
			// States other than COMPLETED are ignored.
			OperationState state = op.getState();
	
			switch (state) {
			case COMPLETED:
				synchronized (_installationStateLock) {					
					// The INSTALLED check means repeated COMPLETED dispatches, such as the direct
					// call plus the signal, run this block once.
					if (_installationState != TileInstallationState.INSTALLED) {
						setInstallationState(TileInstallationState.INSTALLED);
						
						if (_tileDownload != null) {
							_tileDownload.getStateChangeSignal().remove(_tileDownloadStateChangeHandler);
							_tileDownload = null;
						}
						
						// Called once per transition to INSTALLED, after the handler has been
						// detached.
						_memoryManager.onLifecycleWindowsInvalidated();
					}
				}
			
			default:
				break;
			}
		}
	};
}
