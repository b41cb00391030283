// Stand-in for the PDF renderer's link to another file (com.adobe.mupdf); written from the app's callers.
package com.adobe.mupdf;

public class LinkInfoRemote extends LinkInfo {
    public final String fileSpec;
    /** Zero-based index of the target page in the other file. */
    public final int pageNumber;
    public final boolean newWindow;

    public LinkInfoRemote(float left, float top, float right, float bottom, String fileSpec, int pageNumber,
                          boolean newWindow) {
        super(left, top, right, bottom);
        this.fileSpec = fileSpec;
        this.pageNumber = pageNumber;
        this.newWindow = newWindow;
    }
}
