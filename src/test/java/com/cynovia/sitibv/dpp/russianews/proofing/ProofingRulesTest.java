package com.cynovia.sitibv.dpp.russianews.proofing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Rules of the proofing listener that ProofingService runs on its announced port: an unknown
 * command gets no answer and its connection is closed, a client that leaves without a command
 * doesn't stop the listener, and closing the port ends it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProofingRulesTest {

    @Test
    public void listenerAnswersKnownCommandsUntilItsPortCloses() throws Exception {
        ServerSocket port = new ServerSocket(0);
        Thread listener = new Thread(new ProofingUtils().createMDnsSocketListenerRunnable(port, "Acme Tab 7"));
        listener.start();

        try (Socket client = connect(port)) {
            new PrintWriter(client.getOutputStream(), true).println("getDevices");
            assertNull(reader(client).readLine());
        }
        connect(port).close();
        try (Socket client = connect(port)) {
            new PrintWriter(client.getOutputStream(), true).println("getDeviceName");
            assertEquals("Acme Tab 7", reader(client).readLine());
        }

        port.close();
        listener.join(10_000);
        assertFalse(listener.isAlive());
    }

    private static Socket connect(ServerSocket port) throws Exception {
        Socket socket = new Socket("localhost", port.getLocalPort());
        socket.setSoTimeout(10_000);
        return socket;
    }

    private static BufferedReader reader(Socket client) throws Exception {
        return new BufferedReader(new InputStreamReader(client.getInputStream()));
    }
}
