/*
 * Feeds the cards of a CardMatrix to a RecyclerView, with one extra trailing position for an
 * activity indicator. The adapter keeps its own count of the cards the list has been told about.
 * The constructor snapshots that count and subscribes to the matrix's cards-added signal; the
 * signal's handler reports the inserted positions on the UI thread and then resyncs the count.
 * Each card's template index serves as its view type, and onCreateViewHolder maps it back to a
 * distilled template supplied through setDistilledTemplates.
 */
package com.cynovia.sitibv.dpp.russianews.browseview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.browseview.view.CardView;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.CardMatrix;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private final CardMatrix _cardMatrix;
    private final CollectionContext _collectionContext;
    private final CollectionElement _collectionElement;
    private final Collection _collection;
    private final ThreadUtils _threadUtils;
    /**
     * Card count the RecyclerView currently knows about; it changes only inside the posted
     * UI-thread runnable, so it can lag behind the matrix until that runnable runs.
     */
    private int _count = 0;
    /**
     * Keyed by template index, which is the view type of card rows; it must be set before the
     * first card view holder is created, because onCreateViewHolder reads it without a null check.
     */
    private SparseArray<DistilledCardTemplate> _distilledTemplates = null;

    private final Signal.Handler<Integer> _cardsInsertedHandler = new Signal.Handler<Integer>() {
                @Override
                public void onDispatch(final Integer data) {
                    // Notifications and the count update are posted to the UI thread, where
                    // RecyclerView expects adapter changes, whatever thread dispatched the signal.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reports every position from the old count up to and including data;
                            // for example, with _count 5 and data 7, positions 5, 6 and 7 are
                            // reported as inserted.
                            for (int i = _count;i <= data;i++){
                                CardAdapter.this.notifyItemInserted(i);
                            }

                            // Resyncs from the matrix rather than from data, so getItemCount
                            // matches the matrix after the batch.
                            _count = _cardMatrix.getCount();
                        }
                    });
                }
            };

    /**
     * The same holder wraps both the card layout and the activity-indicator layout; findViewById
     * yields null for any id that a layout lacks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public LinearLayout metadataGroup;
        public ImageView thumbnailView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            metadataGroup = (LinearLayout)itemLayoutView.findViewById(R.id.metadataGroup);

            textView1 = (TextView)itemLayoutView.findViewById(R.id.card_text_1);
            textView2 = (TextView)itemLayoutView.findViewById(R.id.card_text_2);
            textView3 = (TextView)itemLayoutView.findViewById(R.id.card_text_3);
            thumbnailView = (ImageView) itemLayoutView.findViewById(R.id.thumbnailImage);
        }
    }

    public CardAdapter(CardMatrix cardMatrix, CollectionContext collectionContext, CollectionElement collectionElement, Collection collection, ThreadUtils threadUtils) {
        if (cardMatrix == null) {
            throw new IllegalArgumentException("The CardMatrix provided to the CardAdapter cannot be null");
        }

        _cardMatrix = cardMatrix;
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _collection = collection;
        _threadUtils = threadUtils;

        // Snapshot taken before subscribing; cards added later reach the list only through the
        // handler.
        _count = _cardMatrix.getCount();
        _cardMatrix.getCardsAddedSignal().add(_cardsInsertedHandler);
    }

    public void setDistilledTemplates(SparseArray<DistilledCardTemplate> distilledTemplates) {
        _distilledTemplates = distilledTemplates;
    }

    public CardMatrix getCardMatrix() {
        return _cardMatrix;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        // Non-negative types are template indexes from getItemViewType; an unknown index is
        // logged, and the card view is left without a distilled template.
        if(viewType >= 0) {
            CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view, parent, false);
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(viewType);
            if (distilledTemplate != null) {
                cardView.setDistilledTemplate(distilledTemplate);
            }
            else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown ViewType specified: " + viewType);
            }

            viewHolder = new ViewHolder(cardView);
        }
        else if(viewType == -1) {
            View activityIndicatorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_indicator, parent, false);
            viewHolder = new ViewHolder(activityIndicatorView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The indicator position, and any position beyond the matrix, binds nothing.
        if(position < _cardMatrix.getCount()) {
            Card c = _cardMatrix.get(position);

            // Only card rows are CardView instances, so the indicator row is skipped here.
            if(viewHolder.itemView instanceof CardView) {
                CardView cv = ((CardView)viewHolder.itemView);
                cv.setParentCollectionElement(_collectionElement);
                cv.setCollectionContext(_collectionContext);
                cv.setCard(c);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Always 1 more than the actual Card count for the activity indicator at the end.
        return _count+1;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public Collection getCollection() {
        return _collection;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to _count is the trailing indicator (-1); every other position uses
        // its card's template index, so cards sharing a template share recycled views.
        return _cardMatrix != null ? position == _count ? -1 : _cardMatrix.get(position).getTemplate().getIndex() : Integer.MIN_VALUE;
    }
}
