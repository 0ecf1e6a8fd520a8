/*
 * Plays episodes chosen from the home page and checks the playUrl the player gets. Episode 1 plays
 * a file on the SD card. Episode 2 needs network and a login and plays the service's media URL.
 * Episode 3 needs an order, which the service accepts only once paid. The last test seeds saved
 * preferences to try the newest-episode link and the last-viewed link. url() and awaitPlaying()
 * are used by the other player tests too.
 */
package com.dalretra.book.c000000553203.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.view.OrderDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** Play an episode from the home page. */
public class PlayFromHomeTest extends RunningApp {

    @Test
    public void episodeOnePlaysItsLocalCopy() {
        clickCell(grid(Host.startApp()), 0);

        TMBPlayer player = awaitPlaying();
        assertEquals(new File(sdcard, "cartoonbook/c000000553203.mp4").getPath(), url(player));
        assertEquals("第1话", ((TextView) player.findViewById(R.id.dalretra_player_pl_title)).getText());
    }

    @Test
    public void freeEpisodeNeedsNetworkAndLoginThenPlaysTheServicesUrl() {
        HomepageActivity home = Host.startApp();
        // Offline, the first tap gives the network error toast, and no login is asked for.
        Host.setNetwork(false);
        clickCell(grid(home), 1);
        awaitToast(home.getString(R.string.network_error));

        Host.setNetwork(true);
        clickCell(grid(home), 1);
        logIn(PHONE, PASSWORD);

        assertEquals(media("c0000005532032"), url(awaitPlaying()));
    }

    @Test
    public void paidEpisodeIsRefusedWhileUnpaidAndPlaysOnceOrdered() {
        HomepageActivity home = Host.startApp();
        clickCell(grid(home), 2);
        logIn(PHONE, PASSWORD);
        OrderDialog order = shown(OrderDialog.class);
        // The order dialog for episode 3 states a price of 2 yuan per episode.
        assertEquals("单集点播：2元/话",
                ((TextView) order.findViewById(R.id.do_tv_price)).getText().toString());

        // The first OK is made while unpaid and fails; the same dialog is pressed again once paid.
        click(order, R.id.do_btn_ok);
        awaitToast("支付未完成，订购失败");
        service.setPaid(true);
        click(order, R.id.do_btn_ok);

        assertEquals(media("c0000005532033"), url(awaitPlaying()));
    }

    @Test
    public void newestAndLastViewed() {
        SysUtil prefs = new SysUtil(RuntimeEnvironment.getApplication());
        // Saved index 2 with position 30000 must make the last-viewed link play c0000005532032 and
        // pass 30000 on as lastViewPosition.
        prefs.saveInt("viewIndexId", 2);
        prefs.saveInt("viewSessionPosition", 30000);
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_tv_new_content).performClick();
        logIn(PHONE, PASSWORD);
        // The newest episode asks for an order, which is cancelled; its subscription check is
        // still logged first.
        shown(OrderDialog.class).cancel();

        home.findViewById(R.id.hp_tv_lastview).performClick();

        TMBPlayer player = awaitPlaying();
        assertEquals(media("c0000005532032"), url(player));
        assertEquals(30000, player.getIntent().getIntExtra("lastViewPosition", -1));
        // The first subscription check must be for the newest episode, c0000005532036.
        assertTrue(requests("authSubscription").get(0).contains("contentCode=c0000005532036,"));
    }

    private String media(String contentCode) {
        // Swaps "service" in the service URL for the media path, e.g. a URL ending in /service
        // becomes one ending in /media/c0000005532032.mp4; replace() swaps every occurrence of
        // "service".
        return service.serviceUrl().replace("service", "media/" + contentCode + ".mp4");
    }


    static String url(TMBPlayer player) {
        return player.getIntent().getStringExtra("playUrl");
    }

    /** Follows the app to the player and waits until it plays. */
    static TMBPlayer awaitPlaying() {
        TMBPlayer player = Host.follow(TMBPlayer.class);
        // The player activity exists before playback starts, so the test waits for the play state.
        Host.idleUntil(() -> player.playState == TMBPlayer.PLAY_STATE_PLAY);
        return player;
    }
}
