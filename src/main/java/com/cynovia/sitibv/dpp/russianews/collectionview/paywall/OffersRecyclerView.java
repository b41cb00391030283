package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.cynovia.sitibv.dpp.russianews.collectionview.view.DpsRecyclerView;

/**
 * RecyclerView scaffold for all offers applicable to an offerable element.
 *
 */
public class OffersRecyclerView extends DpsRecyclerView {

    /** Constructor */
    public OffersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The default LinearLayoutManager is vertical, giving one offer per row.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
