/*
 * Shows a web page inside the app with a custom action bar of back, forward, stop-or-reload and
 * open-externally buttons. The URL and an optional article id come from the hosting activity's
 * intent extras. onCreateView builds the WebView once, looks up the Article so the factory can
 * create an InAppBrowserClient for it, then starts the load. WebChromeClient progress callbacks
 * drive the progress bar and button states. The root view is kept across view recreation, with
 * only the action bar rebuilt.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.web.WebViewUtils;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Implements an in-app browser to view content outside of DPP
 */
public class InAppBrowserFragment extends Fragment {
    @Inject
    WebViewUtils _webViewUtils;
    @Inject
    ExternalIntentHandler _externalIntentHandler;
    @Inject
    WebViewClientFactory _webViewClientFactory;

    /**
     * Holds the inflated root; non-null means onCreateView has already built the WebView and only
     * needs to reattach it.
     */
    private ViewGroup _containerView = null;
    private WebView _webView = null;
    private ProgressBar _progressBar = null;
    private ImageButton _backButton = null;
    private ImageButton _forwardButton = null;
    private ImageButton _cancelRefreshButton = null;
    private ImageButton _externalButton = null;
    private String _url = null;
    private String _articleId = null;

    private final View.OnClickListener _cancelRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Progress 100 means the page has finished, so the button reloads. At any lower value,
            // for example 40, it stops the load in progress.
            if (_webView.getProgress() == 100){
                _webView.reload();
            } else {
                _webView.stopLoading();
            }
        }
    };

    private final View.OnClickListener _goBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            _webView.goBack();
            // Buttons are refreshed right after navigating so their enabled state follows the new
            // history position.
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _goForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            _webView.goForward();
            updateNavigationButtons();
        }
    };

    private final View.OnClickListener _openExternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Use the ExternalIntentHandler to open the link, if it fails nothing happens
            _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
        }
    };

    /**
     * Each progress callback also refreshes the back and forward buttons, because history changes
     * as pages load.
     */
    private final WebChromeClient _webChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            updateProgress(newProgress);
            updateNavigationButtons();
        }
    };

    public InAppBrowserFragment(){
        super();
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onDestroy() {
        // Load a blank page so the WebView stops its current content
        if (_webView != null) {
            _webView.loadUrl("about:blank");
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A kept root must be detached from its previous parent before it is returned again,
        // because a view can belong to only one parent. The WebView keeps its page and history,
        // and only the action bar is rebuilt.
        if (_containerView != null) {
            // Reuse the existing root view
            if(_containerView.getParent() instanceof ViewGroup) {
                ((ViewGroup)_containerView.getParent()).removeView(_containerView);
            }
            updateActionBar(inflater);
        }else{
            // The root is inflated with the application context and no parent; the inflater passed
            // in is not used here.
            final LayoutInflater localInflater = (LayoutInflater) MainApplication.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _containerView = (ViewGroup) localInflater.inflate(R.layout.in_app_browser_view, null);
            _webView = (WebView) _containerView.findViewById(R.id.in_app_webView);
            _progressBar = (ProgressBar) _containerView.findViewById(R.id.overlay_progress_bar);
            // Must run after _webView and _progressBar are set, because updateActionBar reads the
            // WebView's progress and history and updates the progress bar.
            updateActionBar(localInflater);
            // The overview, viewport and zoom settings below are applied after the viewer config,
            // so they take precedence for those options.
            _webViewUtils.applyViewerConfig(_webView);
            _webView.getSettings().setLoadWithOverviewMode(true);
            _webView.getSettings().setUseWideViewPort(true);
            _webView.getSettings().setSupportZoom(true);
            _webView.getSettings().setBuiltInZoomControls(true);
            _webView.getSettings().setDisplayZoomControls(false);

            // Get the URL passed in the bundle
            final Bundle args = getActivity().getIntent().getExtras();
            // The extras come from the hosting activity's intent, not from fragment arguments, and
            // articleId is optional.
            _url = args.getString("url");
            _articleId = args.getString("articleId");
            Article article = null;
            if (_articleId != null) {
                // Have at least an article id, use it to load an Article instance that can be passed to the webViewClientFactory
                synchronized (Article.DATABASE_LOCK) {
                    try {
                        article = Article.getDao().queryForId(_articleId);
                    } catch (SQLException e) {
                        // A failed query is only logged, and article stays null.
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to load Article from Database");
                    }
                }
            }
            // article is null when no id was given or the query failed; the factory receives it
            // either way.
            final InAppBrowserClient inAppBrowserClient = _webViewClientFactory.createInAppBrowserClient(article);

            _webView.setWebViewClient(inAppBrowserClient);
            _webView.setWebChromeClient(_webChromeClient);
            _webView.loadUrl(_url);
        }
        return _containerView;
    }

    private void updateActionBar(final LayoutInflater inflater) {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Each call clears one flag (home, then title) through its mask and leaves the other
        // display flags unchanged, so only the custom view shows.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayShowCustomEnabled(true);

        // A fresh custom view is inflated on every call, so the button fields are rebound to new
        // views each time the fragment's view is created.
        View v = inflater.inflate(R.layout.in_app_web_view_action_bar, null);
        actionBar.setCustomView(v);

        _backButton = (ImageButton) v.findViewById(R.id.gonav_back_button);
        _backButton.setOnClickListener(_goBackClickListener);

        _forwardButton = (ImageButton) v.findViewById(R.id.gonav_forward_button);
        _forwardButton.setOnClickListener(_goForwardClickListener);
        updateNavigationButtons();

        _cancelRefreshButton = (ImageButton) v.findViewById(R.id.cancel_refresh_button);
        _cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);
        // Runs after the cancel/refresh button is bound, because updateProgress changes its icon
        // and label.
        updateProgress(_webView.getProgress());

        _externalButton = (ImageButton) v.findViewById(R.id.browse_button);
        _externalButton.setOnClickListener(_openExternalClickListener);
    }

    private void updateNavigationButtons() {
        // Each button is enabled only when the WebView has history in that direction.
        _backButton.setEnabled(_webView.canGoBack());
        _forwardButton.setEnabled(_webView.canGoForward());
    }

    private void updateProgress(final int progress) {
        // Skipped while the fragment is detached, because getResources() below needs an attached
        // fragment, and progress callbacks can arrive after it leaves.
        if (!isAdded()) {
            return;
        }

        // Update the progress bar
        if (progress < 100 && _progressBar.getVisibility() == ProgressBar.GONE) {
            _progressBar.setVisibility(ProgressBar.VISIBLE);

            // Update the action button resource and accessibility label
            _cancelRefreshButton.setImageResource(R.drawable.cancel);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.overlay_cancel_button_content_description));
        }
        // For a load reporting 30 then 100: at 30 the hidden bar was shown and the button set to
        // cancel, and at 100 the bar is hidden and the button set to refresh. The switch to cancel
        // happens only on the hidden-to-visible change.
        _progressBar.setProgress(progress);
        if (progress == 100) {
            _progressBar.setVisibility(ProgressBar.GONE);

            // Update the action button resource and accessibility label
            _cancelRefreshButton.setImageResource(R.drawable.refresh);
            _cancelRefreshButton.setContentDescription(getResources().getString(R.string.overlay_refresh_button_content_description));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_webView != null) {
            // WebView.onPause halts extra page processing such as animations while the fragment is
            // paused. The null check covers calls made before onCreateView.
            _webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_webView != null) {
            _webView.onResume();
        }
    }
}
