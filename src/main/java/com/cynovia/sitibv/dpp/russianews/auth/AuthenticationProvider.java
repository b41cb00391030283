package com.cynovia.sitibv.dpp.russianews.auth;

import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

/**
 * Source of the state the model mirrors. AuthenticationModel reacts only to the names
 * "isAuthenticated" and "isAuthenticationEnabled" on the changed signal and casts their values to
 * boolean, so implementations must use those exact names and Boolean values.
 */
public interface AuthenticationProvider {
	
	public Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();
	
	/** Try to authenticate using the given information.
	 * 
	 * @param authId
	 * @param password
	 * @param authServerId
	 * @return true if authentications succeeded (success is relative, however)
	 * @throws Exception if something went wrong during authentication.
	 */
    public boolean authenticate(String authId, String password, String authServerId) throws Exception;

	/** is the user currently authenticated?
	 * 
	 * @return true if the user is currently authenticated.
	 */
	public boolean isAuthenticated();
	
	/** do we even support having users server-side authenticated at all?
	 * 
	 * @return false if we create a restricted publication but do
	 * not have information that lets us authenticate with a 
	 * server.
	 */
	public boolean isAuthenticationEnabled();
	
	/** is the logoff or register sent to the WebView?
	 * 
	 * @return false if logoff is to be sent to the native device
	 */
	public boolean isAuthenticationUsingWebView();
	
	/**
	 * logout user forcefully
	 */
	public void logout();
	
}
