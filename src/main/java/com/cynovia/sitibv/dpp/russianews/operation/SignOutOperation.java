/*
 * Logs the user out through the injected authentication provider; its generated adapter builds
 * each instance with the no-argument constructor and then injects the provider.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation extends Operation<Void>
{
    @Inject
    AuthenticationProvider _authenticationProvider;

    protected SignOutOperation()
    {
        super(true);
    }

    @Override
    protected void doWork() throws Throwable
    {
        _authenticationProvider.logout();
    }
}
