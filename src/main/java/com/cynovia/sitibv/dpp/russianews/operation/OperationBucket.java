/*
 * Runs a batch of child operations as one pausable, cancelable operation. doWork asks each item
 * whether work is needed and submits those that need it. It hooks state and removal handlers onto
 * every child, then blocks on a latch that the removal handler counts down as each child ends
 * cancelled, completed or failed. A failing child marks the bucket FAILED with the child's
 * throwable and cancels the rest. Child progress is folded into one OperationBucketProgress, and
 * pause, resume and cancel are passed on to the children still pending. The pending list and the
 * latch are guarded by the bucket's own monitor, and the listener map by itself.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.signal.Signal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

public abstract class OperationBucket extends Operation<OperationProgress> {

	/**
	 * needsToPerformOperation decides whether an item is submitted at all; submitOperation returns
	 * the child operation, which reports progress through the given listener.
	 */
	public interface OperationBucketItem {

		boolean needsToPerformOperation();
		Operation submitOperation(FileListDownloadOperation.DownloadTaskProgressListener progressListener) throws Exception;
	}

	private final ArrayList<Operation> _pendingOperations = new ArrayList<>();
	/**
	 * Volatile because doWork replaces it while the removal handler, which may run on another
	 * thread, counts it down.
	 */
	private volatile CountDownLatch _pendingOperationLatch = null;

	/**
	 * Weak keys let a listener entry drop out once its key is no longer referenced elsewhere.
	 */
	private final WeakHashMap<Object, OperationChildItemListener> _listeners = new WeakHashMap<>();

	private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {

		@Override
		public void onDispatch(Operation<OperationProgress> operation) {

			OperationState state = operation.getState();
			synchronized (_listeners) {
				for (OperationChildItemListener listener : _listeners.values()) {
					listener.onOperationChildItemStateChange(operation, state);
				}
			}
		}
	};

	private final Signal.Handler<Operation<OperationProgress>> _removedHandler = new Signal.Handler<Operation<OperationProgress>>() {

		@Override
		public void onDispatch(Operation<OperationProgress> operation) {
			// Children still INITIALIZED, ACTIVE or PAUSED fall through untouched, so the
			// immediate call from doWork only counts children that have already ended.
			switch (operation.getState()) {
				case CANCELLED:
				case COMPLETED:
					synchronized (OperationBucket.this) {
						_pendingOperations.remove(operation);
						operation.getRemovedSignal().remove(_removedHandler);
						_pendingOperationLatch.countDown();
					}
					break;
				case FAILED:
					setState(OperationState.FAILED, operation.getThrowable());
					ArrayList<Operation> pendingOperations;
					synchronized (OperationBucket.this) {
						_pendingOperations.remove(operation);
						operation.getRemovedSignal().remove(_removedHandler);
						_pendingOperationLatch.countDown();
						// Cancelling a child may run this handler for it, and the handler removes
						// from the list, so the cancels walk a copy taken under the lock.
						pendingOperations = (ArrayList<Operation>)_pendingOperations.clone();
					}

					for (Operation pendingOperation : pendingOperations) {
						pendingOperation.cancel();
					}
					break;
			}
		}
	};

	private final FileListDownloadOperation.DownloadTaskProgressListener _progressListener = new FileListDownloadOperation.DownloadTaskProgressListener() {

		@Override
		public void onTaskProgressChanged(Operation<OperationProgress> operation, File destinationParent, long bytesDownloaded) {

			// Reuses the current aggregate or starts a new one; each child's latest values replace
			// its earlier ones, and updateProgress stores the result and dispatches the progress
			// signal on the executor.
			OperationBucketProgress progress = (OperationBucketProgress)_progress;
			if (progress == null) {
				progress = new OperationBucketProgress();
			}

			progress.updateOperationProgress(operation);
			updateProgress(progress);
		}
	};

	protected abstract OperationBucketItem[] getItems();
	protected abstract FileListDownloadProgress getInitialDownloadProgress();
	protected abstract void onOperationSuccess();
	protected abstract void onOperationFailure();

	/**
	 * Not state-changing; both pause and cancel are allowed, and the base class checks these
	 * flags.
	 */
	public OperationBucket() {

		super(false);
		_isPausable = true;
		_isCancelable = true;
	}

	@Override
	public void doWork() throws Throwable {

		try {
			checkForInterruption();
			OperationBucketItem[] items =  getItems();
			updateProgress(getInitialDownloadProgress());
			ArrayList<Operation> pendingOperations = new ArrayList<>();

			for (OperationBucketItem item : items) {
				if (item.needsToPerformOperation()) {
					Operation operation = item.submitOperation(_progressListener);
					pendingOperations.add(operation);
				}
			}

			if (pendingOperations.isEmpty()) {
				return;
			}

			synchronized (this) {
				try {
					// Checked again under the monitor so that a cancel arriving during submission
					// also cancels the children just submitted; a pause waits here, since
					// checkForInterruption waits for resume unless told to throw.
					checkForInterruption();
				}
				catch (CancellationException e) {
					for (Operation operation : pendingOperations) {
						operation.cancel();
					}
					throw e;
				}
				// One count per child; the removal handler counts down as each child reaches
				// CANCELLED, COMPLETED or FAILED.
				_pendingOperationLatch = new CountDownLatch(pendingOperations.size());
				_pendingOperations.clear();
				for (Operation operation : pendingOperations) {
					operation.getStateChangeSignal().add(_stateChangeHandler);
					// Listeners get each child's current state now, because a change made before
					// the handler was attached would not be signalled.
					_stateChangeHandler.onDispatch(operation);
					operation.getRemovedSignal().add(_removedHandler);
					_pendingOperations.add(operation);
					// A child that ended before its handler was attached is removed and counted
					// here.
					_removedHandler.onDispatch(operation);
				}
			}

			// wait outside the lock so the removed handler can count down
			try {
				_pendingOperationLatch.await();
			}
			catch (InterruptedException e) {
				// An interrupt ends the wait without calling either the success or the failure
				// hook.
				return;
			}
		}
		catch (Throwable e) {
			// Also reached by the CancellationException thrown on cancel; the rethrow lets run
			// record the bucket as CANCELLED or FAILED.
			onOperationFailure();
			throw e;
		}

		// After a normal wait the bucket is still ACTIVE, because run sets COMPLETED only after
		// doWork returns. FAILED comes from a failed child, and CANCELLED or PAUSED calls neither
		// hook.
		switch (getState()) {
			case ACTIVE:
			case COMPLETED:
				onOperationSuccess();
				break;
			case FAILED:
				onOperationFailure();
				break;
		}
	}

	/**
	 * The new listener is given the current state of every pending child, read from a copy so that
	 * no lock is held during the callbacks.
	 */
	public void addOperationChildItemListener(Object key, OperationChildItemListener listener) {

		synchronized (_listeners) {
			_listeners.put(key, listener);
		}
		List<Operation> pendingOperations;
		synchronized (OperationBucket.this) {
			pendingOperations = (List<Operation>)_pendingOperations.clone();
		}
		for (Operation pendingOperation : pendingOperations) {
			listener.onOperationChildItemStateChange(pendingOperation, pendingOperation.getState());
		}
	}

	public void removeOperationChildItemListener(Object key) {

		synchronized (_listeners) {
			_listeners.remove(key);
		}
	}

	@Override
	public boolean resume() {

		// Holding the monitor keeps the pending list steady while each child is resumed.
		synchronized (this) {
			boolean result;
			if (super.resume()) {
				for (Operation<?> operation : _pendingOperations) {
					operation.resume();
				}
				result = true;
			}
			else {
				result = false;
			}
			return result;
		}
	}

	@Override
	public boolean cancel() {

		ArrayList<Operation> pendingOperations = null;
		boolean cancelled = false;
		try {
			synchronized (this) {
				if (super.cancel()) {
					cancelled = true;
					pendingOperations = (ArrayList<Operation>)_pendingOperations.clone();
					// Returning inside the try releases the monitor before finally cancels the
					// children, so their cancel work runs unlocked.
					return true;
				}
			}
		}
		finally {
			if (cancelled) {
				for (Operation operation : pendingOperations) {
					operation.cancel();
				}
			}
		}
		return false;
	}

	@Override
	public boolean pause() {

		ArrayList<Operation> pendingOperations = null;
		boolean result = false;
		try {
			synchronized (this) {
				// Children are paused from a copy after the monitor is released, as in cancel.
				if (super.pause()) {
					result = true;
					pendingOperations = (ArrayList<Operation>)_pendingOperations.clone();
				}
			}
		}
		finally {
			if (result) {
				for (Operation operation : pendingOperations) {
					operation.pause();
				}
			}
		}
		return result;
	}
}
