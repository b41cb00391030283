package com.cynovia.sitibv.dpp.russianews.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementException;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;

import dagger.ObjectGraph;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Rules of a sign-in through AuthenticationModel (its operation, the entitlement client and the
 * direct sign-in call, as the app's object graph joins them, against the local entitlement server):
 * what each failure reports, so that the form can tell wrong credentials from "try again later",
 * and one state-changing operation at a time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AuthenticationRulesTest {

    private static final String SIGN_IN = "/entitlement/SignInWithCredentials";

    @Test
    public void failedSignInsSayWhyAndLeaveTheUserSignedOut() throws Exception {
        Server server = Server.start();
        ObjectGraph graph = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph();
        // the model as the sign-in form's handler gets it
        AuthenticationHandler handler = new AuthenticationHandler(new NativeAuthenticationFragment());
        graph.inject(handler);
        AuthenticationModel model = handler._authenticationModel;

        // an empty password is refused without asking the server
        assertFailure(model.signIn("reader@localhost", ""), ViewerExceptionCode.INVALID_CREDENTIALS, false);
        assertTrue(server.requests(SIGN_IN).isEmpty());

        // while a sign-in waits for the server, no other sign-in or sign-out starts; a 5xx is temporary
        server.hold(SIGN_IN);
        Operation<?> waiting = model.signIn("reader@localhost", "reader");
        assertNull(model.signIn("reader@localhost", "reader"));
        assertNull(model.signOut());
        server.release(SIGN_IN, 503);
        assertFailure(waiting, ViewerExceptionCode.INVALID_CREDENTIALS, true);

        // the server's error code is kept, an unknown one reads as wrong credentials, and a broken
        // answer counts as the server being unreachable
        server.replaceFile(SIGN_IN, "<result httpResponseCode=\"403\" errorCode=\"PROJECT_CONFIGURATION\"/>".getBytes());
        assertFailure(model.signIn("reader@localhost", "reader"), ViewerExceptionCode.PROJECT_CONFIGURATION, false);
        server.replaceFile(SIGN_IN, "<result httpResponseCode=\"403\" errorCode=\"NO_SUCH_CODE\"/>".getBytes());
        assertFailure(model.signIn("reader@localhost", "reader"), ViewerExceptionCode.INVALID_CREDENTIALS, false);
        server.replaceFile(SIGN_IN, "<result httpResponseCode=\"200\"><authToken>tok".getBytes());
        assertFailure(model.signIn("reader@localhost", "reader"), ViewerExceptionCode.NETWORK_UNAVAILABLE, true);
        assertFalse(model.isSignedIn());
    }

    private static void assertFailure(Operation<?> operation, ViewerExceptionCode code, boolean temporary) throws Exception {
        operation.waitForCompletion();
        assertEquals(OperationState.FAILED, operation.getState());
        EntitlementException failure = (EntitlementException) operation.getThrowable();
        assertEquals(code, failure.getErrorCode());
        assertEquals(temporary, failure.temporary);
    }
}
