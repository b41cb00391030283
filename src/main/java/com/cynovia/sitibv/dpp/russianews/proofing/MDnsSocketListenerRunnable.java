/*
 * Serves a small line-based text protocol on a server socket: it accepts one client at a time,
 * reads command lines and answers "getAccount" with the signed-in Adobe ID and "getDeviceName"
 * with the name given at construction. The outer loop runs on whatever thread executes it until
 * the owner closes the server socket. A blocked accept then throws, the error is logged, and the
 * loop condition ends the run. Unknown commands are only logged and get no reply.
 */
package com.cynovia.sitibv.dpp.russianews.proofing;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class MDnsSocketListenerRunnable implements Runnable {

    private final String _deviceName;
    private final ServerSocket _socket;

    /**
     * Fetched once per runnable and consulted again on each getAccount request, so the reply
     * reflects the sign-in state at request time.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();

    public MDnsSocketListenerRunnable(ServerSocket socket, String deviceName) {
        _socket = socket;
        _deviceName = deviceName;
    }

    @Override
    public void run() {
        // This condition is the only exit. Nothing inside the loop closes _socket, so the loop
        // ends only when the owner closes the socket.
        while (!_socket.isClosed()) {
            DpsLog.d(DpsLogCategory.PROOFING, "Listening for client connections on port %d", _socket.getLocalPort());

            BufferedReader in = null;
            PrintWriter out = null;
            try {
                // Blocks until a client connects. If another thread closes _socket meanwhile,
                // accept throws an IOException, which the outer catch logs.
                Socket client = _socket.accept();
                DpsLog.d(DpsLogCategory.PROOFING, "Connected to client %s", client);

                in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Autoflush is on, so each println reaches the client at once without an explicit
                // flush.
                out = new PrintWriter(client.getOutputStream(), true);

                while (!client.isClosed()) {
                    try {
                        String inputLine = in.readLine();
                        // A null line means the client closed its end of the stream. Closing the
                        // client and continuing lets the inner loop condition see the closed
                        // socket and end.
                        if (inputLine == null) {
                            DpsLog.d(DpsLogCategory.PROOFING, "No more client commands. Closing client connection.");
                            client.close();
                            continue;
                        }

                        // Only handle some known commands
                        switch (inputLine) {
                            case "getAccount":
                                // isAuthenticated is checked first, so getUserProfile is only read
                                // while a user is signed in. Otherwise an empty line is sent, so
                                // the client still gets a reply line.
                                String adobeId = _uxAuthManager.isAuthenticated() ? _uxAuthManager.getUserProfile().getAdobeID() : "";
                                DpsLog.d(DpsLogCategory.PROOFING, "getAccount: %s", adobeId);
                                out.println(adobeId);
                                break;
                            case "getDeviceName":
                                DpsLog.d(DpsLogCategory.PROOFING, "getDeviceName: %s", _deviceName);
                                out.println(_deviceName);
                                break;
                            default:
                                DpsLog.w(DpsLogCategory.PROOFING, "Unrecognized command %s", inputLine);
                                break;
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PROOFING, e);
                    } finally {
                        if (!client.isClosed())
                            client.close();
                    }
                }
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.PROOFING, e);
            } finally {
                // Runs for every connection, even when accept or reading failed. The null checks
                // cover an accept failure that happens before either stream exists.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PROOFING, e);
                    }
                }

                if (out != null) {
                    out.close();
                }
            }
        }

        DpsLog.d(DpsLogCategory.PROOFING, "Socket connection closed on port %d", _socket.getLocalPort());
    }
}
