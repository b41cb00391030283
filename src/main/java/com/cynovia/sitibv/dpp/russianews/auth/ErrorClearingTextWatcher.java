package com.cynovia.sitibv.dpp.russianews.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

/**
 * We must create tool-tips only in cases where the user has produced an error.
 * With this text watcher in place, when user edits the fields in error, they
 * can delete those tool-tips before the next Log-In attempt.
 * 
 *
 */
public class ErrorClearingTextWatcher implements TextWatcher {

	private String _errorText = null;
	/**
	 * Stays -1 only until the constructor assigns it.
	 */
	private int    _myViewId = -1;
	private NativeAuthenticationFragment _authFragment = null;

	public ErrorClearingTextWatcher(NativeAuthenticationFragment authFragment, int myViewId, String myError) {
		_authFragment = authFragment;
		_myViewId  = myViewId;
		_errorText = myError;
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit of the watched field, deletions included, so any change clears the
		// shown error. Passes itself and its error text along with the view ID.
		_authFragment.clearTransientError(_myViewId, this, _errorText);
		DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message [%s].", _myViewId, _errorText);
	}

	/**
	 * Only the after-edit callback does anything; this one and beforeTextChanged are empty.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * @return the _errorText
	 */
	public String getErrorText() {
		return _errorText;
	}

}
