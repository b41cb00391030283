/*
 * Shows the pin state of one collection with an icon, a progress wheel and accessibility text, and
 * starts pinning when tapped. The view must be inflated and given postConstruct before
 * setCollection, because that call finds the child views and supplies the manager that
 * updateOperation uses. Three sources drive the display: the manager's operation-added signal, the
 * collection's changed signal, and a running operation's state-change signal. Each handler posts
 * to the UI thread, locks the view and checks that the event still concerns the current collection
 * before it calls one of the four set* methods.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.OperationProgressWheel;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.List;

public class PinView extends FrameLayout {

	/**
	 * Content descriptions that the set* methods put on the whole view; they are separate from the
	 * localized node text the circle button's delegate builds.
	 */
	private final String UNPINNED = "unpinned";
	private final String IN_PROGRESS = "pin in progress";
	private final String ERROR = "error pinning";
	private final String PINNED = "pinned";
	
	/**
	 * Kept so the click handler can cast it to Activity when it opens the pin dialog, so this view
	 * must be inflated with an Activity context.
	 */
	private Context _context = null;
	private PinManager _pinManager = null;
	private ThreadUtils _threadUtils = null;
	private CollectionEvents _collectionEvents;
	private CollectionElement _collectionElement = null;
	/**
	 * The collection every handler compares against by reference; it is read and written under
	 * this view's monitor.
	 */
	private FilteredCollection _collection = null;
	private CircleButton _circleButton = null;
	private OperationProgressWheel _progressWheel = null;
	private ImageView _imageView = null;

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		// The container stays out of the accessibility tree; the circle button is what gets
		// exposed, through the delegate set in postConstruct.
		setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

	}

	public void postConstruct(PinManager pinManager, ThreadUtils threadUtils, CollectionEvents collectionEvents) {
		_pinManager = pinManager;
		_threadUtils = threadUtils;
		_collectionEvents = collectionEvents;
		
		// Registered before any collection is bound; until setCollection runs, the handler's
		// reference check has no current collection to match.
		_pinManager.getOperationAddedSignal().add(_collectionAddedHandler);
		
		_circleButton = (CircleButton) dpsFindViewById(R.id.pinview_circlebutton);
		_circleButton.setOnClickListener(_pinButtonClickListener);
		
		_progressWheel = (OperationProgressWheel) dpsFindViewById(R.id.pinview_progresswheel);
		_progressWheel.setImmediateProgress(0.0f);
		
		_imageView = (ImageView) dpsFindViewById(R.id.pinview_icon);

		ViewCompat.setAccessibilityDelegate(_circleButton, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				CharSequence text = null;
				FilteredCollection collection = null;
				// Copies the field under the lock so that the rest of the method sees one
				// collection even if setCollection runs at the same time.
				synchronized(PinView.this){
					collection = _collection;
				}
				// For a hidden view or an unbound one, the node keeps its default text.
				if(getVisibility() == View.VISIBLE && collection != null) {	//ensure view is not hidden
					PinCollectionOperationList op = _pinManager.getPinOperation(collection);
					Context context = MainApplication.getAppContext();
					// With no operation, the stored pin state decides; the in-progress branch
					// reports 0 percent because nothing here supplies a progress value.
					if(op == null) {
						if(collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
							text = context.getString(R.string.pin_state_pinned);
						} else if(collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
							int progress = 0;
							text = context.getString(R.string.pin_state_in_progress, progress);
						} else if(collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
							text = context.getString(R.string.pin_state_unpinned);
						} else {
							DpsLog.e(DpsLogCategory.PINNING, "Unable to determine pin state of collection for accessibility");
						}
					} else {
						switch(op.getState()) {
							case FAILED:
								text = context.getString(R.string.pin_state_failed);
								break;
							case COMPLETED:
								text = context.getString(R.string.pin_state_pinned);
								break;
							default: 
								OperationProgress progress = op.getProgress();
								// The progress percent is a fraction: 0.42 becomes 42, and a null
								// progress is reported as 0.
								text = context.getString(R.string.pin_state_in_progress, progress == null ? 0 : (int)(progress.getProgressPercent() * 100.0));
								break;
						}
					}

					// If no branch matched, text stays null and the node text is left unchanged.
					if(!TextUtils.isEmpty(text)) {
						info.setText(text);
					}
					
				}
			}
		});
	}
	
	View dpsFindViewById(int id) {
		return findViewById(id);
	}
	
	/**
	 * Rebinds the view: it moves the changed handler from the old collection to the new one, asks
	 * the manager to pin a collection already marked in progress, then refreshes the display. It
	 * must run on the main thread because updateOperation throws otherwise, and a null collection
	 * shows unpinned.
	 */
	public synchronized void setCollection(CollectionElement collectionElement, FilteredCollection collection) {
		_collectionElement = collectionElement;
		
		// Unhooking first stops a previous collection's changes from reaching a reused view.
		if(_collection != null) {
			_collection.getChangedSignal().remove(_collectionChangedHandler);
		}

		_collection = collection;

		if(_collection != null) {
			DpsLog.d(DpsLogCategory.PINNING, "Setting collection to PinView %s", _collection.getName());
			
			_collection.getChangedSignal().add(_collectionChangedHandler);

			if(_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
				_pinManager.pinCollection(collectionElement, collection);
			}
		}

		updateOperation();
	}

	/**
	 * A running operation takes precedence over the stored state. The view subscribes to it and
	 * dispatches once at once, so it shows the current state without waiting for the next change.
	 * Without an operation, PINNED is checked before PINNED_WITH_ERROR, and anything else shows
	 * unpinned.
	 */
	private synchronized void updateOperation() {
		if(!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must be called from main thread.");
		}

		if(_collection == null) {
			setUnpinned();
		} else {
			PinCollectionOperationList op = _pinManager.getPinOperation(_collection);
			
			if(op != null) {
				op.getStateChangeSignal().add(_operationStateChangeHandler);
				_operationStateChangeHandler.onDispatch(op);
				return;
			} else {
				if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
					setPinned();
				} else if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
					setFailed();
				} else {
					setUnpinned();
				}
			}
		}
	}

	/**
	 * Fires for operations added for any collection; only one whose collection is the same
	 * reference as the bound one triggers a refresh, posted to the UI thread because
	 * updateOperation requires the main thread.
	 */
	private final Signal.Handler<FilteredCollection> _collectionAddedHandler = new Signal.Handler<FilteredCollection>() {
		@Override
		public void onDispatch(final FilteredCollection collection) {
			synchronized(PinView.this) {
				if(collection == _collection) {
					_threadUtils.runOnUiThread(new Runnable() {
						public void run() {
							updateOperation();
						}
					});
				}
			}
		}
	};

	/**
	 * One instance is shared by every operation this view subscribes to. It removes itself once an
	 * operation is done, and the cast relies on updateOperation subscribing only
	 * PinCollectionOperationList instances.
	 */
	private final Signal.Handler<Operation<OperationProgress>> _operationStateChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
		@Override
		public void onDispatch(Operation<OperationProgress> operation) {
			if(operation.isDone()) {
				operation.getStateChangeSignal().remove(this);
			}

			final PinCollectionOperationList pinOperation = (PinCollectionOperationList)operation;

			_threadUtils.runOnUiThread(new Runnable() {
				public void run() {
					synchronized(PinView.this) {
						// The view may have been rebound between dispatch and run, so updates from
						// another collection's operation are dropped.
						if(pinOperation.getCollection() == _collection) {
							// FAILED and COMPLETED also make an announcement, CANCELLED shows
							// unpinned, and every other state counts as running, with the wheel
							// following the operation.
							switch(pinOperation.getState()) {
							case FAILED:
								setFailed();
								_circleButton.announceForAccessibility(MainApplication.getAppContext().getString(R.string.pin_announce_failed));
								break;
							case COMPLETED:
								setPinned();
								_circleButton.announceForAccessibility(MainApplication.getAppContext().getString(R.string.pin_state_pinned));
								break;
							case CANCELLED:
								setUnpinned();
								break;
							default:
								setPinInProgress(pinOperation);
								break;
							}
						}
					}
				}
			});
		}
	};

	/**
	 * Reacts only to "pinState" changes, posting one runnable for each matching entry in the list.
	 */
	private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Collection>> collectionChangeList) {
			for(PropertyChange<Collection> change : collectionChangeList) {
				if("pinState".equals(change.getPropertyName())) {
					_threadUtils.runOnUiThread(new Runnable() {
						public void run() {
							synchronized(PinView.this) {
								if(_collection != null) {
									if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED)) {
										setPinned();
									} else if(_collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR)) {
										setFailed();
									} else if(!_collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS)) {
										setUnpinned();
									}
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * A null collection is only logged. Without the NONE flag, the dialog opens; with it, pinning
	 * starts and a download start is tracked.
	 */
	private final OnClickListener _pinButtonClickListener = new OnClickListener() {
		public void onClick(View v) {
			if(_collection == null) {
				DpsLog.e(DpsLogCategory.PINNING, "Collection was null when pin icon was clicked.");
			} else if(!_collection.isPinStateSet(FilteredCollection.PinState.NONE)) {
				PinCollectionDialogFragment.showDialog((Activity)_context, _collectionElement, _collection);
			} else {
				_pinManager.pinCollection(_collectionElement, _collection);
				_collectionEvents.trackDownloadStart(_collection);
			}
		}
	};

	/**
	 * Unpinned and failed reset the wheel to 0, pinned fills it to 1, and in progress hands the
	 * operation to the wheel instead of setting a value.
	 */
	private void setUnpinned() {
		DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to unpinned.");		
		_imageView.setImageResource(R.drawable.pin_state_unpinned);
		_progressWheel.setOperation(null);
		_progressWheel.setImmediateProgress(0.0f);
		
		setContentDescription(UNPINNED);
	}

	private void setPinInProgress(Operation operation) {
		DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to pin in progress.");		
		_imageView.setImageResource(R.drawable.pin_state_in_progress);
		_progressWheel.setOperation(operation);
		
		setContentDescription(IN_PROGRESS);
	}

	private void setPinned() {
		DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to pinned.");		
		_imageView.setImageResource(R.drawable.pin_state_pinned);
		_progressWheel.setOperation(null);
		_progressWheel.setImmediateProgress(1.0f);
		
		setContentDescription(PINNED);
	}

	private void setFailed() {
		DpsLog.d(DpsLogCategory.PINNING, "Setting PinView to failed.");		
		_imageView.setImageResource(R.drawable.pin_state_failed);
		_progressWheel.setOperation(null);
		_progressWheel.setImmediateProgress(0.0f);

		setContentDescription(ERROR);
	}
}
