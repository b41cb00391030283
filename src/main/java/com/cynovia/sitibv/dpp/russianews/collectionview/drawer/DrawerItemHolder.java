/*
 * Shows one drawer row and turns taps into navigation. bindMenuItem sets the text from the item
 * type and recolors collection rows against the selector shared with the adapter. It also installs
 * a click listener that posts onDrawerItemSelected to the view's queue. Holders are recycled, so
 * each bind replaces the item and the click runnable.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

public class DrawerItemHolder extends RecyclerView.ViewHolder
{
    /**
     * Read when the click runnable runs, so a tap reports whichever item was bound last.
     */
    private DrawerMenuItem _menuItem;

    private Runnable _navTo;
    /**
     * Tracks the applied background so select and deselect repaint only on a change. It starts
     * false, so a new holder keeps its layout background until it is first selected.
     */
    private boolean _isSelected = false;
    private Selector<CollectionElement> _selector;

    private CollectionActivity _activity;


    public DrawerItemHolder(View itemView, Selector<CollectionElement> collectionElementSelector, CollectionActivity activity)
    {
        super(itemView);
        _selector = collectionElementSelector;
        _activity = activity;
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public void bindMenuItem(final DrawerMenuItem menuItem)
    {
        _menuItem = menuItem;
        _navTo = new Runnable()
        {
            @Override
            public void run()
            {
                _activity.onDrawerItemSelected(_menuItem);
            }
        };
        // Posting instead of calling directly defers navigation until the click handling has
        // returned.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                itemView.post(_navTo);
            }
        });
        // Text rows assume itemView is a TextView. Divider and branding rows reach default and
        // become non-clickable despite the listener set above.
        switch (menuItem.type)
        {
            case COLLECTION_ELEMENT:
                CollectionElement element = (CollectionElement)menuItem.extra;
                // A null element leaves the text and colors from the previous bind.
                if(element != null)
                {
                    ((TextView) itemView).setText(getContentElementText(element.getContentElement()));
                    if(_selector.isSelected(element))
                    {
                        select();
                    }
                    else
                    {
                        deselect();
                    }
                }

                break;
            case SIGN_IN:
                AuthenticationModel model = (AuthenticationModel)menuItem.extra;
                // The label shows the available action: sign out when already signed in.
                if(model.isSignedIn())
                {
                    ((TextView)itemView).setText(itemView.getResources().getText(R.string.sign_out));
                }
                else
                {
                    ((TextView)itemView).setText(itemView.getResources().getText(R.string.sign_in));
                }
                deselect();
                break;
            case SETTINGS:
                ((TextView)itemView).setText(itemView.getResources().getText(R.string.drawer_settings_label));
                deselect();
                break;
            case TEST_ACTIVITY:
                ((TextView)itemView).setText("Test Activity");
                deselect();
                break;
            case MY_PROJECTS:
                deselect();
                break;
            default:
                itemView.setClickable(false);

        }
    }

    /**
     * Falls back from short title to title to a default string by content kind, else an empty
     * string. Example: an empty short title and a title of "World" gives "World".
     */
    private String getContentElementText(ContentElement content)
    {
        if(content.getShortTitle() != null && !content.getShortTitle().isEmpty())
        {
            return content.getShortTitle();
        }

        if(content.getTitle() != null && !content.getTitle().isEmpty())
        {
            return content.getTitle();
        }

        if(content instanceof Article)
        {
            return itemView.getResources().getText( R.string.drawer_menu_default_article_text).toString();
        }
        else if (content instanceof  Collection)
        {
            return itemView.getResources().getText( R.string.drawer_menu_default_directory_text).toString();
        }
        return "";
    }

    /**
     * Selected rows get the white color resource; deselect applies the hover color resource.
     */
    public void select()
    {
        if( !_isSelected)
        {
            _isSelected = true;
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.mdtp_white));
        }
    }

    public void deselect()
    {
        if(_isSelected)
        {
            _isSelected = false;
            int color = itemView.getResources().getColor(R.color.selected_drawer_hover_color);
            itemView.setBackgroundColor(color);
        }
    }
}
