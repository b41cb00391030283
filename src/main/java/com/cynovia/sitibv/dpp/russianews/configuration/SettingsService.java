package com.cynovia.sitibv.dpp.russianews.configuration;

import android.content.Context;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.model.enums.Marketplace;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
    private LocalSettingsReader _localSettingsReader;
    private BackgroundExecutor _backgroundExecutor;
    private NetworkUtils _networkUtils;
    private ConfigurationService _configurationService;
    private HttpUtils _httpUtils;
    private PreferencesService _preferencesService;
    private Boolean _isPreview = null;
    private Boolean _isPushEnabled = null;
    private Map<String, Object> _settings;

    @Inject
    public SettingsService(LocalSettingsReader localSettingsReader,
                           BackgroundExecutor backgroundExecutor,
                           NetworkUtils networkUtils,
                           BackdoorUtils backdoorUtils, // Requested for injection but not used
                           ConfigurationService configurationService,
                           HttpUtils httpUtils,
                           PreferencesService preferencesService) {
        _localSettingsReader = localSettingsReader;
        _configurationService = configurationService;
        _networkUtils = networkUtils;
        _backgroundExecutor = backgroundExecutor;
        _httpUtils = httpUtils;
        _preferencesService = preferencesService;

        // Must be loaded before isPreview() runs below, because that call reads from _settings.
        _settings = _localSettingsReader.getSettings();

        // Fetch the endpoints now, and again on network changes until a fetch succeeds
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
        // The handler is added before the first fetch is scheduled. A quick success then removes a
        // handler that is already registered, so it cannot be left subscribed.
        _backgroundExecutor.execute(_refreshEndpointsRunnable);

        _httpUtils.setIsPreview(isPreview());
    }

    /**
     * Throws ClassCastException if the stored value under this path is not a String. Returns null
     * when the path is absent.
     */
    public String getString(String path) {
        return (String)_settings.get(path);
    }

    /**
     * Returns null when the path is missing or the text is not a valid int. Out-of-range text such
     * as "2147483648" also gives null.
     */
    public Integer getInteger(String path) {
        String stringValue = getString(path);

        Integer intValue = null;
        if (stringValue != null) {
            intValue = Ints.tryParse(stringValue);
        }

        return intValue;
    }

    /**
     * Returns null when the path is missing or the text is not a valid long, including values
     * beyond the long range.
     */
    public Long getLong(String path) {
        String stringValue = getString(path);

        Long longValue = null;
        if (stringValue != null) {
            longValue = Longs.tryParse(stringValue);
        }

        return longValue;
    }

    /**
     * Only "true" and "false" are recognised, in any letter case. Values such as "1", "yes" or ""
     * give null, not false.
     */
    public Boolean getBoolean(String path) {
        String stringValue = getString(path);

        Boolean boolValue = null;
        if (stringValue != null) {
            if ("true".equalsIgnoreCase(stringValue)) {
                boolValue = true;
            } else if ("false".equalsIgnoreCase(stringValue)) {
                boolValue = false;
            }
        }

        return boolValue;
    }

    /**
     * In preflight the project comes from stored preferences, not from the bundled settings.
     */
    public String getProjectId() {
        if (MainApplication.isPreflight()) {
            return _preferencesService.getString("PreflightPublication");
        }

        return getString("ProjectId");
    }

    public String getConfigurationServiceUrl() {
        return getString("Endpoints/ConfigurationService");
    }


    /**
     * Returns the Delivery Endpoint, fetching the endpoints if needed
     */
    public String getDeliveryEndpoint() throws IOException {
        // Both branches make the same endpoint request. Preview mode only changes which key is
        // read from the result.
        return isPreview() ?
                _configurationService.getEndpoints(getConfigurationServiceUrl()).get("preview_edge") :
                _configurationService.getEndpoints(getConfigurationServiceUrl()).get("edge");
    }

    /**
     * Returns a Cached Copy of the Delivery Endpoint (Potentially Null)
     */
    public String getCachedDeliveryEndpoint() {
        return isPreview() ?
                _configurationService.getCachedEndpoints().get("preview_edge") :
                _configurationService.getCachedEndpoints().get("edge");
    }

    public String getEntitlementEndpoint() throws IOException {
        return (String) _configurationService.getEndpoints(getConfigurationServiceUrl()).get("entitlement");
    }

    public String getLoggingEndpoint() throws IOException {
        return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("logging");
    }

    /**
     * Called to check if this device should be identified as the "Production" app.
     * This method uses a heuristic to help identify it:
     * <ul>
     * <li>If the config service is jupiter/stage, it's not a production app</li>
     * <li>Otherwise, it probably is "Production"</li>
     * </ul>
     */
    public boolean isProduction() {
        // The match ignores case and looks anywhere in the URL, host or path alike.
        String configUrl = getConfigurationServiceUrl().toLowerCase();

        return !(configUrl.contains("stage") || configUrl.contains("jupiter"));
    }

    public String getAuthEndpoint() throws IOException {
        return _configurationService.getEndpoints(getConfigurationServiceUrl()).get("amas");
    }

    /**
     * Example: "/publication/" + project id + "?deviceSegment=phone_android" on a phone.
     */
    public String getPublicationHref() {
        StringBuilder sb = new StringBuilder("/publication/");
        sb.append(getProjectId());
        sb.append("?deviceSegment=");
        sb.append(getSegmentName());

        return sb.toString();
    }

    public String createDeliveryUrl(String relativePath) throws IOException {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }

        String delivery = getDeliveryEndpoint();

        if (delivery == null) {
            throw new IllegalStateException("The app doesn't appear to have a delivery endpoint!");
        }

        return delivery + relativePath;
    }

    /**
     * Use within a non-blocking (e.g. UI) thread to get an absolute url for a relative path.
     * This is a non-blocking call that will return immediately (unlike many others), and
     * could return null if no cached Delivery Url is available.
     */
    public String createDeliveryUrlOnUiThread(String relativePath) {
        if (relativePath == null || relativePath.isEmpty()) {
            throw new IllegalArgumentException("Provided relative paths must be non-null and non-empty");
        }

        String delivery = getCachedDeliveryEndpoint();

        if (delivery == null) {
            return null;
        } else {
            return delivery + relativePath;
        }
    }

    /**
     * Given a currentPath and what *may* be a relative url, transforms it to an appropriate value:
     * <li>If the 'relativePath' value contains ':', then we consider it an absolute value
     * <li>If the 'relativePath' starts with a '/', we assemble an absolute url using the
     *     delivery endpoint
     * <li>Otherwise, we replace the last segment of the current path
     * with the 'relativePath' path.
     *
     * @param currentPath  (e.g. path/path/extra/entities.xml)
     * @param relativePath (e.g. 'entities2.xml' or '/core/entities2.xml')
     * @return an absolute path to the 'relativePath' value
     */
    public String createDeliveryUrl(String currentPath, String relativePath) throws IOException {
        if (relativePath.contains(":")) {
            return relativePath; // It's absolute!
        }

        if (relativePath.startsWith("/")) {
            return createDeliveryUrl(relativePath);
        } else {
            // Keeps everything up to and including the last '/'. "path/path/extra/entities.xml"
            // with "entities2.xml" becomes "path/path/extra/entities2.xml". Without a '/', the
            // index is -1 + 1 = 0, so the result is just relativePath.
            int dirEnd = currentPath.lastIndexOf("/") + 1;
            currentPath = currentPath.substring(0, dirEnd);
            return currentPath + relativePath;
        }
    }

    public Marketplace getMarketplace() {
        Marketplace marketplace;

        // A missing "Marketplace" setting throws NullPointerException on equals. That exception is
        // caught here and maps to NONE.
        try {
            String marketValue = getString("Marketplace");

            if (marketValue.equals("GooglePlay")) {
                marketplace = Marketplace.GOOGLE;
            } else {
                marketplace = Marketplace.NONE;
            }
        } catch (Throwable ex) {
            marketplace = Marketplace.NONE;
        }

        return marketplace;
    }

    public boolean isPreview() {
        // The result is worked out once and cached. Later changes to settings or preflight state
        // are not seen. Preflight always forces preview. A missing or unrecognised
        // "ShowUnpublishedContent" value means false.
        if (_isPreview == null) {
            if (MainApplication.isPreflight()) {
                _isPreview = true;
            } else {
                _isPreview = getBoolean("ShowUnpublishedContent");

                if (_isPreview == null) {
                    _isPreview = false;
                }
            }
        }

        return _isPreview;
    }

    public boolean isPushEnabled() {
        // Computed once and cached. An absent "PushEnabled" setting counts as enabled. Both
        // resource strings must also be non-empty for push to be on.
        if (_isPushEnabled == null) {
            Context context = MainApplication.getAppContext();
            Boolean pushDevEnabled = getBoolean("PushEnabled");
            String senderId = context.getString(R.string.google_project_number);
            String vendorId = context.getString(R.string.urbanairship_client_id);

            _isPushEnabled = (pushDevEnabled == null || Boolean.TRUE.equals(pushDevEnabled)) && !Strings.isNullOrEmpty(senderId) && !Strings.isNullOrEmpty(vendorId);
        }

        return _isPushEnabled;
    }

    public String getSegmentName() {
        return MainApplication.isTablet() ? "tablet_android" : "phone_android";
    }

    /**
     * Field initializers run before the constructor body, so this runnable and the handler below
     * already exist when the constructor uses them.
     */
    private final Runnable _refreshEndpointsRunnable = new Runnable() {
        @Override
        public void run() {
            // When offline nothing is fetched and the handler stays registered. The next network
            // change therefore tries again.
            if (_networkUtils.isOnline()) {
                try {
                    _configurationService.getEndpoints(getConfigurationServiceUrl());
                    // Unsubscribing only after a successful fetch stops further retries. An
                    // IOException leaves the subscription in place.
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                } catch (IOException e) {
                    // Connection failed, retried on the next network change
                }
            }
        }
    };

    private Signal.Handler<PropertyChange<NetworkUtils>> _networkChangeHandler = new Signal.Handler<PropertyChange<NetworkUtils>>() {
        @Override
        public void onDispatch(PropertyChange<NetworkUtils> data) {
            _backgroundExecutor.execute(_refreshEndpointsRunnable);
        }
    };
}
