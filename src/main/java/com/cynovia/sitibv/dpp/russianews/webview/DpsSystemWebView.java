/*
 * Cordova system web view that decides, gesture by gesture, whether touches go to the page itself
 * or to the app's shared gesture detector. Dagger injects its services in the constructor;
 * setContext then copies per-view settings from a DpsWebViewContext, and initEngine uses them to
 * build the web view client, register the JavaScript bridge and pick an HTML contract.
 * onTouchEvent ignores input until onPageFinished, keeps copies of each gesture's down and up
 * events, and routes the stream through routeEvent or sendToCentral. Which path it takes depends
 * on the contract and on whether cancelCurrentGestureForWebView has taken the current gesture away
 * from the page.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.VisibilityOverrider;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.web.WebViewUtils;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView.Direction;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView.ScrollListener;

import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebView;

@SuppressWarnings("deprecation") 
public class DpsSystemWebView extends SystemWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider {

	@Inject
	protected SignalFactory _signalFactory;
	@Inject
	protected DpsGestureDetector _centralGestureDetector;
	@Inject
	protected BackgroundExecutor _backgroundExecutor;
	@Inject
	protected NetworkUtils _networkUtils;
	@Inject
	protected ThreadUtils _threadUtils;
	@Inject
	protected WebViewUtils _webViewUtils;



	/**
	 * Chosen in initEngine and read on every touch; onTouchEvent and isViewerNavigationEnabled
	 * need initEngine to have run first.
	 */
	private IHtmlContract _contract = null;

	private DpsWebViewContext _dpsWebViewContext;

	protected DpsAbstractWebView _dpsAbstractWebView;

	protected DpsSystemWebViewClient _webViewClient = null;
	protected Uri _uri = null;
	/**
	 * Stays false until onPageFinished, and onTouchEvent refuses all touches while it is false.
	 */
	protected boolean _loadCompleted = false;

	protected boolean _hasSentDownToWebView = false;
	/**
	 * Reset to UNKNOWN on every ACTION_DOWN; routeEvent sends events to the central detector only
	 * while this is CENTRAL.
	 */
	protected GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
	/**
	 * Holds copies made with MotionEvent.obtain, which this class recycles when a newer copy
	 * replaces them.
	 */
	private MotionEvent _latestDownEvent = null;
	private MotionEvent _latestUpEvent = null;
	private String _id;
	protected CollectionContext _context;
	protected ContentElement _contentElement;

	protected IContentLifecycle _lifecycleDelegate;
	protected boolean _userInteractionEnabled;
	protected boolean _isMigrated;
	protected boolean _useTransparentBackground;
	protected boolean _scaleContentToFit;

	private boolean _hasInitializedViews = false;
	/**
	 * Per-gesture record of the view's screen position and the scroll directions, rebuilt on each
	 * ACTION_DOWN.
	 */
	private final GestureMotionState _gestureMotionState = new GestureMotionState();
	/**
	 * Scratch buffer shared by routeEvent and GestureMotionState.reset for getLocationOnScreen
	 * results.
	 */
	private final int _viewLocation[] = new int[2];
	private DpsSystemWebViewEngine _engine;
	/**
	 * Set by cancelCurrentGestureForWebView and cleared on the next ACTION_DOWN; while set, the
	 * rest of the gesture goes to the central detector.
	 */
	protected boolean _webViewNavigationCancelled = false;
	/**
	 * Makes sure the stored down event is replayed to the central detector only once per cancelled
	 * gesture.
	 */
	private boolean _hasSentDownToCentral = false;
	private float _latestX;
	private float _latestY;
	private ArrayList<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();

	public DpsSystemWebView(Context context) {
		super(context, null);

		DpsLog.d(DpsLogCategory.PERFORMANCE, "DpsSystemWebView Init");

		// Injection happens here, so the @Inject fields are usable by the time setContext and
		// initEngine run.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	/**
	 * Must be called before initEngine, which reads the content element, collection context, id
	 * and migration flag copied here.
	 */
	void setContext(DpsWebViewContext webViewContext){

		_dpsWebViewContext = webViewContext;
		_dpsAbstractWebView = webViewContext.getDpsAbstractWebView();
		_context = webViewContext.getCollectionContext();
		_contentElement = webViewContext.getContentElement();
		_id = webViewContext.getId();
		_isMigrated = webViewContext.getIsMigrated();
		_lifecycleDelegate = webViewContext.getContentLifecycle();
		_scaleContentToFit = webViewContext.getScaleContentToFit();
		_useTransparentBackground = webViewContext.getUseTransparentBackground();
		_userInteractionEnabled = webViewContext.getUserInteractionEnabled();
	}

	public void initEngine(DpsSystemWebViewEngine engine) {
		_engine = engine;
		// The client is built from fields set in setContext, so it must exist before initViews
		// installs it.
		_webViewClient = new DpsSystemWebViewClient(engine, _contentElement, _context, false);

		initViews(_id);

		// Migrated content gets MigratedHtmlContract; all other content gets JupiterHtmlContract,
		// which also receives the collection context.
		if (_isMigrated) {
			_contract = new MigratedHtmlContract(this);
		} else {
			_contract = new JupiterHtmlContract(this, _context);
		}
	}



	public DpsWebViewContext getWebViewContext() {
		return _dpsWebViewContext;
	}



	/**
	 * Each of these three overrides forwards to the owning DpsAbstractWebView when it implements
	 * the matching interface, and otherwise returns false or null.
	 */
	@Override
	public boolean actingVisible() {
		if(_dpsAbstractWebView instanceof VisibilityOverrider)
			return ((VisibilityOverrider)_dpsAbstractWebView).actingVisible();
		return false;
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		if(_dpsAbstractWebView instanceof HasOnGestureListener)
			return ((HasOnGestureListener)_dpsAbstractWebView).getOnGestureListener();
		return null;
	}

	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		if(_dpsAbstractWebView instanceof HasOnDoubleTapListener)
			return ((HasOnDoubleTapListener)_dpsAbstractWebView).getOnDoubleTapListener();
		return null;
	}

	@Override
	public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
		// Only for content that is in view and only while the input method is accepting text, the
		// layer type is switched to software and then to hardware before the connection is
		// created.
		if (IContentLifecycle.LifecycleState.IN_VIEW == _lifecycleDelegate.getLifecycleState()) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isAcceptingText()) {
				DpsLog.w(DpsLogCategory.WEBVIEW, "Now toggling hardware acceleration in webview with URI: %s.", _uri);
				setLayerType(SystemWebView.LAYER_TYPE_SOFTWARE, null);
				setLayerType(SystemWebView.LAYER_TYPE_HARDWARE, null);
			}
		}
		return super.onCreateInputConnection(outAttrs);
	}

	@Override
	@SuppressWarnings("unused")
	public void scrollBy(int x, int y) {
		// Scrolling is dropped while the central detector reports a scale gesture in progress;
		// scrollTo below uses the same check.
		if(!_centralGestureDetector.isScaling())
			super.scrollBy(x,y);
	}

	@Override
	@SuppressWarnings("unused")
	public void scrollTo(int x, int y) {
		if(!_centralGestureDetector.isScaling())
			super.scrollTo(x,y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The owning view gets the first chance to veto the event, before any gesture state is
		// touched.
		if(_dpsAbstractWebView.rejectOnTouchEvent(ev))
			return false;

		if (!_userInteractionEnabled || !_loadCompleted) {
			DpsLog.d(DpsLogCategory.WEBVIEW, "Refusing touch event. userInteractionEnabled? %s, loadCompleted? %s", _userInteractionEnabled, _loadCompleted);
			return false;
		}

		final int action = ev.getActionMasked();

		// A new ACTION_DOWN is refused while the central detector already marks a pointer as
		// handled.
		if (_centralGestureDetector.isDpsHandlingPointer() && action == MotionEvent.ACTION_DOWN) {
			return false;
		}

		int[] locationOnScreen = new int[2];
		getLocationOnScreen(locationOnScreen);
		// A second finger going down while the view's left edge sits at screen x 0 hands the
		// gesture to the web view.
		if (action == MotionEvent.ACTION_POINTER_DOWN && locationOnScreen[0] == 0) {
			setGestureTarget(GestureTarget.WEBVIEW);
		}

		if (action == MotionEvent.ACTION_DOWN) {

			_centralGestureDetector.setDpsHandlingPointer(true);
			// Replaces the stored down event, clears the stored up event and all per-gesture
			// flags, and records the starting position.
			resetGestureState(ev, locationOnScreen);

		} else if (action == MotionEvent.ACTION_UP) {
			_centralGestureDetector.setDpsHandlingPointer(false);

			// A copy is kept because the caller may reuse the original event once this method
			// returns; retrieveLatestUpEventForConsumption hands it out later.
			setLatestUpEvent(MotionEvent.obtain(ev));

			// Scroll listeners hear about the end of a web-view gesture only if it moved
			// vertically at some point.
			if(_gestureTarget == GestureTarget.WEBVIEW && _gestureMotionState.yDirection != Direction.NONE) {
				for(ScrollListener delegate : _scrollListeners){
					delegate.onScrollEnd(_gestureMotionState.yDirection);
				}
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			_centralGestureDetector.setDpsHandlingPointer(false);
		}

		_latestX = ev.getRawX();
		_latestY = ev.getRawY();
		DpsLog.d(DpsLogCategory.WEBVIEW, "ABOUT TO SEND Action=%d [%f, %f] TO GT=%s", action, ev.getRawX(), ev.getRawY(), _gestureTarget);

		boolean consumeEvent;

		// Three paths: with viewer navigation on and the gesture not cancelled, routeEvent
		// decides; without navigation the page gets the event; after a cancel the central detector
		// gets it and the event is always reported as consumed.
		if (_contract.isViewerNavigationEnabled() && !_webViewNavigationCancelled) {
			DpsLog.d(DpsLogCategory.WEBVIEW, "Found navigation enabled && web view nav has not been relinquished.");

			routeEvent(ev);

			consumeEvent = true;
		} else {
			if (!_webViewNavigationCancelled) {

				DpsLog.d(DpsLogCategory.WEBVIEW, "web view nav NOT canceled, so sending to web view");

				consumeEvent = super.onTouchEvent(ev);
			} else {
				DpsLog.d(DpsLogCategory.WEBVIEW, "web view nav canceled, so sending to central");

				// The central detector never saw this gesture's down event, so the stored one is
				// replayed first; sendToCentral rewrites that stored event's location to raw
				// screen coordinates.
				if (!_hasSentDownToCentral) {
					_hasSentDownToCentral = true;
					sendToCentral(_latestDownEvent);
				}

				sendToCentral(ev);
				consumeEvent = true;
			}
		}

		return consumeEvent;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt){
		super.onScrollChanged(l, t, oldl, oldt);
		_dpsAbstractWebView.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Always false, whatever pages the view has loaded.
	 */
	public boolean canGoBack() {
		return false;
	}

	/**
	 * Returns the stored down event and clears the field, so the caller now owns it and a second
	 * call returns null until the next ACTION_DOWN.
	 */
	public MotionEvent retrieveLatestDownEventForConsumption() {
		MotionEvent e = getLatestDownEvent();
		setLatestDownEvent(null);
		return e;
	}

	public MotionEvent retrieveLatestUpEventForConsumption() {

		// Before Lollipop, returns null and keeps the stored event while a CollectionActivity has
		// an active support action mode.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Before Lollipop, withhold the up event while a support action mode is active.
			Activity activity = _context.getActivity();
			if ((activity instanceof CollectionActivity)) {
				if (((CollectionActivity) activity).isSupportActionModeActive()) {
					return null;
				}
			}
		}

		MotionEvent e = getLatestUpEvent();
		setLatestUpEvent(null);
		return e;
	}

	public float getLatestX() {
		return _latestX;
	}

	public float getLatestY() {
		return _latestY;
	}

	/**
	 * Feeds the event straight to the base view, skipping the gating and routing in onTouchEvent.
	 */
	public void consumeTouchEvent(MotionEvent event) {
		if (event != null) {
			super.onTouchEvent(event);
		} else {
			DpsLog.e(DpsLogCategory.WEBVIEW, "Attempted to send a null MotionEvent.");
		}
	}

	/**
	 * True once the page has scrolled right of its origin; isOffsetY does the same for vertical
	 * scroll.
	 */
	public boolean isOffsetX() {
		return getScrollX() > 0;
	}

	public boolean isOffsetY() {
		return getScrollY() > 0;
	}

	public DpsSystemWebViewClient getWebViewClient() {
		return _webViewClient;
	}

	public GestureTarget getGestureTarget() { return _gestureTarget; }

	public void setGestureTarget(GestureTarget newGestureTarget) {
		_gestureTarget = newGestureTarget;
	}

	public boolean loadContent(String contentUrl) {
		_uri = Uri.parse(contentUrl);

		// The layer type is captured here and restored after loadUrl, so the software layer set
		// for a transparent background does not outlast this call.
		final int priorLayerType = getLayerType();

		DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView loadContent: %s", DpsLog.getName(_contentElement));

		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);

		// Overview mode and wide viewport are turned on only when scaling to fit; they are never
		// turned off here.
		if (_scaleContentToFit) {
			getSettings().setLoadWithOverviewMode(true);
			getSettings().setUseWideViewPort(true);
		}

		if (_useTransparentBackground) {
			setBackgroundColor(Color.TRANSPARENT);
			setLayerType(SystemWebView.LAYER_TYPE_SOFTWARE, null);
		}

		DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", contentUrl);

		super.loadUrl(contentUrl);

		setLayerType(priorLayerType, null);

		// Always returns true, whatever the URL.
		return true;
	}

	public void unloadContent() {
		// Goes through loadUrl rather than loadContent, so _uri and the zoom and layer settings
		// are left as they were.
		loadUrl("about:blank");
	}

	public void onPageFinished() {
		// From here on onTouchEvent stops refusing touches.
		_loadCompleted = true;

		DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Load Complete: %s", DpsLog.getName(_contentElement));

		_dpsAbstractWebView.onPageFinished();
	}

    /**
     * Null is ignored; the same listener added twice is stored twice and gets each onScrollEnd
     * twice.
     */
    public void addScrollListener(ScrollListener delegate) {
        if (delegate != null) {
            _scrollListeners.add(delegate);
        }
    }
    /**
     * Removes one matching entry per call.
     */
    public void removeScrollListener(ScrollListener delegate) {
        if (delegate != null) {
            _scrollListeners.remove(delegate);
        }
    }

	void initViews(String id){

		// Viewer config and the file-URL rule are applied once per instance, while the bridge and
		// both clients are installed on every call.
		if (!_hasInitializedViews) {
			_hasInitializedViews = true;

			_webViewUtils.applyViewerConfig(this);
			this.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");
		// Exposes the bridge to page scripts under the name _adobedps_native_overlay, with gesture
		// callbacks routed back to this view.
		this.addJavascriptInterface( new DpsWebViewJavascriptInterface(_context, _contentElement,  new JavascriptEventToViewerGesture(this), id), "_adobedps_native_overlay");
		this.setWebViewClient(_webViewClient);
		this.setWebChromeClient(new DpsSystemWebChromeClient(_engine));
	}

	public boolean isViewerNavigationEnabled() {
		return _contract.isViewerNavigationEnabled();
	}

	/**
	 * Marks the gesture as taken from the page and sends the web view a cancel built from the
	 * stored down event, so it needs a down event from the current gesture.
	 */
	public void cancelCurrentGestureForWebView() {
		_webViewNavigationCancelled = true;

		MotionEvent cancel = MotionEvent.obtain(_latestDownEvent);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
	}

	public MotionEvent getLatestDownEvent() {
		return _latestDownEvent;
	}

	public void setLatestDownEvent(MotionEvent latest) {
		_latestDownEvent = latest;
	}

	public MotionEvent getLatestUpEvent() {
		return _latestUpEvent;
	}

	public void setLatestUpEvent(MotionEvent latest) {
		_latestUpEvent = latest;
	}

	/**
	 * With target CENTRAL, move events track where the whole view sits on screen and may hand the
	 * gesture to the web view; otherwise vertical direction is tracked and the event goes to the
	 * web view.
	 */
	private void routeEvent(MotionEvent event) {
		if (_gestureTarget == GestureTarget.CENTRAL) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				getLocationOnScreen(_viewLocation);

				// The view's own screen x, not the finger position, sets the direction, because
				// the view moves as the central gesture drags it.
				if (_viewLocation[0] < _gestureMotionState.prevXPos) {
					_gestureMotionState.xDirection = Direction.LEFT;
				} else if (_viewLocation[0] > _gestureMotionState.prevXPos) {
					_gestureMotionState.xDirection = Direction.RIGHT;
				}

				// Handover happens when the view crosses back over its starting x; for example
				// with offset 0, previous 30 and current -5, the direction is LEFT and 30 > 0 and
				// -5 <= 0 both hold.
				if ((_gestureMotionState.xDirection == Direction.LEFT) && (_gestureMotionState.prevXPos > _gestureMotionState.offsetXPos) && (_viewLocation[0] <= _gestureMotionState.offsetXPos)) {

					if (willWebViewScroll(_gestureMotionState)) {
						setGestureTarget(GestureTarget.WEBVIEW);
					}

				} else if ((_gestureMotionState.xDirection == Direction.RIGHT) && (_gestureMotionState.prevXPos < _gestureMotionState.offsetXPos) && (_viewLocation[0] >= _gestureMotionState.offsetXPos)) {

					if (willWebViewScroll(_gestureMotionState)) {
						setGestureTarget(GestureTarget.WEBVIEW);
					}
				}

				_gestureMotionState.prevXPos = _viewLocation[0];
			}

			if (_gestureTarget == GestureTarget.CENTRAL) {
				// Local coordinates are saved first because sendToCentral rewrites the event to
				// raw screen coordinates.
				final float localX = event.getX();
				final float localY = event.getY();
				sendToCentral(event);

				// The web view also receives the ending up or cancel event, with its local
				// location restored, so it does not keep a half-finished gesture.
				if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					event.setLocation(localX, localY);
					super.onTouchEvent(event);
				}

			} else {
				super.onTouchEvent(event);
			}
		} else {
			// An equal Y leaves the last direction unchanged, so a pause does not reset it to
			// NONE.
			if (event.getRawY() < _gestureMotionState.prevYPos) {
				_gestureMotionState.yDirection = Direction.UP;
			} else if (event.getRawY() > _gestureMotionState.prevYPos) {
				_gestureMotionState.yDirection = Direction.DOWN;
			}

			_gestureMotionState.prevYPos = event.getRawY();

			super.onTouchEvent(event);
		}
	}

	private void sendToCentral(MotionEvent event) {
		// Changes the caller's event in place to raw screen coordinates, which is what the central
		// detector expects.
		event.setLocation(event.getRawX(), event.getRawY());
		_centralGestureDetector.onTouchEvent(event);
	}

	private void resetGestureState(MotionEvent event, int[] locationOnScreen) {
		// The old up event is recycled here, so any reference already handed out by
		// retrieveLatestUpEventForConsumption must not be used after the next ACTION_DOWN.
		MotionEvent upEvent = getLatestUpEvent();
		setLatestUpEvent(null);
		if (upEvent != null) {
			upEvent.recycle();
		}

		resetDownEvent(event);
		_hasSentDownToWebView = false;
		setGestureTarget(GestureTarget.UNKNOWN);
		_webViewNavigationCancelled = false;
		_hasSentDownToCentral = false;

		_gestureMotionState.reset(event);
	}

	/**
	 * LEFT can scroll unless the page's right edge is showing, and RIGHT can scroll unless scrollX
	 * is 0. For example, with content 2000, width 800 and scrollX 1200, 1200 + 800 equals 2000, so
	 * LEFT gives false; NONE always gives false.
	 */
	private boolean willWebViewScroll(GestureMotionState gestureMotionState) {
		boolean webViewScroll = false;
		int webContentWidth = this.computeHorizontalScrollRange();
		int webViewWidth = this.getWidth();
		int webViewScrollXPos = this.getScrollX();

		if (gestureMotionState.xDirection == Direction.LEFT) {
			if (webViewScrollXPos + webViewWidth != webContentWidth) {
				webViewScroll = true;
			}
		} else if (gestureMotionState.xDirection == Direction.RIGHT) {
			if (webViewScrollXPos != 0) {
				webViewScroll = true;
			}
		}

		return webViewScroll;
	}

	private void resetDownEvent(MotionEvent event) {
		MotionEvent downEvent = getLatestDownEvent();
		// The new copy is stored before the old one is recycled, so the field never points at a
		// recycled event.
		setLatestDownEvent(MotionEvent.obtain(event));
		if (downEvent != null) {
			downEvent.recycle();
		}
	}

	/**
	 * Offsets record where the gesture started and prev values record the last sample; routeEvent
	 * compares against both.
	 */
	private class GestureMotionState {
		public int offsetXPos = 0;
		public int prevXPos = 0;
		public float offsetYPos = 0;
		public float prevYPos = 0;
		public Direction xDirection = Direction.NONE;
		public Direction yDirection = Direction.NONE;

		public void reset(MotionEvent event) {
			// Writes through the outer instance's fields and shared buffer, which here is the same
			// object as this one.
			getLocationOnScreen(_viewLocation);

			_gestureMotionState.offsetXPos = _viewLocation[0];
			_gestureMotionState.prevXPos = _viewLocation[0];

			_gestureMotionState.offsetYPos = event.getRawY();
			_gestureMotionState.prevYPos = event.getRawY();

			xDirection = Direction.NONE;
			yDirection = Direction.NONE;
		}
	}
}
