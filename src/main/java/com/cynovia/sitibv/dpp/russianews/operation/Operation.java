package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Base for background work driven through INITIALIZED, ACTIVE, PAUSED, CANCELLED, COMPLETED and
 * FAILED. A run ends by counting down _operationLatch once, which releases waitForCompletion.
 */
public abstract class Operation<T> implements Runnable {

	/**
	 * Counted down by triggerCompletion only. resume replaces it once it has reached zero, so
	 * callers that wait after a restart block for the new run.
	 */
	private CountDownLatch _operationLatch = new CountDownLatch(1);
	protected AtomicBoolean _started = new AtomicBoolean(false);
	private String _id = null;
	private Object _stateLock = new Object();
	private OperationState _state = OperationState.INITIALIZED;
	private Throwable _throwable = null;
	protected T _progress = null;
	protected boolean _isCancelable = false;
	protected boolean _isPausable = false;
	protected boolean _isDeterminate = false;
	protected ModificationKey _key = null;
	protected final Object _idLock = new Object();
	protected final Object _throwableLock = new Object();
	protected final Object _progressLock = new Object();

	protected OperationOwner _owner;
	@Inject BackgroundExecutor _executor;
	@Inject OperationManager _operationManager;
	@Inject SignalFactory _signalFactory;
	@Inject ThreadUtils _threadUtils;

	private final boolean _isStateChanging;
	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

	protected Operation(boolean isStateChanging) {

		_isStateChanging = isStateChanging;
	}

	/**
	 * Must run after injection and before any signal getter is used. The signals need the injected
	 * _signalFactory, so they cannot be built in the constructor, and the getters return null
	 * until this runs.
	 */
	public void postConstruct() {

		_workDoneSignal = _signalFactory.createSignal();
		_removedSignal = _signalFactory.createSignal();
		_progressSignal = _signalFactory.createSignal();
		_stateChangeSignal = _signalFactory.createSignal();
		_operationManager.registerOperation(this);
	}

	/**
	 * Set the owner of this operation and register the operation with it.
	 *
	 * @param owner New operation owner.
	 * @param waitForPreviousOwnerRemoval Set to true to block until the owner has no
	 *                                    state-changing operation in progress before
	 *                                    registering. Must not be called from the
	 *                                    main thread in that case.
	 */
	public void setOwner(OperationOwner owner, boolean waitForPreviousOwnerRemoval) {

		// A null owner is ignored and any previous owner is kept.
		if (owner != null) {
			_owner = owner;
			if (!waitForPreviousOwnerRemoval) {
				_owner.registerOperation(this);
			}
			else {
				if (_threadUtils.isMainThread()) {
					throw new CalledFromWrongThreadException("Do not call setOwner from the main thread. It is a blocking call.");
				}

				Operation<?> stateChangingOperation;
				boolean interrupted = false;
				do {
					// The check and the registration share one block on the owner. Another caller
					// locking the same owner cannot slip in between them.
					synchronized (_owner) {
						stateChangingOperation = _owner.getCurrentStateChangingOperation();
						if (stateChangingOperation == null) {
							_owner.registerOperation(this);
						}
					}
					if (stateChangingOperation != null) {
						try {
							DpsLog.w(DpsLogCategory.OPERATIONS, "%s waiting for completion of operation %s", this, stateChangingOperation);
							// The wait happens outside the owner lock. Failures and interrupts do
							// not end it: the loop checks again until registration succeeds. An
							// interrupt is restored once registered.
							stateChangingOperation.waitForCompletion();
						}
						catch (OperationException e) {
							// keep trying
						}
						catch (InterruptedException e) {
							interrupted = true;
						}
					}
				} while (stateChangingOperation != null);
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public void setOwner(OperationOwner owner) {

		setOwner(owner, false);
	}

	/**
	 * Starts this task asynchronously
	 *
	 * @throws DoubleStartException if the operation has already been started
	 */
	public void start(Executor executor) throws DoubleStartException {

		// getAndSet lets only the first of several concurrent callers through.
		if (_started.getAndSet(true)) {
			throw new DoubleStartException("An Operation can't be started more than once");
		}

		executor.execute(this);
	}

	/**
	 * Starts this task asynchronously
	 *
	 * @throws DoubleStartException if the operation has already been started
	 */
	public void start() throws DoubleStartException {

		start(_executor);
	}

	/**
	 * Executed by the executor once the operation is started. Runs doWork()
	 * and handles the resulting state and completion.
	 */
	@Override
	public void run() {

		Thread currentThread = Thread.currentThread();
		// The pool thread's own name is saved so it can be put back once the work ends.
		String threadPoolName = currentThread.getName();

		String threadName = getThreadDescription();
		if (threadName == null) {
			currentThread.setName(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));
		}
		else {
			currentThread.setName(getClass().getSimpleName() + "@" + threadName);
		}
		// This is also set when the executor reaches run directly. triggerCompletion reads and
		// clears it so work-done is sent once per run.
		_started.set(true);

		// BEGIN Operation base logic
		try {
			// Any state but INITIALIZED means a pause or cancel came first. This call blocks while
			// paused and throws if cancelled. ACTIVE, which resume sets before starting, passes
			// straight through.
			if (!compareAndSetState(OperationState.INITIALIZED, OperationState.ACTIVE)) {
				checkForInterruption();
			}
			doWork();
			// A pause during doWork is waited out here before the move to COMPLETED is retried. A
			// cancel throws instead.
			if (!compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED)) {
				checkForInterruption();
				compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED);
			}
		}
		catch (CancellationException e) {
			// PausedException is a CancellationException, so one that escapes doWork also ends in
			// CANCELLED.
			setState(OperationState.CANCELLED);
		}
		catch (Throwable e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);

			// The throwable is stored before FAILED is set, so state listeners already see it
			// through getThrowable.
			synchronized (_throwableLock) {
				_throwable = e;
			}
			setState(OperationState.FAILED);
			cleanUp();
		}

		try {
			// Runs for every outcome. A second completion is only logged here.
			triggerCompletion();
		}
		catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}
		// END Operation base logic

		currentThread.setName(threadPoolName);
	}

	/**
	 * Requires an owner: _owner is used without a null check.
	 */
	protected void triggerCompletion() throws OperationException {

		// getAndSet(false) dispatches work-done only for a run that actually started. A cancel
		// before start skips it.
		if (_started.getAndSet(false)) {
			_workDoneSignal.dispatch(this);
		}

		if (_operationLatch.getCount() == 0) {
			throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "triggerCompletion has already been called!");
		}

		// Owner, manager and removed listeners are all told before the latch opens. Code returning
		// from waitForCompletion therefore sees the operation already removed.
		_owner.operationComplete(this);
		_operationManager.operationComplete(this);
		_removedSignal.dispatch(this);
		_operationLatch.countDown();
	}

	/**
	 * Overridable String label used for thread and other naming schemes
	 *
	 * @return Returns null if not overridden
     */
	protected String getThreadDescription() {

		return null;
	}

	/**
	 * Synchronized because waitForResume calls wait(), which needs the monitor of this.
	 */
	protected synchronized void checkForInterruption(boolean throwOnPause) throws InterruptedException {

		if (wasInterrupted()) {
			if (isPaused()) {
				try {
					// If an Operation is paused and you wish to know if it
					// has been paused one can choose to pass a true value
					// for throwOnPause when calling checkForInterruption().
					// If a pause has been issued an exception will be thrown
					// signalling to the Operation it has been requested that
					// the task be paused. If the behavior of waiting
					// for resume() is desired pass a false value for throwOnPause.
					//
					if (throwOnPause) {
						throw new PausedException();
					}

					waitForResume();
				}
				catch (InterruptedException e) { // catch any interruption caused by a cancel() call
					// wait() is interrupted either by cancel or by a plain thread interrupt. Only
					// a cancel turns into cleanUp plus CancellationException.
					if (isCancelled()) {
						cleanUp();
						throw new CancellationException();
					}
					throw e;
				}
			}
			else if (isCancelled()) {
				cleanUp();
				throw new CancellationException();
			}
		}
	}

	protected void checkForInterruption() throws InterruptedException {

		checkForInterruption(false);
	}

	/**
	 *
	 * @return
	 *      true if the operation has been paused or cancelled.
	 */
	protected boolean wasInterrupted() {

		synchronized (_stateLock) {
			return _state == OperationState.PAUSED || _state == OperationState.CANCELLED;
		}
	}

	/**
	 * Blocks while this task is paused until resume() or cancel() wakes it.
	 *
	 * @throws InterruptedException if the task was cancelled while waiting
	 */
	protected void waitForResume() throws InterruptedException {

		// Must be called holding the monitor of this. The loop re-checks after every wake-up,
		// including spurious ones.
		while (getState() == OperationState.PAUSED) {
			wait();

			// a cancel also wakes the waiting thread; stop waiting in that case
			synchronized (_stateLock) {
				if (_state == OperationState.CANCELLED) {
					throw new InterruptedException("Operation was halted via cancel");
				}
			}
		}
	}

	protected abstract void doWork() throws Throwable;

	/**
	 * Track the current progress of this task and dispatch the progress signal.
	 */
	protected void updateProgress(T progress) {

		synchronized (_progressLock) {
			setProgress(progress);
			// The signal is sent on the executor. Listeners may read a later value than the one
			// passed.
			_executor.execute(new Runnable() {
				@Override
				public void run() {

					// Null until postConstruct has run.
					if (_progressSignal != null) {
						_progressSignal.dispatch(Operation.this);
					}
				}
			});
		}
	}

	/**
	 * Sets the progress of this task. This method does *not* invoke the progress signal.
	 */
	protected void setProgress(T progress) {

		synchronized (_progressLock) {
			_progress = progress;
		}
	}

	protected void cleanUp() {

		/* OVERRIDE ME */
	};

	public boolean compareAndSetState(OperationState compareTo, OperationState newState) {

		synchronized (_stateLock) {
			boolean result;
			if (_state.equals(compareTo)) {
				// setState takes _stateLock again; Java monitors are reentrant.
				setState(newState);
				result = true;
			}
			else {
				// Failed
				result = false;
			}
			return result;
		}
	}

	public boolean pause() {

		synchronized (_stateLock) {
			boolean result = true;
			// Pausing twice counts as success. Only the state changes: the worker stops at its
			// next checkForInterruption.
			if (!_state.equals(OperationState.PAUSED)) {
				if (_isPausable && (_state.equals(OperationState.ACTIVE) || _state.equals(OperationState.INITIALIZED))) {
					setState(OperationState.PAUSED);
				} else {
					result = false;
				}
			}
			return result;
		}
	}

	public boolean resume() {

		boolean result = false;

		// Locks this, then _stateLock, the same order checkForInterruption uses. Keep it to avoid
		// deadlock.
		synchronized (this) {
			synchronized (_stateLock) {
				if (_state.equals(OperationState.ACTIVE)) {
					return true;
				}
				else if (_state.equals(OperationState.PAUSED)) {
					setState(OperationState.ACTIVE);
					notifyAll(); // de-lock state wait
					result = true;
				}
				else if (isDone()) {
					DpsLog.w(DpsLogCategory.OPERATIONS, "Attempting to resume an Operation that is %s: %s", _state.toString(), this.toString());
					return false;
				}
			}
		}

		// Starts an operation that never ran, whether it was INITIALIZED or paused before start.
		// Done states have already returned false.
		if (!_started.get()) { // If we are resuming something that hasn't been started yet...
			try {
				setState(OperationState.ACTIVE);
				_throwable = null;
				if (_operationLatch.getCount() == 0) {
					_operationLatch = new CountDownLatch(1);
				}
				start(_executor);
				result = true;
			}
			catch (DoubleStartException e) {
				DpsLog.w(DpsLogCategory.OPERATIONS, e, "Tried to start this operation [%s], but it was already started.", this);
			}
		}

		return result;
	}

	public boolean cancel() {

		boolean result = false;
		// A non-cancelable or already done operation is left untouched and false is returned.
		if (_isCancelable) {
			synchronized (_stateLock) {
				if (isDone()) {
					return result;
				}
				setState(OperationState.CANCELLED);
			}

			// No worker will see this cancel, so cleanup and completion happen here. The latch
			// check avoids a double completion.
			if (!_started.get()) {
				cleanUp();
				if (_operationLatch.getCount() > 0){
					try {
						triggerCompletion();
					}
					catch (OperationException e) {
						DpsLog.e(DpsLogCategory.OPERATIONS, e);
					}
				}
			}
			else {
				// Wakes a worker blocked in waitForResume, which then sees CANCELLED and throws.
				synchronized (this) { // de-lock state wait
					notifyAll();
				}
			}
			result = true;
		}

		return result;
	}

	public String getId() {

		synchronized (_idLock) {
			return _id;
		}
	}

	public void setId(String value) {

		synchronized (_idLock) {
			_id = value;
		}
	}

	public OperationState getState() {

		synchronized (_stateLock) {
			return _state;
		}
	}

	protected OperationState setState(OperationState newState) {

		synchronized (_stateLock) {
			OperationState oldState = _state;
			if (!_state.equals(newState)) {
				_state = newState;
				// Listeners run later on the executor and read getState then, so they may see a
				// newer state. Setting the current state again sends nothing.
				_executor.execute(new Runnable() {

					@Override
					public void run() {

						if (_stateChangeSignal != null) {
							_stateChangeSignal.dispatch(Operation.this);
						}
					}
				});
			}

			return oldState;
		}
	}

	protected OperationState setState(OperationState newState, Throwable throwable) {

		// Stored before the state changes so state listeners can read it.
		synchronized (_throwableLock) {
			_throwable = throwable;
		}

		return setState(newState);
	}

	public boolean isActive() {

		return getState() == OperationState.ACTIVE;
	}

	public boolean isCancelled() {

		return getState() == OperationState.CANCELLED;
	}

	public boolean isPaused() {

		return getState() == OperationState.PAUSED;
	}

	/**
	 * True for COMPLETED and every state declared after it in OperationState.
	 */
	public boolean isDone() {

		return getState().compareTo(OperationState.COMPLETED) >= 0;
	}

	public T getProgress() {

		synchronized (_progressLock) {
			return _progress;
		}
	}

	public Throwable getThrowable() {

		synchronized (_throwableLock) {
			return _throwable;
		}
	}

	public boolean isStateChanging() {

		return _isStateChanging;
	}

	/**
	 * Only call this from a background or worker thread.
	 */
	public void waitForCompletion() throws OperationException, InterruptedException {

		// Failure is not reported here. Check getState and getThrowable afterwards.
		_operationLatch.await();
	}

	public Signal<Operation<T>> getWorkDoneSignal() {

		return _workDoneSignal;
	}

	public Signal<Operation<T>> getStateChangeSignal() {

		return _stateChangeSignal;
	}

	public Signal<Operation<T>> getRemovedSignal() {

		return _removedSignal;
	}

	public Signal<Operation<T>> getProgressSignal() {

		return _progressSignal;
	}

	public void provideKey(ModificationKey key) {

		_key = key;
	}

	public static class DoubleStartException extends Exception {

		private static final long serialVersionUID = 8758051277016709586L;

		public DoubleStartException(String detailMessage) {

			super(detailMessage);
		}
	}

	/**
	 * Thrown by checkForInterruption(true) when the operation is paused.
	 */
	public static class PausedException extends CancellationException {

		private static final long serialVersionUID = 1L;
	}
}
