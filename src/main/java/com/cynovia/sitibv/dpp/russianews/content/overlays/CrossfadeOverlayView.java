/*
 * Pairs a CrossfadeView with the article and overlay it shows, so the crossfade can be used as an
 * overlay view. All crossfade behaviour comes from the superclass; this class only keeps the two
 * model objects and returns them.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.app.Activity;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.content.CrossfadeView;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView
{
  private final Article _article;
  private final Overlay _overlay;

  /**
   * The view arguments, including crossfadeDuration, go unchanged to CrossfadeView. The article
   * and overlay are kept only for getArticle and getData.
   */
  public CrossfadeOverlayView(final Activity activity,
                              final LoadPriority.ContentType contentType,
                              final IContent backgroundView,
                              final IContent foregroundView,
                              final IContent viewportView,
                              final SignalFactory signalFactory,
                              final Article article,
                              final Overlay overlay, int crossfadeDuration)
  {
    super(activity, contentType, backgroundView, foregroundView, viewportView, signalFactory, crossfadeDuration);
    _article = article;
    _overlay = overlay;
  }

  @Override
  public Overlay getData()
  {
    return _overlay;
  }

  @Override
  public Article getArticle()
  {
    return _article;
  }
}
