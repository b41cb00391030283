/*
 * Asset pointing at a single page of a PDF, with that page's index and optional link data.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel;

import android.net.Uri;

import com.adobe.mupdf.LinkInfo;
import com.cynovia.sitibv.dpp.russianews.utils.PdfUtils;

public class PdfAsset extends Asset {
    public int pageIndex;
    public LinkInfo[] hyperLinks = null;

    public PdfAsset(Uri uri, String source, int pageIndex, Dimension size) {
        // PdfUtils strips the page index from the stored source; the index is kept in pageIndex
        // instead.
        super(uri, PdfUtils.getSourceWithoutPageIndex(source), size);
        this.pageIndex = pageIndex;
    }
}
