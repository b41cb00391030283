/*
 * Starts the proofing service from its screen, finds the port it announced over NSD and talks to
 * it the way a proofing client would. The build's manufacturer and model are set before the app
 * starts, so the getDeviceName answer can be checked against them. The test asks for the device
 * name and the account on that port, signs in through the shared auth manager, and asks for the
 * account again. It then turns the switch off and checks that the port refuses connections. ask
 * opens a new socket for each command.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.proofing.ProofingActivity;

import host.Device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

/**
 * Proofing: the proofing screen's switch starts ProofingService, which announces
 * "DPS Preflight" with its port over mDNS and answers a proofing client's getDeviceName and
 * getAccount on that port, one command per connection, signed out as well as signed in, until
 * the switch is turned off again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProofingJobTest {

    @Test
    public void proofingServiceAnswersOverItsAnnouncedPort() throws Exception {
        // Manufacturer "acme" and model "Tab 7" are expected back as "Acme Tab 7": the
        // manufacturer capitalised, then a space, then the model.
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("Tab 7");
        Device device = Device.start(new Intent().setClassName("com.cynovia.sitibv.dpp.russianews", ProofingActivity.class.getName()));
        device.tap(device.activity().getString(R.string.proofing_enable_actionbar_text));

        NsdManager nsd = (NsdManager) device.activity().getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo announced = new NsdServiceInfo();
        announced.setServiceName("DPS Preflight");
        announced.setServiceType("_http._tcp.");
        // The shadow NsdManager looks up the listener the service registered under this name and
        // type; the info recorded with that listener carries the port the service listens on.
        int port = shadowOf(nsd).getRegisteredServiceInfo(shadowOf(nsd).getRegistrationListener(announced)).getPort();

        assertEquals("Acme Tab 7", ask(port, "getDeviceName"));
        // Signed out, the service still answers, with an empty line; readLine returns "" for that,
        // not null.
        assertEquals("", ask(port, "getAccount"));
        // Signing in on the shared manager inside the process is enough for the service's next
        // answer to name the account.
        AdobeUXAuthManager.getSharedAuthManager().login(new AdobeAuthSessionLauncher.Builder().build());
        assertEquals("local-user@LocalID", ask(port, "getAccount"));

        device.tap(device.activity().getString(R.string.proofing_enable_actionbar_text));
        // Tapping the same action bar text a second time stops the service, so nothing listens on
        // the port any more.
        assertThrows(ConnectException.class, () -> ask(port, "getAccount"));
    }

    /** A proofing client's call: connects, sends the command and reads the answer line. */
    private static String ask(int port, String command) throws Exception {
        try (Socket socket = new Socket("localhost", port)) {
            // A read timeout makes a server that never answers fail the test instead of hanging
            // it.
            socket.setSoTimeout(10_000);
            // Autoflush sends the command as soon as println ends; without it the command stays in
            // the buffer and the read below would time out.
            new PrintWriter(socket.getOutputStream(), true).println(command);
            // Only the first line is read; it is null if the server closes the connection without
            // writing anything.
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }
}
