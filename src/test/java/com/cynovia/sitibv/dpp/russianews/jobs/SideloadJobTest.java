package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import host.Device;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Sideloading: started with the sideload_dir extra on a folder that holds an article (its
 * manifest.xml), the app shows that article as a publication of its own, named after the folder
 * and read from the folder itself; one on a folder without an article shows that the content was not
 * found.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideloadJobTest {

    @Test
    public void sideloadedFolderShowsItsArticle() throws IOException {
        File folder = new File("stubs/host/publication/static/articles/html").getAbsoluteFile();
        Device device = Device.start(Device.intent("sideload_dir=" + folder));
        device.tap("Do not allow");
        device.expectShown("html");
        assertEquals(Uri.fromFile(new File(folder, "index.html")).toString(), device.webViews().get(0).getUrl());

        // a folder without an article: the splash screen says so instead of waiting
        File empty = Files.createTempDirectory("sideload").toFile();
        device.launch(Device.intent("sideload_dir=" + empty));
        device.expectShown("The content was not found.");
    }
}
