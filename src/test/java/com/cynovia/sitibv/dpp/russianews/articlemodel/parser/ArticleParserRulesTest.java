/*
 * Checks the article readers against XML built in memory. FolioXmlReader must turn a folio into an
 * ArticleDescriptor whose tiles and overlays follow its layout rules. ArticleXmlReader and
 * ArticleManifestXmlReader must throw ArticleReaderException on each malformed input. The helpers
 * article and image build XML fragments, and stream wraps text as UTF-8 bytes. Closing records
 * whether a reader closed the stream it got, so each refusal test can also check that the failure
 * path released its inputs.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Rules of the article files' readers: a Folio.xml's pages become tiles laid side by side (the
 * article's size taken from its first page, other pages scaled to it, other elements skipped) and
 * each overlay goes to the tile that holds its corner; index XML and manifests that break the
 * format are refused, and their streams are closed either way. No app: the readers stand alone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ArticleParserRulesTest {

    /**
     * Base folder the readers resolve hrefs against; only its path is compared, and nothing is
     * read from disk.
     */
    private static final File ROOT = new File("/data/article");

    @Test
    public void folioPagesBecomeTilesHoldingTheirOverlays() throws Exception {
        // Only pages under content count, so the notes page is skipped. The overlays sit at x 100,
        // 1124 and 2100 in article coordinates, chosen to fall in the first tile, in the second
        // tile and past both.
        String folio = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><article version=\"2.0\" layout=\"horizontal\">"
                + "<notes><page><rendition type=\"raster\" href=\"skipped.png\"/></page></notes><content>"
                + "<page><rendition type=\"raster\" href=\"page1.jpg\" width=\"1024\" height=\"768\"/>"
                + "<rendition role=\"thumbnail\" type=\"raster\" href=\"thumb1.jpg\" width=\"256\" height=\"192\"/></page>"
                + "<page><rendition type=\"pdf\" href=\"doc.pdf#2\" width=\"384\" height=\"384\"/></page>"
                + "</content><overlays>" + image("photo", 100, 100) + image("site", 1124, 600) + image("lost", 2100, 10)
                + "</overlays></article>";
        ArticleDescriptor article = new FolioXmlReader().readArticleFolioXml(stream(folio), ROOT, false);

        assertEquals(1024, article.dimensions.width);
        assertEquals(768, article.dimensions.height);
        List<Tile> tiles = article.tiles;
        assertEquals(2, tiles.size());
        assertEquals(new Rect(0, 0, 1024, 768), tiles.get(0).bounds);
        // The 384x384 PDF page is scaled to the first page's 768 height, so it is 768 wide, and it
        // starts where the first tile ends: 1024 plus 768 gives 1792.
        assertEquals(new Rect(1024, 0, 1792, 768), tiles.get(1).bounds);
        assertEquals(new File(ROOT, "page1.jpg").getPath(), tiles.get(0).content.uri.getPath());
        assertEquals("thumb1.jpg", tiles.get(0).browseThumbnail.source);
        // The page index comes from the #2 fragment of the href, not from the page's position in
        // the folio.
        assertEquals(2, ((PdfAsset) tiles.get(1).content).pageIndex);

        // All three overlays stay on the article, but lost at x 2100 lies past the 1792 total
        // width, so it joins no tile.
        assertEquals(3, article.overlays.size());
        assertEquals(1, tiles.get(0).overlays.size());
        assertEquals("photo", tiles.get(0).overlays.get(0).id);
        assertEquals(new Rect(100, 100, 200, 150), tiles.get(0).overlays.get(0).bounds);
        assertEquals(1, tiles.get(1).overlays.size());
        assertEquals("site", tiles.get(1).overlays.get(0).id);
        // An overlay's bounds are local to its tile: site's x of 1124 minus the tile's left edge
        // of 1024 gives 100.
        assertEquals(new Rect(100, 600, 200, 650), tiles.get(1).overlays.get(0).bounds);
    }

    @Test
    public void brokenIndexXmlIsRefusedAndBothStreamsClosed() {
        String page = "<page><rendition type=\"raster\" href=\"p.png\" width=\"10\" height=\"10\"/></page>";
        // Each entry breaks one rule: an old version, a page with only a thumbnail, a rendition
        // without an href, a page with no rendition, a page with two non-thumbnail renditions, and
        // a document cut off mid-element.
        String[] broken = {
                article("1.6", page),
                article("2.0", "<page><rendition role=\"thumbnail\" type=\"raster\" href=\"t.png\"/></page>"),
                article("2.0", page.replace(" href=\"p.png\"", "")),
                article("2.0", "<page><image href=\"p.png\"/></page>"),
                article("2.0", page.replace("<page>", "<page><rendition type=\"raster\" href=\"q.png\"/>")),
                "<article version=\"2.0\"><content><page>",
        };
        for (String xml : broken) {
            Closing index = new Closing(xml);
            // The overlays stream is valid, so the failure comes only from the index, and the
            // assertion shows that the reader still closes this second stream.
            Closing overlays = new Closing("<overlays>" + image("photo", 0, 0) + "</overlays>");
            try {
                new ArticleXmlReader().readArticleXml(null, index, overlays, ROOT, false);
                fail("read: " + xml);
            } catch (ArticleReaderException expected) {
                assertTrue(xml, index.closed && overlays.closed);
            }
        }
    }

    @Test
    public void manifestKeysResourcesByHrefAndRefusesBadOnes() throws Exception {
        // The resource under extras is skipped; only those under resources are keyed, by their
        // href.
        ArticleManifestDescriptor manifest = new ArticleManifestXmlReader().readArticleManifestXml(stream(
                "<manifest version=\"2.0\"><index type=\"application/xml\" href=\"article.xml\"/><overlays href=\"overlays.xml\"/>"
                        + "<extras><resource href=\"skipped.png\" length=\"5\"/></extras><resources>"
                        + "<resource href=\"article.xml\" type=\"application/xml\" length=\"522\" md5=\"5fe1f538\"/>"
                        + "<resource href=\"pages/p1.png\" type=\"image/png\"/></resources></manifest>"));
        assertFalse(manifest.isHtmlIndexType());
        assertEquals("article.xml", manifest.indexHRef);
        assertEquals("overlays.xml", manifest.overlaysHRef);
        assertEquals(Set.of("article.xml", "pages/p1.png"), manifest.resources.keySet());
        assertEquals(522, manifest.resources.get("article.xml").length);
        assertEquals("5fe1f538", manifest.resources.get("article.xml").md5);
        // A resource without a length attribute reads as 0 rather than being refused, unlike a
        // length that isn't a number.
        assertEquals(0, manifest.resources.get("pages/p1.png").length);

        // Each is refused: an old version, a non-numeric length, a root other than manifest, and a
        // document cut off mid-element.
        String[] broken = {
                "<manifest version=\"1.5\"><resources/></manifest>",
                "<manifest version=\"2.0\"><resources><resource href=\"a.png\" length=\"12kb\"/></resources></manifest>",
                "<folio version=\"2.0\"/>",
                "<manifest version=\"2.0\"><resources>",
        };
        for (String xml : broken) {
            Closing in = new Closing(xml);
            try {
                new ArticleManifestXmlReader().readArticleManifestXml(in);
                fail("read: " + xml);
            } catch (ArticleReaderException expected) {
                assertTrue(xml, in.closed);
            }
        }
    }

    private static String article(String version, String pages) {
        return "<article version=\"" + version + "\" width=\"10\" height=\"10\"><content>" + pages + "</content></article>";
    }

    /**
     * Every overlay is 100 by 50, so an overlay at (100, 100) has the bounds (100, 100, 200, 150).
     */
    private static String image(String id, int x, int y) {
        return "<overlay id=\"" + id + "\" type=\"image\" x=\"" + x + "\" y=\"" + y + "\" width=\"100\" height=\"50\">"
                + "<asset href=\"" + id + ".jpg\" width=\"100\" height=\"50\"/></overlay>";
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A file's stream that tells whether the reader closed it. */
    private static final class Closing extends ByteArrayInputStream {
        /**
         * Set only by close, so it shows whether the reader closed this stream on its failure
         * path.
         */
        boolean closed;

        Closing(String xml) {
            super(xml.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
