package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Search: an ACTION_SEARCH intent that starts the app asks the server's search once the
 * publication is loaded and shows a card per result; a query typed in the toolbar's search view
 * that finds nothing shows the no-results message, and back on the results, a result opens its
 * article.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SearchJobTest.SearchService.class)
public class SearchJobTest {

    /**
     * The device's search service: it reads an activity's searchable configuration from the
     * manifest (Robolectric's gives none, and the search view then sends no query).
     */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) throws PackageManager.NameNotFoundException {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(ActivityInfo.class, info), ClassParameter.from(int.class, 0));
        }
    }

    @Test
    public void searchShowsResultsThatOpenAndSaysWhenThereAreNone() {
        Device device = Device.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "budget"));
        device.tap("Do not allow");
        device.expectShown("Budget report");
        assertNull(device.find("City news"));
        assertEquals("budget", Server.start().requests("/publication/russianews/search").get(0).query.get("q"));

        device.tap("Search");
        EditText field = (EditText) device.find(R.id.search_src_text);
        field.setText("zebra");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        device.expectShown("No results found.");
        assertEquals("zebra", Server.start().requests("/publication/russianews/search").get(1).query.get("q"));

        device.back(); // closes the search field
        device.back();
        device.tap("Budget report");
        device.expectShown("Budget report, Page 1");
    }
}
