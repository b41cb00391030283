/*
 * Holds the settings needed to set up one content web view: the view, its collection context,
 * content element, identifier, lifecycle delegate and display flags. Values are stored as given
 * and returned by plain getters, with no null checks.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;

public class DpsWebViewContext
{
    /**
     * Not final, but nothing here reassigns it after the constructor.
     */
    private DpsAbstractWebView _dpsAbstractWebView;
    private final CollectionContext _context;
    private final ContentElement _contentElement;
    private final String _id;
    private final boolean _isMigrated;
    private final IContentLifecycle _lifecycleDelegate;
    /**
     * These display flags are stored but not interpreted here; their effect depends on the code
     * that reads them.
     */
    private final boolean _scaleContentToFit;
    private final boolean _useTransparentBackground;
    private final boolean _userInteractionEnabled;

    public DpsWebViewContext(DpsAbstractWebView dpsAbstractWebView,
                             CollectionContext context,
                             ContentElement contentElement,
                             String id,
                             final boolean isMigrated,
                             IContentLifecycle lifecycleDelegate,
                             final boolean scaleContentToFit,
                             final boolean useTransparentBackground,
                             final boolean userInteractionEnabled)
    {
        _dpsAbstractWebView = dpsAbstractWebView;
        _context = context;
        _contentElement = contentElement;
        _id = id;
        _isMigrated = isMigrated;
        _lifecycleDelegate = lifecycleDelegate;
        _scaleContentToFit = scaleContentToFit;
        _useTransparentBackground = useTransparentBackground;
        _userInteractionEnabled = userInteractionEnabled;
    }

    public DpsAbstractWebView getDpsAbstractWebView()
    {
        return _dpsAbstractWebView;
    }

    public CollectionContext getCollectionContext()
    {
        return _context;
    }

    public ContentElement getContentElement() { return _contentElement; }

    public String getId() { return _id; }

    public boolean getIsMigrated()
    {
        return _isMigrated;
    }

    public IContentLifecycle getContentLifecycle() { return _lifecycleDelegate; }

    public boolean getScaleContentToFit()
    {
        return _scaleContentToFit;
    }

    public boolean getUseTransparentBackground() { return _useTransparentBackground; }

    public boolean getUserInteractionEnabled()
    {
        return _userInteractionEnabled;
    }
}
