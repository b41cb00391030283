/*
 * Blocks downward focus moves that arrive without a previously focused rectangle, returning false
 * so the view takes no focus from them; every other focus request goes to SearchView as usual.
 */
package com.cynovia.sitibv.dpp.russianews.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.SearchView;
import android.view.View;

public class DpsSearchView extends SearchView {

    public DpsSearchView(Context context) {
        super(context);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect)
    {
        if (View.FOCUS_DOWN == direction && previouslyFocusedRect == null )
            return false;
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
