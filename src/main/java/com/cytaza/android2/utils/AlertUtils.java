/*
 * Singleton helper that creates AlertDialog builders bound to the application's current activity.
 */
package com.cytaza.android2.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertUtils
{
    @Inject
    public AlertUtils()
    {
    }

    /**
     * Filled in by the injection adapter after construction; createAlertBuilder does not use any
     * of these fields.
     */
    @Inject
    PreferencesService _preferencesService;

    @Inject
    NetworkUtils       _networkUtils;

    @Inject
    ThreadUtils        _threadUtils;

    /**
     * Returns null, after logging an error, when MainApplication reports no current activity, so
     * callers must check the result before configuring or showing a dialog.
     */
    public AlertDialog.Builder createAlertBuilder()
    {
        AlertDialog.Builder builder = null;

        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null)
        {
            builder = new AlertDialog.Builder(MainApplication.getCurrentActivity());
        }
        else
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot create dialog because the currentActivity is null");
        }
        return builder;
    }
}
