package com.cynovia.sitibv.dpp.russianews.entitlement;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Enums;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.purchasing.Receipt;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the entitlement server, and the app's AuthenticationProvider. It signs the user in and
 * out and keeps the auth token in the EntitlementPrefs preferences, and it holds what the server
 * answers: entitlements per product id, offers per content element, the article preview quota and
 * the sign-in setup (integrators). Calls go to the entitlement endpoint, the sign-in setup to the
 * auth endpoint, both from SettingsService; every answer is XML. Calls that take a network round
 * trip block, so they run off the UI thread; the getters answer from what is held.
 */
@Singleton
public class EntitlementService implements AuthenticationProvider
{
    private static final MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");
    /**
     * The token is kept under the key older builds used for their ticket, which UpgradeHelper
     * looks for.
     */
    private static final String AUTH_TOKEN_KEY = "entitlementTicket";

    private final SettingsService _settingsService;
    private final HttpUtils _httpUtils;
    private final DeviceUtils _deviceUtils;
    private final AnalyticsTracker _analyticsTracker;
    private final DirectEntitlementService _directEntitlementService;
    private final DirectEntitlementParser _resultParser;
    private final BackgroundExecutor _executor;
    private final SharedPreferences _preferences;

    private final SignalFactory.SignalImpl<PropertyChange<AuthenticationProvider>> _changedSignal;
    private final SignalFactory.SignalImpl<List<String>> _entitlementsChangedSignal;
    private final SignalFactory.SignalImpl<Set<String>> _offersChangedSignal;
    private final SignalFactory.SignalImpl<Boolean> _previewsDepletedSignal;

    private volatile String _authToken;

    // Sign-in setup from the last integrators answer, also kept in the preferences.
    private volatile boolean _authenticationEnabled;
    private volatile boolean _webAuthentication;
    private volatile String _webAuthenticationUrl;
    private volatile String _forgotPasswordUrl;
    private volatile String _createAccountUrl;

    /**
     * Entitlements by product id, read from the database on first use. An entry without an access
     * ticket records that the server grants none; such entries live in memory only.
     */
    private Map<String, Entitlement> _entitlements = null;
    private final Object _entitlementsLock = new Object();

    /**
     * Offers keyed by the set of product ids of the element they were asked for.
     */
    private final Map<Set<String>, List<Offer>> _offers = new ConcurrentHashMap<>();

    /**
     * The last preview quota answer; null until one arrives, which means no previews.
     */
    private volatile ArticlePreviewResponse _previews = null;
    /**
     * The period (by its nextPeriodStart) in which the metering toast was last shown.
     */
    private long _meteringToastPeriod = -1;

    @Inject
    public EntitlementService(SettingsService settingsService,
                              HttpUtils httpUtils,
                              DeviceUtils deviceUtils,
                              AnalyticsTracker analyticsTracker,
                              DirectEntitlementService directEntitlementService,
                              DirectEntitlementParser resultParser,
                              BackgroundExecutor executor,
                              SharedPreferencesFactory sharedPreferencesFactory,
                              SignalFactory signalFactory)
    {
        _settingsService = settingsService;
        _httpUtils = httpUtils;
        _deviceUtils = deviceUtils;
        _analyticsTracker = analyticsTracker;
        _directEntitlementService = directEntitlementService;
        _resultParser = resultParser;
        _executor = executor;
        _changedSignal = signalFactory.createSignal();
        _entitlementsChangedSignal = signalFactory.createSignal();
        _offersChangedSignal = signalFactory.createSignal();
        _previewsDepletedSignal = signalFactory.createSignal();

        _preferences = sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        _authToken = _preferences.getString(AUTH_TOKEN_KEY, null);
        _authenticationEnabled = _preferences.getBoolean("authenticationEnabled", false);
        _webAuthentication = _preferences.getBoolean("webAuthentication", false);
        _webAuthenticationUrl = _preferences.getString("webAuthenticationUrl", null);
        _forgotPasswordUrl = _preferences.getString("forgotPasswordUrl", null);
        _createAccountUrl = _preferences.getString("createAccountUrl", null);

        // The sign-in setup and the preview quota are asked for once at start; until the answers
        // come, the stored setup serves and no previews are granted.
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    refreshIntegrators();
                }
                catch (IOException e)
                {
                    DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Failed to get the sign-in setup");
                }
                try
                {
                    _previews = EntitlementXmlParser.parsePreviews(call(_settingsService.getEntitlementEndpoint(), "GetPreviews", null));
                }
                catch (IOException e)
                {
                    DpsLog.w(DpsLogCategory.METERING, e, "Failed to get the preview quota");
                }
            }
        });
    }

    // #region Authentication

    @Override
    public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal()
    {
        return _changedSignal;
    }

    /**
     * Signs in through SignInWithCredentials. A refusal throws an EntitlementException with the
     * server's error code (INVALID_CREDENTIALS when it names none); an unreachable or failing server
     * throws a temporary one.
     */
    @Override
    public boolean authenticate(String authId, String password, String authServerId) throws Exception
    {
        DirectEntitlementResponse response;
        try
        {
            response = _directEntitlementService.getToken(requireEndpoint(_settingsService.getEntitlementEndpoint()), authId, password, getBundleId());
        }
        catch (IOException e)
        {
            throw new EntitlementException(ViewerExceptionCode.NETWORK_UNAVAILABLE, e.getMessage(), true);
        }

        if (!HttpUtils.isHttpSuccessful(response.httpResponseCode) || Strings.isNullOrEmpty(response.token))
        {
            throw createException(response, ViewerExceptionCode.INVALID_CREDENTIALS);
        }
        setAuthToken(response.token);
        return true;
    }

    @Override
    public boolean isAuthenticated()
    {
        return _authToken != null;
    }

    @Override
    public boolean isAuthenticationEnabled()
    {
        return _authenticationEnabled;
    }

    @Override
    public boolean isAuthenticationUsingWebView()
    {
        return _webAuthentication;
    }

    /**
     * Tells the server, if it can be reached, and forgets the token and every entitlement.
     */
    @Override
    public void logout()
    {
        if (_authToken != null)
        {
            try
            {
                call(_settingsService.getEntitlementEndpoint(), "SignOut", "");
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Sign-out did not reach the entitlement server");
            }
        }
        setAuthToken(null);
    }

    public String getAssociatedToken()
    {
        return _authToken;
    }

    /**
     * Asks for a fresh token for the current one. A token the server no longer accepts (401) signs
     * the user out.
     */
    public void refreshAuthToken() throws IOException
    {
        if (_authToken != null)
        {
            DirectEntitlementResponse response;
            try
            {
                response = _resultParser.parseSignInResponse(call(_settingsService.getEntitlementEndpoint(), "RenewAuthToken", ""));
            }
            catch (StatusException e)
            {
                if (e.status != 401)
                {
                    throw e;
                }
                // A refusal in the HTTP status counts as one in the answer's result element.
                response = new DirectEntitlementResponse();
                response.httpResponseCode = e.status;
            }
            if (HttpUtils.isHttpSuccessful(response.httpResponseCode) && !Strings.isNullOrEmpty(response.token))
            {
                setAuthToken(response.token);
            }
            else if (response.httpResponseCode == 401)
            {
                setAuthToken(null);
            }
        }
    }

    /**
     * Asks the auth endpoint for the project's sign-in setup. After a web sign-in the answer also
     * carries the token the server keeps for this device, which signs the user in here.
     */
    public void refreshIntegrators() throws IOException
    {
        Map<String, String> integrator = EntitlementXmlParser.parseIntegrator(call(_settingsService.getAuthEndpoint(), "GetIntegrators", null,
                new NameValuePair("projectId", _settingsService.getProjectId())));

        boolean wasEnabled = _authenticationEnabled;
        _authenticationEnabled = "true".equalsIgnoreCase(integrator.get("authenticationEnabled"));
        _webAuthentication = "true".equalsIgnoreCase(integrator.get("webAuthentication"));
        _webAuthenticationUrl = Strings.emptyToNull(integrator.get("webAuthenticationUrl"));
        _forgotPasswordUrl = Strings.emptyToNull(integrator.get("forgotPasswordUrl"));
        _createAccountUrl = Strings.emptyToNull(integrator.get("createAccountUrl"));
        _preferences.edit()
                .putBoolean("authenticationEnabled", _authenticationEnabled)
                .putBoolean("webAuthentication", _webAuthentication)
                .putString("webAuthenticationUrl", _webAuthenticationUrl)
                .putString("forgotPasswordUrl", _forgotPasswordUrl)
                .putString("createAccountUrl", _createAccountUrl)
                .apply();

        if (wasEnabled != _authenticationEnabled)
        {
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticationEnabled", wasEnabled, _authenticationEnabled, null));
        }

        String token = Strings.emptyToNull(integrator.get("authToken"));
        if (_webAuthentication && token != null)
        {
            setAuthToken(token);
        }
    }

    /**
     * Re-registers this device with the entitlement server in the background, e.g. after an
     * upgrade.
     */
    public void queueReregisterDevice()
    {
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    call(_settingsService.getEntitlementEndpoint(), "RegisterDevice", "");
                }
                catch (IOException e)
                {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, e, "Failed to re-register the device");
                }
            }
        });
    }

    /**
     * A URL template with {uuid}, {bundleId}, {bundleVersion} and {redirectUrl}; null without web
     * sign-in.
     */
    public String getWebAuthenticationBaseURL()
    {
        return _webAuthenticationUrl;
    }

    public String getForgotPasswordUrl()
    {
        return _forgotPasswordUrl;
    }

    public String getCreateAccountUrl()
    {
        return _createAccountUrl;
    }

    public String getBundleId()
    {
        return _deviceUtils.getApplicationId();
    }

    /**
     * Keeps the token and, when the signed-in state flips, announces it as "isAuthenticated". A new
     * sign-in drops the records of entitlements not granted, so they are asked for again with the
     * account; a sign-out drops every entitlement.
     */
    private void setAuthToken(String token)
    {
        String oldToken = _authToken;
        _authToken = token;
        _preferences.edit().putString(AUTH_TOKEN_KEY, token).apply();

        if ((oldToken != null) != (token != null))
        {
            if (token == null)
            {
                clearEntitlements();
            }
            else
            {
                clearNonEntitlements();
            }
            _changedSignal.dispatch(new PropertyChange<AuthenticationProvider>(this, "isAuthenticated", oldToken != null, token != null, null));
        }
    }

    // #endregion

    // #region Entitlements

    /**
     * Dispatches the product ids that have newly become entitled.
     */
    public Signal<List<String>> getEntitlementsChangedSignal()
    {
        return _entitlementsChangedSignal;
    }

    public Entitlement getExistingEntitlement(List<String> productIds)
    {
        return getExistingEntitlement(productIds, false);
    }

    /**
     * Returns the first entitlement held for any of the product ids. Without one, it returns the
     * record that the server grants none when the server was asked about every id, and null when
     * some id is still unknown, which calls for a refresh. An expired entitlement counts only when
     * expired ones are accepted; otherwise its id is unknown.
     */
    public Entitlement getExistingEntitlement(List<String> productIds, boolean acceptExpiredEntitlements)
    {
        Entitlement none = null;
        boolean allKnown = !productIds.isEmpty();
        synchronized (_entitlementsLock)
        {
            for (String productId : productIds)
            {
                Entitlement entitlement = getEntitlements().get(productId);
                if (entitlement == null)
                {
                    allKnown = false;
                }
                else if (!entitlement.isEntitlement())
                {
                    none = entitlement;
                }
                else if (acceptExpiredEntitlements || !entitlement.isExpired())
                {
                    return entitlement;
                }
                else
                {
                    allKnown = false;
                }
            }
        }
        return allKnown ? none : null;
    }

    /**
     * Asks the server about the product ids and records its answer for each one: an entitlement,
     * stored in the database, or the fact that none is granted.
     */
    public void refreshEntitlements(List<String> productIds) throws IOException
    {
        if (productIds.isEmpty())
        {
            return;
        }

        EntitlementDetailsResponse response = EntitlementXmlParser.parseEntitlements(call(_settingsService.getEntitlementEndpoint(), "GetEntitlements", null,
                new NameValuePair("productIds", Joiner.on(',').join(productIds))));
        Map<String, EntitlementDescriptor> descriptors = new HashMap<>();
        for (EntitlementDescriptor descriptor : response.entitlements)
        {
            descriptors.put(descriptor.productId, descriptor);
        }

        List<String> newlyEntitled = new ArrayList<>();
        synchronized (_entitlementsLock)
        {
            for (String productId : productIds)
            {
                EntitlementDescriptor descriptor = descriptors.get(productId);
                if (descriptor == null)
                {
                    descriptor = new EntitlementDescriptor();
                    descriptor.productId = productId;
                }
                Entitlement entitlement = new Entitlement(descriptor);
                Entitlement old = getEntitlements().put(productId, entitlement);
                if (entitlement.isEntitlement())
                {
                    entitlement.persist();
                    if (!entitlement.equals(old))
                    {
                        newlyEntitled.add(productId);
                    }
                }
                else if (old != null)
                {
                    old.unpersist();
                }
            }
        }

        if (!newlyEntitled.isEmpty())
        {
            _entitlementsChangedSignal.dispatch(newlyEntitled);
        }
    }

    /**
     * Forgets the records of entitlements not granted, so those products are asked about again.
     */
    public void clearNonEntitlements()
    {
        synchronized (_entitlementsLock)
        {
            Iterator<Entitlement> iterator = getEntitlements().values().iterator();
            while (iterator.hasNext())
            {
                if (!iterator.next().isEntitlement())
                {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Hands a store receipt to the server, which checks it and grants the entitlement for its
     * product. A refusal throws an EntitlementException with the server's error code.
     */
    public void addReceipt(Receipt receipt) throws IOException, EntitlementException
    {
        Escaper escaper = XmlEscapers.xmlContentEscaper();
        String payload = String.format((Locale) null, "<receipt><productId>%s</productId><purchaseData>%s</purchaseData><signature>%s</signature></receipt>",
                escaper.escape(receipt.productId), escaper.escape(Strings.nullToEmpty(receipt.purchaseData)), escaper.escape(Strings.nullToEmpty(receipt.signature)));
        DirectEntitlementResponse response = _resultParser.parseSignInResponse(call(_settingsService.getEntitlementEndpoint(), "AddReceipt", payload));
        if (!HttpUtils.isHttpSuccessful(response.httpResponseCode))
        {
            throw createException(response, ViewerExceptionCode.ENTITLEMENT_ERROR);
        }
    }

    private Map<String, Entitlement> getEntitlements()
    {
        if (_entitlements == null)
        {
            _entitlements = new HashMap<>();
            try
            {
                for (Entitlement entitlement : Entitlement.getDao().queryForAll())
                {
                    _entitlements.put(entitlement.getProductId(), entitlement);
                }
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to read the stored entitlements");
            }
        }
        return _entitlements;
    }

    private void clearEntitlements()
    {
        synchronized (_entitlementsLock)
        {
            for (Entitlement entitlement : getEntitlements().values())
            {
                entitlement.unpersist();
            }
            _entitlements.clear();
        }
    }

    // #endregion

    // #region Offers

    /**
     * Dispatches the set of product ids whose offers were refreshed.
     */
    public Signal<Set<String>> getOffersChangedSignal()
    {
        return _offersChangedSignal;
    }

    public void refreshOffers(ContentElement<?> element) throws IOException
    {
        Set<String> productIds = ImmutableSet.copyOf(element.getProductIds());
        if (!productIds.isEmpty())
        {
            _offers.put(productIds, EntitlementXmlParser.parseOffers(call(_settingsService.getEntitlementEndpoint(), "GetOffers", null,
                    new NameValuePair("productIds", Joiner.on(',').join(productIds)))));
            _offersChangedSignal.dispatch(productIds);
        }
    }

    /**
     * The offers last answered for the element's product ids, or null if none were asked for.
     */
    public List<Offer> getExistingOffers(ContentElement<?> element)
    {
        return _offers.get(ImmutableSet.copyOf(element.getProductIds()));
    }

    // #endregion

    // #region Metering

    /**
     * Dispatches true when the last preview used up the quota.
     */
    public Signal<Boolean> getPreviewsDepletedSignal()
    {
        return _previewsDepletedSignal;
    }

    /**
     * A metered article can be previewed when it was previewed already in this period or previews
     * remain. Once the next period has begun, the quota starts again from the threshold.
     */
    public boolean canPreview(Article article)
    {
        ArticlePreviewResponse previews = _previews;
        if (previews == null || !previews.enabled)
        {
            return false;
        }
        if (previews.nextPeriodStart > 0 && System.currentTimeMillis() >= previews.nextPeriodStart)
        {
            return previews.threshold > 0;
        }
        return previews.consumedPreviews.contains(article.getEntityId()) || previews.remainingPreviews > 0;
    }

    public boolean isMeteringEnabled()
    {
        ArticlePreviewResponse previews = _previews;
        return previews != null && previews.enabled;
    }

    /**
     * "day", "week" or "month" as the server names it, or null.
     */
    public String getMeteringPeriod()
    {
        ArticlePreviewResponse previews = _previews;
        return previews == null ? null : previews.period;
    }

    public int getConsumedPreviews()
    {
        ArticlePreviewResponse previews = _previews;
        return previews == null ? 0 : previews.consumedPreviews.size();
    }

    /**
     * Counts a preview of the article with the server, takes the new quota from its answer and
     * dispatches whether it is used up. Runs off the UI thread; a failure is only logged.
     */
    public void registerArticleViewed(Article article)
    {
        try
        {
            ArticlePreviewResponse previews = EntitlementXmlParser.parsePreviews(call(_settingsService.getEntitlementEndpoint(), "RegisterArticleViewed", "",
                    new NameValuePair("articleId", article.getEntityId())));
            _previews = previews;
            _previewsDepletedSignal.dispatch(previews.remainingPreviews <= 0);
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.METERING, e, "Failed to register the preview of %s", article.getId());
        }
    }

    /**
     * True once per metering period, for the first preview in it.
     */
    public synchronized boolean shouldShowMeteringToast()
    {
        ArticlePreviewResponse previews = _previews;
        if (previews == null || !previews.enabled || previews.nextPeriodStart == _meteringToastPeriod)
        {
            return false;
        }
        _meteringToastPeriod = previews.nextPeriodStart;
        return true;
    }

    // #endregion

    // #region Visibility

    /**
     * Asks which of a restricted collection's entities this user may see, sending the collection's
     * restricted content map as it came. Null for a null map.
     */
    public ContentVisibilityResponse getContentVisibility(HashMap<String, String> restrictedContent) throws IOException
    {
        if (restrictedContent == null)
        {
            return null;
        }

        Escaper attributeEscaper = XmlEscapers.xmlAttributeEscaper();
        StringBuilder payload = new StringBuilder("<restrictedContent>");
        for (Map.Entry<String, String> entry : restrictedContent.entrySet())
        {
            payload.append("<entry key=\"").append(attributeEscaper.escape(entry.getKey())).append("\">")
                    .append(XmlEscapers.xmlContentEscaper().escape(Strings.nullToEmpty(entry.getValue()))).append("</entry>");
        }
        payload.append("</restrictedContent>");
        return EntitlementXmlParser.parseVisibility(call(_settingsService.getEntitlementEndpoint(), "GetContentVisibility", payload.toString()));
    }

    // #endregion

    // #region Server calls

    /**
     * Makes one call to endpoint/path with the app, app version, device and, when signed in, auth
     * token parameters in the query string, as SignInWithCredentials does, and returns the answer.
     * A non-null body is POSTed as XML; a null one makes a GET. A missing endpoint, a network
     * failure throws IOException, and a non-2xx status a StatusException.
     */
    private InputStream call(String endpoint, String path, String xmlBody, NameValuePair... parameters) throws IOException
    {
        List<NameValuePair> params = new ArrayList<>(Arrays.asList(parameters));
        params.add(new NameValuePair("appId", getBundleId()));
        params.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
        params.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));
        String token = _authToken;
        if (token != null)
        {
            params.add(new NameValuePair("authToken", token));
        }

        Request.Builder builder = _httpUtils.createRequestBuilder()
                .url(requireEndpoint(endpoint) + "/" + path + "?" + _httpUtils.encodeUrlParameters(params))
                .addHeader("Accept", CONTENT_TYPE_XML.toString());
        if (xmlBody != null)
        {
            builder.post(RequestBody.create(CONTENT_TYPE_XML, xmlBody));
        }

        Response response = _httpUtils.getHttpClient().newCall(builder.build()).execute();
        ResponseBody body = response.body();
        try
        {
            if (!response.isSuccessful())
            {
                throw new StatusException(response.code(), path);
            }
            return new ByteArrayInputStream(body.bytes());
        }
        finally
        {
            body.close();
        }
    }

    private static String requireEndpoint(String endpoint) throws IOException
    {
        if (endpoint == null)
        {
            throw new IOException("The configuration names no endpoint for this call");
        }
        return endpoint;
    }

    /**
     * A non-2xx answer from the server, with its HTTP status.
     */
    static final class StatusException extends IOException
    {
        final int status;

        StatusException(int status, String path)
        {
            super("Entitlement server answered " + status + " to " + path);
            this.status = status;
        }
    }

    /**
     * The server names the failure by a ViewerExceptionCode name in errorCode; a failure it names
     * otherwise, or not at all, takes the fallback. A 5xx answer is temporary.
     */
    private static EntitlementException createException(DirectEntitlementResponse response, ViewerExceptionCode fallback)
    {
        ViewerExceptionCode code = response.errorCode == null ? fallback : Enums.getIfPresent(ViewerExceptionCode.class, response.errorCode).or(fallback);
        return new EntitlementException(code, "Entitlement server answered " + response.httpResponseCode, response.httpResponseCode >= 500);
    }

    // #endregion

    /**
     * Reads the entitlement server's XML answers. Each answer is one root element; unknown elements
     * are skipped, and malformed XML or numbers throw IOException.
     */
    static class EntitlementXmlParser extends BaseXmlParser
    {
        /**
         * {@code <entitlements><entitlement productId subscriberId subscriberType duration timeStamp
         * signingKeyId><source/>*<accessTicket/><signature/></entitlement>*</entitlements>}
         */
        static EntitlementDetailsResponse parseEntitlements(InputStream in) throws IOException
        {
            EntitlementDetailsResponse result = new EntitlementDetailsResponse();
            try
            {
                XmlPullParser parser = openRoot(in, "entitlements");
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    if (!"entitlement".equals(parser.getName()))
                    {
                        skipTag(parser);
                        continue;
                    }
                    EntitlementDescriptor descriptor = new EntitlementDescriptor();
                    descriptor.productId = parser.getAttributeValue(null, "productId");
                    descriptor.subscriberId = parser.getAttributeValue(null, "subscriberId");
                    descriptor.subscriberType = parser.getAttributeValue(null, "subscriberType");
                    descriptor.duration = readLong(parser, "duration");
                    descriptor.timeStamp = readLong(parser, "timeStamp");
                    descriptor.signingKeyId = parser.getAttributeValue(null, "signingKeyId");
                    descriptor.sources = new ArrayList<>();
                    while (parser.nextTag() == XmlPullParser.START_TAG)
                    {
                        String tagName = parser.getName();
                        if (tagName.equals("source"))
                        {
                            descriptor.sources.add(readXmlTextNoFail(parser));
                        }
                        else if (tagName.equals("accessTicket"))
                        {
                            descriptor.accessTicket = readXmlTextNoFail(parser);
                        }
                        else if (tagName.equals("signature"))
                        {
                            descriptor.signature = readXmlTextNoFail(parser);
                        }
                        else
                        {
                            skipTag(parser);
                        }
                    }
                    result.entitlements.add(descriptor);
                }
            }
            catch (XmlPullParserException | NumberFormatException e)
            {
                throw new IOException(e);
            }
            return result;
        }

        /**
         * {@code <offers><offer id><label/><description/><price/></offer>*</offers>}
         */
        static List<Offer> parseOffers(InputStream in) throws IOException
        {
            List<Offer> result = new ArrayList<>();
            try
            {
                XmlPullParser parser = openRoot(in, "offers");
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    if (!"offer".equals(parser.getName()))
                    {
                        skipTag(parser);
                        continue;
                    }
                    Offer offer = new Offer();
                    offer.id = parser.getAttributeValue(null, "id");
                    while (parser.nextTag() == XmlPullParser.START_TAG)
                    {
                        String tagName = parser.getName();
                        if (tagName.equals("label"))
                        {
                            offer.label = readXmlTextNoFail(parser);
                        }
                        else if (tagName.equals("description"))
                        {
                            offer.description = readXmlTextNoFail(parser);
                        }
                        else if (tagName.equals("price"))
                        {
                            offer.price = readXmlTextNoFail(parser);
                        }
                        else
                        {
                            skipTag(parser);
                        }
                    }
                    result.add(offer);
                }
            }
            catch (XmlPullParserException e)
            {
                throw new IOException(e);
            }
            return result;
        }

        /**
         * {@code <previews enabled period threshold nextPeriodStart remainingPreviews><article
         * id/>*</previews>}, the articles being those previewed in the current period.
         */
        static ArticlePreviewResponse parsePreviews(InputStream in) throws IOException
        {
            ArticlePreviewResponse result = new ArticlePreviewResponse();
            try
            {
                XmlPullParser parser = openRoot(in, "previews");
                result.enabled = "true".equalsIgnoreCase(parser.getAttributeValue(null, "enabled"));
                result.period = parser.getAttributeValue(null, "period");
                result.threshold = (int) readLong(parser, "threshold");
                result.nextPeriodStart = readLong(parser, "nextPeriodStart");
                result.remainingPreviews = (int) readLong(parser, "remainingPreviews");
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    if ("article".equals(parser.getName()))
                    {
                        result.consumedPreviews.add(parser.getAttributeValue(null, "id"));
                    }
                    skipTag(parser);
                }
            }
            catch (XmlPullParserException | NumberFormatException e)
            {
                throw new IOException(e);
            }
            return result;
        }

        /**
         * {@code <visibility timestamp duration hash><content id visible/>*</visibility>}
         */
        static ContentVisibilityResponse parseVisibility(InputStream in) throws IOException
        {
            ContentVisibilityResponse result = new ContentVisibilityResponse();
            try
            {
                XmlPullParser parser = openRoot(in, "visibility");
                result.timestamp = readLong(parser, "timestamp");
                result.duration = parser.getAttributeValue(null, "duration") == null ? -1 : readLong(parser, "duration");
                result.hash = parser.getAttributeValue(null, "hash");
                result.contentVisibilityMap = new HashMap<>();
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    if ("content".equals(parser.getName()))
                    {
                        result.contentVisibilityMap.put(parser.getAttributeValue(null, "id"),
                                "true".equalsIgnoreCase(parser.getAttributeValue(null, "visible")));
                    }
                    skipTag(parser);
                }
            }
            catch (XmlPullParserException | NumberFormatException e)
            {
                throw new IOException(e);
            }
            return result;
        }

        /**
         * {@code <integrator><name>text</name>*</integrator>} read as name to text, like the
         * configuration's endpoints.
         */
        static Map<String, String> parseIntegrator(InputStream in) throws IOException
        {
            Map<String, String> result = new HashMap<>();
            try
            {
                XmlPullParser parser = openRoot(in, "integrator");
                while (parser.nextTag() == XmlPullParser.START_TAG)
                {
                    result.put(parser.getName(), readXmlTextNoFail(parser));
                }
            }
            catch (XmlPullParserException e)
            {
                throw new IOException(e);
            }
            return result;
        }

        private static XmlPullParser openRoot(InputStream in, String rootName) throws XmlPullParserException, IOException
        {
            XmlPullParser parser = createParser(in);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, rootName);
            return parser;
        }

        /**
         * A missing attribute reads as 0.
         */
        private static long readLong(XmlPullParser parser, String attributeName)
        {
            String value = parser.getAttributeValue(null, attributeName);
            return value == null ? 0 : Long.parseLong(value);
        }
    }
}
