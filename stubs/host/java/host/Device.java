/*
 * Stand-in for the Android device that hosts the app, on Robolectric: with the local server up
 * (Server), it has Android create the app's MainApplication from the manifest, starts the launcher
 * activity (or the activity an intent resolves to), runs the activities and services the app
 * starts, lets the main looper and the background work settle, and reads, taps, swipes and prints
 * the screen and taps its notifications. It creates the app's own classes only and adds no
 * behaviour. The start command (host.Start) and the tests drive the app through it; a test class
 * needs {@code @RunWith(RobolectricTestRunner.class)}, {@code @LazyApplication(LazyLoad.ON)}, so that
 * the application is created here, after the server is up, as on a device, and
 * {@code @GraphicsMode(NATIVE)}, so that the screen is really drawn (view animations run only then).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.cynovia.sitibv.dpp.russianews.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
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
    private final Map<Class<?>, ServiceController<? extends Service>> _services = new HashMap<>();
    private int _startId;
    private final List<Intent> _outsideIntents = new ArrayList<>();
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

    /** The same activity intents as outside(), as sent (with their extras). */
    public List<Intent> outsideIntents() {
        return _outsideIntents;
    }

    /** Starts what an intent resolves to, as the system would; the activity below stops and is hidden. */
    public void launch(Intent intent) {
        ActivityInfo info = resolve(intent);
        if (info == null) {
            _outside.add(intent.toUri(0));
            _outsideIntents.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity top = activity();
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        if (!clearTask && top != null && top.getClass() == type && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            // as on a device, a resumed activity is paused for its new intent and resumed after it
            _activities.get(_activities.size() - 1).pause().newIntent(intent).resume();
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
        // a cleared task: the activities that were in it end, the new one is left alone in it
        while (clearTask && _activities.size() > 1) {
            _activities.remove(0).destroy();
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
            // a running service gets the command; one that stopped itself is destroyed, as the system does
            ServiceController<? extends Service> service = _services.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                _services.put(type, service);
            }
            service.withIntent(intent).startCommand(0, ++_startId);
            if (shadowOf(service.get()).isStoppedBySelf() || shadowOf(service.get()).getStopSelfId() == _startId) {
                _services.remove(type).destroy();
            }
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
        changed |= runWebViews();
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
        tap(view, 0.5f, 0.5f);
    }

    /** Taps the view at (x, y), given as fractions of its width and height, and settles. */
    public void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float atX = at[0] + x * view.getWidth();
        float atY = at[1] + y * view.getHeight();
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, atX, atY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(view, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), atX, atY);
        settle();
    }

    /** Signs in through a visible "Sign in" row (drawer or paywall) and the native form, and waits for the form to close. */
    public void signIn(String id, String password) {
        tap("Sign in");
        ((EditText) find(R.id.auth_id_field)).setText(id);
        ((EditText) find(R.id.password_field)).setText(password);
        tap(find(R.id.signin_button));
        expect(() -> find(R.id.signin_button) == null);
    }

    /** Installs an app whose activity takes plain-text ACTION_SEND, as a share target. */
    public static void installShareTarget(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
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

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    // #endregion

    // #region notifications

    /** The notification shown with this title (the last posted if several), or null. */
    public Notification notification(String title) {
        StatusBarNotification shown = shown(title);
        return shown == null ? null : shown.getNotification();
    }

    /**
     * Taps the notification with this title in the notification shade, and settles: its content
     * intent is sent, and it goes away if it cancels itself on a tap (auto-cancel).
     */
    public void tapNotification(String title) {
        StatusBarNotification shown = shown(title);
        if (shown == null) {
            throw new AssertionError("No notification \"" + title + "\"");
        }
        try {
            shown.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            _app.getSystemService(NotificationManager.class).cancel(shown.getTag(), shown.getId());
        }
        settle();
    }

    private StatusBarNotification shown(String title) {
        StatusBarNotification found = null;
        for (StatusBarNotification shown : _app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (title.equals(String.valueOf(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                found = shown;
            }
        }
        return found;
    }

    // #endregion

    // #region web engine

    /*
     * The WebView engine's part, played as a device's engine plays it. Robolectric's WebView only
     * records what the app asks of it (the URL to load, back, forward, reload, the scripts to
     * evaluate, the clients and script interfaces it registers) and calls nothing back by itself.
     * Each frame, for every WebView in the windows (shown or not), the engine loads what the app
     * asked for: a URL given to loadUrl (not javascript: ones, which would run in the page) becomes
     * the history's new entry; after goBack/goForward (a new current entry) and reload, the current
     * entry is loaded again. Loading a page: the registered WebViewClient's shouldInterceptRequest,
     * then, if the app gave no answer, a GET of an http(s) URL (so the server sees it), then
     * onPageStarted, the WebChromeClient's onProgressChanged(100) and onPageFinished; from then on
     * getProgress() answers 100 (0 before). No page is parsed and no script runs: a page's own
     * resources aren't fetched, and scripts the app evaluates are only recorded by Robolectric.
     * What a person does in a page: tapLink (a tap on a link) and callFromPage (what a page script
     * calls on an interface the app registered).
     */

    /** What the engine knows of one web view. */
    private static final class Page {
        /** The last URL that the app gave loadUrl, the same String object (a new call gives a new one). */
        String requested;
        int index = -1;
        int reloads;
        int progress;
    }

    private final Map<WebView, Page> _pages = new WeakHashMap<>();

    /** The visible web views, top window first. */
    public List<WebView> webViews() {
        List<WebView> found = new ArrayList<>();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            collectWebViews(windows.get(i), true, found);
        }
        return found;
    }

    /**
     * A tap on a link to url in the page that the web view shows, then settles: the registered
     * WebViewClient may take the navigation (shouldOverrideUrlLoading); if it doesn't, the engine
     * loads url in the view as the history's new entry.
     */
    public void tapLink(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, request(url, true))) {
            Page page = page(view);
            shadowOf(view).pushEntryToHistory(url);
            page.index = view.copyBackForwardList().getCurrentIndex();
            load(view, page, url);
        }
        settle();
    }

    /**
     * A page script's call of method (one marked @JavascriptInterface) on the object that the app
     * registered under name with addJavascriptInterface, on the engine's JavaBridge thread as on a
     * device; runs the device until it returns, settles and gives its result.
     */
    public Object callFromPage(WebView view, String name, String method, Object... args) {
        Object target = shadowOf(view).getJavascriptInterface(name);
        if (target == null) {
            throw new AssertionError("The page has no script interface " + name);
        }
        Method found = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        if (found == null) {
            throw new AssertionError("The page's interface " + name + " has no method " + method);
        }
        Method call = found;
        // the engine calls the interface's methods whatever the class's visibility (Cordova's is package-private)
        call.setAccessible(true);
        Object[] result = new Object[1];
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                result[0] = call.invoke(target, args);
            } catch (ReflectiveOperationException e) {
                failure[0] = e.getCause() != null ? e.getCause() : e;
            }
        }, "JavaBridge");
        bridge.start();
        if (!waitFor(() -> !bridge.isAlive())) {
            throw new AssertionError("The page's call of " + name + "." + method + " did not return");
        }
        if (failure[0] != null) {
            throw new AssertionError("The page's call of " + name + "." + method + " threw", failure[0]);
        }
        settle();
        return result[0];
    }

    /** Loads what the app asked of each web view since the last frame; true if a page was loaded. */
    private boolean runWebViews() {
        List<WebView> views = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            collectWebViews(root, false, views);
        }
        boolean loaded = false;
        for (WebView view : views) {
            ShadowWebView shadow = shadowOf(view);
            Page page = page(view);
            String requested = shadow.getLastLoadedUrl();
            boolean load;
            if (requested != page.requested) {
                page.requested = requested;
                load = requested != null && !requested.startsWith("javascript:");
                if (load) {
                    shadow.pushEntryToHistory(requested);
                }
            } else {
                load = view.copyBackForwardList().getCurrentIndex() != page.index || shadow.getReloadInvocations() != page.reloads;
            }
            page.reloads = shadow.getReloadInvocations();
            page.index = view.copyBackForwardList().getCurrentIndex();
            if (load && view.getUrl() != null) {
                load(view, page, view.getUrl());
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * The engine's record of the view. The first time, the engine takes the view's place of its
     * provider, where the view asks for its progress and hands on its measuring and its frame
     * (Robolectric's provider answers nothing, which leaves a web view 0 x 0): the view fills the
     * space that it is offered.
     */
    private Page page(WebView view) {
        Page page = _pages.get(view);
        if (page == null) {
            page = new Page();
            _pages.put(view, page);
            Page known = page;
            WebViewProvider provider = ReflectionHelpers.getField(view, "mProvider");
            WebViewProvider.ViewDelegate views = provider.getViewDelegate();
            WebView.PrivateAccess access = view.new PrivateAccess();
            Object delegate = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                    new Class<?>[] { WebViewProvider.ViewDelegate.class }, (proxy, m, a) -> {
                        if (m.getName().equals("setFrame")) {
                            return access.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]);
                        } else if (m.getName().equals("onMeasure")) {
                            access.setMeasuredDimension(View.getDefaultSize(0, (int) a[0]), View.getDefaultSize(0, (int) a[1]));
                            return null;
                        }
                        return m.invoke(views, a);
                    });
            ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                    new Class<?>[] { WebViewProvider.class }, (proxy, m, a) -> m.getName().equals("getProgress") ? known.progress
                            : m.getName().equals("getViewDelegate") ? delegate : m.invoke(provider, a)));
            view.requestLayout();
        }
        return page;
    }

    private void load(WebView view, Page page, String url) {
        ShadowWebView shadow = shadowOf(view);
        WebViewClient client = shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient();
        page.progress = 0;
        WebResourceResponse answer = client == null ? null : client.shouldInterceptRequest(view, request(url, false));
        try {
            if (answer != null && answer.getData() != null) {
                answer.getData().close();
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (in != null) {
                        in.readAllBytes();
                    }
                }
            }
        } catch (IOException e) {
            // the page stays empty, as a device shows a page it could not fetch
        }
        if (client != null) {
            client.onPageStarted(view, url, null);
        }
        page.progress = 100;
        if (chrome != null) {
            chrome.onProgressChanged(view, 100);
        }
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    /** A main-frame GET of url, as the engine hands it to the WebViewClient (gesture: a tap led to it). */
    private static WebResourceRequest request(String url, boolean gesture) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return gesture; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static void collectWebViews(View view, boolean visibleOnly, List<WebView> found) {
        if (visibleOnly && !visible(view)) {
            return;
        }
        if (view instanceof WebView) {
            found.add((WebView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWebViews(group.getChildAt(i), visibleOnly, found);
            }
        }
    }

    // #endregion
}
