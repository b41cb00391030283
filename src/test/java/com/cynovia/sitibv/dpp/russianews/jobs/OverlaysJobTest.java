/*
 * Walks through the overlay article and checks each overlay in three ways: by the view class it is
 * found as, by the state or colour it shows, and by the requests and activities it causes. Helpers
 * read what the screen shows: slide() names the visible slideshow state, colour() samples the
 * rendered pixel at a view's centre, where() gives window coordinates, and audioNotification()
 * picks out the single ongoing notification. A ShadowMediaPlayer create listener records the media
 * players, and playable() registers each URI before its overlay plays it. The steps rely on their
 * order, because later checks expect the slide, page and activity that earlier steps left behind.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cynovia.sitibv.dpp.russianews.InAppBrowserActivity;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.content.ScrollView2D;
import com.cynovia.sitibv.dpp.russianews.content.overlays.AudioOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ButtonOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.CustomVideoView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.FullscreenVideoActivity;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ImageOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ImageSequenceOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.MultiStateOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.StateView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.VideoOverlayView;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlays: in the fit-to-screen article each overlay type of its two pages is shown by its
 * view from OverlayFactory; a button changes the slideshow's state, a tap and a swipe advance it; a
 * button, a hyperlink and a tapped container open web pages in the app; the video plays in place
 * and full screen, and a start action on it hands on to the next action at once; the audio plays,
 * and plays on with its notification once the article is left; the web view overlay loads its
 * page; the image pan, the image sequence and the scrollable frame follow a finger.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysJobTest {

    /**
     * RGB values with alpha masked off, which colour() must return at a view's centre in a given
     * state; they are compared with ==, so a rendering change that shifts that pixel breaks the
     * match.
     */
    private static final int SLIDE1 = 0xc62828, SLIDE3 = 0x6a1b9a, PAUSE = 0x616161, MAP = 0x558b2f, STRIP2 = 0xfbc02d;
    /**
     * After the swipe the sequence may stop on any of these frames, so the check accepts any one
     * of the three rather than a fixed frame.
     */
    private static final List<Integer> TURNS = List.of(0xad1457, 0x283593, 0x0097a7);

    /**
     * Set at the start of the test; the instance helpers slide() and shownAs() read it, so they
     * only work after Device.start.
     */
    private Device _device;

    @Test
    public void overlaysShowAndRespond() {
        // The listener is set before Device.start so that every MediaPlayer the app creates from
        // then on is captured; the last assertion searches this list for the audio player still
        // started after the article is left.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        _device = Device.start(null);
        _device.tap("Do not allow");
        // Drags the browse page from 90% to 40% of its height so the fit-to-screen card further
        // down can be tapped.
        _device.swipe(_device.find(R.id.browseView), 0.5f, 0.9f, 0.5f, 0.4f);
        _device.tap("Harbour in pictures Fit to screen, with overlays.");
        // All ten labels of the first page must be shown before any view below is cast or tapped.
        _device.expectShown("Green picture", "Slideshow", "Show slide 2", "Open the web page", "Web page link", "Tap for page 2",
                "Harbour film", "Harbour sounds", "Film, then slide 3", "Harbour web page");
        shownAs(ImageOverlayView.class, "Green picture");
        shownAs(MultiStateOverlayView.class, "Slideshow", "Tap for page 2");
        shownAs(ButtonOverlayView.class, "Show slide 2", "Open the web page", "Web page link");
        shownAs(VideoOverlayView.class, "Harbour film");
        shownAs(AudioOverlayView.class, "Harbour sounds");
        WebView web = (WebView) _device.find("Harbour web page");
        // The web view overlay counts as loaded when its URL ends in the page path and its
        // progress has reached 100.
        _device.expect(() -> String.valueOf(web.getUrl()).endsWith("/web/page.html") && web.getProgress() == 100);

        // The slideshow starts on s1; the button selects s2, a tap on the slideshow moves to s3,
        // and a right-to-left swipe from s3 leads to s1, each checked by the state name and, where
        // given, by the centre colour.
        assertEquals("s1", slide());
        _device.tap("Show slide 2");
        _device.expect(() -> "s2".equals(slide()));
        _device.tap("Slideshow");
        _device.expect(() -> "s3".equals(slide()) && colour(_device.find("Slideshow")) == SLIDE3);
        _device.swipe(_device.find("Slideshow"), 0.9f, 0.5f, 0.1f, 0.5f);
        _device.expect(() -> "s1".equals(slide()) && colour(_device.find("Slideshow")) == SLIDE1);

        // the container's link comes from a view that is no button
        String[][] links = { { "Open the web page", "/web/page1.html" }, { "Web page link", "/web/page1.html" }, { "Tap for page 2", "/web/page2.html" } };
        // Each link must open InAppBrowserActivity at Server.BASE plus its path, and back must
        // return to CollectionActivity with the link's view shown again; the two page1 links and
        // the one page2 link give the request counts checked after the loop.
        for (String[] link : links) {
            _device.tap(link[0]);
            _device.expect(() -> _device.activity() instanceof InAppBrowserActivity
                    && (Server.BASE + link[1]).equals(((WebView) _device.find(R.id.in_app_webView)).getUrl()));
            _device.back();
            _device.expect(() -> _device.activity() instanceof CollectionActivity && _device.shows(link[0]));
        }
        assertEquals(2, Server.start().requests("/web/page1.html").size());
        assertEquals(1, Server.start().requests("/web/page2.html").size());

        VideoOverlayView video = (VideoOverlayView) _device.find("Harbour film");
        // The film's URI needs media info before the start action, or the shadow player has
        // nothing to play.
        playable(video.getData().uri);
        // on the stopped video the start action plays the film and the sequence goes on to slide 3
        // when it ends
        _device.tap("Film, then slide 3");
        _device.expect(() -> _device.find(R.id.video_overlay_video_view) != null
                && ((CustomVideoView) _device.find(R.id.video_overlay_video_view)).getState() == CustomVideoView.State.PLAYING);
        ((CustomVideoView) _device.find(R.id.video_overlay_video_view)).seekTo(59_000, false);
        // The seek above goes to 59 000 ms of the 60 000 ms registered by playable(), which leaves
        // one second, so the film ends and the sequence's next action selects s3.
        _device.expect(() -> "s3".equals(slide()));
        // Returns to s2 so that the second run of the start action can be seen to move to s3
        // again.
        _device.tap("Show slide 2");
        _device.expect(() -> "s2".equals(slide()));
        _device.tap(video);
        // This view is kept as inline and checked once more after coming back from full screen.
        CustomVideoView inline = (CustomVideoView) _device.find(R.id.video_overlay_video_view);
        _device.expect(() -> inline != null && inline.getState() == CustomVideoView.State.PLAYING);
        // the start action on the playing video is done at once, so the sequence goes on to slide 3
        _device.tap("Film, then slide 3");
        _device.expect(() -> "s3".equals(slide()));
        _device.tap(video);
        _device.tap("Full screen");
        _device.expect(() -> _device.activity() instanceof FullscreenVideoActivity
                && ((CustomVideoView) _device.find(R.id.fullscreen_custom_video_view)).getState() == CustomVideoView.State.PLAYING);
        // Coming back from FullscreenVideoActivity must leave the same inline view still playing.
        _device.back();
        _device.expect(() -> _device.activity() instanceof CollectionActivity && inline.getState() == CustomVideoView.State.PLAYING);

        AudioOverlayView audio = (AudioOverlayView) _device.find("Harbour sounds");
        // The overlay's data is cast to AudioOverlay for its URI, which is registered as playable
        // and kept for the final player check.
        Uri audioUri = ((AudioOverlay) audio.getData()).uri;
        playable(audioUri);
        _device.tap(audio);
        // After the tap, the view's centre shows PAUSE and exactly one ongoing notification
        // exists.
        _device.expect(() -> colour(audio) == PAUSE && audioNotification() != null);

        // A bottom-to-top swipe near the window's right edge, at 97% of its width, moves to the
        // article's second page.
        _device.swipe(_device.activity().getWindow().getDecorView(), 0.97f, 0.9f, 0.97f, 0.3f);
        _device.expectShown("Harbour map", "Turning boat", "Harbour strip");
        shownAs(ScrollView2D.class, "Harbour map", "Harbour strip");
        shownAs(ImageSequenceOverlayView.class, "Turning boat");
        View pan = _device.find("Harbour map");
        // The map's centre must show MAP before its content position is measured.
        _device.tap(pan);
        _device.expect(() -> colour(pan) == MAP);
        // Dragging from 70% to 30% on both axes must move the content view's window position to a
        // smaller x and a smaller y.
        int[] before = where(((ScrollView2D) pan).getContentView());
        _device.swipe(pan, 0.7f, 0.7f, 0.3f, 0.3f);
        int[] after = where(((ScrollView2D) pan).getContentView());
        assertTrue(after[0] < before[0] && after[1] < before[1]);
        View sequence = _device.find("Turning boat");
        _device.swipe(sequence, 0.8f, 0.5f, 0.3f, 0.5f);
        _device.expect(() -> TURNS.contains(colour(sequence)));
        View frame = _device.find("Harbour strip");
        // A full right-to-left swipe across the strip must bring the frame coloured STRIP2 to the
        // view's centre.
        _device.swipe(frame, 0.9f, 0.5f, 0.1f, 0.5f);
        _device.expect(() -> colour(frame) == STRIP2);

        // After the article is left the audio view is gone, yet after 1000 ms the notification
        // carries the article title as its ticker text, and a recorded player for the audio URI is
        // still STARTED.
        _device.back();
        _device.expectShown("Fit to screen, with overlays.");
        assertTrue(_device.find("Harbour sounds") == null);
        _device.run(1000);
        assertEquals("Harbour in pictures", String.valueOf(audioNotification().tickerText));
        assertTrue(players.stream().anyMatch(player -> audioUri.equals(player.getSourceUri()) && player.getState() == ShadowMediaPlayer.State.STARTED));
    }

    /** The host's media engine can play the file (a minute long). */
    private static void playable(Uri uri) {
        // Registers a 60 000 ms duration with no preparation delay for the URI's data source, so
        // the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /**
     * Fails with the label as its message when the view found for a label is of another class;
     * isInstance is false for null, so a missing view fails as well.
     */
    private void shownAs(Class<? extends View> type, String... labels) {
        for (String label : labels) {
            assertTrue(label, type.isInstance(_device.find(label)));
        }
    }

    /** The name of the slideshow's state that shows. */
    private String slide() {
        // Only the first visible child counts, and it is cast to StateView; when no child is
        // visible the method returns null, so the equals checks above fail instead of throwing.
        ViewGroup slideshow = (ViewGroup) _device.find("Slideshow");
        for (int i = 0; i < slideshow.getChildCount(); i++) {
            if (Device.visible(slideshow.getChildAt(i))) {
                return ((StateView) slideshow.getChildAt(i)).getName();
            }
        }
        return null;
    }

    /** The colour that the screen shows in the middle of the view. */
    private static int colour(View view) {
        // Draws the whole root view into an ARGB_8888 bitmap of its size, then reads the pixel at
        // the view's window position plus half its width and height; for example, a 200 by 100
        // view at (40, 300) is sampled at (140, 350).
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = where(view);
        // The mask drops the alpha byte so the result compares with the 24-bit constants.
        return screen.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2) & 0xffffff;
    }

    private static int[] where(View view) {
        // The window coordinates of the view's top left corner, x first and then y.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    private static Notification audioNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // The notification is returned only when exactly one is posted and it has
        // FLAG_ONGOING_EVENT; with none, with several, or with one that is not ongoing, the result
        // is null, which the checks treat as not yet posted.
        return posted.size() == 1 && (posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0 ? posted.get(0) : null;
    }
}
