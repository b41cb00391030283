/*
 * Keeps one ongoing foreground notification in step with the pinning queue held by PinManager.
 * Other code calls the static updateNotificationDisplay or updateNotificationProgress, which start
 * this service with an action string. onStartCommand sends that action either to updateOperation,
 * which refreshes title, pending list and progress, or to the progress-only path. A NAVTO action,
 * sent when the notification is tapped, opens the collection. Both update paths read the top entry
 * of the pin stack and stop the service once it is missing or its operation is completed,
 * cancelled or failed. They rebuild the notification only when the cached title, pending titles or
 * progress differ from what was last shown.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.pinning.PinCollectionOperationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

/********************************
 * Foreground service that keeps a single ongoing notification updated
 * with the collection currently being pinned, the pending collections
 * and the download progress.
 ********************************/
public class PinNotificationService extends Service {
    /**
     * Evaluated when the class loads, so the application context must already exist by then;
     * together with CANONICAL_CLASS_NAME it forms the explicit target of every intent routed to
     * this service.
     */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    static final String CANONICAL_CLASS_NAME = PinNotificationService.class.getCanonicalName();

    private final String NOTIFICATION_SUBTEXT = MainApplication.getResourceString(R.string.pin_notification_subtext);
    /**
     * Caps how many pending titles the inbox style lists individually before the oldest ones
     * collapse.
     */
    private final int MAX_LARGE_NOTIFICATION_LINES = 4;

    /**
     * Static so the static update methods can send intents without an instance; it is set by the
     * static injection, not by the constructor.
     */
    @Inject
    static PinUtils _pinUtils;

    @Inject
    PinManager _pinManager;

    private NotificationCompat.Builder _notificationBuilder = null;
    private String _title = null;
    /**
     * Last progress pushed to the builder; -1 in both marks the indeterminate state, so repeated
     * null progress does not re-notify.
     */
    private long _maxProgress = 0;
    private long _currentProgress = 0;
    /**
     * Titles of the pending stack as last rendered, in stack order; null until the first update,
     * which forces the first comparison to count as changed.
     */
    private List<String> _pendingCollections = null;

    public PinNotificationService() {
        super();
        // Fills _pinManager through the application graph before onCreate runs, because the system
        // creates services through this no-argument constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        DpsLog.i(DpsLogCategory.PINNING, "Pin notification service %d created.", this.hashCode());

        // Persistent notification initialization
        _notificationBuilder = _pinUtils.createNotificationBuilder(this);
        // Ongoing, low priority and public visibility make this a non-dismissable progress
        // notification that can be shown on the lock screen.
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        _notificationBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        _notificationBuilder.setPriority(Notification.PRIORITY_LOW);

        _notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        _notificationBuilder.setTicker("");
        _notificationBuilder.setContentText(NOTIFICATION_SUBTEXT);

        // Fills title, pending list and progress before the first build. Because _title is still
        // null, the title check always passes on this first call.
        updateOperation();

        // This starts and registers this service in the foreground of the OS.
        startForeground(111, _notificationBuilder.build());
    }

    /***
     * External API for updating the pinning notification display.
     */
    public static void updateNotificationDisplay() {
        // Starting the service delivers this action to onStartCommand; if the service is not
        // running it is created first, so onCreate also runs an update.
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_DISPLAY", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }

    /***
     * External API for updating the pinning notification progress.
     */
    public static void updateNotificationProgress() {
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_PROGRESS", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }

    /**
     * Full refresh of the notification from the top of the pin stack. Each part is compared with
     * the cached fields, and notify is called only if at least one part changed.
     */
    private void updateOperation() {
        PinManager.CollectionToPin collectionToPin = _pinManager.getTopPinCollection();
        PinCollectionOperationList operation = collectionToPin == null ? null : collectionToPin.getOperation();

        if (collectionToPin == null || operation == null) {
            _title = null;
            this.stopSelf();
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
        } else {
            OperationState state = operation.getState();
            switch (state) {
                case COMPLETED:
                case CANCELLED:
                case FAILED:
                    DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                    this.stopSelf();
                    return;
                default:
                    boolean shouldUpdate = false;
                    String title = collectionToPin.collection.getTitle() == null ? "" : collectionToPin.collection.getTitle();

                    // A null collection title is treated as "", so it never equals a null _title;
                    // after a reset the intent and title are always set again.
                    if (!title.equals(_title)) {
                        Intent intent = _pinUtils.getNavToIntent(collectionToPin.collection);
                        // Route the intent explicitly to this service.
                        intent.setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME);

                        // The navto intent carries the collection URI as data, so each collection
                        // gets a distinct PendingIntent; with flags 0 an existing matching one is
                        // reused.
                        _notificationBuilder.setContentIntent(PendingIntent.getService(this, 0, intent, 0));

                        _title = title;
                        _notificationBuilder.setContentTitle(_title);
                        shouldUpdate = true;
                    }

                    Stack<PinManager.CollectionToPin> pendingCollectionsClone = _pinManager.getPendingCollectionsClone();

                    boolean pendingChanged = false;
                    // A size change alone marks the list as changed; otherwise the titles are
                    // compared index by index, and TextUtils.equals treats two null titles as
                    // equal.
                    if (_pendingCollections == null || pendingCollectionsClone.size() != _pendingCollections.size()) {
                        pendingChanged = true;
                    } else {
                        for (int i = 0; i < pendingCollectionsClone.size(); i++) {
                            if (!TextUtils.equals(_pendingCollections.get(i), pendingCollectionsClone.get(i).collection.getTitle())) {
                                pendingChanged = true;
                            }
                        }
                    }

                    if (pendingChanged) {
                        _pendingCollections = new ArrayList<>();
                        for (PinManager.CollectionToPin pendingCollection : pendingCollectionsClone) {
                            _pendingCollections.add(pendingCollection.collection.getTitle());
                        }

                        // With one or no pending entries the style stays empty, and setNumber(0)
                        // below clears the count.
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        if (_pendingCollections.size() > 1) {
                            inboxStyle.setSummaryText(NOTIFICATION_SUBTEXT);

                            int numberOfLinesToAdd = Math.max(0, (_pendingCollections.size() - 1) - MAX_LARGE_NOTIFICATION_LINES);
                            for (int i = _pendingCollections.size() - 2; i >= numberOfLinesToAdd; i--) {
                                inboxStyle.addLine(_pendingCollections.get(i));
                            }

                            // Exactly one older title left over is shown as itself; more than one
                            // is replaced by a single ellipsis line.
                            if (numberOfLinesToAdd == 1) {
                                inboxStyle.addLine(_pendingCollections.get(0)); // just add the line
                            } else if (numberOfLinesToAdd > 1) {
                                inboxStyle.addLine("...");
                            }
                        }

                        _notificationBuilder.setStyle(inboxStyle);

                        if (_pendingCollections.size() > 1) {
                            _notificationBuilder.setNumber(_pendingCollections.size());
                        } else {
                            _notificationBuilder.setNumber(0);
                        }

                        shouldUpdate = true;
                    }

                    // updateProgress is placed first so it always runs and updates its cache; with
                    // "shouldUpdate ||" first it would be skipped whenever the title or list had
                    // already changed.
                    shouldUpdate = updateProgress(operation) || shouldUpdate;

                    if (shouldUpdate) {
                        // Cancels any completed or failed notification that PinUtils posted for
                        // this collection, keyed by its entity id hash, so it does not sit next to
                        // the ongoing one.
                        _pinUtils.dismissSwipeableDownloadNotification(collectionToPin.collection);
                        NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
                        // Uses the same id as startForeground, so this replaces the foreground
                        // notification rather than adding a second one.
                        notificationManager.notify(111, _notificationBuilder.build());
                        DpsLog.d(DpsLogCategory.PINNING, "Pin notification changed. Updating pin notification with new text and state \"%s\" - \"%s\"",
                                title, state);
                    }
            }
        }
    }

    /**
     * Lighter path for frequent progress ticks: it applies the same stop rules as updateOperation
     * but leaves the title and pending list untouched.
     */
    private void updateProgress() {
        PinManager.CollectionToPin collectionToPin = _pinManager.getTopPinCollection();
        PinCollectionOperationList operation = collectionToPin == null ? null : collectionToPin.getOperation();

        if (collectionToPin == null || operation == null) {
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            this.stopSelf();
        } else {
            switch (operation.getState()) {
                case COMPLETED:
                case CANCELLED:
                case FAILED:
                    DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                    this.stopSelf();
                    return;
                default:
                    boolean shouldUpdate = updateProgress(operation);

                    if (shouldUpdate) {
                        NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
                        notificationManager.notify(111, _notificationBuilder.build());
                    }
            }
        }
    }

    /**
     * Returns true only when the builder's progress was changed and needs a re-notify. A null
     * progress means indeterminate and is recorded as -1/-1. Otherwise the max and current values
     * are copied and cast to int for setProgress.
     */
    private boolean updateProgress(PinCollectionOperationList operation) {
        OperationProgress progress = operation.getProgress();
        if (progress == null) {
            // The -1 check makes the switch to indeterminate happen once; later null progress
            // returns false until real values arrive.
            if (operation.getState() != OperationState.FAILED &&
                    (_maxProgress != -1 || _currentProgress != -1)) {
                _maxProgress = -1;
                _currentProgress = -1;
                _notificationBuilder.setProgress(0, 0, true);
                DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to indeterminate. %s", operation.getState());
                return true;
            }
        } else {
            long maxProgress = progress.getMaxProgress();
            long currentProgress = progress.getCurrentProgress();

            // For example, a cached 40/100 followed by 40/100 returns false, while 41/100 updates
            // the cache and returns true.
            if (maxProgress != _maxProgress || currentProgress != _currentProgress) {
                _maxProgress = maxProgress;
                _currentProgress = currentProgress;
                _notificationBuilder.setProgress((int) _maxProgress, (int) _currentProgress, false);
                DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to %d / %d.", _currentProgress, _maxProgress);
                return true;
            }
        }

        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        DpsLog.v(DpsLogCategory.PINNING, "Pin notification service %d received action %s", this.hashCode(), action);
        if ("dps.action.UPDATE_PIN_DISPLAY".equals(action)) {
            this.updateOperation();
        } else if ("dps.action.UPDATE_PIN_PROGRESS".equals(action)) {
            this.updateProgress();
        } else if ("dps.action.NAVTO".equals(action)) {
            Uri navtoUri = intent.getData();
            DpsLog.d(DpsLogCategory.PINNING, "Pin notification service received %s", navtoUri);
            // If a CollectionActivity is in front, it navigates in place; otherwise a new activity
            // is launched.
            Activity activity = MainApplication.getCurrentActivity();
            if (activity instanceof CollectionActivity) {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is a CollectionActivity. Calling navto method on it.");
                ((CollectionActivity) activity).navigateTo(navtoUri);
            } else {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is not a CollectionActivity. Starting a new activity for the navto.");
                Intent newIntent = new Intent(this, CollectionActivity.class);
                newIntent.setAction("dps.action.NAVTO");
                newIntent.setData(navtoUri);
                // NEW_TASK is required when starting an activity from a Service context;
                // CLEAR_TASK replaces whatever task was there with the collection view.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(newIntent);
            }
        } else {
            DpsLog.e(DpsLogCategory.PINNING, "Unhandled intent action: %s", action);
        }

        // The system does not recreate the service on its own after killing it; a later update
        // call starts it again.
        return START_NOT_STICKY;
    }
}
