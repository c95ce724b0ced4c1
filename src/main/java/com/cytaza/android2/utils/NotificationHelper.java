/*
 * Looks up the system NotificationManager once, from the application context, when the singleton
 * is built.
 */
package com.cytaza.android2.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.cytaza.android2.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {

    private NotificationManager _notificationManager;

    @Inject
    public NotificationHelper() {
        _notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
