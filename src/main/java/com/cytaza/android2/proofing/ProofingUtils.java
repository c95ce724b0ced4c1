/*
 * Small factory and lookup helpers used by ProofingService for its socket listener, notification
 * builder and system services. Each method only constructs or looks up an object and returns it,
 * and the class holds no state, so one shared instance serves all callers.
 */
package com.cytaza.android2.proofing;

import android.app.NotificationManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.support.v4.app.NotificationCompat;

import java.net.ServerSocket;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains common methods for proofing broadcaster implementations.
 */
@Singleton
public class ProofingUtils {
    @Inject
    public ProofingUtils() {
    }

    /**
     * Each call returns a new listener; its run method blocks until the given socket is closed, so
     * callers run it on another thread.
     */
    public MDnsSocketListenerRunnable createMDnsSocketListenerRunnable(ServerSocket serverSocket, String deviceName) {
        return new MDnsSocketListenerRunnable(serverSocket, deviceName);
    }

    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        return new NotificationCompat.Builder(context);
    }

    public NsdManager getNsdManager(Context context) {
        // Looks up the network service discovery manager and casts it; ProofingService uses it to
        // register and unregister its advertisement.
        return (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public NotificationManager getNotificationManager(Context context) {
        // Used to repost the proofing notification under the same id when its progress bar
        // changes.
        return (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
