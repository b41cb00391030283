/*
 * Opens TestActivity directly by class name and moves between its screens with the Downloads,
 * Sdcard and Settings buttons, telling the screens apart by the texts they show. A checkbox is
 * found through the label beside it, and its state is read again after a round trip through the
 * other two screens, showing that the preference outlived the switch.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cynovia.sitibv.dpp.russianews.placeholder.TestActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Debug screens: TestActivity (opened by explicit intent: nothing in the app adds the
 * drawer's test row) shows the test settings, whose checkboxes keep their preference, and its
 * buttons switch to the download tester and the sdcard browser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DebugScreensJobTest {

    @Test
    public void testActivitySwitchesBetweenThePlaceholderFragments() {
        // An explicit intent naming the app's package and the activity class.
        Device device = Device.start(new Intent().setClassName("com.cynovia.sitibv.dpp.russianews", TestActivity.class.getName()));
        device.expectShown("EnableArticleFillScreen", "EnableExtensibility");
        assertFalse(checkbox(device, "EnableArticleFillScreen").isChecked());
        // Ticks the fill-screen setting, which starts unticked.
        device.tap(checkbox(device, "EnableArticleFillScreen"));

        device.tap("Downloads");
        // Downloads replaces the settings screen: its entry appears and the setting's label goes
        // away.
        device.expect(() -> device.shows("Download_1_50M") && !device.shows("EnableArticleFillScreen"));
        device.tap("Sdcard");
        device.expect(() -> !device.shows("Download_1_50M"));
        device.tap("Settings");
        device.expectShown("EnableArticleFillScreen");
        // Still ticked after coming back, while the untouched setting stays unticked.
        assertTrue(checkbox(device, "EnableArticleFillScreen").isChecked());
        assertFalse(checkbox(device, "SkipCollectionBrowsePage").isChecked());
    }

    /**
     * The checkbox is taken as the second child of the label's parent, so this relies on that
     * layout.
     */
    private static CheckBox checkbox(Device device, String setting) {
        return (CheckBox) ((ViewGroup) device.find(setting).getParent()).getChildAt(1);
    }
}
