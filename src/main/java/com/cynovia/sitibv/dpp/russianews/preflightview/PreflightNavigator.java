/*
 * Starts preflight screens from a given activity. CLEAR_TOP and NEW_TASK map to intent flags,
 * while FINISH or FINISH_AND_REMOVE_TASK decide whether the current activity ends. Login and
 * drawer clear the stack above the target and finish the caller, the profile screen opens on top
 * with no flags, and the collection screen starts with the new-task flag.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;

import java.util.Arrays;
import java.util.List;

public class PreflightNavigator {

    public enum NavigationDetails {
        FINISH, FINISH_AND_REMOVE_TASK, CLEAR_TOP, NEW_TASK;
    }


    public static void goToLoginActivity(Activity activity) {
		launchActivity(activity, PreflightLoginActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
    }

	public static void goToDrawerActivity(Activity activity) {
        // Leaving a CollectionActivity ends its whole task as well, while any other caller is only
        // finished.
        if(activity instanceof CollectionActivity ){
            launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK);
        }else
		launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
    }

    public static void goToProfileActivity(Activity activity) {
        launchActivity(activity, PreflightProfileActivity.class);
    }

    public static void goToCollectionActivity(Activity activity) {
        launchActivity(activity, CollectionActivity.class, NavigationDetails.NEW_TASK);
    }


    private static void launchActivity(Activity currentActivity, Class<?> activityClass, NavigationDetails... details) {
        // The intent is built on the application context but started from the current activity.
        final Context context = currentActivity.getApplicationContext();
        Intent intent = new Intent(context, activityClass);
        List<NavigationDetails> detailsList = Arrays.asList(details);
        if(detailsList.contains(NavigationDetails.CLEAR_TOP))
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(detailsList.contains(NavigationDetails.NEW_TASK))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(intent);
        if (detailsList.contains(NavigationDetails.FINISH) || detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK)) {
            // finishAndRemoveTask exists only from API 21, so older devices fall back to finish.
            if(detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                currentActivity.finishAndRemoveTask();
                else
            currentActivity.finish();
        }
    }
}
