package com.cynovia.sitibv.dpp.russianews.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.web.WebViewUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebViewAuthenticationFragment extends DialogFragment {
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	EntitlementService _entitlementService;
	@Inject
	HttpUtils _httpUtils;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	AnalyticsTracker _analyticsTracker;
	@Inject
	WebViewUtils _webViewUtils;

	/**
	 * Assigned in onCreateView; finishAuthentication hides it, so that method relies on the view
	 * having been created first.
	 */
	protected WebView _webViewAuth = null;
	private TextView _closeButton = null;
	private LinearLayout _view = null;

	public WebViewAuthenticationFragment() {
		super();
		// Injecting here rather than in onCreateView means that a fragment recreated by the
		// framework through this no-argument constructor also has its services before its view is
		// built.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AuthenticationDialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = (LinearLayout) inflater.inflate(R.layout.fragment_evergent_webauth, container);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AuthenticationDialogStyle);

		_webViewAuth = (WebView) _view.findViewById(R.id.webViewAuth);
		_webViewUtils.applyViewerConfig(_webViewAuth);
		_webViewAuth.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true, telling the WebView the app handled the URL; ordinary
				// pages are then loaded explicitly through loadUrl.
				boolean isWebViewFinished = true;
				// The redirect url tells us that authentication is finished.
				if (url.contains("aemm://auth")) {
					finishAuthentication(url);
					isWebViewFinished = true;
				}
				else {
					// Keep loading sub pages;
					view.loadUrl(url);
				}
				return isWebViewFinished;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// These error callbacks only call the default handling; a failed page simply stays
				// visible until the user closes the dialog.
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}
		});
		// Loading begins before the close button is wired, so the button works while the page is
		// still loading.
		_webViewAuth.loadUrl(buildAuthenticationUrl());
		_closeButton = (TextView) _view.findViewById(R.id.evergent_webauth_close_button);
		_closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
					public void onClick(View view) {
						// dismissAllowingStateLoss avoids an exception when the activity state has
						// already been saved.
						WebViewAuthenticationFragment.this.dismissAllowingStateLoss();
					}
				}
		);

		return _view;
	}

	/**
	 * Create and display a WebViewAuthenticationFragment dialog
	 *
	 * @param activity The activity to which the dialog will attach itself
	 */
	public static void showAuthenticationDialog(Activity activity) {
		// A null activity leaves the manager null, and then nothing is shown.
		FragmentManager fragmentManager = activity == null ? null : activity.getFragmentManager();
		// The tag lookup prevents a second dialog. executePendingTransactions adds the fragment at
		// once, so an immediate repeat call finds it and returns.
		if (fragmentManager != null && fragmentManager.findFragmentByTag("WebViewAuthenticationFragment") == null) {
			new WebViewAuthenticationFragment().show(fragmentManager, "WebViewAuthenticationFragment");
			fragmentManager.executePendingTransactions();
		}
	}

	/**
	 * Interpret the results of the user's web authentication
	 *
	 * @param redirectUrl The callback url using the aemm://auth scheme
	 */
	private void finishAuthentication(String redirectUrl) {
		// Hiding the WebView keeps the callback page from showing while the dialog closes.
		_webViewAuth.setVisibility(View.INVISIBLE);
		Uri uri = Uri.parse(redirectUrl);

		// errorcode and errorMessage will not be in the redirectUrl if no error occurred.
		String errorCode = uri.getQueryParameter("errorCode");
		String requestId = uri.getQueryParameter("requestId");

		// A missing or empty errorCode counts as success. With errorCode=user_cancelled, only an
		// info log is written. Any other code shows the generic alert and logs an error.
		if (!Strings.isNullOrEmpty(errorCode)) {
			String errorMessage = uri.getQueryParameter("errorMessage");
			if ("user_cancelled".equals(errorCode)) {
				DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth cancelled by user. %s: %s. RequestId: %s)",
						errorCode, errorMessage, requestId);
			}
			else {
				//Alert Dialog
				new AlertDialog.Builder(getActivity()).setMessage(R.string.authentication_error_generic_authentication_problem)
						.setPositiveButton(R.string.ok, null)
						.create()
						.show();
				// The only difference between "error" and any other code is the log message; the
				// user sees the same alert.
				if ("error".equals(errorCode)) {
					DpsLog.e(DpsLogCategory.AUTHENTICATION, "Web auth error. %s: %s. RequestId: %s)",
							errorCode, errorMessage, requestId);
				}
				else {
					DpsLog.e(DpsLogCategory.AUTHENTICATION, "Unknown web auth error. %s: %s. RequestId: %s)",
							errorCode, errorMessage, requestId);
				}
			}
		}
		else {
			DpsLog.i(DpsLogCategory.AUTHENTICATION, "Web auth success. RequestId: %s)", requestId);
		}

		// Close this dialog, clear non-entitlements and refresh integrators
		dismissAllowingStateLoss();
		// The dialog closes before this work starts. Clearing non-entitlements always comes before
		// the refresh. An IOException from the refresh is only logged, and the user is not told.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				_entitlementService.clearNonEntitlements();
				try {
					_entitlementService.refreshIntegrators();
				}
				catch (IOException e) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Integrators refresh failed");
				}
			}
		});
	}

	/**
	 * @return Create a URL with all the needed data in query parameters to set off authentication process
	 */
	protected String buildAuthenticationUrl() {
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("uuid", _analyticsTracker.getDeviceId());
		vars.put("bundleVersion", _deviceUtils.getMarketingVersion());
		vars.put("bundleId", _entitlementService.getBundleId());
		vars.put("redirectUrl", "aemm://auth{?errorCode,errorMessage,requestId}");
		return _httpUtils.expandTemplates(_entitlementService.getWebAuthenticationBaseURL(), vars);
	}

}
