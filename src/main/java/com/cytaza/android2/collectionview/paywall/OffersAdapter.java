/*
 * Binds a list of entitlement offers for one content element to rows inflated from offer_item. The
 * list starts as the offers the entitlement service already holds for the element. setOffers
 * replaces the whole list and triggers a full refresh. Each bound row is an OfferItemView that
 * receives the element, the offer, the gesture setting and the executor, so clicking it can start
 * that offer's purchase.
 */
package com.cytaza.android2.collectionview.paywall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cytaza.android2.R;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.entitlement.Offer;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder>
{
    private final ContentElement _element;
    private final boolean _customGesturesEnabled;
    private final BackgroundExecutor _executor;

    private List<Offer> _offers = null;

    public OffersAdapter(ContentElement element, boolean customGesturesEnabled, EntitlementService entitlementService, BackgroundExecutor executor) {
        _element = element;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;

        // A null list is tolerated: getItemCount reports zero rows, and binding clears any row it
        // is asked for.
        _offers = entitlementService.getExistingOffers(_element);
    }

    public void setOffers(List<Offer> offers) {
        _offers = offers;
        notifyDataSetChanged();
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item, parent, false);
        return new OffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {
        if (_offers != null && position < _offers.size()) {
            final Offer offer = _offers.get(position);
            holder.titleView.setText(offer.label);
            // Rows with a null or empty description hide that view as GONE, so it takes no space;
            // the text is still set.
            holder.descriptionView.setVisibility(Strings.isNullOrEmpty(offer.description) ? View.GONE : View.VISIBLE);
            holder.descriptionView.setText(offer.description);
            holder.priceView.setText(offer.price);

            // The root of offer_item must be an OfferItemView, or this cast throws
            // ClassCastException.
            OfferItemView offerItemView = (OfferItemView)holder.itemView;
            offerItemView.init(_element, offer, _customGesturesEnabled, _executor);
        }
        else {
            // No offer for this position: clear the views so no stale content is shown.
            holder.titleView.setText(null);
            holder.descriptionView.setVisibility(View.GONE);
            holder.priceView.setText(null);

            DpsLog.e(DpsLogCategory.OFFERS, "Offer does not exist for position %d", position);
        }
    }

    @Override
    public int getItemCount() {
        return _offers == null ? 0 : _offers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type, so all holders come from one pool and any holder can be
        // rebound to any position.
        return 1;
    }

    public static class OffersViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView priceView;

        public OffersViewHolder(View view) {
            super(view);

            // The views are looked up once per holder, so binding does not repeat findViewById.
            titleView = (TextView)view.findViewById(R.id.title);
            descriptionView = (TextView)view.findViewById(R.id.description);
            priceView = (TextView)view.findViewById(R.id.price);

        }
    }
}
