/*
 * RecyclerView adapter over a flat, mixed list of account headers, publications and two kinds of
 * error marker. getItemViewType maps each item's class to a type from 0 to 3. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the item and holder by that same type
 * before filling them. Publication holders subscribe to their publication's logo-change signal and
 * reload the logo through Glide on the UI thread. Clicking a publication records the choice and
 * navigates on.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used by reference as passed in, so positions index straight into the caller's list.
     */
    private List<Object> _items;
    /**
     * Needed as an Activity for navigation, Glide's lifecycle binding and the destroyed check
     * before loading logos.
     */
    private Activity _context;

    @Inject
    PreferencesService _preferencesService;
    @Inject
    SettingsService _settingsService;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;

    public PreflightProjectsAdapter(Activity context, List<Object> items)
    {
        super();

        _context = context;
        _items = items;

        // Injection happens here, so the injected fields are set before the RecyclerView asks for
        // any holder.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;

        // viewType comes from getItemViewType: 0 account header, 1 publication, 2 no accounts, 3
        // no projects.
        switch (viewType)
        {
            case 0:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preflight_account_item, parent, false);
                vh = new AccountViewHolder(view);
                break;
            }
            case 1:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preflight_publication_item, parent, false);
                vh = new PublicationViewHolder(view);
                break;
            }
            case 2:
            // Both error kinds share one layout, and the text is chosen when binding.
            case 3:
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preflight_error_item, parent, false);
                vh = new ErrorViewHolder(view);
                break;
            }
            default:
            {
                // getItemViewType only ever returns 0 to 3, so this adapter's own items never
                // reach this branch.
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
            }
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        Object obj = _items.get(position);

        // The type is recomputed from the same item, so each cast matches the holder created for
        // that type.
        switch (getItemViewType(position))
        {
            case 0:
            {
                AccountViewHolder headerHolder = (AccountViewHolder)holder;
                final MasterAccount account = (MasterAccount) obj;
                headerHolder.accountView.setText(account.getTitle());
                break;
            }
            case 1:
            {
                PublicationViewHolder publicationHolder = (PublicationViewHolder) holder;
                final PreflightPublication publication = (PreflightPublication) obj;

                publicationHolder.nameView.setText(publication.getTitle());

                // The listener is replaced on every bind and captures this position's publication,
                // so a recycled view never opens the publication it showed before.
                publicationHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The publication, the current orientation and the publication id are all
                        // stored before navigation starts.
                        MainApplication.setPublication(publication.getEdsPublication());
                        _preferencesService.setString("PreflightOrientation", _deviceUtils.getCurrentOrientation().toString());
                        _preferencesService.setString("PreflightPublication", publication.getId());

                        PreflightNavigator.goToCollectionActivity(_context);
                    }
                });

                // Moves the holder's logo subscription from any earlier publication to this one.
                publicationHolder.setPublication(publication);

                // Only publications that do not report themselves as recent ask for their data to
                // be refreshed on bind.
                if (!publication.isRecent())
                {
                    publication.refreshEdsPublication();
                }
                break;
            }
            case 2:
            {
                ErrorViewHolder view = (ErrorViewHolder)holder;
                view.descriptionView.setText(R.string.preflight_no_accounts);
                break;
            }
            case 3:
            {
                ErrorViewHolder view = (ErrorViewHolder)holder;
                view.descriptionView.setText(R.string.preflight_no_projects);
                break;
            }
        }

    }

    @Override
    public int getItemCount()
    {
        // Counts header and error rows as well as publications.
        return _items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Starts at 0, so an item of any unlisted class is logged and treated as an account
        // header.
        int type = 0;
        Object obj = _items.get(position);

        if (obj instanceof MasterAccount)
        {
            type = 0;
        }
        else if (obj instanceof PreflightPublication)
        {
            type = 1;
        }
        else if (obj instanceof NoAccountsError)
        {
            type = 2;
        }
        else if (obj instanceof NoProjectsError)
        {
            type = 3;
        }
        else
        {
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
        }

        return type;
    }

    /**
     * Stateless marker types. The fragment inserts instances of them to produce error rows, and
     * only their class matters here.
     */
    static class NoAccountsError { }
    static class NoProjectsError { }

    private static class AccountViewHolder extends RecyclerView.ViewHolder
    {
        public TextView accountView;

        public AccountViewHolder (View view)
        {
            super(view);

            accountView = (TextView) view.findViewById(R.id.preflight_account_name);
        }
    }

    /**
     * Non-static so it can reach the adapter's activity, settings service and thread utilities.
     */
    private class PublicationViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The publication currently shown, or null before the first bind. The handler compares
         * against it to drop stale logo updates.
         */
        private PreflightPublication _publication;

        public TextView nameView;
        public ImageView logoView;

        public PublicationViewHolder (View view)
        {
            super(view);

            nameView = (TextView) view.findViewById(R.id.preflight_publication_name);
            logoView = (ImageView) view.findViewById(R.id.preflight_publication_logo);
        }

        private void setPublication(PreflightPublication publication)
        {
            // Unsubscribing from the old publication first stops a recycled holder from loading
            // the old publication's logo.
            if (_publication != null)
            {
                _publication.getLogoHrefChangedSignal().remove(_logoChangedHandler);
            }

            _publication = publication;

            _publication.getLogoHrefChangedSignal().add(_logoChangedHandler);

            // The placeholder is shown at once, so a recycled view never keeps the previous logo
            // while the new one loads.
            logoView.setImageResource(R.drawable.preflight_publication_placeholder);

            if (_publication.getLogoHref() != null)
            {
                loadLogo();
            }
            else
            {
                // With no logo href, clearing the view cancels any Glide load still pending for it
                // from an earlier bind.
                Glide.clear(logoView);
            }
        }

        /**
         * Skips loading once the activity is destroyed, because Glide refuses to start a load for
         * a destroyed activity.
         */
        private void loadLogo()
        {
            if (!_context.isDestroyed())
            {
                // Reached only from binding or from a runnable posted through runOnUiThread, so
                // this delivery URL is built on the UI thread.
                String resolvedPath = _settingsService.createDeliveryUrlOnUiThread(_publication.getLogoHref());

                // Fits the image inside the view with a fade-in. SOURCE disk caching keeps the
                // downloaded original rather than resized copies.
                Glide.with(_context).load(resolvedPath)
                        .fitCenter()
                        .animate(R.anim.abc_fade_in)
                        .placeholder(R.drawable.preflight_publication_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(logoView);
            }
        }

        /**
         * A single field instance, so the remove in setPublication matches the earlier add.
         */
        private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>()
        {
            @Override
            public void onDispatch(String data)
            {
                // A null href is ignored here, and the current image stays as it is.
                if (data != null)
                {
                    // in case the adapter view has changed by the time
                    // control reaches the UI thread, we test equality
                    // of this Publication view holder's corresponding Publication
                    // and the captured data
                    final PreflightPublication publicationAtRequestTime = _publication;

                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (_publication == publicationAtRequestTime)
                            {
                                loadLogo();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Shared by both error row types.
     */
    private static class ErrorViewHolder extends RecyclerView.ViewHolder
    {
        public TextView  descriptionView;

        public ErrorViewHolder (View view)
        {
            super(view);

            descriptionView = (TextView) view.findViewById(R.id.preflight_error_description);
            // Makes link spans inside the error text respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
