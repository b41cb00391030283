/*
 * Base for content shown in a Cordova web view inside a collection fragment. The constructor
 * injects dependencies from the application graph. postConstructInitialize() then builds the
 * DpsCordovaWebView through the factory, whitelists an article's host and blocks visibility.
 * loadContent() loads the URI once, hooks the fragment's pause and resume signals and lifts the
 * visibility block; unloadContent() undoes this, and fragment destruction releases the web view.
 * _uri and _lifecycleDelegate start null and are not assigned in this class, yet loadContent(),
 * unloadContent() and postConstructInitialize() rely on them.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnDoubleTapListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.HasOnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.VisibilityOverrider;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.apache.cordova.Whitelist;
import org.apache.cordova.whitelist.WhitelistPlugin;

public abstract class DpsAbstractWebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider, IContent
{
  @Inject
  protected SignalFactory _signalFactory;

  @Inject
  protected BackgroundExecutor _backgroundExecutor;

  @Inject
  protected NetworkUtils _networkUtils;

  @Inject
  protected ThreadUtils _threadUtils;

  @Inject
  protected DpsCordovaWebViewFactory _dpsCordovaWebViewFactory;
  
  protected final CollectionContext _context;
  protected final ContentElement _contentElement;
  protected final String _id;
  protected final boolean _isMigrated;

  protected DpsWebViewGestureListener _localGestureListener = null;
  protected IContentLifecycle _lifecycleDelegate = null;
  
  protected boolean _scaleContentToFit = true;
  protected boolean _useTransparentBackground = false;
  protected boolean _userInteractionEnabled = true;
  
  protected Uri _uri = null;
  /**
   * Held atomically so that a pending anchor is taken by a single load: loadContent() reads it
   * with getAndSet(null).
   */
  protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);
  /**
   * Set from the web view's load result; it stops loadContent() from reloading, and
   * forceNextReload() and unloadContent() clear it.
   */
  protected boolean _hasLoaded = false;
  
  protected DpsCordovaWebView _dpsCordovaWebView = null;
  
  public DpsAbstractWebView(CollectionContext context, ContentElement contentElement, String id, boolean isMigrated)
  {
    // Injection runs first, so the @Inject fields, including the factory used by
    // postConstructInitialize(), are filled before anything else needs them.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    DpsLog.d(DpsLogCategory.PERFORMANCE, "WebView Initialized: %s", DpsLog.getName(contentElement));
    _context = context;
    _contentElement = contentElement;
    _id = id;
    _isMigrated = isMigrated;
  }

  protected void postConstructInitialize()
  {
    // The current values of the flags and the lifecycle delegate are passed in here, so they must
    // be set before this method runs.
    DpsWebViewContext dpsWebViewContext = new DpsWebViewContext(this, _context, _contentElement, _id, _isMigrated,
    		_lifecycleDelegate, _scaleContentToFit, _useTransparentBackground, _userInteractionEnabled);

    _dpsCordovaWebView = _dpsCordovaWebViewFactory.createDpsCordovaWebView(dpsWebViewContext);

    // Allow navigation to the host of the article's content
    if (_contentElement instanceof Article && ((Article)_contentElement).isServedFromPhoneGap())
    {
      // Only for articles served through PhoneGap: the authority of the content href is added to
      // the Whitelist plugin's allowed navigations, and a list is created if the plugin has none.
      // The true argument also admits subdomains.
      final WhitelistPlugin whitelistPlugin = (WhitelistPlugin) _dpsCordovaWebView.getPluginManager().getPlugin("Whitelist");

      if (whitelistPlugin != null)
      {
        try
        {
          URI uri = new URI(((Article)_contentElement).getContentHref());

          Whitelist whiteList = whitelistPlugin.getAllowedNavigations();
          
          if (whiteList == null)
          {
            whiteList = new Whitelist();
            whiteList.addWhiteListEntry(uri.getAuthority(), true);
            whitelistPlugin.setAllowedNavigations(whiteList);
          }
          else
          {
            whiteList.addWhiteListEntry(uri.getAuthority(), true);
          }          
        }
        catch (URISyntaxException e)
        {
          // A malformed href is only logged; setup goes on without the extra entry.
          DpsLog.e(DpsLogCategory.PLUGIN, "addWhiteListEntry failed: invalid ContentHref");
        }
      }
    }

    RelativeLayout.LayoutParams wvlp = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT
    );
    
    _dpsCordovaWebView.setLayoutParams(wvlp);

    _localGestureListener = new DpsWebViewGestureListener(this);
    // Ties release of the web view to fragment destruction, so the view goes back to the factory
    // even if unloadContent() is never called.
    _context.getFragment().getDestroyedSignal().add(_fragmentDestroyedHandler);

    // Keeps the content hidden until loadContent() calls makeVisible().
    _lifecycleDelegate.addVisibilityBlocker(this);
  }
  
  @Override
  public OnGestureListener getOnGestureListener()
  {
    return _localGestureListener;
  }

  @Override
  public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
  {
    return _localGestureListener;
  }
    
  @Override
  public View getView()
  {
    return _dpsCordovaWebView != null ? _dpsCordovaWebView.getView() : null;
  }
    
  @Override
  public IContentLifecycle getLifecycleDelegate()
  {
    return _lifecycleDelegate;
  }
  
  @Override
  public boolean setLayerType(int layerType)
  {
    boolean result = true;
    
    // Only the software and hardware layer types are applied. LAYER_TYPE_NONE, any other value or
    // a missing web view returns false and changes nothing.
    if (_dpsCordovaWebView != null && (layerType == View.LAYER_TYPE_SOFTWARE || layerType == View.LAYER_TYPE_HARDWARE))
    {
      _dpsCordovaWebView.getView().setLayerType(layerType, null);
    }
    else
    {
      result = false;
    }
    
    return result;
  }
  
  @Override
  public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
  {
    return 0;
  }
  
  @Override
  public boolean actingVisible()
  {
    return true;
  }
  
  public int getVisibility()
  {
    // With no web view, this reports INVISIBLE rather than GONE.
    return _dpsCordovaWebView != null ? _dpsCordovaWebView.getView().getVisibility() : View.INVISIBLE;
  }
  
  public boolean isUserInteractionEnabled()
  {
    return _userInteractionEnabled;
  }
  
  public DpsSystemWebViewClient getWebViewClient()
  {
    return _dpsCordovaWebView != null ? _dpsCordovaWebView.getWebViewClient() : null;
  }
  
  public void loadUrl(String url)
  {
    if (_dpsCordovaWebView != null)
    {
      _dpsCordovaWebView.loadUrl(url);
    }
  }
  
  public boolean loadContent()
  {
    DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
    
    boolean result = true;
    
    // Returns false when there is no web view. Otherwise it returns whether the content has
    // loaded, and it calls makeVisible() even when nothing was loaded.
    if (_dpsCordovaWebView == null)
    {
      result = false;
    }
    else
    {
      if (!_hasLoaded)
      {
        // An unresolvable URI skips loading but still adds the pause and resume handlers;
        // _hasLoaded stays false, so the next call tries again.
        if (UriUtils.isResolvableUri(_uri, _networkUtils))
        {
          Uri.Builder builder = _uri.buildUpon();

          // Takes and clears any pending anchor, and a null anchor gives a URI with no fragment.
          // For example, the anchor sec2 turns page.html into page.html#sec2.
          builder.encodedFragment(_namedAnchor.getAndSet(null));

          String uri = builder.build().toString();

          DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);

          // A failed load leaves _hasLoaded false, so a later call tries to load again.
          _hasLoaded = _dpsCordovaWebView.loadContent(uri);
        }
        
        _context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
      }

      makeVisible();
      
      result = _hasLoaded;
    }
    
    return result;
  }

  public void reloadContent()
  {
    DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
    // Clearing _hasLoaded first makes loadContent() load again even after an earlier success.
    forceNextReload();
    loadContent();
  }
  
  public void forceNextReload()
  {
    DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
    _hasLoaded = false;
  }
  
  public void unloadContent()
  {
    DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoaded=%s for DpsAbstractCordovaWebView: %s", _hasLoaded, _uri);
    if (_dpsCordovaWebView != null)
    {
      // Blocks visibility again before the content is cleared; makeVisible() in the next
      // loadContent() lifts the block.
      _lifecycleDelegate.addVisibilityBlocker(this);
      _dpsCordovaWebView.unloadContent();
    }
    _hasLoaded = false;
    // These steps run whether or not a web view exists, so _lifecycleDelegate and the fragment
    // must be available.
    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    _context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
    _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
  }
  
  public void releaseWebView()
  {
    if (_dpsCordovaWebView != null)
    {
      // Hands the view back to the factory, then destroys it and drops the reference. After this,
      // every web-view call in this class does nothing or returns its default.
      _dpsCordovaWebViewFactory.releaseWebView(_dpsCordovaWebView);      
      _dpsCordovaWebView.handleDestroy();
      _dpsCordovaWebView = null;
    }
  }
  
  public void addScrollListener(DpsAbstractWebView.ScrollListener scrollListener)
  {
    if (_dpsCordovaWebView != null)
    {
      _dpsCordovaWebView.addScrollListener(scrollListener);
    }
  }

  public void onScrollChanged(int l, int t, int oldl, int oldt)
  {
  }
  
  public void removeScrollListener(DpsAbstractWebView.ScrollListener scrollListener)
  {
    if (_dpsCordovaWebView != null)
    {
      _dpsCordovaWebView.removeScrollListener(scrollListener);
    }
  }

  public void onPageFinished()
  {
    // Marks the content as fully ready; unloadContent() resets this to NONE.
    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
  }
  
  public void scrollTo(int x, int y)
  {
    if (_dpsCordovaWebView != null)
    {
      _dpsCordovaWebView.getView().scrollTo(x, y);
    }
  }

  private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>()
  {
    @Override
    public void onDispatch(Void data)
    {
      // Skipped during configuration changes such as a rotation, so the web view is not paused and
      // resumed across the activity's recreation; also skipped once the web view has been
      // released.
      if (!_context.getActivity().isChangingConfigurations() && _dpsCordovaWebView != null)
      {
        _dpsCordovaWebView.onResume();
      }
    }
  };

  private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>()
  {
    @Override
    public void onDispatch(Void data)
    {
      if (!_context.getActivity().isChangingConfigurations() && _dpsCordovaWebView != null)
      {
        _dpsCordovaWebView.onPause();
      }
    }
  };

  private final Signal.Handler<Void> _fragmentDestroyedHandler = new Signal.Handler<Void>()
  {
    @Override
    public void onDispatch(Void data)
    {
      // After release, the pause and resume handlers find a null web view and do nothing.
      releaseWebView();
    }
  };

  public boolean rejectOnTouchEvent(MotionEvent ev)
  {
    // Touch events are never rejected at this level.
    return false;
  }

  void makeVisible()
  {
    // Lifts the block added by postConstructInitialize() or unloadContent(). It is
    // package-private, so only code in this package can reveal the view.
    _lifecycleDelegate.removeVisibilityBlocker(this);
  }

  public static interface ScrollListener
  {
    /**
     * Told the direction in which a scroll ended; listeners are registered on the
     * DpsCordovaWebView.
     */
    public void onScrollEnd(Direction scrollDirection);
  }

  public static enum Direction
  {
    NONE, LEFT, RIGHT, UP, DOWN,
  }
}
