/*
 * Fetches, caches and persists the map of service endpoints. On first use, getEndpoints fetches
 * the map through refreshEndpoints; if that request fails, it falls back to the entries that
 * getCachedEndpoints loads from the "ConfigurationPrefs" preferences. refreshEndpoints sends a GET
 * for the viewer role and parses the body with ConfigurationParser. setEndpoints then replaces the
 * in-memory map and rewrites the preferences with it. getEndpoints, refreshEndpoints and
 * setEndpoints lock on the instance; getCachedEndpoints does not.
 */
package com.cynovia.sitibv.dpp.russianews.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NameValuePair;
import com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ConfigurationService {
	@Inject ConfigurationParser _configParser;
	@Inject SharedPreferencesFactory _sharedPreferencesFactory;
	@Inject HttpUtils _httpUtils;
	/**
	 * An empty map means nothing has been loaded yet; setEndpoints replaces this reference with
	 * the parsed map, and callers receive that same map object.
	 */
	private Map<String, String> _endpoints = new ConcurrentHashMap<String, String>();

	@Inject
	public ConfigurationService() {
		
	}
	
	public synchronized Map<String, String> getEndpoints(String configurationServiceUrl) throws IOException {
		// The network is hit only while the in-memory map is empty, so later calls return the
		// loaded map without a request.
		if (_endpoints.isEmpty()) {
			try {
				refreshEndpoints(configurationServiceUrl);
			} catch(IOException e) {
				// getCachedEndpoints copies persisted entries into _endpoints as a side effect, so
				// after a failed request the returned map holds the stored values; the exception
				// is rethrown only when nothing was stored either.
				if(getCachedEndpoints().isEmpty())
					throw e;
			}
		}
		
		return _endpoints;
	}
	
	public Map<String, String> getCachedEndpoints() {
		if (_endpoints.isEmpty()) {
			SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
			
			@SuppressWarnings("unchecked")
			Map<String,String> sharedPrefMap = (Map<String,String>)sharedPreferences.getAll();
			if(sharedPrefMap != null && !sharedPrefMap.isEmpty())
				_endpoints.putAll(sharedPrefMap);
		}
		
		return _endpoints;
	}
	
	/**
	 * Forces the endpoints to be refreshed and cached locally.
	 * 
	 * @param configurationServiceUrl the URL of the configuration service.
	 * 
	 * @throws IOException The request failed, returned an unsuccessful response or could not be parsed.
	 */
	public synchronized void refreshEndpoints(String configurationServiceUrl) throws IOException {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Request");
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new NameValuePair("role", "viewer"));
		
		// For a service URL X, the request targets X/1? followed by the encoded role=viewer
		// parameter.
		Request.Builder httpRequestBuilder = _httpUtils.createRequestBuilder().url(configurationServiceUrl + "/1?" + _httpUtils.encodeUrlParameters(queryParams)).get();
		Request httpRequest = httpRequestBuilder.build();
		Call call = _httpUtils.getHttpClient().newCall(httpRequest);
		Response httpResponse = call.execute();
		ResponseBody httpResponseContent = httpResponse.body();
		
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Config Service Response");
		try {
			if (!httpResponse.isSuccessful()) {
				// The error body becomes the exception message, which getEndpoints may swallow
				// when cached endpoints exist.
				throw new IOException(httpResponseContent.string());
			}
			setEndpoints(_configParser.parseViewerRoles(httpResponseContent.byteStream()));
		} finally {
			// The body is closed whether parsing succeeded or threw; any close failure is ignored
			// so that it cannot mask the original exception.
			if (httpResponseContent != null) {
				try { httpResponseContent.close(); } catch(IOException e) {}
			}
		}
	}
	
	private synchronized void setEndpoints(Map<String, String> endpoints) {
		// An unchanged map skips the preferences rewrite.
		if (endpoints != null && endpoints.equals(_endpoints)) {
			return;
		}
		// An empty parse result throws IllegalArgumentException, which is not an IOException, so
		// the cache fallback in getEndpoints does not catch it.
		if (endpoints == null || endpoints.isEmpty()) {
			throw new IllegalArgumentException("Endpoints shouldn't be null");
		}
		_endpoints = endpoints;
		
		SharedPreferences sharedPreferences = _sharedPreferencesFactory.getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE); 
		SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
		
		// Clearing first removes stored ids that the new response no longer contains.
		preferencesEditor.clear();
		for (Map.Entry<String, String> entry : _endpoints.entrySet()) {
			preferencesEditor.putString(entry.getKey(), entry.getValue());
		}
		preferencesEditor.apply();
	}
}
