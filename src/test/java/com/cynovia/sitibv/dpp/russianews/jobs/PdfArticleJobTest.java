package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.InAppBrowserActivity;
import com.cynovia.sitibv.dpp.russianews.content.PdfAssetView;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * PDF and fit-to-screen articles: the fit-width article's first page is drawn from its
 * PDF page into the page view (its title in dark text, its two link boxes in blue); a tap on the
 * URI link opens the in-app browser at its address, a tap on the GoTo link scrolls to page 2. The
 * fit-to-screen article next to it shows its page image in its page view.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfArticleJobTest {

    /** Page 1 of pages.pdf in points from its top left (612 x 792): the title and the two link boxes. */
    private static final float[] TITLE = { 72, 72, 280, 92 };
    private static final float[] URI_LINK = { 72, 172, 312, 202 };
    private static final float[] GOTO_LINK = { 72, 222, 312, 252 };

    @Test
    public void pagesAreDrawnAndPdfLinksFollowed() {
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.tap(device.find("Budget report A PDF in fit width."), 0.5f, 0.1f);
        device.expectShown("Budget report, Page 1");

        View page = layer(device.find("Budget report, Page 1"), 1);
        assertTrue(page instanceof PdfAssetView);
        Bitmap drawn = drawn(page);
        assertTrue(count(drawn, TITLE, c -> Color.red(c) < 100 && Color.blue(c) < 100) > 50);
        assertTrue(count(drawn, URI_LINK, c -> Color.blue(c) > 150 && Color.red(c) < 60) > 0.8 * area(drawn, URI_LINK));
        assertTrue(count(drawn, GOTO_LINK, c -> Color.blue(c) > 150 && Color.red(c) < 60) > 0.8 * area(drawn, GOTO_LINK));

        device.tap(page, 192f / 612, 187f / 792);
        assertTrue(device.activity() instanceof InAppBrowserActivity);
        assertEquals(Server.BASE + "/web/page1.html", device.webViews().get(0).getUrl());
        device.back();

        assertFalse(wholeOnScreen(device.find("Budget report, Page 2")));
        device.tap(page, 192f / 612, 237f / 792);
        device.expect(() -> wholeOnScreen(device.find("Budget report, Page 2")));

        device.swipe(device.find("Budget report, Page 2"), 0.9f, 0.5f, 0.1f, 0.5f);
        device.expectShown("Harbour in pictures");
        Bitmap image = drawn(layer(device.find("Harbour in pictures"), 1));
        assertEquals(0xFFF4EEDC, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    /** A layer of a page view: 0 the thumbnail, 1 the page itself. */
    private static View layer(View pageView, int index) {
        return ((ViewGroup) pageView).getChildAt(index);
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean wholeOnScreen(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    private static int area(Bitmap page, float[] box) {
        float scale = page.getWidth() / 612f;
        return (int) ((box[2] - box[0]) * scale) * (int) ((box[3] - box[1]) * scale);
    }

    /** The pixels in a box given in page points that pass the test. */
    private static int count(Bitmap page, float[] box, java.util.function.IntPredicate test) {
        float scale = page.getWidth() / 612f;
        int found = 0;
        for (int y = (int) (box[1] * scale); y < (int) (box[3] * scale); y++) {
            for (int x = (int) (box[0] * scale); x < (int) (box[2] * scale); x++) {
                if (test.test(page.getPixel(x, y))) {
                    found++;
                }
            }
        }
        return found;
    }
}
