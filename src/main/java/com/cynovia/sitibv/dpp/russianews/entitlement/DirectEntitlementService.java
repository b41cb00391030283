/*
 * Signs a user in against a direct entitlement server and returns the token or failure status.
 * getToken builds an XML credentials body with DirectEntitlementParser and adds the app ID,
 * marketing version and analytics device ID as query parameters. It then POSTs synchronously
 * through the OkHttp client from HttpUtils and hands a successful body back to the parser. Every
 * collaborator is field-injected, so the service has to come from the Dagger graph rather than
 * from bare construction.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.google.common.base.Strings;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DirectEntitlementService
{
    /**
     * Used both as the request body type and, through toString, as the Accept header value
     * application/xml.
     */
    protected static final MediaType CONTENT_TYPE_XML = MediaType.parse("application/xml");
    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    DirectEntitlementParser _xmlParser;
    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    public DirectEntitlementService()
    {

    }

    /**
     * Empty credentials and non-2xx statuses both yield a response with no token. Network failures
     * and parser IOExceptions propagate to the caller.
     */
    public DirectEntitlementResponse getToken(String authenticationUrl, String username, String password, String appId)
            throws IOException
    {
        DirectEntitlementResponse result = null;

        // Empty credentials skip the network entirely; the result keeps httpResponseCode -1, which
        // distinguishes this case from an HTTP failure.
        if (!Strings.isNullOrEmpty(username) && !Strings.isNullOrEmpty(password))
        {
            String postContent = _xmlParser.createCredentialsPayload(username, password);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("appId", appId));
            params.add(new NameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            params.add(new NameValuePair("uuid", _analyticsTracker.getDeviceId()));

            // authenticationUrl is used as given with /SignInWithCredentials appended, so a
            // trailing slash on it produces a double slash in the path.
            Request request =
                    _httpUtils.createRequestBuilder()
                            .url(authenticationUrl + "/SignInWithCredentials?" + _httpUtils.encodeUrlParameters(params))
                            .post(RequestBody.create(CONTENT_TYPE_XML, postContent))
                            .addHeader("Accept", CONTENT_TYPE_XML.toString()).build();
            // execute blocks the calling thread until the server responds.
            Response response = _httpUtils.getHttpClient().newCall(request).execute();
            ResponseBody responseBody = response.body();
            DirectEntitlementResponse der = new DirectEntitlementResponse();
            try
            {
                // isSuccessful is true for status codes 200 through 299.
                if (response.isSuccessful())
                {
                    der = _xmlParser.parseSignInResponse(responseBody.byteStream());
                }
                else
                {
                    // Only the status code is recorded, for example 401; token and errorCode stay
                    // null because the body is not parsed.
                    der.httpResponseCode = response.code();
                    DpsLog.e(DpsLogCategory.ENTITLEMENT,
                            "Unsuccessful response code [%d] received from direct entitlement server.", response.code());
                }

            }
            finally
            {
                // The body is closed whether parsing succeeded or threw, and an exception from
                // close is dropped so it cannot replace the parser's result or exception.
                if (responseBody != null)
                {
                    try
                    {
                        responseBody.close();
                    }
                    catch (IOException e)
                    {
                        // ignore this exception
                    }
                }
            }

            if (der != null)
            {
                result = der;
            }
            else
            {
                result = new DirectEntitlementResponse();
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
            result = new DirectEntitlementResponse();
        }

        return result;
    }
}
