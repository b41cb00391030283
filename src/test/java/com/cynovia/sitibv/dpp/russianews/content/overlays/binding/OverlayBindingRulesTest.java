package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.articlemodel.BaseOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ButtonOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MatchOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MultiStateOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.NextStateOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding.Type;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayActionGroup;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PlaySlideshowOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ResetOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SetPropertyOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SleepOverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StartOverlayAction;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionFragment;
import com.cynovia.sitibv.dpp.russianews.content.overlays.ButtonOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.MultiStateOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.StateView;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of overlay actions and bindings: the task scheduler's limit, order and cancelling; the
 * multi-state overlay's moves (wrapping only when circular), slideshow play, toggle and reset; the
 * binding service's match bindings, event bindings that replace their running actions, and sleeps
 * and loops in action groups.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayBindingRulesTest {

    private Device _device;
    private MultiStateOverlayView _show;

    @Test
    public void schedulerRunsAtMostItsLimitInOrderAndCancelsByOverlayAndEvent() {
        List<Runnable> started = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        OverlayActionTaskScheduler scheduler = new BindingsFactory().getOverlayActionTaskScheduler(started::add, 2);
        schedule(scheduler, ran, "a:x:CLICK", "b:y:CLICK", "c:x:ENTERVIEW", "d:x:CLICK", "e:z:CLICK");
        assertEquals(2, started.size());
        // the running and the queued click of x go; its enterview task takes the free place
        scheduler.cancelTasksByIdAndEventType("x", Type.CLICK);
        runAll(started);
        assertEquals(Arrays.asList("b", "c", "e"), ran);

        // by id, the tasks of every event go; cancelAll empties the queue and frees every place
        schedule(scheduler, ran, "f:x:CLICK", "g:x:ENTERVIEW", "h:y:CLICK", "i:x:CLICK");
        scheduler.cancelTasksById("x");
        schedule(scheduler, ran, "j:z:CLICK");
        scheduler.cancelAll();
        schedule(scheduler, ran, "k:z:CLICK");
        runAll(started);
        assertEquals(Arrays.asList("b", "c", "e", "k"), ran);
    }

    /** Tasks as name:overlay:event; each notes its name when it runs. */
    private static void schedule(OverlayActionTaskScheduler scheduler, List<String> ran, String... tasks) {
        for (String task : tasks) {
            String[] part = task.split(":");
            scheduler.schedule(() -> ran.add(part[0]), part[1], Type.valueOf(part[2]));
        }
    }

    private static void runAll(List<Runnable> started) {
        for (int i = 0; i < started.size(); i++) {
            started.get(i).run();
        }
        started.clear();
    }

    @Test
    public void slideshowStatesFollowActionsAndBindings() {
        _device = Device.start(null);
        _device.tap("Do not allow");
        _device.swipe(_device.find(R.id.browseView), 0.5f, 0.9f, 0.5f, 0.4f);
        _device.tap("Harbour in pictures Fit to screen, with overlays.");
        _device.expectShown("Slideshow", "Show slide 2");
        _show = (MultiStateOverlayView) _device.find("Slideshow");
        expectSlide("s1");

        // backwards from the first state wraps round; a swipe past the end of a view that is not
        // circular stays, the other way moves
        act(new NextStateOverlayAction(false));
        expectSlide("s3");
        _show.getData().circularViewEnabled = false;
        _device.swipe(_show, 0.9f, 0.5f, 0.1f, 0.5f);
        expectSlide("s3");
        _device.swipe(_show, 0.1f, 0.5f, 0.9f, 0.5f);
        expectSlide("s2");

        // a slideshow waits its delay before each move, and a toggle stops it
        PlaySlideshowOverlayAction slow = new PlaySlideshowOverlayAction();
        slow.delayInMs = 60_000;
        Delegate playing = act(slow);
        _device.run(300);
        assertEquals("s2", slide());
        PlaySlideshowOverlayAction toggle = new PlaySlideshowOverlayAction();
        toggle.toggle = true;
        Delegate toggled = act(toggle);
        assertTrue(playing.cancelled && toggled.done && !toggled.cancelled);
        // one that stops at the end reports done there; reset stops a slideshow and shows the
        // default state
        PlaySlideshowOverlayAction toEnd = new PlaySlideshowOverlayAction();
        toEnd.delayInMs = 200;
        toEnd.stopAtEnd = true;
        Delegate ended = act(toEnd);
        _device.expect(() -> ended.done && "s3".equals(slide()));
        playing = act(slow);
        act(new ResetOverlayAction());
        assertTrue(playing.cancelled);
        expectSlide("s1");

        // a match binding follows the state its target publishes, also when registered later,
        // and no more once unregistered
        OverlayBindingActionService service = ((CollectionFragment) ((CollectionActivity) _device.activity()).getSupportFragmentManager()
                .findFragmentByTag("fragment_tag")).getCollectionContext().getOverlayBindingActionService();
        MultiStateOverlay follower = new MultiStateOverlay("follower");
        MatchOverlayBinding match = new MatchOverlayBinding();
        match.target = "show1";
        match.attributeToMatch = match.attributeToSet = "state";
        match.valueToMatch = "s2";
        match.valueToSetIfMatch = "s3";
        follower.bindings.add(match);
        service.registerOverlay(_show.getArticle(), follower, _show);
        expectSlide("s1");
        SetPropertyOverlayAction toS2 = new SetPropertyOverlayAction();
        toS2.propertyName = match.attributeToMatch;
        toS2.propertyValue = match.valueToMatch;
        act(toS2);
        expectSlide("s3");
        service.unregisterOverlay(_show.getArticle(), follower);
        act(toS2);
        expectSlide("s2");
        service.registerOverlay(_show.getArticle(), follower, _show);
        expectSlide("s3");
        service.unregisterOverlay(_show.getArticle(), follower);

        // a button registered again under its id drops its old bindings; a second click replaces
        // the actions the first one started; a group waits for its sleeps and runs loopCount times
        act(new ResetOverlayAction());
        ButtonOverlayView button = (ButtonOverlayView) _device.find("Show slide 2");
        ButtonOverlay clicker = new ButtonOverlay(button.getData().id);
        OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
        SleepOverlayAction sleep = new SleepOverlayAction();
        sleep.timeInMs = 300;
        NextStateOverlayAction next = new NextStateOverlayAction(true);
        next.target = "show1";
        group.actions = Arrays.<BaseOverlayAction>asList(sleep, next);
        group.loopCount = 2;
        OnEventOverlayBinding onClick = new OnEventOverlayBinding(Type.CLICK);
        onClick.action = group;
        clicker.bindings.add(onClick);
        service.registerOverlay(_show.getArticle(), clicker, button);
        // a start action on a button is a click
        button.executeAction(new StartOverlayAction(), new Delegate(), null);
        button.executeAction(new StartOverlayAction(), new Delegate(), null);
        expectSlide("s3");
        _device.run(1000);
        assertEquals("s3", slide());
        // unregistering stops the actions it started
        button.executeAction(new StartOverlayAction(), new Delegate(), null);
        service.unregisterOverlay(_show.getArticle(), clicker);
        _device.run(1000);
        assertEquals("s3", slide());
    }

    private Delegate act(OverlayAction action) {
        Delegate delegate = new Delegate();
        _show.executeAction(action, delegate, null);
        return delegate;
    }

    private void expectSlide(String name) {
        _device.expect(() -> name.equals(slide()));
    }

    /** The name of the slideshow's state that shows. */
    private String slide() {
        for (int i = 0; i < _show.getChildCount(); i++) {
            if (Device.visible(_show.getChildAt(i))) {
                return ((StateView) _show.getChildAt(i)).getName();
            }
        }
        return null;
    }

    private static final class Delegate implements IOverlayActionTarget.ExecutionDelegate {
        volatile boolean done, cancelled;

        @Override public void done() { done = true; }
        @Override public void cancel() { cancelled = true; }
    }
}
