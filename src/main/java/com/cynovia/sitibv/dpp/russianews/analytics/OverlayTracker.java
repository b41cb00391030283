/*
 * Sends overlay analytics events through the shared AnalyticsTracker, each carrying metric maps
 * for the overlay, its article and the enclosing collection element. The constructor injects the
 * tracker first and then builds the three metric objects once, so every later event describes the
 * context given at construction. trackStart and trackStop emit OverlayStart and OverlayStop, and
 * trackUrlClick reports a link tap with the same context.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ArticleMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.CollectionMetrics;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.OverlayMetrics;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;

import javax.inject.Inject;

public class OverlayTracker
{
    @Inject
    AnalyticsTracker _tracker;

    protected Overlay _overlay;
    protected Article _article;

    protected OverlayMetrics _overlayMetrics;
    protected ArticleMetrics _articleMetrics;
    protected CollectionMetrics _collectionMetrics;

    public OverlayTracker(final Overlay overlay, final Article article, final CollectionElement collectionElement)
    {
        // Injection comes first because every tracking method dereferences _tracker.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _overlay = overlay;
        _article = article;

        _overlayMetrics = new OverlayMetrics(_overlay);
        _articleMetrics = new ArticleMetrics(_article);
        _collectionMetrics = new CollectionMetrics(collectionElement);
    }


    /**
     * Sends no event.
     */
    public void trackView()
    {
    }


    /**
     * isAutomatic only picks the engagement map: auto-play for true and user-initiated for false;
     * the action name and the other three maps are the same in both branches.
     */
    public void trackStart(boolean isAutomatic)
    {
        if (isAutomatic)
        {
            _tracker.trackAction("OverlayStart",
                                 _overlayMetrics.getMapForObject(),
                                 _articleMetrics.getMapForObject(),
                                 OverlayMetrics.ENGAGEMENT_AUTO_PLAY.getMapForObject(),
                                 _collectionMetrics.getMapForObject());
        }
        else
        {
            _tracker.trackAction("OverlayStart",
                                 _overlayMetrics.getMapForObject(),
                                 _articleMetrics.getMapForObject(),
                                 OverlayMetrics.ENGAGEMENT_USER_INITIATED.getMapForObject(),
                                 _collectionMetrics.getMapForObject());
        }
    }


    /**
     * Unlike the start event, the stop event carries no engagement map.
     */
    public void trackStop()
    {
        _tracker.trackAction("OverlayStop",
                             _overlayMetrics.getMapForObject(),
                             _articleMetrics.getMapForObject(),
                             _collectionMetrics.getMapForObject());
    }


    /**
     * Uses trackURLClick rather than trackAction, passing the link name and destination ahead of
     * the context maps.
     */
    public void trackUrlClick(String urlName, AnalyticsTracker.UrlDestination urlDestination)
    {
        _tracker.trackURLClick(urlName,
                               urlDestination,
                               _overlayMetrics.getMapForObject(),
                               _articleMetrics.getMapForObject(),
                               _collectionMetrics.getMapForObject());
    }
}
