/*
 * Runs the app from first launch through the analytics opt-in dialog, a leave and return, and the
 * settings screen, then goes back to the collection with push turned off. RecordedCalls.CALLS
 * keeps growing for the whole test, and last picks the latest call of a method, so each check sees
 * the current state rather than an earlier one. checked climbs from a row's title to the row
 * inside the ListView, and find then searches that row for its check box.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;
import com.adobe.mobile.RecordedCalls;
import com.cynovia.sitibv.dpp.russianews.library.settings.SettingsActivity;
import com.cynovia.sitibv.dpp.russianews.push.DpsGcmListenerService;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Settings: the first-launch dialog asks for the analytics opt-in and its answer is kept
 * when the app comes back; the drawer's settings row opens the settings, which show that answer,
 * turn push off (kept when the collection comes back: no registration, no message shown), open
 * the privacy policy and show the version.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {

    @Test
    public void optInDialogAndSettingsKeepTheUsersChoices() {
        Device device = Device.start(null);
        device.expectShown("Help improve this app");
        device.tap("Do not allow");
        // "Do not allow" sets the analytics privacy status to opt-out.
        device.expect(() -> Config.getPrivacyStatus() == MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
        // Push still registers after usage data is declined, which shows that push is governed by
        // its own setting.
        device.expect(() -> last("setPushIdentifier") != null && last("setPushIdentifier").name != null);
        device.leaveAndReturn();
        device.expectShown("City news");
        // The answer is kept: coming back to the app does not ask again.
        assertFalse(device.shows("Help improve this app"));

        View screen = device.activity().getWindow().getDecorView();
        device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Settings");
        assertTrue(device.activity() instanceof SettingsActivity);
        device.expectShown("Send usage data", "Notifications", "Privacy policy", "Version", "1.0");
        // The unchecked box reflects the "Do not allow" answer given at launch.
        assertFalse(checked(device, "Send usage data"));
        assertTrue(checked(device, "Notifications"));

        device.tap("Notifications");
        assertFalse(checked(device, "Notifications"));
        // Turning notifications off records a newer setPushIdentifier call with no name. last
        // returns that newer call, so the earlier call with a name no longer counts.
        device.expect(() -> last("setPushIdentifier").name == null);
        device.tap("Privacy policy");
        // The policy page is opened outside the app; startsWith still matches if the app appends a
        // suffix to the address.
        assertTrue(device.outside().stream().anyMatch(sent -> sent.startsWith("http://localhost:18080/privacy.html")));

        device.back();
        device.expectShown("City news");
        // Gives the collection a second to register again if it were going to; the check after
        // that shows the off setting survives the collection coming back.
        device.run(1000);
        assertNull(last("setPushIdentifier").name);
        Application app = RuntimeEnvironment.getApplication();
        // The message is handed straight to the listener service; with push off, no notification
        // appears once pending work has settled.
        app.startService(new Intent(app, DpsGcmListenerService.class).putExtra("from", "000000000000").putExtra("message", "Hidden"));
        device.settle();
        assertNull(device.notification("Russia News"));
    }

    /** Whether the check box in the settings row with this title is checked. */
    private static boolean checked(Device device, String title) {
        View row = device.find(title);
        // Walks up until the parent is the ListView, so row becomes the whole list row and not
        // only its title view.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return find((ViewGroup) row).isChecked();
    }

    private static CompoundButton find(ViewGroup group) {
        // Depth-first search in child order; it returns the first CompoundButton found, or null
        // when the group holds none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            CompoundButton found = child instanceof CompoundButton ? (CompoundButton) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecordedCalls.Call last(String method) {
        RecordedCalls.Call found = null;
        // Scans the whole list and keeps the last match, so the result is the most recent call; it
        // is null if the method was never called.
        for (RecordedCalls.Call call : RecordedCalls.CALLS) {
            if (call.method.equals(method)) {
                found = call;
            }
        }
        return found;
    }
}
