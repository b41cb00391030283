package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;

import java.util.List;

/**
 * Custom RecyclerView adapter (do not confuse this with ArrayAdapter! This is a lot different)
 * which populates the lower section of the drawer with the list of Shell links for the user.
 */
public class PreflightDrawerAdapter extends RecyclerView.Adapter<PreflightDrawerAdapter.ViewHolder> {

    // The references to the views we will eventually be interacting with.
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView _textView;

        public ViewHolder(View v) {
            super(v);
            _textView = (TextView) v.findViewById(R.id.drawer_textview);
        }
    }

    /**
     * Extends ViewHolder so onCreateViewHolder can return either kind of holder under one type.
     */
    public static class ProfileViewHolder extends ViewHolder {
        public final ImageView _profilePic;
        public final TextView _profileName;
        public final TextView _profileEmail;

        public ProfileViewHolder(View v) {
            super(v);
            _profilePic = (ImageView) v.findViewById(R.id.drawer_profile_picture);
            _profileName = (TextView) v.findViewById(R.id.drawer_profile_name);
            _profileEmail = (TextView) v.findViewById(R.id.drawer_profile_email);
        }
    }

    // Reference to data source
    private final List<Pair<String,Uri>> _dataset;
    private final Context _context;

    // Constructor which receives as input the data source
    public PreflightDrawerAdapter(List<Pair<String, Uri>> dataset, Context c) {
        // The list is kept as passed, not copied, so the caller's later changes show once the
        // adapter is notified.
        this._dataset = dataset;
        this._context = c;
    }

    // Override getItemViewType which helps RecycleView distinguish if View is header or item
    @Override
    public int getItemViewType(int position) {
        // Row 0 is the profile, the last row is quit, and the rows between are options. With three
        // options there are five rows: rows 1 to 3 show entries 0 to 2 and row 4 is quit. With no
        // options, row 1 is quit.
        if (position == 0) return R.layout.drawer_profile;
        else if (position == getItemCount() - 1) return R.layout.drawer_quit;
        return R.layout.preflight_drawer_item;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // See above where getItemViewType() returns an int; this is where that value gets used
        final View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        ViewHolder vh;
        switch (viewType) {
            // Profile drawer object
            case R.layout.drawer_profile:
                final LinearLayout profileWrapper = (LinearLayout) v.findViewById(R.id.drawer_profile);
                vh = new ProfileViewHolder(profileWrapper);
                break;

            // Default: An option
            default:
                // Both option and quit rows land here, so drawer_quit must also hold a
                // RelativeLayout with id drawer_item_layout. The holder wraps that inner view,
                // which becomes itemView and takes the click listener.
                final RelativeLayout textLayout = (RelativeLayout) v.findViewById(R.id.drawer_item_layout);
                vh = new ViewHolder(textLayout);
                break;
        }

        return vh;
    }

    // Replace contents of a view (invoked by layout manager); this is where stuff is set
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Quit rows have no case, so nothing is bound to them here.
        switch (getItemViewType(position)) {
            case R.layout.preflight_drawer_item:
                // Minus one because row 0 is the profile row.
                holder._textView.setText((_dataset.get(position - 1)).first);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, so the list must not change
                        // without the rows being rebound.
                        Pair<String,Uri> entry = _dataset.get(position - 1);
                        UriUtils.handleUri(null, entry.second, false);
                    }
                });
                break;

            case R.layout.drawer_profile:
                final ProfileViewHolder profileViewHolder = (ProfileViewHolder) holder;
                // Read on every bind, so notifyDataSetChanged picks up the currently signed-in
                // user.
                final AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
                profileViewHolder._profileName.setText(profile.getDisplayName());
                profileViewHolder._profileEmail.setText(profile.getEmail());
                profileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the adapter to be built with an Activity context, as
                        // the drawer activity does.
                        PreflightNavigator.goToProfileActivity((Activity)_context);
                    }
                });
                updateProfilePicture();
                break;
        }
    }

    private void updateProfilePicture() {
    }

    // Returns the size of our dataset (this gets invoked by the layout manager)
    // The profile row and the quit row are added to the options.
    @Override
    public int getItemCount() {
        return _dataset.size() + 2;
    }
}
