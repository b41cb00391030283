/*
 * Singleton model that exposes sign-in state to the app and runs sign-in and sign-out as
 * operations. signIn and signOut start a new operation only when the OperationOwnerDelegate
 * reports none current. Changes to that operation, and to the authentication provider's state, are
 * republished on the model's own changed signal as named property changes. A provider
 * authentication change also flags restricted collection references for update, and losing
 * authentication unpins non-entitled collections and restarts the collection screen.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import android.content.Intent;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAt;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.operation.OperationOwnerDelegate;
import com.cynovia.sitibv.dpp.russianews.operation.SignInOperation;
import com.cynovia.sitibv.dpp.russianews.operation.SignOutOperation;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/** This class handles interaction between our Dagger dependency injections and attempts to authenticate. 
 * 
 *
 */
@Singleton
public class AuthenticationModel implements OperationOwner {
	
	/**
	 * Tracks the current state-changing operation for the OperationOwner methods below. Each
	 * switch is republished as a currentStateChangingOperation change, which AuthenticationHandler
	 * watches for a SignInOperation.
	 */
	private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null) {
		@Override
		protected void onStateChangingOperationChange(
				Operation oldOperation, Operation newOperation) {
			_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "currentStateChangingOperation", oldOperation, newOperation));
		}
	};

	/**
	 * Translates provider changes into model changes: isAuthenticated becomes isSignedIn,
	 * isAuthenticationEnabled becomes hasAuthentication, and any other property name is ignored.
	 */
	private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>() {
		@Override
		public void onDispatch(PropertyChange<AuthenticationProvider> change) {
			if (change.getPropertyName().equals("isAuthenticated")) {
				// In preview mode the references are left unflagged, but the isSignedIn change
				// below is still dispatched.
				if (!_settingsService.isPreview()) {
					// The new value is unboxed to a primitive boolean, so it must be a non-null
					// Boolean; a null throws NullPointerException here.
					if ((boolean) change.getNewValue() == true) {
						markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate();
					} else {
						markRestrictedContentToForceAutoUpdate();
					}
				}
				_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "isSignedIn", change.getOldValue(), change.getNewValue()));
				// Loss of authentication is handled after listeners have received isSignedIn:
				// non-entitled collections are unpinned, then CollectionActivity is relaunched at
				// the current publication's top-level content.
				if ((boolean) change.getNewValue() == false) {
					_pinManager.unpinNonEntitledCollections();
					CollectionElement toplevel = MainApplication.getPublication().getCurrent().getTopLevelContent();
					LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, toplevel.getId());
					Intent intent = new Intent(MainApplication.getAppContext(),
							CollectionActivity.class);
					intent.putExtra("load_at", loadAt);
					// NEW_TASK is required to start an activity from the application context, and
					// CLEAR_TASK discards the existing task, so the back stack holds only the
					// relaunched collection screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					MainApplication.getAppContext().startActivity(intent);
				}
			} else if (change.getPropertyName().equals("isAuthenticationEnabled")) {
				_changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "hasAuthentication", change.getOldValue(), change.getNewValue()));
			}
		} 
	};

	@Inject PinManager _pinManager;
	@Inject SettingsService _settingsService;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject DatabaseUtils _databaseUtils;
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;
	
    private final AuthenticationProvider _authenticationProvider;
	
	@Inject
	public AuthenticationModel(final SignalFactory signalFactory, final AuthenticationProvider authenticationProvider) {
		// The provider subscription made here lasts as long as the model. The handler it registers
		// reads _settingsService and _pinManager, which members injection sets only after this
		// constructor returns.
		_changedSignal = signalFactory.createSignal();
		_authenticationProvider = authenticationProvider;
		_authenticationProvider.getChangedSignal().add(_authenticationChangedHandler);
	}

	@Override
	public Operation<?> getCurrentStateChangingOperation() {
		return _operationOwnerDelegate.getCurrentStateChangingOperation();
	}

	@Override
	public void registerOperation(Operation<?> operation) {
		_operationOwnerDelegate.registerOperation(operation);
	}

	@Override
	public void operationComplete(Operation<?> operation) {
		_operationOwnerDelegate.operationComplete(operation);
	}

	@Override
	public boolean validateKey(ModificationKey key) {
		return _operationOwnerDelegate.validateKey(key);
	}
	
	public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal() {
		return _changedSignal;
	}
	
	/**
	 * Start an asynchronous operation to authenticate with the given credentials.
	 * @param username
	 * @param password
	 * @return a handle to the asynchronous task, or null if none was started
	 */
	public SignInOperation signIn(String username, String password) {
		SignInOperation operation = null;
		
		// If any operation is current, including a sign-out, no sign-in is created and null is
		// returned.
		if (getCurrentStateChangingOperation() == null) {
			operation = _operationFactory.createSignIn(this, username, password);
			try {
				operation.start(_executor);
			} catch (Operation.DoubleStartException e) {
				DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
				operation = null;
			}
			
		}
		return operation;
	}

    public SignOutOperation signOut() {
        SignOutOperation operation = null;

        // Same check as signIn: a running sign-in or sign-out makes this return null.
        if (getCurrentStateChangingOperation() == null) {
            operation = _operationFactory.createSignOut(this);
            try {
                operation.start(_executor);
            } catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
                operation = null;
            }

        }
        return operation;
    }

	/**
	 * @return boolean true, if user is signed in, false otherwise
	 */
	public boolean isSignedIn() {
		// No state is cached here; each call asks the provider.
		return _authenticationProvider.isAuthenticated();
	}

	/**
	 * true, if authentication is using a WebView
	 * false, if authentication comes from the native device
	 * @return boolean to determine if authentication depends on a WebView
	 */
	public boolean isAuthenticationUsingWebView() {
		return _authenticationProvider.isAuthenticationUsingWebView();
	}
	
	/**
	 * @return boolean true, if authentication is enabled
	 */
	public boolean hasAuthentication() {
		return _authenticationProvider.isAuthenticationEnabled();
	}
	
	public void markRestrictedContentToForceAutoUpdate() {
		// Flags every unversioned collection reference that has a hash to force an auto update,
		// and persists each one in the background; an empty list changes nothing.
		List<UnversionedReference> unversionedReferences = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
		for(UnversionedReference<FilteredCollection> unversionedReference : unversionedReferences){
			unversionedReference.setForceAutoUpdate(true);
			unversionedReference.backgroundPersist();
		}
	}
	public void markRestrictedContentToTryAutoVisibilityUpdateAndTryAutoUpdate() {
		// Runs after a sign-in on the same set of references, setting both try-auto flags instead
		// of forcing an update.
		List<UnversionedReference> unversionedReferences = _databaseUtils.getAllUnversionedReferenceCollectionWithHash();
		for(UnversionedReference<FilteredCollection> unversionedReference : unversionedReferences){
			unversionedReference.setTryAutoVisibilityUpdate(true);
			unversionedReference.setTryAutoUpdate(true);
			unversionedReference.backgroundPersist();
		}
	}

}
