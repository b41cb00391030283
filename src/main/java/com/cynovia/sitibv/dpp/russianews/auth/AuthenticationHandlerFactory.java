package com.cynovia.sitibv.dpp.russianews.auth;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthenticationHandlerFactory {
	/**
	 * The graph is injected so handlers, which need a fragment argument, can be built by hand and
	 * then field-injected.
	 */
	@Inject ObjectGraph _applicationGraph;
	
	@Inject
	public AuthenticationHandlerFactory() {
		
	}

	/** Construct an authentication handler and inject its members from the application graph.
	 * 
	 * @param authFragment - The fragment whose response to the authentication request we need to manage. 
	 * @return An {@code AuthenticationHandler} object configured for the given fragment.
	 */
	public AuthenticationHandler createAuthenticationHandler(NativeAuthenticationFragment authFragment) {
		AuthenticationHandler handler = new AuthenticationHandler(authFragment);
		// Inject before returning; the handler's fields are null until this call.
		_applicationGraph.inject(handler);
		return handler;
	}

}
