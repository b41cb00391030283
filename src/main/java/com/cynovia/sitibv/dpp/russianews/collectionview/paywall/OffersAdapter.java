/*
 * Lists the purchase offers for one content element in a RecyclerView. The initial offers come
 * from the entitlement service when the adapter is built, and setOffers replaces the whole list
 * and redraws every row. Each row is inflated from the offer_item layout, whose root must be an
 * OfferItemView because binding casts to it and hands it the element, offer, gesture flag and
 * executor needed to buy. A null offer list counts as zero rows.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.entitlement.Offer;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.List;

/**
 * Adapter for all offers applicable to an offerable element.
 *
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {
    /** Offers view holder. */
    public static class OffersViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView priceView;

        public OffersViewHolder(View itemView) {
            super(itemView);

            // The three text views are looked up once per holder so binding does not search the
            // view tree again.
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            descriptionView = (TextView) itemView.findViewById(R.id.description_view);
            priceView = (TextView) itemView.findViewById(R.id.price_view);
        }
    }

    private List<Offer> _offers = null;
    private final ContentElement _element;
    private final boolean _customGesturesEnabled;
    private final BackgroundExecutor _executor;

    /** Constructor */
    public OffersAdapter(ContentElement element, boolean customGesturesEnabled, EntitlementService entitlementService, BackgroundExecutor executor) {
        // Dependencies
        _element = element;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;

        // The initial offers may be null, which the adapter treats as an empty list.
        _offers = entitlementService.getExistingOffers(_element);
    }

    /** Set offers for this adapter */
    public void setOffers(List<Offer> offers) {
        _offers = offers;
        // The full refresh redraws all rows, since the new list may differ in size and order.
        notifyDataSetChanged();
    }

    /** Create view holder. */
    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offer_item, parent, false);
        return new OffersViewHolder(v);
    }

    /** Bind an offer to a view holder. */
    @Override
    public void onBindViewHolder(OffersViewHolder holder, int position) {
        // The range check guards against a position outside the current list, such as after a list
        // swap.
        if (_offers != null && position < _offers.size()) {
            Offer offer = _offers.get(position);
            holder.titleView.setText(offer.label);
            // The description row is hidden when the offer has a null or empty description, so the
            // layout does not keep an empty gap.
            holder.descriptionView.setVisibility(!Strings.isNullOrEmpty(offer.description) ? View.VISIBLE : View.GONE);
            holder.descriptionView.setText(offer.description);
            // The row view is then initialised with this offer so a click buys the offer shown.
            holder.priceView.setText(offer.price);

            ((OfferItemView) holder.itemView).init(_element, offer, _customGesturesEnabled, _executor);
        } else {
            // An unmatched position clears the visible text so a recycled row shows no leftover
            // offer.
            holder.titleView.setText(null);
            holder.descriptionView.setVisibility(View.GONE);
            holder.priceView.setText(null);
            DpsLog.e(DpsLogCategory.OFFERS, "Offer does not exist for position %d", position);
        }

    }

    /** Get item count. */
    @Override
    public int getItemCount() {
        // With no offers, zero is returned and no rows are created.
        return _offers == null ? 0 : _offers.size();
    }

    /** Get item type. */
    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so any recycled holder can show any offer.
        return 1;
    }
}
