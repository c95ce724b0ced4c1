/*
 * Serves a small line-based text protocol on a server socket owned by the caller, one client at a
 * time. Each line a client sends is read as a command: "getAccount" is answered with the signed-in
 * Adobe ID, or an empty line when no user is authenticated, and "getDeviceName" with the name
 * given at construction. Unknown commands are logged and get no reply. The outer loop keeps
 * accepting clients until another thread closes the server socket; that makes the blocked accept
 * throw, and the loop then sees the closed state and exits.
 */
package com.cytaza.android2.proofing;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cytaza.android2.debug.log.DpsLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import static com.cytaza.android2.debug.log.DpsLogCategory.PROOFING;

/**
 * Listens for clients that want to connect to this device. Accepts the connection and responds to requests
 * for values.
 */
public class MDnsSocketListenerRunnable implements Runnable {
    /**
     * Obtained once when the object is built; each getAccount request reads its current
     * authentication state, so a sign-in or sign-out after construction is reflected in later
     * replies.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
    private final ServerSocket _socket;
    private final String _deviceName;

    public MDnsSocketListenerRunnable(ServerSocket socket, String deviceName) {
        _socket = socket;
        _deviceName = deviceName;
    }

    @Override
    public void run() {
        // Only the server socket's closed state ends this loop; a failed accept or client error is
        // logged and the loop goes back to accepting.
        while (!_socket.isClosed()) {
            DpsLog.d(PROOFING, "Listening for client connections on port %d", _socket.getLocalPort());
            BufferedReader in = null;
            PrintWriter out = null;
            try {
                // Blocks until a client connects, so run must execute on its own thread; a second
                // client waits here until the current one is done.
                final Socket client = _socket.accept();
                DpsLog.d(PROOFING, "Connected to client %s", client);
                in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Auto-flush is on, so each println reply reaches the client at once without an
                // explicit flush.
                out = new PrintWriter(client.getOutputStream(), true);
                // isConnected() stays true after close, so the closed state has to be checked as well
                while (client.isConnected() && !client.isClosed()) {
                    try {
                        // Blocks until a full line arrives and returns null once the client has
                        // closed its side of the connection.
                        String inputLine = in.readLine();
                        if (inputLine != null) {
                            String outputLine;
                            switch (inputLine) {
                                case "getAccount":
                                    // An empty line is sent rather than nothing, so a client
                                    // asking for the account always receives exactly one reply
                                    // line.
                                    outputLine = _uxAuthManager.isAuthenticated() ? _uxAuthManager.getUserProfile().getAdobeID() : "";
                                    DpsLog.d(PROOFING, "getAccount: %s", outputLine);
                                    out.println(outputLine);
                                    break;
                                case "getDeviceName":
                                    outputLine = _deviceName;
                                    DpsLog.d(PROOFING, "getDeviceName: %s", outputLine);
                                    out.println(outputLine);
                                    break;
                                // Unrecognized commands get no reply, so a client must not wait
                                // for an answer to them.
                                default:
                                    DpsLog.w(PROOFING, "Unrecognized command %s", inputLine);
                            }
                        } else {
                            DpsLog.d(PROOFING, "No more client commands. Closing client connection.");
                            // Closing the client makes the inner loop's closed check fail, which
                            // returns control to accept for the next client.
                            client.close();
                        }
                    } catch (IOException e) {
                        DpsLog.e(PROOFING, e);
                        // A failed read ends the connection; after a command it stays open for the next line.
                        client.close();
                    }
                }
            } catch (IOException e) {
                DpsLog.e(PROOFING, e);
            } finally {
                // Runs for every client, including one whose streams failed to open, in which case
                // the null checks skip the close.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        DpsLog.e(PROOFING, e);
                    }
                }
                if (out != null) {
                    out.close();
                }
            }
        }
        // Reached only after the server socket has been closed, normally from the service that
        // created it.
        DpsLog.d(PROOFING, "Socket connection closed on port %d", _socket.getLocalPort());
    }
}
