/*
 * Foreground Android service that makes the device discoverable for proofing and shows an ongoing
 * notification while it runs. On creation it builds the notification, with a tap intent that opens
 * ProofingActivity, and enters the foreground. Start commands carry an action string that turns
 * advertising on or off or toggles a progress bar in that notification. Enabling opens a server
 * socket on a free port, runs an MDnsSocketListenerRunnable on it via the background executor, and
 * registers a DNS-SD "_http._tcp." service for that port. Disabling unregisters, closes the socket
 * so the listener ends, and stops the service.
 */
package com.cytaza.android2.proofing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;

import static com.cytaza.android2.debug.log.DpsLogCategory.PROOFING;

/**
 * Service that advertises this device over mDNS for device proofing and keeps an ongoing
 * notification while it runs.
 */
public class ProofingService extends Service {
    @Inject
    BackgroundExecutor _executor;
    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    static ProofingUtils _proofingUtils;

    /**
     * Evaluated when the class loads, so the application context must already exist at that point.
     */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    static final String CANONICAL_CLASS_NAME = ProofingService.class.getCanonicalName();
    private static final Set<Object> _enableProofingCallers = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Fixed for the service's lifetime; computed once in the constructor from the injected
     * DeviceUtils and passed to each socket listener.
     */
    private final String _deviceName;

    private NotificationCompat.Builder _notificationBuilder = null;
    /**
     * Non-null means advertising is active; start and stop use it as their guard against double
     * start and stop without start.
     */
    private NsdManager.RegistrationListener _registrationListener = null;
    private ServerSocket _serverSocket = null;

    public ProofingService() {
        // Must come before the next line, which reads the injected _deviceUtils field.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _deviceName = _deviceUtils.getDeviceReadableName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DpsLog.i(PROOFING, "Proofing service %d created.", hashCode());

        _notificationBuilder = _proofingUtils.createNotificationBuilder(this);

        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setContentTitle(getResources().getString(R.string.ready_to_proof));
        _notificationBuilder.setContentText(getResources().getString(R.string.dps_disable_proofing));
        _notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify);

        _notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Adds an intent so that we can start UI when the user clicks the notification.
        Intent resultIntent = new Intent();
        resultIntent.setClassName(PACKAGE_NAME, ProofingActivity.class.getCanonicalName());

        // The notification id passed to startForeground is reused by the progress actions in
        // onStartCommand, so their updates replace this same notification instead of adding new
        // ones.
        _notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0));
        // Call this here to make sure we start as a foreground service with a notification associated.
        startForeground(40083, _notificationBuilder.build());
    }

    /**
     * A repeated enable while advertising is already active only logs a warning, leaving the
     * running socket and registration in place.
     */
    private void startMDnsService() {
        if (_registrationListener != null) {
            DpsLog.w(PROOFING, "Tried starting mDNS service before stopping previous service.");
            return;
        }

        try {
            // Port 0 lets the system pick any free port; getLocalPort then returns the chosen
            // port, and that number is what gets advertised.
            _serverSocket = new ServerSocket(0);
            int port = _serverSocket.getLocalPort();
            Runnable socketListenerRunnable = _proofingUtils.createMDnsSocketListenerRunnable(_serverSocket, _deviceName);
            // Runs on the background executor because the listener blocks in accept for as long as
            // the socket stays open.
            _executor.execute(socketListenerRunnable);

            // If the socket cannot be opened, the IOException skips this line, the listener stays
            // null and a later enable can try again.
            _registrationListener = startMDnsService(port);
        } catch (IOException e) {
            DpsLog.e(PROOFING, e, "Failed to start mDNS service");
        }
    }

    /**
     * Builds the service description and a listener whose callbacks only log; the returned
     * listener is the handle unregisterService needs later.
     */
    private NsdManager.RegistrationListener startMDnsService(final int port) {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName("DPS Preflight");
        serviceInfo.setServiceType("_http._tcp.");
        serviceInfo.setPort(port);

        NsdManager.RegistrationListener registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
                DpsLog.e(PROOFING, "Registration Failed: %d", i);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
                DpsLog.e(PROOFING, "Un-Registration Failed: %d", i);
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
                DpsLog.i(PROOFING, "Registration Succeeded!");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
                DpsLog.i(PROOFING, "Un-Registration Succeeded!");
            }
        };

        // Registration is asynchronous; success or failure is reported only through the callbacks
        // above, so a returned listener does not mean registration succeeded.
        _proofingUtils.getNsdManager(this).registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, registrationListener);
        return registrationListener;
    }

    private void stopMDnsService() {
        if (_registrationListener == null) {
            DpsLog.w(PROOFING, "Stopping mDNS service when a service was not started.");
            return;
        }

        NsdManager nsdManager = _proofingUtils.getNsdManager(this);
        nsdManager.unregisterService(_registrationListener);
        // Cleared before the socket is closed, so even a failing close leaves the service ready
        // for a fresh enable.
        _registrationListener = null;
        try {
            // Closing the socket makes the listener's blocked accept throw, which ends its run
            // loop and frees the executor thread.
            _serverSocket.close();
        } catch (IOException e) {
            DpsLog.e(PROOFING, e, "Failed to close the mDNS socket");
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // No support for binding to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        DpsLog.d(PROOFING, "Proofing service %d received action %s", hashCode(), action);

        if ("dps.action.ENABLE_PROOFING".equals(action)) {
            startMDnsService();
        } else if ("dps.action.DISABLE_PROOFING".equals(action)) {
            stopMDnsService();
            // Disable both tears down advertising and ends the service.
            stopSelf();
        } else if ("dps.action.ENABLE_PROOFING_PROGRESS".equals(action)) {
            // Maximum 0 with the indeterminate flag shows an indeterminate progress bar; the
            // disable branch passes false with maximum 0, which removes the bar.
            _notificationBuilder.setProgress(0, 0, true);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else if ("dps.action.DISABLE_PROOFING_PROGRESS".equals(action)) {
            _notificationBuilder.setProgress(0, 0, false);
            NotificationManager notificationManager = _proofingUtils.getNotificationManager(this);
            notificationManager.notify(40083, _notificationBuilder.build());
        } else {
            DpsLog.e(PROOFING, "Unhandled intent action: %s", action);
        }
        // The system will not recreate this service on its own after killing it, so advertising
        // resumes only when a new enable command is sent.
        return START_NOT_STICKY;
    }
}
