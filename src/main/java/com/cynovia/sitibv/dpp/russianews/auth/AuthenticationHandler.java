/*
 * Drives native sign-in attempts for one NativeAuthenticationFragment and routes each outcome back
 * to its UI. handleAuthentication shows the progress dialog, subscribes to the model's change
 * signal and starts a SignInOperation. Completion reaches _signInDoneHandler, which switches to
 * the UI thread and calls respondToAuthentication. That method dismisses the dialog, closes the
 * fragment or shows an error, and then detaches.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerException;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.SignInOperation;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class AuthenticationHandler {
	
	@Inject ThreadUtils _threadUtils;
	@Inject AuthenticationModel _authenticationModel;
	@Inject SettingsService _settingsService;
	
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
		@Override
		public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
			for (PropertyChange<AuthenticationModel> change : data) {
				// When a SignInOperation becomes the model's current operation, the done handler
				// is hooked once, so the result is handled even for a sign-in this handler did not
				// start.
				if (change.getPropertyName().equals("currentStateChangingOperation")) {
					Operation<?> currentOp = _authenticationModel.getCurrentStateChangingOperation();
					if (currentOp instanceof SignInOperation) {
						((SignInOperation) currentOp).getWorkDoneSignal().addOnce(_signInDoneHandler);
					}
				}
			}
		}
	};	
	
	private final Signal.Handler<Operation<Void>> _signInDoneHandler = new Signal.Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> operation) {
			// The throwable is read on the dispatching thread, and the response is posted to the
			// UI thread because respondToAuthentication works on the fragment's dialog and error
			// views.
			final Throwable throwable = operation.getThrowable();
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					respondToAuthentication(throwable);
				}
			});
		}
	};

	private final NativeAuthenticationFragment _authFragment;

	/**
	 * This class is intended to be private to this package.
	 * 
	 * @param authFragment
	 * @throws IllegalArgumentException
	 *             if authFragment is null.
	 */
	protected AuthenticationHandler(NativeAuthenticationFragment authFragment) {
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating new handler.");
		if (authFragment == null) {
			throw new IllegalArgumentException("AuthenticationHandler must be created with a non-null AuthenticationFragment");
		} // endif
		_authFragment = authFragment;
	}

	/**
	 * Handle the event where the user presses 'Sign In' or its equivalent.
	 */
	public void handleAuthentication() {
		_authFragment.clearError();
		if (_authFragment.isReadyToStartAuthentication()) {
			_authFragment.showProgressDialog();
			// Subscribing before signIn lets _changeHandler see the new operation become current.
			attach();
			SignInOperation op = _authenticationModel.signIn(_authFragment.getAuthId(), _authFragment.getPassword());
			// signIn returns null when another state-changing operation is already running. In
			// that case no done handler is added here, and the dialog stays up unless
			// _changeHandler later hooks a SignInOperation.
			if (op != null) {
				op.getWorkDoneSignal().add(_signInDoneHandler);	
			}
		} // endif ready to authenticate
	} 

	public void attach() {
		_authenticationModel.getChangedSignal().add(_changeHandler);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "just attached handler");		
	}

	public void detach() {
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "now detaching handler");		
		_authenticationModel.getChangedSignal().remove(_changeHandler);
		Operation<?> oldOp = _authenticationModel.getCurrentStateChangingOperation();
		if (oldOp instanceof SignInOperation) {
			((SignInOperation) oldOp).getWorkDoneSignal().remove(_signInDoneHandler);
		}
	}

	/**
	 * Respond to an authentication request
	 * @param throwable 
	 */
	public void respondToAuthentication(Throwable throwable) {
		_authFragment.dismissProgressDialog();

		// Success is judged from the model's signed-in state, not from the throwable. When the
		// user is not signed in, a ViewerException flagged temporary gets the temporary message,
		// and anything else, including a null throwable, gets the generic failure message.
		if (_authenticationModel.isSignedIn()) {
			// satisfaction - authentication worked!
			_authFragment.dismissAllowingStateLoss();
		} else {
			// user is not signed in for some reason

            if(throwable instanceof ViewerException && ((ViewerException)throwable).temporary){
                _authFragment.showTransientError(MainApplication.getResourceString(R.string.auth_error_temporary));
            }
            else {
			// display an error tool tip on the appropriate control
			    _authFragment.showTransientError(MainApplication.getResourceString(R.string.auth_error_failed));
            }
		}

		// Detaching last removes both subscriptions, so a later attempt must call attach again, as
		// handleAuthentication does.
		detach();
	}

}
