/*
 * Supplies the application-wide objects that Dagger 1 cannot build from an @Inject constructor.
 * These are the application instance under three types, its Resources, the application's own
 * object graph, shared HTTP and JSON objects, a referral metrics object, animator set factories
 * and the authentication provider. The module is built with the MainApplication instance, and
 * every application-level binding either returns that instance or reads from it. Bindings marked
 * @Singleton run their method on the first request, and the graph reuses the result for as long as
 * it lives. The unmarked ones run their method again on every request, so what they hand out
 * depends on the moment of the request. The AuthenticationProvider binding owns no object of its
 * own: it forwards whatever the graph provides for EntitlementService.
 */
package com.cynovia.sitibv.dpp.russianews;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.core.JsonFactory;
import com.squareup.okhttp.OkHttpClient;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsAppEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.OverlayTracker;
import com.cynovia.sitibv.dpp.russianews.analytics.VideoOverlayTracker;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationHandler;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;
import com.cynovia.sitibv.dpp.russianews.auth.NativeAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.auth.WebViewAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.browseview.view.BrowseView;
import com.cynovia.sitibv.dpp.russianews.browseview.view.CardView;
import com.cynovia.sitibv.dpp.russianews.browseview.view.UpdatePill;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.FixedLayoutArticleContentViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.HtmlArticleContentViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.PdfFitWidthArticleContentViewController;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerItemHolder;
import com.cynovia.sitibv.dpp.russianews.collectionview.drawer.DrawerView;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.VideoOverlayViewModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.MeteringDwellManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.paywall.PaywallDialogFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinCollectionDialogFragment;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinNotificationService;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.InvalidateLifecycleButton;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.OperationProgressBar;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.OperationProgressWheel;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.AssetView;
import com.cynovia.sitibv.dpp.russianews.content.HtmlAssetView;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.PdfAssetView;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.content.overlays.AnimatorSetFactory;
import com.cynovia.sitibv.dpp.russianews.content.overlays.BackgroundAudioService;
import com.cynovia.sitibv.dpp.russianews.content.overlays.CustomVideoControls;
import com.cynovia.sitibv.dpp.russianews.content.overlays.FullscreenCustomVideoControls;
import com.cynovia.sitibv.dpp.russianews.content.overlays.FullscreenVideoActivity;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ImageOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ImagePanOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ImageSequenceOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ScrollableFrameOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.SlideshowAnimator;
import com.cynovia.sitibv.dpp.russianews.content.overlays.VideoOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayActionTasks;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView;
import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.extensibility.context.CQMContext;
import com.cynovia.sitibv.dpp.russianews.extensibility.user.CQMUser;
import com.cynovia.sitibv.dpp.russianews.glide.DpsContentElementFetcher;
import com.cynovia.sitibv.dpp.russianews.glide.DpsOkHttpFetcher;
import com.cynovia.sitibv.dpp.russianews.library.settings.SettingsFragment;
import com.cynovia.sitibv.dpp.russianews.library.settings.StorageSelectorFragment;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Banner;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.CollectionChunks;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DistilledCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollectionData;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.PagedChunk;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.SharedResource;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.ArticleSharedResource;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.LayoutCardTemplate;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.preflight.MasterAccount;
import com.cynovia.sitibv.dpp.russianews.model.preflight.PreflightPublication;
import com.cynovia.sitibv.dpp.russianews.operation.PurchaseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.RefreshEntitlementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.RefreshOffersOperation;
import com.cynovia.sitibv.dpp.russianews.operation.SignInOperation;
import com.cynovia.sitibv.dpp.russianews.operation.SignOutOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleSharedResourcesDownloadOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleUpdateAndDownloadOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.ArticleUpdateOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.CollectionDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestJsonDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestJsonParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.ManifestXmlParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.RefreshProductIdsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SetArticleSharedResourcesOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceDownloadOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonDownloadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonParseOperation;
import com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourcesDownloadOperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionElementsDownloadOperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.NothingToLoadOperation;
import com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionLoadMoreElementsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.ClearPinFlagsOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionArticlesOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionBrowsePageOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionPagedChunksOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinInProgressOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinnedOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.SetPinnedWithErrorOperation;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.UnpinCollectionOperation;
import com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchCardOperationList;
import com.cynovia.sitibv.dpp.russianews.operation.purge.ArticlePurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.CollectionPurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.SharedResourcePurgeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.purge.UpdateAccessedTimeOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.CollectionRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.EntityRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.LayoutRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.refresh.SearchRefreshOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.CollectionUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.CollectionVisibilityCheckOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.operation.update.PublicationUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.pdf.MuPdfLibrary;
import com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper;
import com.cynovia.sitibv.dpp.russianews.placeholder.TestDpsDownloadTaskFragment;
import com.cynovia.sitibv.dpp.russianews.placeholder.TestSettingsFragment;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightDrawerActivity;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightLoginActivity;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProfileActivity;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProjectsAdapter;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProjectsFragment;
import com.cynovia.sitibv.dpp.russianews.proofing.ProofingService;
import com.cynovia.sitibv.dpp.russianews.push.DpsGcmListenerService;
import com.cynovia.sitibv.dpp.russianews.push.PushService;
import com.cynovia.sitibv.dpp.russianews.push.RegistrationIntentService;
import com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingArrayList;
import com.cynovia.sitibv.dpp.russianews.signal.collection.SignalingHashMap;
import com.cynovia.sitibv.dpp.russianews.utils.DownloadAndParseArticlesJsonOperation;
import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PdfUtils;
import com.cynovia.sitibv.dpp.russianews.utils.StorageLocation;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebView;
import com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebViewClient;
import com.cynovia.sitibv.dpp.russianews.webview.DpsWebViewJavascriptInterface;
import com.cynovia.sitibv.dpp.russianews.webview.InAppBrowserClient;
import com.cynovia.sitibv.dpp.russianews.webview.InAppBrowserFragment;
import com.cynovia.sitibv.dpp.russianews.webview.JavascriptEventToViewerGesture;
import com.cynovia.sitibv.dpp.russianews.webview.JupiterHtmlContract;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's Dagger module. It provides what has no injectable constructor of its own, and
 * lists every class that is injected with ObjectGraph.inject or taken with ObjectGraph.get
 * ("injects"), and every class with static @Inject fields ("staticInjections").
 * ApplicationModule$$ModuleAdapter is its adapter.
 */
@Module(
        injects = {
            AnalyticsAppEvents.class, OverlayTracker.class, VideoOverlayTracker.class,
            AuthenticationHandler.class, NativeAuthenticationFragment.class,
            WebViewAuthenticationFragment.class, BrowseView.class, CardView.class, UpdatePill.class,
            CollectionActivity.class, CollectionFragment.class, ArticleViewController.class,
            CollectionViewController.class, FixedLayoutArticleContentViewController.class,
            HtmlArticleContentViewController.class, PdfFitWidthArticleContentViewController.class,
            DrawerItemHolder.class, DrawerView.class, VideoOverlayViewModel.class,
            MeteringDwellManager.class, PaywallDialogFragment.class, PinCollectionDialogFragment.class,
            PinNotificationService.class, InvalidateLifecycleButton.class, OperationProgressBar.class,
            OperationProgressWheel.class, SplashScreenView.class, SettingsService.class, AssetView.class,
            HtmlAssetView.class, MediaPlaybackManager.class, MemoryManager.class, PdfAssetView.class,
            ScrollView2D.class, BackgroundAudioService.class, CustomVideoControls.class,
            FullscreenCustomVideoControls.class, FullscreenVideoActivity.class, ImageOverlayView.class,
            ImagePanOverlayView.class, ImageSequenceOverlayView.class, ScrollableFrameOverlayView.class,
            SlideshowAnimator.class, VideoOverlayView.class, OverlayActionTasks.OpenLinkActionTask.class,
            OverlayActionTasks.ParallelActionTask.class, OverlayBindingActionService.class,
            WebOverlayView.class, DpsDownloadManager.class, Entitlement.class, EntitlementService.class,
            CQMContext.class, CQMUser.class, DpsContentElementFetcher.class, DpsOkHttpFetcher.class,
            SettingsFragment.class, StorageSelectorFragment.class, Article.class, Banner.class,
            CardTemplate.class, Collection.class, CollectionChunks.class, FilteredCollection.class,
            FilteredCollectionData.class, Layout.class, PagedChunk.class, Publication.class,
            SharedResource.class, EntityFactory.class, ArticleSharedResource.class, CollectionElement.class,
            LayoutCardTemplate.class, UnversionedReference.class, MasterAccount.class,
            PreflightPublication.class, PurchaseOperation.class, RefreshEntitlementsOperation.class,
            RefreshOffersOperation.class, SignInOperation.class, SignOutOperation.class,
            ArticleDownloadAndParseOperation.class, ArticleDownloadAndParseOperationBucket.class,
            ArticleDownloadAndParseOperationList.class, ArticleSharedResourcesDownloadOperationList.class,
            ArticleUpdateAndDownloadOperationList.class, ArticleUpdateOperationList.class,
            CollectionDownloadManager.class, ManifestJsonDownloadOperation.class,
            ManifestJsonParseOperation.class, ManifestXmlDownloadOperation.class,
            ManifestXmlParseOperation.class, RefreshProductIdsOperation.class,
            SetArticleSharedResourcesOperation.class, SharedResourceDownloadOperation.class,
            SharedResourceDownloadOperationList.class, SharedResourceJsonDownloadOperation.class,
            SharedResourceJsonParseOperation.class, SharedResourcesDownloadOperationBucket.class,
            CollectionElementsDownloadOperationBucket.class, CollectionLoadElementsOperation.class,
            NothingToLoadOperation.class, CollectionLoadMoreElementsOperation.class, ClearPinFlagsOperation.class,
            PinCollectionArticlesOperation.class, PinCollectionBrowsePageOperation.class,
            PinCollectionOperationList.class, PinCollectionPagedChunksOperation.class,
            SetPinInProgressOperation.class, SetPinnedOperation.class, SetPinnedWithErrorOperation.class,
            UnpinCollectionOperation.class, PrefetchCardOperationList.class, ArticlePurgeOperation.class,
            CollectionPurgeOperation.class, SharedResourcePurgeOperation.class,
            UpdateAccessedTimeOperation.class, CollectionRefreshOperation.class,
            EntityRefreshOperation.class, LayoutRefreshOperation.class, SearchRefreshOperation.class,
            CollectionUpdateCheckOperation.class, CollectionVisibilityCheckOperation.class,
            EntityUpdateCheckOperation.class, PublicationUpdateCheckOperation.class, UpgradeHelper.class,
            TestDpsDownloadTaskFragment.class, TestSettingsFragment.class, PreflightDrawerActivity.class,
            PreflightLoginActivity.class, PreflightModel.class, PreflightProfileActivity.class,
            PreflightProjectsAdapter.class, PreflightProjectsFragment.class, ProofingService.class,
            DpsGcmListenerService.class, PushService.class, RegistrationIntentService.class,
            DownloadAndParseArticlesJsonOperation.class, ExternalIntentHandler.class, HttpUtils.class,
            StorageLocation.class, BackgroundExecutor.class, DpsSystemWebView.class,
            DpsSystemWebViewClient.class, DpsWebViewJavascriptInterface.class, InAppBrowserClient.class,
            InAppBrowserFragment.class, JavascriptEventToViewerGesture.class, JupiterHtmlContract.class
        },
        staticInjections = {
            CollectionViewUtils.class, PinNotificationService.class, Entitlement.class, Article.class,
            Banner.class, CardTemplate.class, Collection.class, CollectionChunks.class, ContentElement.class,
            DistilledCardTemplate.class, FilteredCollectionData.class, Layout.class, PagedChunk.class,
            Publication.class, SharedResource.class, ArticleSharedResource.class, CollectionElement.class,
            LayoutCardTemplate.class, UnversionedReference.class, MasterAccount.class,
            PreflightPublication.class, MuPdfLibrary.class, PreflightModel.class, ProofingService.class,
            SignalingArrayList.class, SignalingHashMap.class, PdfUtils.class, UriUtils.class
        }
)
public class ApplicationModule {

    // Set once and kept for as long as the module lives, which is as long as any graph built from
    // it. The three application providers, provideResources and provideObjectGraph all read this
    // one reference.
    private final MainApplication _application;

    // The argument is not checked. With null, the three application bindings would hand out null,
    // and provideResources would throw a NullPointerException on its first request. The
    // application must therefore exist before this module, and so before the graph built from it.
    public ApplicationModule(MainApplication application) {
        // The field is final and assigned only here, so every binding sees the same application
        // for the whole life of the graph.
        _application = application;
    }

    // Context, Application and MainApplication are three keys for one object. A view injected with
    // Context and a service injected with MainApplication receive the very same instance.
    // @Singleton changes nothing visible here, because the method already returns the same field
    // every time; it only spares repeated calls.
    @Provides @Singleton
    Context provideContext() {
        // The Context handed out is the Application object itself, never an Activity. An injected
        // class can therefore keep it for as long as it likes without holding on to any screen.
        return _application;
    }

    // A second key for the same object, typed as the platform Application for code that needs only
    // application-level calls.
    @Provides @Singleton
    Application provideApplication() {
        // Returns the same field as provideContext, so identity comparisons between the two
        // injected values hold.
        return _application;
    }

    // A third key for the same object, typed as the app's own subclass for code that calls methods
    // only that subclass has.
    @Provides @Singleton
    MainApplication provideMainApplication() {
        // Same instance again; the three bindings can never disagree about which application they
        // hand out.
        return _application;
    }

    // As a singleton, this calls getResources once, on the first request, and gives that same
    // Resources object to every later injectee.
    @Provides @Singleton
    Resources provideResources() {
        // Runs only when first asked for, not when the module is built, so the application is not
        // touched during construction.
        return _application.getResources();
    }

    /**
     * The graph is built from this module, so it is looked up only when first asked for, by which
     * time the application holds it.
     */
    @Provides
    ObjectGraph provideObjectGraph() {
        // Not @Singleton, so nothing is cached. Every injection of ObjectGraph calls
        // getApplicationGraph again and receives whatever the application holds at that moment. No
        // other binding depends on this one, so the graph never needs the graph in order to build
        // anything else.
        return _application.getApplicationGraph();
    }

    // One client for the whole graph. Every class injected with OkHttpClient shares this object,
    // so a setting that one class changes on it, such as a timeout, changes for all of them.
    @Provides @Singleton
    OkHttpClient provideOkHttpClient() {
        // Built with OkHttp's defaults: nothing here sets timeouts, a cache or interceptors.
        // Construction waits until the first class asks for a client.
        return new OkHttpClient();
    }

    // Jackson's JsonFactory is meant to be built once and reused to create parsers and generators,
    // so one shared instance serves every injectee.
    @Provides @Singleton
    JsonFactory provideJsonFactory() {
        // Default configuration: no parser or generator features are switched here, so every
        // injectee parses with Jackson's default settings.
        return new JsonFactory();
    }

    // One instance per graph, so whatever one class records in it is what every other injectee
    // reads.
    @Provides @Singleton
    ReferralMetrics provideReferralMetrics() {
        // Made with its no-argument constructor the first time any class asks for ReferralMetrics,
        // then kept by the graph.
        return new ReferralMetrics();
    }

    // Not a singleton, so each injection point gets its own new factory. For example, two overlay
    // views injected one after the other hold two different AnimatorSetFactory objects, and
    // nothing kept in one is seen by the other.
    @Provides
    AnimatorSetFactory provideAnimatorSetFactory() {
        // A fresh object on every call. No state is shared between callers through this binding.
        return new AnimatorSetFactory();
    }

    /**
     * The entitlement service is the app's authentication provider.
     */
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        // Returns the argument itself and creates nothing. Injecting AuthenticationProvider yields
        // whatever object the graph hands out for EntitlementService, and EntitlementService must
        // keep implementing AuthenticationProvider for this line to compile. Because the binding
        // is not @Singleton, it asks the graph for EntitlementService on every request. Whether
        // callers share one object therefore depends on how EntitlementService itself is bound.
        return entitlementService;
    }
}
