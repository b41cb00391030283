/*
 * Singleton injectable factory that hands out a new AuthProgressDialog on each call.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {
	
	@Inject
    public AuthProgressDialogFactory() {
	}

	public AuthProgressDialog createAuthProgressDialog() {
		return new AuthProgressDialog();
	}

}
