package com.cytaza.android2.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cytaza.android2.collectionview.CollectionActivity;

/** Handles navigation between the preflight screens. */
public class PreflightNavigator {

    /**
     * Launches an activity, optionally clearing any activities on top of it.
     * @param currentActivity The activity to do an intent on.
     * @param activityClass The new activty to launch.
     * @param clearStack Should clear the activities on top of the new one or not.
     * @param finish Should finish the current activity or not.
     */
    private static void launchActivity(Activity currentActivity, Class<?> activityClass, boolean clearStack, boolean finish) {
        // The intent is built from the application context but started from the current activity.
        Context context = currentActivity.getApplicationContext();
        Intent intent = new Intent(context, activityClass);
        if (clearStack) {
            // With CLEAR_TOP, an existing instance of the target in the task is brought forward
            // and everything above it is closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        currentActivity.startActivity(intent);
        if (finish) {
            currentActivity.finish();
        }
    }

    public static void goToLoginActivity(Activity activity) {
        // Login and drawer clear down to the target and finish the caller. Profile and collection
        // open on top, so back returns to the caller.
        launchActivity(activity, PreflightLoginActivity.class, true, true);
    }

    public static void goToDrawerActivity(Activity activity) {
        launchActivity(activity, PreflightDrawerActivity.class, true, true);
    }

    public static void goToProfileActivity(Activity activity) {
        launchActivity(activity, PreflightProfileActivity.class, false, false);
    }

    public static void goToCollectionActivity(Activity activity) {
        launchActivity(activity, CollectionActivity.class, false, false);
    }

}
