/*
 * Signs in by passing the stored username and password to the injected authentication provider.
 * The provider field is set by member injection after construction, and the operation is marked
 * cancelable.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;

import javax.inject.Inject;

/**
 * Operation to sign in the active user.
 */
public class SignInOperation extends Operation<Void>
{
    @Inject
    AuthenticationProvider _authenticationProvider;

    private final String _username;
    private final String _password;

    protected SignInOperation(String username, String password)
    {
        super(true);
        _username = username;
        _password = password;
        _isCancelable = true;
    }

    @Override
    protected void doWork() throws Throwable
    {
        _authenticationProvider.authenticate(_username, _password, null);
    }
}
