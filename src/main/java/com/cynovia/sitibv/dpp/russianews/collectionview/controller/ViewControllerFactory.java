/*
 * Turns injected services into view controllers, managers and contexts for the collection viewer,
 * so those objects get their dependencies without being injected themselves. Dagger fills the
 * nineteen fields once through the inject adapter, and each create method passes the subset a
 * product needs into its constructor. createEntityViewController and
 * createArticleContentViewController inspect the content element to choose a concrete controller
 * class. createCollectionContext hands the factory itself to the new context, so code holding a
 * context can create further controllers. The methods keep no state between calls; each returns a
 * new object.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.support.v7.app.AppCompatActivity;

import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.MeteringDwellManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.article.CollectionDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains injectable factory methods for view controller related objects.
 */
@Singleton
public class ViewControllerFactory {

    /**
     * Package-private so the adapter in the same package can assign them; they are null until
     * member injection has run, so no create method should be called on an instance built by hand.
     */
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject ArticleEvents _articleEvents;
    @Inject CollectionEvents _collectionEvents;
    @Inject BannerEvents _bannerEvents;
    @Inject SearchEvents _searchEvents;
    @Inject ReferralMetrics _referralMetrics;
    @Inject BackgroundExecutor _executor;
    @Inject OperationFactory _operationFactory;
    @Inject PurgeManager _purgeManager;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject ViewFactory _viewFactory;
    @Inject SignalFactory _signalFactory;
    @Inject SettingsService _settingsService;
    @Inject NetworkUtils _networkUtils;
    @Inject PinManager _pinManager;
    @Inject EntitlementService _entitlementService;
    @Inject PreferencesService _preferencesService;
    @Inject AuthenticationModel _authenticationModel;

    /**
     * The empty constructor is what the adapter's get() calls before it fills the fields.
     */
    @Inject
    public ViewControllerFactory() {
    }

    /**
     * Returns a new controller for one collection element, chosen by the runtime type of its
     * content: an Article gets an article controller, a Collection gets a browse controller, and
     * anything else is rejected.
     */
    public AbstractEntityViewController createEntityViewController(
            CollectionContext context,
            CollectionElement element,
            int distanceFromFocusElement,
            int viewableElementIndex,
            boolean visibleToUser,
            boolean preventNewDownloads
    ){
        // Read once so the instanceof checks and the cast below all see the same object.
        final ContentElement<?> contentElement = element.getContentElement();
        final AbstractEntityViewController ret;

        // Article is tested first; a content element that is neither type falls to the exception
        // below.
        if( contentElement instanceof Article )
        {
            ret = new ArticleViewController( context, element, (Article) contentElement, distanceFromFocusElement, viewableElementIndex, visibleToUser,
                    preventNewDownloads, _viewFactory, _executor, _threadUtils, _deviceUtils,
                    _signalFactory, _articleViewUtils );
        }
        else if( contentElement instanceof Collection )
        {
            ret = new BrowseViewController( context, element, distanceFromFocusElement, viewableElementIndex, preventNewDownloads,
                    _threadUtils, _executor, _settingsService, _deviceUtils, _viewFactory,
                    _networkUtils, _collectionEvents, _articleEvents, _bannerEvents,
                    _signalFactory, _operationFactory, _purgeManager, _authenticationModel,
                    _searchEvents, _pinManager);
        }
        else
        {
            // A null content element also reaches this branch, where contentElement.getClass()
            // throws NullPointerException instead.
            throw new IllegalArgumentException("Unhandled collection element type: " + contentElement.getClass().getSimpleName());
        }

        return ret;
    }

    /**
     * Chooses the article renderer in a fixed order: HTML articles first, then fit-to-screen
     * articles, and all others as fit-width PDF.
     */
    public AbstractArticleContentViewController createArticleContentViewController(CollectionContext context, CollectionElement element,
                                                                                   int distanceFromFocusElement, boolean visibleToUser){
        final AbstractArticleContentViewController ret;
        // Precondition: the element must hold an Article, otherwise this cast throws
        // ClassCastException before any controller is chosen.
        final Article article = (Article) element.getContentElement();

        // Because the HTML check comes first, an HTML article that is also marked fit-to-screen
        // still gets the HTML controller.
        if( _articleViewUtils.isHtmlArticle( article ) ) {
            ret = new HtmlArticleContentViewController( context, element,
                    distanceFromFocusElement, _signalFactory, _collectionEvents, _articleEvents);
        } else if( article.isFitToScreen()) {
            ret = new FixedLayoutArticleContentViewController( context, element, distanceFromFocusElement,
                    visibleToUser, _signalFactory, _collectionEvents, _articleEvents);
        } else {
            // visibleToUser is passed only to the fixed-layout controller; the HTML and PDF
            // controllers here do not receive it.
            ret = new PdfFitWidthArticleContentViewController( context, element, distanceFromFocusElement,
                    _signalFactory, _collectionEvents, _articleEvents);
        }

        return ret;
    }

    /**
     * Uses none of the injected services; everything comes from the caller's arguments.
     */
    public CollectionViewController createCollectionViewController(CollectionActivity activity,
                                                                   HudViewController hudViewController, CollectionFragment fragment, LoadAt loadAt)
    {
        return new CollectionViewController(activity, hudViewController, fragment, loadAt);
    }

    /**
     * Takes any AppCompatActivity, not only a CollectionActivity, and supplies eleven of the
     * injected services.
     */
    public HudViewController createHudViewController( AppCompatActivity activity ){
        return new HudViewController( activity,  _threadUtils,  _referralMetrics,  _executor, _networkUtils, _entitlementService, _authenticationModel,
                                       _viewFactory, _preferencesService, _deviceUtils, _searchEvents);
    }

    public CollectionContext createCollectionContext(CollectionActivity activity,
                                                     HudViewController hudViewController, CollectionElement collectionElement, UnversionedReference<Publication> publication,
                                                     CollectionElement drawerCollectionElement, CollectionFragment fragment, ApplicationDownloadManager applicationDownloadManager,
                                                     boolean isExecutingOpenTo ) {
        // Passing this gives the context access to the factory, letting controllers built from a
        // context reach the same singleton factory.
        return new CollectionContext( activity, hudViewController, collectionElement, publication, drawerCollectionElement, fragment, applicationDownloadManager,
                                       this, isExecutingOpenTo);
    }

    public OverlayBindingActionService createOverlayBindingActionService( CollectionFragment fragment ){
        return new OverlayBindingActionService( _executor, fragment );
    }

    public CollectionDownloadManager createCollectionDownloadManager( CollectionElement element,
                                                                   CollectionScrollPositionManager positionManager) {
        // The element, the position manager and the signal factory are passed through, and the
        // second argument is always true from this factory.
        return new CollectionDownloadManager( element, true, positionManager, _signalFactory );
    }

    /**
     * Builds the manager only from the given context and scroll position manager; no injected
     * service is used.
     */
    public MeteringDwellManager createMeteringDwellManager(CollectionContext context, CollectionScrollPositionManager scrollPositionManager) {
        return new MeteringDwellManager( context, scrollPositionManager );
    }

    /**
     * Forwards the mode and the open-to flag unchanged and adds the shared signal factory.
     */
    public CollectionScrollPositionManager createCollectionScrollPositionManager(CollectionElement collectionElement, Collection collection,
                                                                                 CollectionScrollPositionManager.ScrollPositionManagerMode managerMode, boolean isExecutingOpenTo) {
        return new CollectionScrollPositionManager( collectionElement, collection, managerMode, _signalFactory, isExecutingOpenTo );
    }
}
