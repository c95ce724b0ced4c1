/*
 * Drives the proofing service end to end under Robolectric. An ENABLE intent starts it in the
 * foreground and registers an mDNS service, and the test connects to that service's port, sends
 * lines and checks each reply. The sign-in state set through AdobeUXAuthManager decides what
 * getAccount answers. The notification's content intent then opens ProofingActivity, whose button
 * sends a DISABLE intent. The test hands that intent back to the same service controller, since
 * Robolectric does not run started services by itself.
 */
package com.cytaza.android2.proofing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.Button;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cytaza.android2.FreshMainApplication;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.NavigationJobsTest;
import com.cytaza.android2.utils.DeviceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshMainApplication.class)
public class ProofingServiceTest {

    /**
     * Enable advertises the device over mDNS with an ongoing notification and answers each line
     * of a connection on the advertised port; the notification's screen stops it again.
     */
    @Test
    public void advertisesAnswersItsSocketAndStopsFromItsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Login opens no screen here; it signs in a local session whose profile id is local-user,
        // which getAccount must answer below.
        AdobeUXAuthManager.getSharedAuthManager().login(new AdobeAuthSessionLauncher.Builder().withRequestCode(2002).build());
        Intent enable = new Intent(app, ProofingService.class).setAction("dps.action.ENABLE_PROOFING");
        // This uses startId 1; the DISABLE intent later goes to this same controller with startId
        // 2, so both commands reach one service instance.
        ServiceController<ProofingService> service = Robolectric.buildService(ProofingService.class, enable).create().startCommand(0, 1);

        assertEquals(40083, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The saved intent is reused below to build the activity the way a tap on the notification
        // would.
        Intent screen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ProofingActivity.class.getName(), screen.getComponent().getClassName());

        ShadowNsdManager nsd = shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo wanted = new NsdServiceInfo();
        wanted.setServiceName("DPS Preflight");
        wanted.setServiceType("_http._tcp.");
        // The listener is found by the wanted name and type, and the port it registered is where
        // the service accepts connections.
        int port = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(wanted)).getPort();

        // One answer per known line; an unknown line gets none and the connection stays open.
        // Signed out, getAccount answers an empty line and the listener goes on answering.
        String device = MainApplication.getApplication().getApplicationGraph().get(DeviceUtils.class).getDeviceReadableName();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Ten seconds bound each read, so a reply that never comes fails the test instead of
            // hanging it.
            socket.setSoTimeout(10000);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // All three lines go out before any read, and replies come back in order with hello
            // skipped, so the first read is the account and the second the device name.
            out.println("getAccount");
            out.println("hello");
            out.println("getDeviceName");
            assertEquals("local-user", in.readLine());
            assertEquals(device, in.readLine());
            AdobeUXAuthManager.getSharedAuthManager().logout();
            out.println("getAccount");
            out.println("getDeviceName");
            assertEquals("", in.readLine());
            assertEquals(device, in.readLine());
            // Closing only the write side gives the service end of stream; null from readLine then
            // shows the service closed the connection.
            socket.shutdownOutput();
            assertNull(in.readLine());
        } finally {
            // This signs out even when an assertion above fails, so no later test inherits the
            // local session.
            AdobeUXAuthManager.getSharedAuthManager().logout();
        }

        ProofingActivity activity = Robolectric.buildActivity(ProofingActivity.class, screen).setup().get();
        NavigationJobsTest.find(activity.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric only records started services, so this intent is fed to the controller by
        // hand below.
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("dps.action.DISABLE_PROOFING", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Stopping unregisters the mDNS service, so no listener is found for the wanted info any
        // more.
        assertNull(nsd.getRegistrationListener(wanted));
        // The listener thread, blocked in accept, releases the closed socket once it wakes.
        for (int tries = 0; ; tries++) {
            try {
                new Socket("127.0.0.1", port).close();
            } catch (ConnectException expected) {
                break;
            }
            if (tries == 50) {
                fail("the proofing port still accepts connections after DISABLE_PROOFING");
            }
            Thread.sleep(100);
        }
    }
}
