/*
 * Provides the notification and service-intent helpers used around pinning, shared as one injected
 * singleton. It starts PinNotificationService with explicit action intents and builds the navto
 * intents that notifications route back to that service. It posts and cancels per-collection
 * completion and failure notifications, keyed by the hash of the collection's entity id. Those
 * notifications get a large icon only if a thumbnail already sits in the Glide disk cache. It also
 * decides which distribution errors count as recoverable.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.pinning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.glide.DpsDiskLruCacheWrapper;
import com.cynovia.sitibv.dpp.russianews.glide.DpsOriginalKey;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.utils.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PinUtils {
    private final SettingsService _settingsService;
    private final BitmapFactory _bitmapFactory;

    @Inject
    public PinUtils(SettingsService settingsService, BitmapFactory bitmapFactory) {
        _settingsService = settingsService;
        _bitmapFactory = bitmapFactory;
    }

    /**
     * The explicit class name means only the named service receives the action. Starting through
     * the application context works whether or not the caller has a live activity.
     */
    public void sendServiceAction(String action, String packageName, String canonicalClassName) {
        DpsLog.d(DpsLogCategory.PINNING, "Sending intent with action %s", action);
        Intent intent = new Intent(action);
        intent.setClassName(packageName, canonicalClassName);
        MainApplication.getAppContext().startService(intent);
    }

    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context);
    }

    public NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Intent getNavToIntent(Collection collection) {
        return new Intent("dps.action.NAVTO", Uri.parse("navto://collection/" + collection.getName() + "?openTo=browsePage"));
    }

    /**
     * Posts a tap-to-open notification for one collection. Its id is derived from the entity id,
     * so a later notification for the same collection replaces the earlier one, and
     * dismissSwipeableDownloadNotification can cancel it.
     */
    private void showDownloadNotification(Collection collection, String subtext, int drawableResId) {
        Context context = MainApplication.getAppContext();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        notificationBuilder.setSmallIcon(drawableResId);
        setNotificationLargeIcon(notificationBuilder, collection);
        notificationBuilder.setContentTitle(collection.getTitle() == null ? "" : collection.getTitle());
        notificationBuilder.setContentText(subtext);

        Intent intent = getNavToIntent(collection);
        // Route the intent explicitly to the pin notification service.
        intent.setClassName(PinNotificationService.PACKAGE_NAME, PinNotificationService.CANONICAL_CLASS_NAME);

        // FLAG_ONE_SHOT lets this PendingIntent fire once; together with auto-cancel, a tap opens
        // the collection through the service and removes the notification.
        notificationBuilder.setContentIntent(PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        notificationBuilder.setAutoCancel(true);

        int notificationId = collection.getEntityId().hashCode();

        NotificationManager notificationManager = getNotificationManager(context);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void showDownloadCompletedNotification(Collection collection) {
        String subtext = MainApplication.getResourceString(R.string.pin_notification_completed);
        showDownloadNotification(collection, subtext, android.R.drawable.stat_sys_download_done);
    }

    public void showDownloadFailedNoInternetNotification(Collection collection) {
        String subtext = MainApplication.getResourceString(R.string.pin_notification_failed_no_internet);
        showDownloadNotification(collection, subtext, android.R.drawable.stat_sys_warning);
    }

    public void showDownloadFailedContentNotFoundNotification(Collection collection) {
        String subtext = MainApplication.getResourceString(R.string.pin_notification_failed_not_found);
        showDownloadNotification(collection, subtext, android.R.drawable.stat_sys_warning);
    }

    /**
     * Must use the same id formula as showDownloadNotification, or this cancel would miss the
     * notification it targets.
     */
    public void dismissSwipeableDownloadNotification(Collection collection) {
        NotificationManager notificationManager = getNotificationManager(MainApplication.getAppContext());
        notificationManager.cancel(collection.getEntityId().hashCode());
    }

    /**
     * Never downloads anything: the thumbnail hrefs are tried in list order, and the first one
     * whose delivery URL has a file in the Glide disk cache is used. If none is cached, the
     * notification keeps no large icon.
     */
    private void setNotificationLargeIcon(NotificationCompat.Builder notificationBuilder, Collection collection) {
        // Target edge length in pixels for a 64dp square, so the decoded bitmap is sized for the
        // notification's large icon.
        int size = UiUtils.dpToPx(MainApplication.getAppContext().getResources().getDisplayMetrics(), 64); // 64dp

        File localFile = null;
        List<String> hrefs = collection.getDynamicThumbnailHref().getHrefsForAllSizes();

        for (String href : hrefs) {
            String originalRequestUrl = null;
            try {
                // A failure to build the URL for one href only skips that href; the loop moves on
                // to the next size.
                originalRequestUrl = _settingsService.createDeliveryUrl(collection.getId(), href);
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.PINNING, e, "Failed to create url for notification icon for collection \"%s\"", collection.getName());
                continue;
            }

            // Rebuilds the key Glide stores the original download under, from the URL's cache key
            // and an empty signature; a different key would never match the cached file.
            DpsOriginalKey dpsOriginalKey = new DpsOriginalKey(new GlideUrl(originalRequestUrl).getCacheKey(), EmptySignature.obtain());
            // If the cache wrapper is not available, every href misses and the loop ends with
            // localFile null.
            localFile = DpsDiskLruCacheWrapper.get() != null ? DpsDiskLruCacheWrapper.get().get(dpsOriginalKey) : null;

            if (localFile != null) {
                DpsLog.d(DpsLogCategory.PINNING, "Found glide cached thumbnail for href %s", href);
                break;
            }
        }

        if (localFile == null) {
            DpsLog.d(DpsLogCategory.PINNING, "Glide did not have a cached thumbnail to display for the download notification for collection \"%s\"", collection.getName());
        } else {
            // Decodes without the shared bitmap pool, presumably because the bitmap is handed to
            // the notification system. A null result leaves the icon unset.
            Bitmap bitmap = _bitmapFactory.decodeFileWithoutBitmapPool(localFile, size, size);
            if (bitmap == null) {
                DpsLog.d(DpsLogCategory.PINNING, "Failed to decode bitmap for file %s", localFile);
            } else {
                DpsLog.d(DpsLogCategory.PINNING, "Setting large icon to notification - width=%d, height=%d, collection=%s",
                        bitmap.getWidth(), bitmap.getHeight(), collection.getName());
                notificationBuilder.setLargeIcon(bitmap);
            }
        }
    }

    /**
     * Counts no network, lack of space and server-side HTTP errors as recoverable. For example,
     * BAD_RESPONSE with 503 returns true, with 404 returns false, and any other code returns
     * false.
     */
    public boolean isRecoverableException(DistributionException exception) {
        ViewerExceptionCode exceptionCode = exception.getErrorCode();
        int responseCode = exception.getResponseCode();

        return exceptionCode == ViewerExceptionCode.NETWORK_UNAVAILABLE
                || exceptionCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD
                || (exceptionCode == ViewerExceptionCode.BAD_RESPONSE && responseCode >= 500);
    }
}
