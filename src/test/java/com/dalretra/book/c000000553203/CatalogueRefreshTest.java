/*
 * Checks start-up and the catalogue refresh. With network, a first start copies episode one to the
 * SD card and shows the fetched six-episode catalogue. Restarting offline keeps the stored
 * catalogue and does not seed again, and a first start offline shows only the seeded episode. A
 * touch on the splash screen ends its wait. The text helper is shared with BrowseTest.
 */
package com.dalretra.book.c000000553203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import com.dalretra.book.c000000553203.activity.HomepageActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Host;

/** Start and catalogue refresh. */
public class CatalogueRefreshTest extends RunningApp {

    @Test
    public void firstStartCopiesEpisodeOneAndShowsTheFetchedCatalogue() {
        HomepageActivity home = Host.startApp();

        // The bundled episode is written as cartoonbook/c000000553203.mp4 under the SD card.
        assertTrue(new File(sdcard, "cartoonbook/c000000553203.mp4").length() > 0);
        assertEquals("卡通绘本", text(home, R.id.hp_tv_title));
        assertEquals("第6话", text(home, R.id.hp_tv_new_content));
        assertEquals(6, grid(home).getAdapter().getCount());
    }

    @Test
    public void withoutNetworkTheStoredCatalogueStaysAndIsNotSeededAgain() throws Exception {
        Host.startApp();
        Host.restartProcess();
        Host.setNetwork(false);

        HomepageActivity home = Host.startApp();

        assertEquals(6, grid(home).getAdapter().getCount());
        // Only one viewContent request was recorded, from the first start; the offline restart
        // still shows all six stored episodes.
        assertEquals(1, requests("viewContent").size());
    }

    @Test
    public void firstStartWithoutNetworkHasTheSeededEpisodeOne() {
        Host.setNetwork(false);

        HomepageActivity home = Host.startApp();

        assertEquals(1, grid(home).getAdapter().getCount());
        assertEquals("第1话", text(home, R.id.hp_tv_new_content));
    }

    @Test
    public void aTouchEndsTheWait() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A single ACTION_DOWN clears _active, after which the app must move on to
        // HomepageActivity.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertFalse(splash._active);
        Host.follow(HomepageActivity.class);
    }


    /**
     * Reads a TextView's text by id; BrowseTest imports it statically.
     */
    static String text(HomepageActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
