/*
 * Builds the navigation drawer as a RecyclerView adapter. It flattens the drawer collection's
 * leading chunk into DrawerMenuItem rows: an optional logo and divider, visible articles and
 * sub-collections, then a divider, an optional sign-in row and a settings row. Most signal
 * handlers, registered on the auth model, the top-level element, its reference, the collection and
 * the leading chunk, post _updateDrawer to rebuild the rows and reapply the selection. Until
 * setCollectionContext runs, only the trailing divider and auth and settings rows exist. Paging
 * runs on the executor one request at a time until the leading chunk reports complete.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.drawer;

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
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ChunkElementsAddedData;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.IChunkList;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder>
{

    /**
     * Cast to CollectionActivity when holders are created and to Activity when the logo loads, so
     * the caller must pass a CollectionActivity.
     */
    private final Context _context;

    /**
     * Rows in display order, rebuilt from scratch by updateList and read by getItemCount,
     * getItemViewType, onBindViewHolder and getSelectedIndex.
     */
    private final List<DrawerMenuItem> _drawerItems;
    /**
     * Shared with every holder so each bound row can ask whether its element is the selected one.
     */
    private final Selector<CollectionElement> _selector;
    /**
     * Set by setCollectionContext; the isSignedIn branch of the auth handler reads it, which
     * assumes a context has already been set.
     */
    private CollectionElement _topLevelCollectionElement;
    private CollectionContext _collectionContext;
    private ThreadUtils _threadUtils;
    private AuthenticationModel _authModel;
    private SettingsService _settingsService;
    private Executor _executor;
    /**
     * The logo view captured when the branding holder is created; refreshBrandImage loads into it.
     */
    private ImageView _brandImage;
    /**
     * Cleared when the logo fails to load so the next rebuild leaves out the branding row and its
     * divider; set again when the publication's logo changes.
     */
    private boolean _showBrandImage = true;

    /**
     * Only the caller that flips this from false to true submits a load-more request, and the
     * worker resets it when finished, so requests never overlap.
     */
    private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);

    /**
     * The chunk whose elements-added signal this adapter listens to; replaced under the adapter
     * lock when chunks merge.
     */
    private  ISignalingPagedChunk _leadingChunk = null;

    /**
     * Only scrollPosition changes matter here; they move the highlight without rebuilding the
     * rows.
     */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _collectionElementChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>()
       {
           @Override
           public void onDispatch(List<PropertyChange<CollectionElement>> propertyChanges)
           {
               for(PropertyChange<CollectionElement> change: propertyChanges)
               {
                   if(change.getPropertyName().equals("scrollPosition"))
                   {
                       updateSelection();
                   }
               }
           }
       };

    /**
     * A new currentVersion of the top-level reference can change what the drawer shows, so a full
     * rebuild is posted to the UI thread.
     */
    private final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _referenceChangedHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> propertyChanges)
        {
            for(PropertyChange<UnversionedReference<ContentElement>> change: propertyChanges)
            {
                if(change.getPropertyName().equals("currentVersion"))
                {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
            }
        }
    };


    /**
     * Shared rebuild step: regenerates the rows, then reapplies the focused element as the
     * selection. Handlers post it through runOnUiThread; the constructor and setCollectionContext
     * run it directly.
     */
    private final Runnable _updateDrawer = new Runnable()
    {
        @Override
        public void run() {
            updateList();
            updateSelection();
        }
    };
    /**
     * A cardMatrix change on the drawer collection triggers a full rebuild.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangeHandler = new Signal.Handler<List<PropertyChange<Collection>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> propertyChanges)
        {
            for(PropertyChange<Collection> change: propertyChanges)
            {
                if(change.getPropertyName().equals("cardMatrix"))
                {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
            }
        }
    };

    /**
     * hasAuthentication decides whether a sign-in row exists and isSignedIn changes its label, so
     * both rebuild the list.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authChangeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> propertyChanges)
        {
            for(PropertyChange<AuthenticationModel> change: propertyChanges)
            {
                if(change.getPropertyName().equals("hasAuthentication"))
                {
                    _threadUtils.runOnUiThread(_updateDrawer);
                }
                else if("isSignedIn".equals(change.getPropertyName()))
                {
                    _threadUtils.runOnUiThread(_updateDrawer);
                    // The visibility check runs on the dispatching thread and blocks until it
                    // finishes, and only when the reference asks for it.
                    if(_topLevelCollectionElement.getUnversionedReference().shouldTryAutoVisibilityUpdate())
                    {
                        updateCollectionVisibility();
                    }
                }
            }
        }
    };

    /**
     * The payload is ignored; any addition to the leading chunk rebuilds the whole list.
     */
    private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
    {
        @Override
        public void onDispatch(ChunkElementsAddedData chunkElementsAddedData) {
            _threadUtils.runOnUiThread(_updateDrawer);
        }
    };


    /**
     * On a merge, the listener moves from the old leading chunk to its replacement, so new
     * elements keep triggering rebuilds.
     */
    private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
    {
        @Override
        public void onDispatch(PropertyChange<IChunkList> change)
        {

            ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)change.getOldValue();
            ISignalingPagedChunk newChunk = (ISignalingPagedChunk)change.getNewValue();
            // Holds the same monitor as updateList, so the swap never interleaves with a rebuild.
            synchronized(DrawerAdapter.this)
            {
                // Compared by identity; merges that replace some other chunk are ignored.
                if(_leadingChunk == oldChunk)
                {
                    _leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);
                    _leadingChunk = newChunk;
                    _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);
                }
            }

        }
    };


    /**
     * A new logo re-enables the branding flag, even after an earlier load failure, and reloads the
     * image into the existing view.
     */
    private Signal.Handler<List<PropertyChange<Publication>>> _publicationChangeHandler = new Signal.Handler<List<PropertyChange<Publication>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Publication>> args)
        {

            for(PropertyChange<Publication> change: args)
            {
                if(change.getPropertyName().equals("logo"))
                {
                    _showBrandImage = true;
                    refreshBrandImage();
                }
            }
        }
    };

    /**
     * Subscribes to auth changes at once and builds the initial rows. With no collection context
     * yet, these are just the divider, the optional sign-in row and settings.
     */
    public DrawerAdapter(final Context context, ThreadUtils utils, SignalFactory signalFactory, AuthenticationModel authModel, SettingsService settingsService, Executor executor)
    {
        _context = context;
        _topLevelCollectionElement = null;
        _threadUtils = utils;
        _selector = new Selector<CollectionElement>(signalFactory);
        _drawerItems = new ArrayList<>();
        _collectionContext = null;
        _authModel = authModel;
        _authModel.getChangedSignal().add(_authChangeHandler);
        _settingsService = settingsService;
        _executor = executor;
        _updateDrawer.run();

    }

    /**
     * Subscribes to the drawer element, its reference, the collection, chunk merges and the
     * leading chunk's additions, then rebuilds and starts paging.
     */
    public void setCollectionContext(CollectionContext collectionContext)
    {
        _collectionContext = collectionContext;
        _topLevelCollectionElement = collectionContext.getDrawerCollectionElement();
        _topLevelCollectionElement.getChangedSignal().add(_collectionElementChangeHandler);
        _topLevelCollectionElement.getUnversionedReference().getChangedSignal().add(_referenceChangedHandler);
        _collectionContext.getDrawerCollection().getChangedSignal().add(_collectionChangeHandler);
        _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().add(_chunkMergedHandler);
        _leadingChunk = _collectionContext.getDrawerCollection().getLeadingChunk();
        _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);
        _updateDrawer.run();
        // Starts background paging if the leading chunk is incomplete; later pages are chained by
        // the worker itself.
        loadMoreElementsIfNecessary();

    }

    /**
     * Row order is fixed. Example: a logo, two visible articles, one hidden article and configured
     * authentication give logo, divider, article, article, divider, sign-in, settings: seven rows.
     */
    private synchronized void updateList()
    {
        _drawerItems.clear();
        if(_collectionContext != null)
        {
            final Collection collection = _collectionContext.getDrawerCollection();

            // A shell collection gives an empty drawer, without even settings, because the method
            // returns before the trailing rows are added.
            if(collection.isShell())
            {
                notifyDataSetChanged();
                return;
            }

            ISignalingPagedChunk elements = collection.getLeadingChunk();
            Publication publication = _collectionContext.getPublication().getCurrent();
            if(_showBrandImage && publication.getLogoHref() != null && !publication.getLogoHref().isEmpty())
            {
                _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.BRANDING_IMAGE, publication.getLogoHref()));
                _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
            }
            if(elements != null)
            {
                // The loop works on a copy of the viewable elements; elements that are neither
                // articles nor collections get no row.
                List<CollectionElement> collectionElements = new ArrayList<>(elements.getViewableElements());

                for (CollectionElement element : collectionElements)
                {
                    ContentElement<?> contentElement = element.getContentElement();
                    if (contentElement instanceof Article)
                    {
                        if(!((Article) contentElement).hideFromBrowsePage())
                        {
                            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                        }
                    }
                    else if (contentElement instanceof Collection)
                    {
                        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
                    }
                }
            }
        }
        // These trailing rows are added even without a collection context.
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
        if(_authModel.hasAuthentication())
        {
            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _authModel));
        }
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));
        notifyDataSetChanged();
    }

    /**
     * Asks the top-level reference to re-check its visibility and waits for the result. Any
     * exception is logged under NETWORK and not rethrown.
     */
    private void updateCollectionVisibility()
    {
        try
        {
            UnversionedReference<ContentElement> reference = _topLevelCollectionElement.getUnversionedReference();
            EntityUpdateCheckOperation op = reference.checkForVisibility();
            op.waitForCompletion();
        }
        catch (Exception e)
        {
            DpsLog.e(DpsLogCategory.NETWORK, e, "Failed to check for visibility");
        }
    }

    /**
     * viewType comes from getItemViewType: 0 is a text row, 1 a divider and 2 the logo.
     */
    @Override
    public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        DrawerItemHolder holder = null;
        if(viewType == 0)
        {
            TextView v =(TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item,parent,false);
            holder = new DrawerItemHolder(v, _selector, (CollectionActivity) _context);
        }
        else if(viewType == 1) // Divider
        {
            View v =LayoutInflater.from(parent.getContext()).inflate(R.layout.divider_item,parent,false);
            holder = new DrawerItemHolder(v, _selector, (CollectionActivity) _context);
        }
        else if(viewType ==2) // Branding Image
        {
            // Creating the logo holder also loads the image and subscribes to logo changes of the
            // current publication; a context must already be set, as it is whenever a branding row
            // exists.
            _brandImage = (ImageView)LayoutInflater.from(parent.getContext()).inflate(R.layout.branding_image_item,parent,false);
            refreshBrandImage();
            _collectionContext.getPublication().getCurrent().getChangedSignal().add(_publicationChangeHandler);
            holder = new DrawerItemHolder(_brandImage, _selector, (CollectionActivity) _context);
        }

        return holder;
    }

    /**
     * Builds the delivery URL on the calling thread, then loads it with Glide on the UI thread
     * unless the activity is destroyed. On failure, clearing _showBrandImage and rebuilding drops
     * the branding row. Returning false leaves the target's normal handling to Glide.
     */
    private void refreshBrandImage()
    {
        Publication publication = _collectionContext.getPublication().getCurrent();
        final String url = _settingsService.createDeliveryUrlOnUiThread(publication.getLogoHref());
        _threadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Activity activity =  (Activity)_context;
                if(!activity.isDestroyed())
                {
                    // SOURCE disk caching stores the downloaded original rather than resized
                    // copies.
                    Glide.with(activity).load(url).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>()
                    {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                        {
                            _showBrandImage = false;
                            updateList();
                            notifyDataSetChanged();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                        {
                            return false;
                        }
                    }).into(_brandImage);
                }
            }
        });

    }
    @Override
    public void onBindViewHolder(DrawerItemHolder holder, int pos)
    {
        holder.bindMenuItem(_drawerItems.get(pos));
    }

    @Override
    public int getItemCount()
    {
        return _drawerItems.size();
    }

    /**
     * Skipped with no context or a shell collection. The selection is set on the caller's thread,
     * and notifyDataSetChanged is posted so every holder rebinds and recolors.
     */
    private void updateSelection()
    {
        if(_collectionContext != null && !_collectionContext.getDrawerCollection().isShell())
        {
            CollectionElement focusedElement = _collectionContext.getCollectionElementInFocus();
            _selector.setSelection(focusedElement);
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Counts every row, including branding and dividers. Example: rows logo, divider, A, B with B
     * selected give 3. Returns -1 when nothing is selected or the selected element has no row,
     * such as a hidden article.
     */
    public int getSelectedIndex()
    {
        CollectionElement selection = _selector.getSelection();
        if(selection!=null)
        {
            int i = 0;
            for(DrawerMenuItem item: _drawerItems)
            {
                if( item.type.equals(DrawerMenuItem.ItemType.COLLECTION_ELEMENT) && ((CollectionElement)item.extra).equals(selection))
                {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Collection, sign-in and settings rows all share text layout 0.
        DrawerMenuItem item = _drawerItems.get(position);
        switch(item.type)
        {
            case DIVIDER:
                return 1;
            case BRANDING_IMAGE:
                return 2;

            default:
                return 0;
        }
    }

    /**
     * Lets callers resume paging; it does nothing while a request is running or once the chunk is
     * complete.
     */
    public void updateIfNeeded()
    {
        loadMoreElementsIfNecessary();
    }

    /**
     * Loads one page at a time on the executor and, after each completed page, calls itself again
     * until the leading chunk is complete. Any final state other than COMPLETED ends the chain,
     * leaving later pages to updateIfNeeded or setCollectionContext.
     */
    private void loadMoreElementsIfNecessary()
    {
        if(_collectionContext != null)
        {
            final Collection drawerCollection = _collectionContext.getDrawerCollection();
            final ISignalingPagedChunk elements = drawerCollection.getLeadingChunk();
            if(elements != null  &&  !elements.isComplete())
            {

                if(_isLoadMoreRequested.compareAndSet(false,true))
                {
                    _executor.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null operation is treated as nothing to load and only releases the
                            // flag.
                            CollectionLoadMoreElementsOperation op = drawerCollection.loadMoreElements(elements, ISignalingPagedChunk.LoadMoreOption.NEXT);

                            if (op != null)
                            {
                                try
                                {
                                    op.waitForCompletion();
                                }
                                catch (OperationException e)
                                {
                                    DpsLog.w(DpsLogCategory.BROWSE_VIEW, "DRAWER Load more operation exception: %s", e.getMessage());

                                    e.printStackTrace();

                                }
                                catch (InterruptedException e)
                                {
                                    DpsLog.w(DpsLogCategory.BROWSE_VIEW, " DRAWER Load more operation interrupted: %s", e.getMessage());
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    // The flag must be reset before the recursive call; otherwise
                                    // that call's compareAndSet would fail and paging would stop.
                                    _isLoadMoreRequested.set(false);
                                    if(op.getState() == OperationState.COMPLETED)
                                    {
                                        loadMoreElementsIfNecessary();
                                    }
                                }
                            }
                            else
                            {
                                _isLoadMoreRequested.set(false);
                            }
                        }
                    });
                }
            }
        }
    }
}
