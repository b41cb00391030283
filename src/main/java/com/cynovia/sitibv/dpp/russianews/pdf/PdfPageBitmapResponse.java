/*
 * Result holder for one page render, carrying status, page number, crop box and a
 * reference-counted bitmap, with -1 and null meaning unset.
 */
package com.cynovia.sitibv.dpp.russianews.pdf;

import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse
{
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
