package com.cynovia.sitibv.dpp.russianews.logging;

import android.os.Build;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Interactions with the remote logging service.
 */
@Singleton
public class LoggingService {

    /**
     * Each constant's toString() is the exact text the server receives. It is sent inside the
     * description parameter as "errorType=<value>", so renaming a value changes the wire format.
     */
    public enum ClientEventErrorType
    {
        xmlParse("xmlParse"),
        jsonParse("jsonParse"),
        entitlement("entitlement"),
        unexpectedResponse("unexpectedResponse"),
        failureResponse("failureResponse"),
        missingData("missingData"),
        extraction("extraction");

        private ClientEventErrorType(String type)
        {
            _type = type;
        }

        @Override
        public String toString(){
            return _type;
        }
        private String _type;
    }

    /**
     * toString() supplies the "code" query parameter. A null event sends no code parameter at all.
     */
    public enum ClientEvent
    {
        ArticleManifestError("ArticleManifestError"),
        ArticleParseError("ArticleParseError"),
        CollectionManifestError("CollectionManifestError"),
        DownloadError("DownloadError"),
        UpdateError("UpdateError"),
        ArticleDownloadError("ArticleDownloadError"),
        CollectionDownloadError("CollectionDownloadError"),
        CollectionPurchaseError("CollectionPurchaseError"),
        ArticlePurchaseError("ArticlePurchaseError"),
        PublicationViewUpdateError("PublicationViewUpdateError"),
        ArticleUpdateError("ArticleUpdateError"),
        CollectionUpdateError("CollectionUpdateError"),
        EntitlementUpdateError("EntitlementUpdateError"),
        EntitlementRejection("EntitlementRejection"),
        EntitlementError("EntitlementError");

        private ClientEvent(String event)
        {
            _event = event;
        }

        @Override
        public String toString(){
            return _event;
        }

        private String _event;
    }

    /**
     * Sent as "underlayingReason=<value>" inside the data parameter. The text must stay as the
     * server expects it.
     */
    public enum ClientEventUnderlyingReason
    {
        CannotParseResponse("CannotParseResponse"),
        RequestFailed("RequestFailed"),
        MD5Mismatch("MD5Mismatch"),            // MD5 of article package doesnt match the supplied value
        ArticleSizeMismatch("ArticleSizeMismatch"), // The article size is not matching the supplied values
        ArticleDownloadFailed("ArticleDownloadFailed"), // The download of article package has failed for some transport reason
        CannotAddReceipt("CannotAddReceipt"),   // The receipt cannot be added to the system
        PurchaseFailed("PurchaseFailed"),        // The Google order is marked as fail in response to purchase
        CannotOpenPurchaseDialog("CannotOpenPurchaseDialog"),
        MissingPurchaseInfo("MissingPurchaseInfo"), // The purchase result is not valid and receipt cannot be given to the server
        WrongUserSignedIn("WrongUserSignedIn"),   // The Google user signed in is different than the user who initiated the order
        UserNotSignedIn("UserNotSignedIn"),    // The order was initiated by a Google user who is no more signed in
        PublisherQuotaExceeded("PublisherQuotaExceeded"),
        CannotContactStore("CannotContactStore"),
        CannotLoadArticle("CannotLoadArticle");

        private ClientEventUnderlyingReason(String reason)
        {
            _reason = reason;
        }

        @Override
        public String toString(){
            return _reason;
        }
        private String _reason;
    }

    /**
     * getKeyValuePairsString() drops any field left null. Because the map is a HashMap, the order
     * of pairs in the output is unspecified.
     */
    public static class ClientEventPayload
    {

        public ClientEventPayload(){}

        public String httpStatusCode;
        public String httpStatusString;
        public String message;
        public String requestUrl;
        public String entitlementTicket;
        
        public Map<String,String> getPropertiesMap(){
            Map<String,String> prop = new HashMap<String,String>();

            prop.put("httpStatusCode", httpStatusCode);
            prop.put("httpStatusString", httpStatusString);
            prop.put("message", message);
            prop.put("requestUrl", requestUrl);
            prop.put("entitlementTicket", entitlementTicket);
            return prop;
        }
    }

	private final static String LOG_CLIENT_EVENT = "/logClientEvent?";
    private final static String DATA_KEY = "data";
    private final static String DESCRIPTION_KEY = "description";
    private final static String CLIENT_ID_KEY = "clientId";
    private final static String ACCOUNT_ID_KEY = "accountId";
    private final static String APP_ID_KEY = "appId";
    private final static String CODE_KEY = "code";
    private final static String CLIENT_VERSION_KEY = "clientVersion";
    private final static String CLIENT_OS_KEY = "clientOs";
    private final static String SESSION_ID_KEY = "sessionId";
    private final static String ENTITY_ID_KEY = "entityId";
    private final static String ERROR_TYPE_KEY = "errorType";
    private final static String RESPONSE_SIZE_EXPECTED_KEY = "responseSizeExpected";
    private final static String RESPONSE_SIZE_ACTUAL_KEY = "responseSizeActual";
    private final static String ARTICLE_ID_KEY = "articleId";
    /**
     * The server receives this value under "integratorId", not "orderId".
     */
    private final static String ORDER_ID_KEY = "integratorId";
    private final static String MESSAGE_KEY = "message";
    /**
     * This key text is what the server receives, so its spelling is part of the wire format.
     */
    private final static String UNDERLAYING_REASON_KEY = "underlayingReason";
    /**
     * Must stay one character long, because getKeyValuePairsString() strips the trailing separator
     * by removing a single character.
     */
    private final static String KEY_VALUE_PAIR_SPLIT_STRING = " ";
    private final static String KEY_VALUE_PAIR_STRING_FORMAT = "%s=%s";

	@Inject
	SettingsService _settingsService;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	HttpUtils _httpUtils;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    BackgroundExecutor _backgroundExecutor;

    @Inject
    public LoggingService()
    {
    }



	/**
	 * Sends the supplied data to the remote logging service.
     *
     * @param event - The name of the client event as specified in the event enum
     * @param errorType - The errorType as specified in the errorType enum
     * @param entityId - GUIS like publication id or article id ...
     * @param data -  Additional meta data in a string format. This should be sufficient to
     *                    clearly describe to client developers about a logged events. This will
     *                    often include any data values sent by the server.
     *
	 */
    @SuppressWarnings("unused")
    public void logClientEvent(String    entityId,
                               ClientEvent event,
                               ClientEventErrorType errorType,
                               String data)
    {
        String eventString = null;
        if(event != null)
        {
            eventString = event.toString();
        }

        Map<String,String> customFields = new HashMap<String,String>();
        // With errorType null the map holds only a null value, so the result is "" and
        // sendClientEvent() omits the description parameter.
        customFields.put(ERROR_TYPE_KEY, (errorType != null) ? errorType.toString() : null);
        String errorTypeString = getKeyValuePairsString(customFields);

        // Returns at once. The request runs later on the background executor, and any failure is
        // only logged there.
        sendClientEventInBackground(entityId, eventString, errorTypeString, data);
    }

    /**
     * Log any event to the remote logging service.
     * @param articleId - Id of the article related to the event.
     * @param errorType - Type of the error
     * @param entityId - GUIS like publication id or article id ...
     * @param event - The client event names from the event.
     * @param message - Any specific message, to be sent to server/log.
     * @param payload - Structure containing additional parameters for logging system.
     * @param reason - Enum fields with possible reasons for the error.
     * @param integratorId - Integration Id.
     */
    public void logClientEvent(String    entityId,
                               ClientEvent event,
                               ClientEventErrorType errorType,
                               String integratorId,
                               String articleId,
                               String responseSizeExpected,
                               String responseSizeActual,
                               String   message,
                               ClientEventUnderlyingReason reason,
                               ClientEventPayload payload) {

        // Null values are dropped when formatted, so unset fields never reach the server. HashMap
        // order makes the pair order unspecified.
        Map<String,String> data = new HashMap<String,String>();

        data.put(ARTICLE_ID_KEY, articleId);
        data.put(ORDER_ID_KEY, integratorId);
        data.put(RESPONSE_SIZE_ACTUAL_KEY, responseSizeActual);
        data.put(RESPONSE_SIZE_EXPECTED_KEY, responseSizeExpected);
        data.put(MESSAGE_KEY, message);

        data.put(UNDERLAYING_REASON_KEY, (reason == null ? null : reason.toString()));

        String dataString = getKeyValuePairsString(data);

        // If both parts are empty, dataString becomes " ". That is not empty, so the data
        // parameter is still sent.
        if (payload != null)
        {
            String customString = getKeyValuePairsString(payload.getPropertiesMap());
            dataString += " " + customString;
        }

        logClientEvent(entityId, event, errorType, dataString);
    }

    /**
     * Creates a Parameter fluent builder for the logging service.
     *
     * This allows us to send out a clientevent like
     * loggingService
     * .createLogBuilder()
     * .setClientEvent(ClientEvent.xyz)
     * .setClientEventErrorType(ClientEventErrorType.xyz)
     * .send()
     *
     * Or we can set more parameters like :
     * loggingService
     * .createLogBuilder()
     * .setClientEvent(ClientEvent.xyz)
     * .setClientEventErrorType(ClientEventErrorType.xyz)
     * .setEntityId(id)
     * ....
     * .send()
     *
     * @return a new instance of the parameter builder
     */
    public LoggingServiceParameterBuilder createLogBuilder()
    {
        return new LoggingServiceParameterBuilder(this);
    }

    /**
     * The arguments are captured as finals so the executor thread can read them. This keeps
     * network I/O off the caller's thread.
     */
    protected void sendClientEventInBackground(final String entityId,final String code,final String description,final String data)
    {
        Runnable runner = new Runnable() {
            public void run() {
                sendClientEvent(entityId, code, description, data);
            }
        };
        _backgroundExecutor.execute(runner);
    }

    protected void sendClientEvent(String    entityId,
                                   String    code,
                                   String    description,
                                   String data)
    {
        // Only IOException is handled here. Any other exception propagates out of the runnable
        // into the executor.
        try {
            String endpoint = _settingsService.getLoggingEndpoint();


            // With no endpoint configured, the event is discarded without any request or log
            // entry.
            if(Strings.isNullOrEmpty(endpoint))
            {
                return;
            }

            List<NameValuePair> params = getDefaultQueryParams();

            if(!Strings.isNullOrEmpty(entityId))
            {
                params.add(new NameValuePair(ENTITY_ID_KEY, entityId));
            }

            if(!Strings.isNullOrEmpty(code))
            {
                params.add(new NameValuePair(CODE_KEY, code));
            }

            if(!Strings.isNullOrEmpty(description))
            {
                params.add(new NameValuePair(DESCRIPTION_KEY, description));
            }


            if(!Strings.isNullOrEmpty(data))
            {
                params.add(new NameValuePair(DATA_KEY, data));
            }

            // The trailing '?' in LOG_CLIENT_EVENT starts the query string that the encoded
            // parameters are appended to.
            String uri = UriUtils.combinePathParts(endpoint, LOG_CLIENT_EVENT);
            Request request = _httpUtils.createRequestBuilder().url(uri + _httpUtils.encodeUrlParameters(params)).build();
            // This call is synchronous and blocks the executor thread until the server answers or
            // the connection fails.
            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            ResponseBody body = response.body();
            try
            {

                // A non-2xx status is only logged locally. The event is not retried.
                if(!response.isSuccessful())
                {
                    DpsLog.w(DpsLogCategory.LOGGING, "Unsuccessful response code [%d] received from logging server.", response.code());

                }
            }

            finally
            {
                // The body is closed whether or not the response succeeded, so the connection is
                // released. An exception from close() is ignored.
                if(body != null)
                {
                    try
                    {
                        body.close();
                    }
                    catch(IOException ignored)
                    {
                    }
                }
            }
        }
        catch(IOException e)
        {
            DpsLog.w(DpsLogCategory.LOGGING, e, "Error while logging using logClientEvent");
        }
    }

    /**
     * These six parameters lead every request, in this order, before the event-specific ones.
     */
    protected List<NameValuePair> getDefaultQueryParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new NameValuePair(CLIENT_ID_KEY, _deviceUtils.getDeviceName()));
        params.add(new NameValuePair(SESSION_ID_KEY, _analyticsTracker.getDeviceId()));
        params.add(new NameValuePair(CLIENT_OS_KEY, Build.VERSION.RELEASE));
        params.add(new NameValuePair(CLIENT_VERSION_KEY, _deviceUtils.getMarketingVersion()));

        
        params.add(new NameValuePair(APP_ID_KEY, _deviceUtils.getApplicationId()));
        params.add(new NameValuePair(ACCOUNT_ID_KEY, _settingsService.getProjectId()));
        return params;
    }

    /**
     * Joins non-null entries as "key=value" separated by one space. For example, {a=1, b=null,
     * c=2} gives "a=1 c=2", in map iteration order. An empty map, or one with only null values,
     * gives "".
     */
    protected String getKeyValuePairsString(Map<String, String> map) {
        String keyValuePairs = "";
        // Format the key value pairs
        for (Map.Entry<String, String> data : map.entrySet())
        {
            if (data.getValue() != null)
            {
                keyValuePairs += String.format(KEY_VALUE_PAIR_STRING_FORMAT, data.getKey(), data.getValue());
                keyValuePairs += KEY_VALUE_PAIR_SPLIT_STRING;
            }
        }

        // Remove the trailing separator
        if (!Strings.isNullOrEmpty(keyValuePairs))
        {
            // Removes exactly one character, the separator appended after the last pair.
            keyValuePairs = keyValuePairs.substring(0, keyValuePairs.length() - 1);
        }

        return keyValuePairs;
    }
}
