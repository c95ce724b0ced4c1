/*
 * Builds the navigation drawer's rows and feeds them to a RecyclerView. When the drawer collection
 * has content, the rows are an optional publication logo with a divider, then one row per viewable
 * article or collection in the leading chunk, followed by a divider, an optional sign-in row and a
 * settings row. Handlers on the authentication model, the drawer collection, its leading chunk,
 * the top-level collection element and the publication rebuild the rows or recompute the selected
 * row when those change. Until setCollectionContext is called, only the trailing rows exist. More
 * elements are paged in on the supplied executor, one request at a time, for as long as the chunk
 * stays incomplete and each request completes.
 */
package com.cytaza.android2.collectionview.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cytaza.android2.R;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.collection.CollectionLoadMoreElementsOperation;
import com.cytaza.android2.operation.exceptions.OperationException;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder> {

    /**
     * Cast to CollectionActivity when holders are created and to Activity when the logo is loaded,
     * so it must be an instance of both.
     */
    private final Context _context;
    /**
     * Rows in display order. updateList clears and refills the list, and binding and view-type
     * lookup read it by position.
     */
    private final List<DrawerMenuItem> _drawerItems;
    private CollectionElement _topLevelCollectionElement;
    /**
     * Cleared when the logo fails to load, which drops the branding row and its divider on the
     * next rebuild. Set again when the publication's logo changes.
     */
    private boolean _showBrandImage = true;
    /**
     * Keeps paging to one request in flight. Only the caller whose compareAndSet succeeds starts a
     * load, and the worker clears the flag when it finishes.
     */
    private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);
    /**
     * Reacts only to a "scrollPosition" change on the top-level element, and calls updateSelection
     * on whichever thread dispatches the signal.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>>
      _collectionElementChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
        @Override
        public void onDispatch(List<PropertyChange<CollectionElement>> data) {
            for (PropertyChange<CollectionElement> change : data) {
                if (change.getPropertyName().equals("scrollPosition")) {
                    updateSelection();
                }
            }
        }
    };
    private CollectionContext _collectionContext;
    private ThreadUtils _threadUtils;
    /**
     * Shared with every holder, which asks it while binding whether its element is highlighted.
     */
    private final Selector<CollectionElement> _selector;
    /**
     * The most recently inflated branding view; refreshBrandImage always loads into this one.
     */
    private ImageView _brandImage;
    /**
     * Rebuilds the rows before choosing the selection, so the selection is taken from the same
     * elements the new rows were built from.
     */
    private final Runnable _updateDrawer = new Runnable() {
        @Override
        public void run() {
            updateList();
            updateSelection();
        }
    };
    /**
     * A "chunks" change can replace the drawer collection's elements, so the whole drawer is
     * rebuilt on the UI thread.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>>
      _collectionChangeHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> data) {
            for (PropertyChange<Collection> change : data) {
                if (change.getPropertyName().equals("chunks")) {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
            }
        }
    };
    /**
     * A change to "hasAuthentication" adds or removes the sign-in row.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>>
      _authChangeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change : data) {
                if (change.getPropertyName().equals("hasAuthentication")) {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
            }
        }
    };
    /**
     * A page added to the leading chunk brings new element rows, so the drawer is rebuilt.
     */
    private final Signal.Handler<List<CollectionElement>>
      _pageAddedHandler = new Signal.Handler<List<CollectionElement>>() {
        @Override
        public void onDispatch(List<CollectionElement> data) {
            _threadUtils.runOnUiThread(_updateDrawer);
        }
    };
    private AuthenticationModel _authModel;
    private SettingsService _settingsService;
    private Executor _executor;
    /**
     * A new logo re-enables the branding row that a failed load may have hidden, rebuilds the rows
     * and reloads the image.
     */
    private Signal.Handler<List<PropertyChange<Publication>>> _publicationChangeHandler
      = new Signal.Handler<List<PropertyChange<Publication>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Publication>> data) {
            for (PropertyChange<Publication> change : data) {
                if (change.getPropertyName().equals("logo")) {
                    _showBrandImage = true;
                    _threadUtils.runOnUiThread(_updateDrawer);
                    refreshBrandImage();
                }
            }
        }
    };

    /**
     * Subscribes to authentication changes and builds the rows at once. With no collection context
     * yet, that is only a divider, a sign-in row if authentication exists, and settings.
     */
    public DrawerAdapter(Context context, ThreadUtils threadUtils, SignalFactory signalFactory,
      AuthenticationModel authenticationModel, SettingsService settingsService,
      Executor executor) {
        this._context = context;
        this._topLevelCollectionElement = null;
        this._threadUtils = threadUtils;
        this._selector = new Selector<>(signalFactory);
        this._drawerItems = new ArrayList<>();
        this._collectionContext = null;
        this._authModel = authenticationModel;
        this._authModel.getChangedSignal().add(_authChangeHandler);
        this._settingsService = settingsService;
        this._executor = executor;
        this._updateDrawer.run();
    }

    /**
     * Subscribes to the top-level element, the drawer collection and the leading chunk current at
     * this call, rebuilds, and starts paging if that chunk is incomplete. Must be called before
     * any branding row can be created, because onCreateViewHolder reads the publication from this
     * context.
     */
    public void setCollectionContext(CollectionContext collectionContext) {
        this._collectionContext = collectionContext;
        this._topLevelCollectionElement = collectionContext.getDrawerCollectionElement();
        this._topLevelCollectionElement.getChangedSignal().add(_collectionElementChangeHandler);
        this._collectionContext.getDrawerCollection().getChangedSignal().add(_collectionChangeHandler);
        this._collectionContext.getDrawerCollection().getLeadingChunk().getPageAddedSignal().add(_pageAddedHandler);
        this._updateDrawer.run();
        loadMoreElementsIfNecessary();
    }

    /**
     * Synchronized so that the clear and the adds of one rebuild never interleave with another's.
     * Example: logo set, authenticated, and three viewable articles with one hidden gives
     * branding, divider, two articles, divider, sign-in, settings, which is seven rows.
     */
    synchronized private void updateList() {
        this._drawerItems.clear();
        if (_collectionContext != null) {

            Collection collection = _collectionContext.getDrawerCollection();
            // A shell collection leaves the list completely empty, without even the trailing
            // divider or settings, because the early return skips them.
            if(collection.isShell()) {
                this.notifyDataSetChanged();
                return;
            }

            ISignalingPagedChunk elements = collection.getLeadingChunk();

            Publication publication = this._collectionContext.getPublication().getCurrent();

            if((_showBrandImage) && (publication.getLogoHref() != null && !publication.getLogoHref().isEmpty())) {
                this._drawerItems.add(
                  new DrawerMenuItem(DrawerMenuItem.ItemType.BRANDING_IMAGE, publication.getLogoHref()));
                this._drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
            }

            if (elements != null) {
                // Iterates over a copy of the viewable elements so the loop is not affected by
                // later changes to the chunk.
                ArrayList<CollectionElement> viewableElements = new ArrayList<CollectionElement>(elements.getViewableElements());
                    for (CollectionElement element : viewableElements) {
                        ContentElement<?> contentElement = element.getContentElement();
                        // Articles flagged as hidden from the browse page get no row. Content that
                        // is neither an Article nor a Collection is skipped too.
                        if (contentElement instanceof Article) {
                            if (!((Article) contentElement).hideFromBrowsePage()) {
                                this._drawerItems.add(
                                  new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                            }
                        } else if (contentElement instanceof Collection) {
                            this._drawerItems.add(
                              new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                        }
                    }
            }
        }

        this._drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));

        if (_authModel.hasAuthentication()) {
            this._drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _authModel));
        }
        this._drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));

        this.notifyDataSetChanged();
    }

    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DrawerItemHolder holder;
        // View types come from getItemViewType: 0 is a text row, 1 a divider and 2 the branding
        // image. The drawer_item layout must have a TextView as its root, because holders cast it.
        // Any other type yields a null holder.
        if (viewType == 0) {
            TextView tv = (TextView) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.drawer_item, parent, false);
            holder = new DrawerItemHolder(tv, this._selector, (CollectionActivity) _context);
        } else if (viewType == 1) {
            View tv = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.drawer_divider, parent, false);
            holder = new DrawerItemHolder(tv, this._selector, (CollectionActivity) _context);
        } else if (viewType == 2) {
            // Creating a branding holder also starts the logo load and subscribes to logo changes
            // on the current publication, and this happens again for every branding holder
            // created.
            this._brandImage = (ImageView) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.drawer_branding_image, parent, false);
            refreshBrandImage();
            Publication publication = this._collectionContext.getPublication().getCurrent();
            publication.getChangedSignal().add(_publicationChangeHandler);
            holder = new DrawerItemHolder(this._brandImage, this._selector, (CollectionActivity) _context);
        } else {
            holder = null;
        }

        return holder;
    }

    /**
     * Turns the logo href into a delivery URL on the calling thread, then on the UI thread has
     * Glide load it into the branding view, unless the activity is already destroyed.
     */
    private void refreshBrandImage() {
        final Publication publication = this._collectionContext.getPublication().getCurrent();

        final String url = this._settingsService.createDeliveryUrlOnUiThread(publication.getLogoHref());

        this._threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ((Activity)_context);
                if(!activity.isDestroyed()) {
                    Glide.with(activity)
                      .load(url)
                      .crossFade()
                      .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                      .listener(new RequestListener<String, GlideDrawable>() {
                          @Override
                          public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                              // A failed load hides the branding row and rebuilds. Returning false
                              // leaves Glide's own failure handling in place.
                              _showBrandImage = false;
                              updateList();
                              notifyDataSetChanged();
                              return false;
                          }

                          @Override
                          public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                              return false;
                          }
                      })
                      .into(_brandImage);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(DrawerItemHolder holder, int pos) {

        DrawerMenuItem menuItem = this._drawerItems.get(pos);
        holder.bindMenuItem(menuItem);
    }

    @Override
    public int getItemCount() {
        return this._drawerItems.size();
    }

    /**
     * Selects the leading-chunk element at the top-level element's focus index, or index 0 when
     * there is no scroll position. If the index is beyond the loaded viewable elements, the
     * selection is unchanged: with focus 5 and 4 elements loaded, nothing happens. The refresh is
     * posted because this can run on a signal thread.
     */
    private void updateSelection() {
        if (this._collectionContext != null) {
            Collection collection = _collectionContext.getDrawerCollection();
            if(collection.isShell()) return;

            ISignalingPagedChunk elements = collection.getLeadingChunk();
            if (elements != null && elements.getViewableElements() != null) {
                CollectionScrollPosition position = (CollectionScrollPosition) this._topLevelCollectionElement.getScrollPosition();
                int focusIndex;
                if (position == null) {
                    focusIndex = 0;
                } else {
                    focusIndex = position.getFocusIndex();
                }
                if (elements.currentViewableSize() > focusIndex) {
                    CollectionElement focusElement = elements.getViewableElement(focusIndex);
                    this._selector.setSelection(focusElement);

                    this._threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DrawerAdapter.this.notifyDataSetChanged();
                        }
                    });

                }
            }
        }
    }

    /**
     * Counts every row, including branding and dividers. With branding, divider, A and B, where B
     * is selected, it returns 3. Returns -1 when nothing is selected or the selected element has
     * no row, for example a hidden article.
     */
    public int getSelectedIndex() {
        CollectionElement collectionElement = this._selector.getSelection();
        if (collectionElement != null) {
            int i = 0;
            for (DrawerMenuItem item : _drawerItems) {
                if (item.type.equals(DrawerMenuItem.ItemType.COLLECTION_ELEMENT)) {
                    if (item.extra.equals(collectionElement)) {
                        return i;
                    }
                }
                i++;
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Any other type maps to 0, the text-row layout.
     */
    @Override
    public int getItemViewType(int position) {
        DrawerMenuItem item = this._drawerItems.get(position);
        switch(item.type) {
            case DIVIDER:
                return 1;
            case BRANDING_IMAGE:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Lets callers trigger paging, which does nothing without a context or once the chunk is
     * complete.
     */
    public void updateIfNeeded() {
        loadMoreElementsIfNecessary();
    }

    /**
     * On the executor, requests the next page and blocks until it finishes. A completed request
     * re-enters this method, so paging continues until the chunk reports complete. A null
     * operation means no load was started.
     */
    private void loadMoreElementsIfNecessary() {
        if (this._collectionContext != null) {
            final Collection drawerCollection = this._collectionContext.getDrawerCollection();
            final ISignalingPagedChunk elements = drawerCollection.getLeadingChunk();
            if (elements != null && !elements.isComplete()) {
                if (_isLoadMoreRequested.compareAndSet(false, true)) {
                    this._executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            CollectionLoadMoreElementsOperation op = drawerCollection.loadMoreElements(elements,
                              ISignalingPagedChunk.LoadMoreOption.NEXT);
                            if (op != null) {
                                try {
                                    op.waitForCompletion();
                                } catch (OperationException e) {
                                    DpsLog.w(DpsLogCategory.BROWSE_VIEW,
                                      "DRAWER Load more operation exception: %s", e.getMessage());
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    DpsLog.w(DpsLogCategory.BROWSE_VIEW,
                                      " DRAWER Load more operation interrupted: %s", e.getMessage());
                                    e.printStackTrace();
                                } finally {
                                    // Cleared before the recursive call; otherwise that call's
                                    // compareAndSet would fail and paging would stop.
                                    _isLoadMoreRequested.set(false);
                                    if(op.getState()==OperationState.COMPLETED) {
                                        loadMoreElementsIfNecessary();
                                    }
                                }
                            } else {
                                _isLoadMoreRequested.set(false);
                            }
                        }
                    });
                }
            }
        }
    }
}
