/*
 * Presents the cards of a CardMatrix in a RecyclerView, followed by one trailing paging item. The
 * adapter caches the matrix's card count in _count, so that cached count decides the item count,
 * the view types and which positions get bound. A card's view type is its template index, and that
 * index selects a DistilledCardTemplate from the map set through setDistilledTemplates; that map
 * must be set before the first card view is created. When the matrix signals that cards were
 * added, insertions are announced on the UI thread and the cached count is refreshed.
 */
package com.cytaza.android2.browseview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaza.android2.R;
import com.cytaza.android2.browseview.view.CardView;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Card;
import com.cytaza.android2.model.CardMatrix;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.DistilledCardTemplate;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private final CollectionContext _collectionContext;
    private final CollectionElement _collectionElement;
    private final Collection _collection;
    private final ThreadUtils _threadUtils;
    private final CardMatrix _cardMatrix;
    /**
     * Cached card count, refreshed only inside the UI-thread runnable, so the adapter's view of
     * the matrix changes in step with its insert notifications.
     */
    private int _count = 0;
    /**
     * Keyed by template index, the same value getItemViewType returns for a card.
     */
    private SparseArray<DistilledCardTemplate> _distilledTemplates = null;

    public CardAdapter(CardMatrix cardMatrix, CollectionContext collectionContext,
            CollectionElement collectionElement, Collection collection,
            ThreadUtils threadUtils) {
        if (cardMatrix == null) {
            throw new IllegalArgumentException("The CardMatrix provided to the CardAdapter cannot be null");
        }
        
        _cardMatrix = cardMatrix;
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _collection = collection;
        _threadUtils = threadUtils;
        _count = _cardMatrix.getCount();
        
        // The adapter subscribes to the matrix for as long as the matrix keeps this handler.
        _cardMatrix.getCardsAddedSignal().add(_cardsInsertedHandler);
    }

    public void setDistilledTemplates(SparseArray<DistilledCardTemplate> distilledTemplates) {
        _distilledTemplates = distilledTemplates;
    }

    public CardMatrix getCardMatrix() {
        return _cardMatrix;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout metadataGroup;
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public ImageView thumbnailView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            metadataGroup = (LinearLayout) itemLayoutView.findViewById(R.id.metadata_group);
            textView1 = (TextView) itemLayoutView.findViewById(R.id.text_view_1);
            textView2 = (TextView) itemLayoutView.findViewById(R.id.text_view_2);
            textView3 = (TextView) itemLayoutView.findViewById(R.id.text_view_3);
            thumbnailView = (ImageView) itemLayoutView.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder viewHolder = null;
        
        // Non-negative types are card template indexes. A type with no distilled template still
        // gets a CardView and an error log entry.
        if (viewType >= 0) {
            CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view, viewGroup, false);
            
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(viewType);
            
            if (distilledTemplate != null) {
                cardView.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown ViewType specified: " + viewType);
            }
            
            viewHolder = new ViewHolder(cardView);
        } else if (viewType == -1) {
            View paging = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.browse_paging_item, viewGroup, false);
            viewHolder = new ViewHolder(paging);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Positions at or beyond _count belong to the paging item, which gets no card data.
        if (position < _count) {
            Card c = _cardMatrix.get(position);
            
            if (viewHolder.itemView instanceof CardView) {
                CardView cv = (CardView) viewHolder.itemView;
                cv.setParentCollectionElement(_collectionElement);
                cv.setCollectionContext(_collectionContext);
                cv.setCard(c);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the paging item, so a matrix holding 10 cards gives 11 items, with the
        // paging item at position 10.
        return _count + 1;
    }
    
    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        return _collection;
    }
    
    @Override
    public int getItemViewType(int position) {
        // The position equal to _count is the paging slot, and every other position takes its
        // card's template index.
        return _cardMatrix != null ? (position == _count ? -1 : _cardMatrix.get(position).getTemplate().getIndex()) : Integer.MIN_VALUE;
    }

    private final Signal.Handler<Integer> _cardsInsertedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(final Integer data) {
            // Adapter notifications are posted to the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    // Positions are notified from the old count up to the dispatched value
                    // inclusive, so with _count at 10 and data 14, positions 10 to 14 are
                    // announced.
                    for (int i = _count; i <= data; i++) {
                        notifyItemInserted(i);
                    }

                    // The count is read again from the matrix, not derived from data, so the cache
                    // matches whatever the matrix now holds.
                    _count = _cardMatrix.getCount(); 
                }
            });
        }
    };
}
