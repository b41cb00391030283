/*
 * Stand-in for the Android device that hosts the app, on Robolectric: with the local server up
 * (Server), it has Android create the app's MainApplication from the manifest, starts the launcher
 * activity (or the activity an intent resolves to), runs the activities and services the app
 * starts, lets the main looper and the background work settle, and reads, taps, swipes and prints
 * the screen. It creates the app's own classes only and adds no behaviour. The start command
 * (host.Start) and the tests drive the app through it; a test class needs
 * {@code @RunWith(RobolectricTestRunner.class)}, {@code @LazyApplication(LazyLoad.ON)}, so that
 * the application is created here, after the server is up, as on a device, and
 * {@code @GraphicsMode(NATIVE)}, so that the screen is really drawn (view animations run only then).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Device {

    /** How long settle() and waitFor() wait at most. */
    public static final long TIMEOUT_MS = 30_000;
    /** How long the app's worker threads must stay idle for the screen to count as settled. */
    private static final long QUIET_MS = 600;
    private static final String[] WORKER_THREADS = { "BackgroundExecutor", "NetworkExecutor", "fifo-pool", "source-thread",
            "disk-cache-thread", "OkHttp" };

    private static boolean _started;

    private final Application _app;
    private final List<ActivityController<? extends Activity>> _activities = new ArrayList<>();
    private final List<String> _outside = new ArrayList<>();
    private long _lastTick = System.nanoTime();
    private Bitmap _frame;

    private Device(Application app) {
        _app = app;
    }

    // #region start

    /**
     * Boots the app as a fresh process: the server up, MainApplication from the manifest, then the
     * activity the intent resolves to (null: the launcher activity), and lets it settle.
     */
    public static Device start(Intent intent) {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            throw new IllegalStateException("The device draws its screen: annotate the test class @GraphicsMode(NATIVE)");
        }
        // Robolectric keeps the app's statics (the open helper's count, the cached publication, the
        // DAOs bound to the last database) across the app starts of one JVM: a second start would
        // not be a fresh process. Surefire gives each test class its own JVM (reuseForks=false).
        if (_started) {
            throw new IllegalStateException("One app start per JVM: put each test that starts the app in a class of its own");
        }
        _started = true;
        Server.start();
        // a screen: views are drawn each frame, and view animations run while they are drawn
        ShadowView.setUseRealViewAnimations(true);
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device(app);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        }
        device.launch(intent);
        device.settle();
        return device;
    }

    /**
     * An intent from command-line words: action=ACTION, data=URI, any other key=value is a string
     * extra (e.g. query=city for a search, sideload_dir=/path). No words: null, the launcher.
     */
    public static Intent intent(String args) {
        if (args == null || args.trim().isEmpty()) {
            return null;
        }
        Intent intent = new Intent();
        for (String word : args.trim().split("\\s+")) {
            int eq = word.indexOf('=');
            String key = eq < 0 ? word : word.substring(0, eq);
            String value = eq < 0 ? "" : word.substring(eq + 1);
            if (key.equals("action")) {
                intent.setAction(value);
            } else if (key.equals("data")) {
                intent.setData(Uri.parse(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        if (intent.getAction() == null) {
            intent.setAction(intent.getData() != null ? Intent.ACTION_VIEW : Intent.ACTION_MAIN);
        }
        return intent;
    }

    // #endregion

    // #region activities and services

    /** The activity in front. */
    public Activity activity() {
        return _activities.isEmpty() ? null : _activities.get(_activities.size() - 1).get();
    }

    /** Intents the app sent outside itself (e.g. to a web browser or a share sheet), in order. */
    public List<String> outside() {
        return _outside;
    }

    /** Starts what an intent resolves to, as the system would; the activity below stops and is hidden. */
    public void launch(Intent intent) {
        ActivityInfo info = resolve(intent);
        if (info == null) {
            _outside.add(intent.toUri(0));
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity top = activity();
        if (top != null && top.getClass() == type && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            _activities.get(_activities.size() - 1).newIntent(intent);
            return;
        }
        if (top != null) {
            _activities.get(_activities.size() - 1).pause();
        }
        intent.setComponent(new ComponentName(_app, type));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        _activities.add(controller);
        controller.setup();
        if (top != null && !top.isFinishing()) {
            _activities.get(_activities.size() - 2).stop();
            top.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    private ActivityInfo resolve(Intent intent) {
        if (intent.getComponent() != null) {
            if (!intent.getComponent().getPackageName().equals(_app.getPackageName())) {
                return null;
            }
            try {
                return _app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (Exception e) {
                return null;
            }
        }
        Intent own = new Intent(intent).setPackage(_app.getPackageName());
        ResolveInfo found = _app.getPackageManager().resolveActivity(own, 0);
        return found == null ? null : found.activityInfo;
    }

    /** Runs what the app started since the last look: activities, services; ends finished activities. */
    private boolean runStarted() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(_app).getNextStartedActivity()) != null) {
            launch(next);
            changed = true;
        }
        while ((next = shadowOf(_app).getNextStartedService()) != null) {
            startService(next);
            changed = true;
        }
        for (int i = _activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = _activities.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == _activities.size() - 1;
                _activities.remove(i);
                controller.pause().stop().destroy();
                if (wasTop && !_activities.isEmpty()) {
                    _activities.get(_activities.size() - 1).restart().start().resume().visible();
                }
                changed = true;
            }
        }
        return changed;
    }

    private void startService(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo found = _app.getPackageManager().resolveService(new Intent(intent).setPackage(_app.getPackageName()), 0);
                if (found == null) {
                    _outside.add(intent.toUri(0));
                    return;
                }
                component = new ComponentName(_app.getPackageName(), found.serviceInfo.name);
            }
            Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // #endregion

    // #region time

    /**
     * Runs the main looper, with the device clock following real time, until the app's worker
     * threads have been idle for a moment and nothing new was started. False on timeout.
     */
    public boolean settle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean changed = tick();
            if (changed || workersBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
                return true;
            }
            pause();
        }
        return false;
    }

    /** Runs the device until the condition holds; false if it still doesn't after TIMEOUT_MS. */
    public boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            tick();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            pause();
        }
    }

    /** Runs the device until the condition holds; fails with the screen if it doesn't in time. */
    public void expect(BooleanSupplier condition) {
        if (!waitFor(condition)) {
            throw new AssertionError("Not shown in time:\n" + screen());
        }
    }

    /** Runs the device until every text is visible; fails with the screen if one isn't in time. */
    public void expectShown(String... texts) {
        expect(() -> {
            for (String text : texts) {
                if (!shows(text)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Runs the device for this long. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            pause();
        }
    }

    private boolean tick() {
        long now = System.nanoTime();
        long elapsed = Math.max(1, (now - _lastTick) / 1_000_000);
        _lastTick = now;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(elapsed));
        boolean changed = runStarted();
        looper.idle();
        draw();
        return changed;
    }

    /** Draws every window, as the screen does each frame; view animations advance while drawn. */
    private void draw() {
        for (View root : windows()) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                if (_frame == null || _frame.getWidth() < root.getWidth() || _frame.getHeight() < root.getHeight()) {
                    _frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attachInfo != null) {
                    ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
                }
                root.draw(new Canvas(_frame));
            }
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean workersBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getState() == Thread.State.RUNNABLE) {
                for (String name : WORKER_THREADS) {
                    if (thread.getName().startsWith(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // #endregion

    // #region screen

    /** The windows on the screen, bottom first (activities, then dialogs and pop-ups above them). */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                windows.add(root);
            }
        }
        windows.sort(Comparator.comparingInt(root -> root.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) root.getLayoutParams()).type : 0));
        return windows;
    }

    /** Whether a person sees the view: shown and at least partly inside its window. */
    public static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The visible views with this text (or content description), top window first. */
    public List<View> findAll(String text) {
        List<View> found = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), text, 0, found);
        }
        return found;
    }

    /** The first visible view with this text (or content description), or null. */
    public View find(String text) {
        List<View> found = findAll(text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first visible view with this id, or null. */
    public View find(int id) {
        List<View> found = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collect(windows.get(i), null, id, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether a visible view shows this text. */
    public boolean shows(String text) {
        return find(text) != null;
    }

    private static void collect(View view, String text, int id, List<View> found) {
        if (!visible(view)) {
            return;
        }
        if (text != null ? text.equals(textOf(view)) || text.contentEquals(String.valueOf(view.getContentDescription()))
                : view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, id, found);
            }
        }
    }

    private static String textOf(View view) {
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : null;
    }

    /**
     * What the screen shows: the activity in front, its fragments, then per window the visible
     * views that have an id, a text, a description or (web views) a URL, indented under each other.
     */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = activity();
        out.append("activity: ").append(activity == null ? "none" : activity.getClass().getName());
        if (activity != null && activity.getIntent() != null) {
            out.append("  (").append(activity.getIntent().toUri(0)).append(")");
        }
        out.append('\n');
        if (activity instanceof android.support.v4.app.FragmentActivity) {
            fragments(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager(), "  ", out);
        }
        for (String sent : _outside) {
            out.append("sent outside the app: ").append(sent).append('\n');
        }
        for (View window : windows()) {
            out.append("window: ").append(window.getClass().getSimpleName()).append('\n');
            dump(window, "  ", out);
        }
        return out.toString();
    }

    private static void fragments(android.support.v4.app.FragmentManager manager, String indent, StringBuilder out) {
        List<android.support.v4.app.Fragment> fragments = manager.getFragments();
        if (fragments == null) {
            return;
        }
        for (android.support.v4.app.Fragment fragment : fragments) {
            if (fragment != null) {
                out.append(indent).append("fragment: ").append(fragment.getClass().getName());
                if (fragment.getTag() != null) {
                    out.append(" [").append(fragment.getTag()).append(']');
                }
                out.append(fragment.isVisible() ? "" : " (hidden)").append('\n');
                if (fragment.getHost() != null) {
                    fragments(fragment.getChildFragmentManager(), indent + "  ", out);
                }
            }
        }
    }

    private void dump(View view, String indent, StringBuilder out) {
        if (!visible(view)) {
            return;
        }
        String text = textOf(view);
        CharSequence description = view.getContentDescription();
        String url = view instanceof WebView ? ((WebView) view).getUrl() : null;
        boolean named = view.getId() != View.NO_ID || (text != null && !text.isEmpty()) || description != null || url != null;
        String inner = indent;
        if (named) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                out.append(" #").append(idName(view.getId()));
            }
            if (text != null && !text.isEmpty()) {
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (description != null) {
                out.append(" (").append(description).append(')');
            }
            if (url != null) {
                out.append(" <").append(url).append('>');
            }
            out.append('\n');
            inner = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), inner, out);
            }
        }
    }

    private String idName(int id) {
        try {
            return _app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    // #endregion

    // #region input

    /** Taps the view in its middle, as a finger would (down, up), and settles. */
    public void tap(View view) {
        int[] at = center(view);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(view, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), at[0], at[1]);
        settle();
    }

    /** Taps the visible view with this text; fails with the screen if there is none. */
    public void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("No visible \"" + text + "\" on the screen:\n" + screen());
        }
        tap(view);
    }

    /**
     * Drags a finger across the view from (fromX, fromY) to (toX, toY), given as fractions of its
     * width and height, in 300 ms, and settles.
     */
    public void swipe(View view, float fromX, float fromY, float toX, float toY) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        float x0 = origin[0] + fromX * view.getWidth();
        float y0 = origin[1] + fromY * view.getHeight();
        float x1 = origin[0] + toX * view.getWidth();
        float y1 = origin[1] + toY * view.getHeight();
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, x0, y0);
        int steps = 15;
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(view, MotionEvent.ACTION_MOVE, down, SystemClock.uptimeMillis(), x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        touch(view, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), x1, y1);
        settle();
    }

    /** Leaves the app (home key) and comes back to it through the launcher, and settles. */
    public void leaveAndReturn() {
        ActivityController<? extends Activity> top = _activities.get(_activities.size() - 1);
        top.pause().stop();
        top.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        run(200);
        top.restart().start().resume().visible();
        settle();
    }

    /** Presses the back key on the window in front, and settles. */
    public void back() {
        List<View> windows = windows();
        View top = windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    // #endregion
}
