// Stand-in for the PDF renderer's link to a page of the same document (com.adobe.mupdf); written from
// the app's callers.
package com.adobe.mupdf;

public class LinkInfoInternal extends LinkInfo {
    /** Zero-based index of the target page. */
    public final int pageNumber;

    public LinkInfoInternal(float left, float top, float right, float bottom, int pageNumber) {
        super(left, top, right, bottom);
        this.pageNumber = pageNumber;
    }
}
