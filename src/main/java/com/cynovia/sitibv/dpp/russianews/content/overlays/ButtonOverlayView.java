/*
 * Displays an image button overlay whose normal and pressed bitmaps are rendered asynchronously,
 * and turns touch gestures into CLICK events on an event signal. The lifecycle delegate built in
 * the constructor drives loading: moving near or into view starts the renders, and moving far,
 * outside or exiting far cancels them and releases the bitmaps. Once every configured asset has a
 * bitmap, a state-list drawable is installed and the content is reported fully ready. Touches do
 * not go through onTouchEvent; the platform's gesture code calls the listener exposed by
 * getOnGestureListener, which sets the pressed state and decides whether a CLICK is sent. The
 * pressed state is saved to the overlay data store on exit-far and restored when the view is
 * built, and match bindings on "selected" can also set it.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.cynovia.sitibv.dpp.russianews.analytics.OverlayTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ButtonOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.IOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MatchOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OverlayAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.StartOverlayAction;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.AbstractRenderer;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegate;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IBindableOverlayView;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.IOverlayActionTarget;
import com.cynovia.sitibv.dpp.russianews.content.overlays.binding.OverlayBindingActionService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;

public class ButtonOverlayView extends ImageButton implements ScaleGestureDetector.OnScaleGestureListener, HasOnDoubleTapListener, HasOnGestureListener,
                                                               IContent, IBindableOverlayView, IOverlayActionTarget
  {
  private final OverlayBindingActionService _bindingService;
  private OnGestureListener.SimpleOnGestureListener _gestureListener = null;
  /**
   * Pressed state captured at onDown. A scroll, double tap or scale puts it back, so a button that
   * was already pressed stays pressed when the gesture turns out not to be a tap.
   */
  private boolean _isPressedBeforeOnDown = false;
  /**
   * Marks the current gesture as consumed by a long press, scroll, double tap, scale or an already
   * sent CLICK; onUp sends CLICK only while this is false.
   */
  private boolean _gestureHandled;
  private final RendererFactory _rendererFactory;
  private AbstractRenderer _upStateRenderer = null;
  /**
   * Pending render for the normal state. It stays non-null from the start of loading until
   * unloadAssets, which stops loadAssets from starting a second render for the same state.
   */
  private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
  /**
   * Counted bitmap for the unpressed state. This view releases it when it is replaced or unloaded.
   */
  private RefCountedBitmap _upStateBitmap = null;
  private AbstractRenderer _downStateRenderer = null;
  private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
  private RefCountedBitmap _downStateBitmap = null;
  private OverlayTracker _tracker = null;
  private final SignalFactory _signalFactory;
  private SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
  private SignalFactory.SignalImpl<Event> _eventSignal;
  private final Article _article;
  private final ButtonOverlay _overlay;
  /**
   * True when any binding is a MatchOverlayBinding. Such buttons keep the pressed look after the
   * finger lifts, and handleMatch controls it instead.
   */
  private final boolean _hasMatchBinding;
  private ContentLifecycleDelegate _lifecycleDelegate;
  private final ThreadUtils _threadUtils;
  /**
   * Estimated bytes for both state bitmaps, computed once from the asset sizes.
   */
  private final int _memoryEstimate;

  ButtonOverlayView(CollectionContext collectionContext,
                           Article article,
                           ButtonOverlay overlay,
                           IOverlayDataStore store,
                           RendererFactory rendererFactory,
                           SignalFactory signalFactory,
                           ThreadUtils threadUtils,
                           BitmapUtils
    _bitmapUtils)
    {
    // The activity from the collection context serves as the view's context.
    super(collectionContext.getActivity());

    _bindingService = collectionContext.getOverlayBindingActionService();
    _rendererFactory = rendererFactory;
    _signalFactory = signalFactory;
    _threadUtils = threadUtils;
    _propertyChangeSignal = _signalFactory.<PropertyChange>createSignal();
    _eventSignal = _signalFactory.<Event>createSignal();
    _article = article;
    _overlay = overlay;
    _tracker = new OverlayTracker(overlay, article, collectionContext.getCollectionElement());
    if (overlay.contentDescriptionForAutomation != null)
      {
      setContentDescription(overlay.contentDescriptionForAutomation);
      }
    // A single MatchOverlayBinding is enough, so the scan stops at the first one found.
    boolean hasMatchBinding = false;
    if (_overlay.bindings != null)
      {
      for (IOverlayBinding binding : _overlay.bindings)
        {
        if (binding instanceof MatchOverlayBinding)
          {
          hasMatchBinding = true;
          break;
          }
        }
      }
    _hasMatchBinding = hasMatchBinding;
    // A transparent background, FIT_XY and zero padding make the state bitmap fill the view bounds
    // exactly.
    setBackgroundColor(Color.TRANSPARENT);
    setScaleType(ScaleType.FIT_XY);
    setPadding(0, 0, 0, 0);
    initializeGestureDetector();


    // A state whose asset is absent gets no renderer, and loading and allBitmapsAreLoaded both
    // skip it.
    if (_overlay.normalAsset != null)
      {
      _upStateRenderer = _rendererFactory.rendererForAsset(article, _overlay.normalAsset);
      }
    if (_overlay.downAsset != null)
      {
      _downStateRenderer = _rendererFactory.rendererForAsset(article, _overlay.downAsset);
      }
    // Restores the saved pressed state before the lifecycle delegate exists, so the view starts in
    // its previous state.
    restoreFromDataStore(store);
    _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory)
    {
      @Override
      public void onNear(int subPriority, WindowLocation location)
        {
        super.onNear(subPriority, location);
        loadAssets();
        }

      @Override
      public void onInView()
        {
        super.onInView();
        loadAssets();
        }

      @Override
      public void onFar(int subPriority, WindowLocation location)
        {
        // Assets are dropped before the superclass sees the transition, so the bitmaps are already
        // gone when it runs.
        unloadAssets();
        super.onFar(subPriority, location);
        }

      @Override
      public void onOutside()
        {
        unloadAssets();
        super.onOutside();
        }


      @Override
      public void onExitFar()
        {
        unloadAssets();
        // Saves the pressed state after unloading, so that a view built again for this overlay
        // restores it.
        storeIntoDataStore(store);
        super.onExitFar();
        }
    };
    restoreFromDataStore(store);
    // Each absent asset counts 0 here; otherwise the estimate is the sum of both assets' estimated
    // bitmap sizes.
    _memoryEstimate = (_overlay.normalAsset == null ? 0 : _bitmapUtils.getEstimatedBitmapSizeInBytes(_overlay.normalAsset.size.width, _overlay.normalAsset.size.height)) +
                 (_overlay.downAsset == null ? 0 : _bitmapUtils.getEstimatedBitmapSizeInBytes(_overlay.downAsset.size.width, _overlay.downAsset.size.height));
    }

  private void initializeGestureDetector()
    {
    _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
      @Override
      public boolean onDown(final MotionEvent e)
        {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
        _isPressedBeforeOnDown = isPressed();
        _gestureHandled = false;
        // The view looks pressed as soon as the finger goes down, before the gesture type is
        // known.
        setPressed(true);
        return true;
        }

      @Override
      public void onLongPress(final MotionEvent e)
        {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
        _gestureHandled = true;
        }

      @Override
      public boolean onUp(final MotionEvent ev)
        {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
        // Without a match binding, lifting the finger always clears the press; with one, the
        // pressed state is left for handleMatch to set.
        if (!_hasMatchBinding)
          {
          setPressed(false);
          }
        // CLICK fires at most once per gesture, and only if no scroll, double tap, scale or long
        // press claimed it first.
        if (!_gestureHandled)
          {
          dispatchEvent(OnEventOverlayBinding.Type.CLICK);
          _gestureHandled = true;
          }
        return false;
        }

      @Override
      public boolean onSingleTapUp(final MotionEvent e)
        {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
        if (!_hasMatchBinding)
        {
        setPressed(false);
        }
        return true;
        }

      @Override
      public void onCancel()
        {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
        }

      @Override
      public ScrollDescriptor canScroll(final Vector2D scroll)
        {
        // Any scroll attempt cancels the press and claims the gesture, so no CLICK follows.
        // Returning null hands the scroll decision back to the caller.
        setPressed(_isPressedBeforeOnDown);
        _gestureHandled = true;
        return null;
        }

      @Override
      public boolean onDoubleTap(final MotionEvent e)
        {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
        setPressed(_isPressedBeforeOnDown);
        _gestureHandled = true;
        return true;
        }
    };
    }

  @Override
  public OnGestureListener getOnGestureListener()
    {
    return _gestureListener;
    }

  @Override
  public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
    return _gestureListener;
    }

  @Override
  public boolean onScaleBegin(final ScaleGestureDetector detector)
    {
    // A pinch cancels the press and claims the gesture just as a scroll does. Returning false
    // declines the scale gesture.
    setPressed(_isPressedBeforeOnDown);
    _gestureHandled = true;
    return false;
    }

  @Override
  public boolean onScale(final ScaleGestureDetector detector)
    {
    return false;
    }

  @Override
  public void onScaleEnd(final ScaleGestureDetector detector)
    {
    }

  /**
   * Ready state goes to FULL at once when the bitmaps are already held. Otherwise each renderer's
   * priority is refreshed on every call, but a render starts only if none is pending for that
   * state.
   */
  private void loadAssets()
    {
    if (allBitmapsAreLoaded())
      {
      _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
      }
    else
      {
      if (_upStateRenderer != null)
        {
        _upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
        if (_upStateFuture == null)
          {
          _upStateFuture = startRendering(_upStateRenderer);
          }
        }
      if (_downStateRenderer != null)
        {
        _downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
        if (_downStateFuture == null)
          {
          _downStateFuture = startRendering(_downStateRenderer);
          }
        }
      }
    }

  /**
   * Renders one state bitmap. The callback stores it in the slot of the renderer it came from.
   */
  private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer)
    {
    return renderer.renderAsync(new FutureCallback<RefCountedBitmap>()
    {
      @Override
      public void onSuccess(final RefCountedBitmap result)
        {
        // Handled on the UI thread, where unloadAssets also runs, so the two cannot interleave.
        _threadUtils.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
            {
            // The lifecycle state is ordered before NEAR, so the view no longer wants the bitmap
            // and the counted reference is released at once.
            if (_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
              {
              if (result != null)
                {
                result.release();
                }
              }
            else
              {
              // A null result is logged but still stored, so that state stays empty and the
              // drawable is not installed.
              if (result == null)
                {
                DpsLog.w(DpsLogCategory.HYPERLINKS, "Failed to load button state! Resulting bitmap was null.");
                }
              // The slot is chosen by comparing renderer identity, so the same callback code
              // serves both states.
              if (renderer == _downStateRenderer)
                {
                // The previous bitmap is released unless it is the same object, so a re-delivered
                // bitmap keeps its reference.
                if (_downStateBitmap != null && _downStateBitmap != result)
                  {
                  _downStateBitmap.release();
                  }
                _downStateBitmap = result;
                }
              else if (renderer == _upStateRenderer)
                {
                if (_upStateBitmap != null && _upStateBitmap != result)
                  {
                  _upStateBitmap.release();
                  }
                _upStateBitmap = result;
                }
              // The drawable is installed only once every configured state has a bitmap.
              if (allBitmapsAreLoaded())
                {
                // Already on the UI thread, where the drawable must be set.
                updateDrawable();
                }
              }
            }
        });
        }

      @Override
      public void onFailure(final Throwable t)
        {
        // Cancellations come from unloadAssets cancelling the future and are not logged.
        if (!(t instanceof CancellationException))
          {
          DpsLog.w(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
          }
        }
    });
    }

  /**
   * An asset that is absent needs no bitmap. With no downAsset, for example, only the normal
   * bitmap has to be held.
   */
  private boolean allBitmapsAreLoaded()
    {
    return (_overlay.downAsset == null || _downStateBitmap != null) && (_overlay.normalAsset == null || _upStateBitmap != null);
    }

  /**
   * StateListDrawable uses the first entry that matches. The pressed entry is added first, and the
   * empty state set then acts as the fallback for every other state.
   */
  private void updateDrawable()
    {
    final StateListDrawable drawable = new StateListDrawable();
    if (_downStateBitmap != null)
      {
      drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));
      }
    if (_upStateBitmap != null)
      {
      drawable.addState(new int[]{}, new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
      }
    setImageDrawable(drawable);
    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

  @Override
  public boolean onTouchEvent(final MotionEvent event)
    {
    // Returning false bypasses ImageButton's own touch handling; presses and clicks come only from
    // the gesture listener and scale callbacks.
    return false;
    }

  /**
   * The drawable is cleared before the bitmaps are released, so the view no longer refers to them.
   * Both pending futures and the renderers are cancelled, and the ready state drops to NONE.
   */
  private void unloadAssets()
    {
    setImageDrawable(null);
    if (_downStateFuture != null)
      {
      _downStateFuture.cancel(true);
      _downStateFuture = null;
      }
    if (_downStateRenderer != null)
      {
      _downStateRenderer.cancel();
      }
    if (_downStateBitmap != null)
      {
      _downStateBitmap.release();
      _downStateBitmap = null;
      }
    if (_upStateFuture != null)
      {
      _upStateFuture.cancel(true);
      _upStateFuture = null;
      }
    if (_upStateRenderer != null)
      {
      _upStateRenderer.cancel();
      }
    if (_upStateBitmap != null)
      {
      _upStateBitmap.release();
      _upStateBitmap = null;
      }

    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

  @Override
  public View getView()
    {
    return this;
    }




  @Override
  public IContentLifecycle getLifecycleDelegate()
    {
    return _lifecycleDelegate;
    }

  public OverlayTracker getTracker()
    {
    return _tracker;
    }

  /**
   * Declines every layer type change and reports false.
   */
  @Override
  public boolean setLayerType(final int layerType)
    {
    return false;
    }

  @Override
  public int getMemoryEstimate(final IContentLifecycle.LifecycleState state)
    {
    // Memory is reported while near or in view, when the bitmaps are held. Every other state counts 0.
    switch (state)
      {
      case NEAR:
      case IN_VIEW:
        return _memoryEstimate;
      default:
        return 0;
      }
    }

  @Override
  public ButtonOverlay getData()
    {
    return _overlay;
    }

  @Override
  public Article getArticle()
    {
    return _article;
    }

  /**
   * Only the pressed flag is stored for this overlay.
   */
  private void storeIntoDataStore(IOverlayDataStore store)
    {
    store.storeDataForOverlay(getData(), isPressed());
    }

  /**
   * Only a Boolean entry is applied. A missing entry or any other type leaves the pressed state as
   * it is.
   */
  private void restoreFromDataStore(IOverlayDataStore store)
    {
    Object storedData = store.retrieveDataForOverlay(getData());
    if (storedData instanceof Boolean)
      {
      setPressed((boolean)(Boolean)storedData);
      }
    }

  @Override
  public void handleMatch(final MatchOverlayBinding match, final boolean valueMatches)
    {
    // Only the "selected" attribute affects this button; other match bindings are ignored.
    if (match.attributeToSet.equals("selected"))
      {
      postSetPressed(valueMatches);
      }
    }

  @Override
  public Signal<PropertyChange> getPropertyChangeSignal()
    {
    return _propertyChangeSignal;
    }

  @Override
  public Signal<Event> getEventSignal()
    {
    return _eventSignal;
    }

  /**
   * Sends a new event carrying the type and this view to every listener on the event signal.
   */
  private void dispatchEvent(OnEventOverlayBinding.Type type)
    {
    Event event = new Event();
    event.type = type;
    event.view = this;
    _eventSignal.dispatch(event);
    }

  @Override
  public void registerChildrenForBinding(final OverlayBindingActionService bindingService)
    {

    }

  @Override
  public void unregisterChildrenForBinding(final OverlayBindingActionService bindingService)
    {

    }



  /**
   * Handles only StartOverlayAction, by dispatching a CLICK. The delegate is completed right away
   * in both branches, so done() can run before the posted CLICK is dispatched.
   */
  @Override
  public void executeAction(final OverlayAction action,
                            final ExecutionDelegate delegate,
                            final OnEventOverlayBinding.Type triggeringEvent)
    {
    if (action instanceof StartOverlayAction)
      {
      DpsLog.d(DpsLogCategory.OVERLAYS, "Button is handling action %s: \"%s\"", action.getClass().getSimpleName(), _overlay.id);
      // The CLICK is dispatched on the UI thread, as with gesture-driven clicks.
      _threadUtils.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
          {
          dispatchEvent(OnEventOverlayBinding.Type.CLICK);
          }
      });
      delegate.done();
      }
    else
      {
      DpsLog.w(DpsLogCategory.OVERLAYS, "Unhandled action %s", action);
      delegate.done();
      }
    }


  @Override
  public void onWindowFocusChanged(final boolean hasWindowFocus)
    {
      // The superclass may change the pressed state on a focus change. The value recorded by
      // setPressed is put back afterwards, so losing window focus does not clear a selected
      // button.
      boolean wasPressed = _pressed;
      super.onWindowFocusChanged(hasWindowFocus);
      setPressed(wasPressed);
    }

  /**
   * Mirrors the last value passed to setPressed, for onWindowFocusChanged to read.
   */
  private boolean _pressed;

  @Override
  public void setPressed(final boolean pressed)
    {
      super.setPressed(pressed);
      _pressed = pressed;
    }
/* Overlay bindings may arrive off the main thread; the pressed state is then
    set on the UI thread.
     */
  private void postSetPressed(final boolean pressed)
  {
    if (_threadUtils.isMainThread())
    {
      setPressed(pressed);
    }
    else
    {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ButtonOverlayView.this.setPressed(pressed);
        }
      });
    }
  }
  }
