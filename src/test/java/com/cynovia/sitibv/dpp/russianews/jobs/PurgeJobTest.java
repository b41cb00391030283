package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;
import host.Server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Cache purge: content on the device above CachePurgeThreshold (750 MiB in
 * res/raw/application_settings.xml) is purged, least recently used first, until it is
 * CachePurgeAmount (128 MiB) below it; pinned content doesn't count and is never purged. The
 * sample's "Kept" collection holds one article of 201 MiB, "Bulk" four of 200 MiB (the server
 * serves their big.bin as zeros): both are pinned, then unpinning Bulk brings 800 MiB into the
 * count, and the oldest Bulk article goes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurgeJobTest {

    private static final long BULK = 200L << 20;
    private static final long KEPT = 201L << 20;

    @Test
    public void unpinningAboveTheThresholdPurgesTheOldestUnpinnedArticles() {
        Server server = Server.start();
        server.replaceFile("/articles/bulk/big.bin", new byte[(int) BULK]);
        server.replaceFile("/articles/kept/big.bin", new byte[(int) KEPT]);
        server.publish("view", "root", root -> root.withArray("elements").add("view/kept").add("view/bulk"));
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");

        pin(device, "Kept", "Kept piece");
        pin(device, "Bulk", "Bulk 1");
        device.expect(() -> stored().equals(Arrays.asList(BULK, BULK, BULK, BULK, KEPT)));

        device.tap(device.find(R.id.pinview_circlebutton));
        device.tap("OK");
        device.expectShown("unpinned");
        device.expect(() -> stored().equals(Arrays.asList(BULK, BULK, BULK, KEPT)));
    }

    private static void pin(Device device, String collection, String article) {
        View screen = device.activity().getWindow().getDecorView();
        device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap(collection);
        device.expectShown(article);
        device.tap(device.find(R.id.pinview_circlebutton));
        device.expectShown("pinned");
    }

    /** The big.bin files the app holds (pinned or cached), by size. */
    private static List<Long> stored() {
        List<Long> sizes = new ArrayList<>();
        collect(RuntimeEnvironment.getApplication().getExternalFilesDir(null), sizes);
        collect(RuntimeEnvironment.getApplication().getExternalCacheDir(), sizes);
        sizes.sort(null);
        return sizes;
    }

    private static void collect(File dir, List<Long> sizes) {
        File[] files = dir == null ? null : dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                collect(file, sizes);
            } else if (file.getName().equals("big.bin")) {
                sizes.add(file.length());
            }
        }
    }
}
