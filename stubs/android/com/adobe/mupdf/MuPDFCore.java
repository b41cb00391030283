// Stand-in for the native PDF renderer's core (com.adobe.mupdf); hands the work on to Apache PDFBox.
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.OpenMode;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One open PDF file. Pages are zero-based; page coordinates are points from the top left of the
 * page's crop box.
 */
public class MuPDFCore {
    private static final String TAG = "MuPDFCore";

    private PDDocument _document;
    private final PDFRenderer _renderer;

    /**
     * Opens the file; throws when it is missing or is no PDF.
     */
    public MuPDFCore(Context context, String filePath) throws IOException {
        _document = PDDocument.load(new File(filePath));
        _renderer = new PDFRenderer(_document);
    }

    public synchronized int countPages() {
        return _document.getNumberOfPages();
    }

    /**
     * The page's link annotations that lead to a URI, a page of this document or another file.
     */
    public synchronized LinkInfo[] getPageLinks(int pageNum) {
        final List<LinkInfo> links = new ArrayList<>();
        try {
            final PDPage page = _document.getPage(pageNum);
            final PDRectangle box = page.getCropBox();
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink) || annotation.getRectangle() == null) {
                    continue;
                }
                final PDAnnotationLink link = (PDAnnotationLink) annotation;
                final PDRectangle r = link.getRectangle();
                // PDF space has its origin at the bottom left; the app's pages start at the top left.
                final float left = r.getLowerLeftX() - box.getLowerLeftX();
                final float top = box.getUpperRightY() - r.getUpperRightY();
                final float right = r.getUpperRightX() - box.getLowerLeftX();
                final float bottom = box.getUpperRightY() - r.getLowerLeftY();

                final PDAction action = link.getAction();
                PDDestination destination = link.getDestination();
                if (action instanceof PDActionURI) {
                    links.add(new LinkInfoExternal(left, top, right, bottom, ((PDActionURI) action).getURI()));
                    continue;
                } else if (action instanceof PDActionRemoteGoTo) {
                    final PDActionRemoteGoTo remote = (PDActionRemoteGoTo) action;
                    final PDFileSpecification file = remote.getFile();
                    links.add(new LinkInfoRemote(left, top, right, bottom, file == null ? null : file.getFile(),
                            remotePage(remote.getD()), remote.getOpenInNewWindow() == OpenMode.NEW_WINDOW));
                    continue;
                } else if (action instanceof PDActionGoTo) {
                    destination = ((PDActionGoTo) action).getDestination();
                }
                final int target = pageIndex(destination);
                if (target >= 0) {
                    links.add(new LinkInfoInternal(left, top, right, bottom, target));
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Reading the links of page " + pageNum + " failed", e);
        }
        return links.toArray(new LinkInfo[links.size()]);
    }

    /**
     * Lays the page out at pageW x pageH pixels and draws the patchW x patchH part of it that starts
     * at (patchX, patchY) into the top left of the bitmap. An overlay page keeps a transparent
     * background, any other page gets a white one.
     */
    public synchronized void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
                                      int patchX, int patchY, int patchW, int patchH, boolean isOverlay) {
        final int width = Math.min(patchW, bitmap.getWidth());
        final int height = Math.min(patchH, bitmap.getHeight());
        if (width <= 0 || height <= 0) {
            return;
        }
        final BufferedImage image = new BufferedImage(width, height,
                isOverlay ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = image.createGraphics();
        try {
            g.setBackground(isOverlay ? new Color(0, 0, 0, 0) : Color.WHITE);
            g.clearRect(0, 0, width, height);
            final PDPage pdPage = _document.getPage(page);
            final PDRectangle box = pdPage.getCropBox();
            final boolean turned = pdPage.getRotation() % 180 != 0;
            final float pointsW = turned ? box.getHeight() : box.getWidth();
            final float pointsH = turned ? box.getWidth() : box.getHeight();
            g.translate(-patchX, -patchY);
            _renderer.renderPageToGraphics(page, g, pageW / pointsW, pageH / pointsH);
        } catch (IOException | RuntimeException e) {
            // The patch stays blank.
            Log.w(TAG, "Drawing page " + page + " failed", e);
        } finally {
            g.dispose();
        }
        final int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public synchronized void onDestroy() {
        if (_document != null) {
            try {
                _document.close();
            } catch (IOException e) {
                Log.w(TAG, "Closing the document failed", e);
            }
            _document = null;
        }
    }

    private int pageIndex(PDDestination destination) throws IOException {
        if (destination instanceof PDNamedDestination) {
            destination = _document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        return destination instanceof PDPageDestination ? ((PDPageDestination) destination).retrievePageNumber() : -1;
    }

    /**
     * A remote destination names its page by number, first in its array; a named one opens at the
     * first page.
     */
    private static int remotePage(COSBase d) {
        if (d instanceof COSArray && ((COSArray) d).size() > 0 && ((COSArray) d).get(0) instanceof COSInteger) {
            return ((COSInteger) ((COSArray) d).get(0)).intValue();
        }
        return 0;
    }
}
