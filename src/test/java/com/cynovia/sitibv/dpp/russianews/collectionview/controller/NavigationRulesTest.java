package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle.LifecycleState;
import com.cynovia.sitibv.dpp.russianews.model.ArticleScrollPosition;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Rules of navigation: navto links in place and to new content, with a page fragment, to a
 * collection's content view and to an article that doesn't exist; goto links; the back stack, which
 * keeps only its latest entries; the navto links built from dps deep links; and the order in which
 * the lifecycle window's locations load.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationRulesTest {

    private Device _device;

    @Test
    public void linksMoveInPlaceOrToNewContentAndBackReturns() {
        _device = Device.start(null);
        _device.tap("Do not allow");
        _device.expectShown("City news");

        // an article that isn't among the elements here is fetched into new content, at the page
        // its link names, or the last one
        nav().handleNavToUri(Uri.parse("navto://article/pdf#9"));
        _device.expect(() -> wholeOnScreen("Budget report, Page 2"));
        _device.back();

        // openTo=contentView opens a collection whose own default is its browse page at its content
        nav().handleNavToUri(Uri.parse("navto://collection/reports?openTo=contentView"));
        _device.expect(() -> _device.shows("Budget report, Page 1") && !_device.shows("City news"));
        // an element here is brought into view in place, and back returns to the one before
        nav().handleNavToUri(Uri.parse("navto://article/fixed"));
        _device.expect(() -> _device.shows("Harbour in pictures") && !_device.shows("Budget report, Page 1"));
        _device.back();
        _device.expect(() -> _device.shows("Budget report, Page 1") && !_device.shows("Harbour in pictures"));
        // home is the drawer's first section
        nav().handleGoToUri(Uri.parse("goto://home"));
        _device.expect(() -> _device.shows("City news") && !_device.shows("Budget report, Page 1"));

        // an article that doesn't exist is looked up by name, and reported missing
        nav().handleNavToUri(Uri.parse("navto://article/nothere"));
        _device.expectShown("The content was not found.");
        assertEquals(1, Server.start().requests("/publication/russianews/article/nothere").size());

        // the host of a goto link is matched in any case
        nav().handleGoToUri(Uri.parse("goto://signIn"));
        _device.expect(() -> _device.find(R.id.signin_button) != null);

        // dps deep links: both references make one link; another project, another scheme or a
        // reference of the wrong kind make none
        CollectionViewUtils utils = ReflectionHelpers.getField(_device.activity(), "_collectionViewUtils");
        assertEquals("navto://collection/sub/article/sub", utils.getNavToFromIntent(link("dps.russianews://open?viewRef=/publication/russianews/view/sub"
                + "&entityRef=/publication/russianews/article/sub;version=2")));
        assertNull(utils.getNavToFromIntent(link("dps.russianews://open?entityRef=/publication/other/article/sub")));
        assertNull(utils.getNavToFromIntent(link("http://open?entityRef=/publication/russianews/article/sub")));
        assertNull(utils.getNavToFromIntent(link("dps.russianews://open?entityRef=/publication/russianews/view/sub")));
    }

    @Test
    public void backStackKeepsItsLatestEntriesLastInFirstOut() {
        BackStackManager stack = new BackStackManager();
        List<ArticleScrollPosition> pushed = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            pushed.add(new ArticleScrollPosition(0, i, i, i));
            stack.pushToBackStack(null, pushed.get(i));
        }
        for (int i = 29; i >= 3; i--) {
            assertSame(pushed.get(i), stack.popFromBackStack().getArticlePosition());
        }
        assertNull(stack.popFromBackStack());
    }

    @Test
    public void windowLoadsInViewThenNearThenFarAndTheDownSideFirst() {
        List<WindowLocation> byPriority = new ArrayList<>(Arrays.asList(WindowLocation.values()));
        byPriority.sort(Comparator.comparing(location -> new LoadPriority(LoadPriority.ContentType.OVERLAY,
                location.getLifecycleState(), location.getSubPriorityWithinWindow())));
        assertEquals(Arrays.asList(WindowLocation.IN_VIEW, WindowLocation.NEAR_DOWN, WindowLocation.NEAR_UP,
                WindowLocation.FAR_DOWN, WindowLocation.FAR_UP), byPriority);

        // the window walk: a slice moves one location out, a center claim only leaves the center
        WindowSize window = new WindowSize();
        assertEquals(WindowLocation.IN_VIEW, window.getLocation(true));
        window.consumeCenterLocation();
        window.consumeCenterLocation();
        assertEquals(WindowLocation.NEAR_UP, window.getLocation(true));
        window.consumeVerticalSlice();
        assertEquals(WindowLocation.FAR_DOWN, window.getLocation(false));
        window.consumeVerticalSlice();
        assertNull(window.getLocation(false));

        // reset undoes a shrunk window but leaves a location disabled while accessibility is on
        try {
            WindowLocation.NEAR_DOWN.setLifecycleState(LifecycleState.OUTSIDE);
            WindowLocation.FAR_UP.setEnabled(false);
            WindowLocation.NEAR_DOWN.reset();
            WindowLocation.FAR_UP.reset();
            assertEquals(LifecycleState.NEAR, WindowLocation.NEAR_DOWN.getLifecycleState());
            assertEquals(LifecycleState.OUTSIDE, WindowLocation.FAR_UP.getLifecycleState());
        } finally {
            WindowLocation.FAR_UP.setEnabled(true);
        }
        assertEquals(LifecycleState.FAR, WindowLocation.FAR_UP.getLifecycleState());
    }

    private NavigationController nav() {
        CollectionActivity activity = (CollectionActivity) _device.activity();
        return ((CollectionFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_tag"))
                .getCollectionContext().getNavigationController();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private boolean wholeOnScreen(String text) {
        View view = _device.find(text);
        Rect shown = new Rect();
        return view != null && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }
}
