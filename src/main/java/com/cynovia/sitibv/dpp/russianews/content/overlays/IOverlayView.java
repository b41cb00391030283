/*
 * Content that shows an overlay and gives access to its article and overlay data.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.model.Article;

public interface IOverlayView extends IContent
{
    Article getArticle();
    Overlay getData();
}
