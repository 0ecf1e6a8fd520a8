/*
 * Checks which episode a grid position or the player's next button stands for. After one press of
 * the sort button, position 0 must be the last episode in download mode, and position 5 must play
 * episode 1's local file in watch mode. The second test records episode 3 as downloaded straight
 * in the database. It then checks that next, pressed in episode 2, plays episode 3 without another
 * subscription request.
 */
package com.dalretra.book.c000000553203.activity;

import static com.dalretra.book.c000000553203.activity.PlayFromHomeTest.awaitPlaying;
import static com.dalretra.book.c000000553203.activity.PlayFromHomeTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.model.Session;

import org.junit.Test;

import stubs.Host;

/** Which episode a grid cell or a player button stands for. */
public class EpisodeIndexRulesTest extends RunningApp {

    @Test
    public void inDescendingOrderTheCellsStandForTheListReversed() {
        HomepageActivity home = Host.startApp();
        // One press of the sort button turns the grid to descending order.
        home.findViewById(R.id.hp_btn_sort).performClick();
        GridView grid = grid(home);

        home.findViewById(R.id.hp_btn_switch_watch_download).performClick();
        clickCell(grid, 0);
        Session last = (Session) grid.getAdapter().getItem(0);
        assertEquals("c0000005532036", last.getContentId());
        assertTrue(last.isChecked());

        home.findViewById(R.id.hp_btn_switch_watch_download).performClick();
        // With six episodes reversed, position 5 is episode 1, so its local file plays.
        clickCell(grid, 5);
        assertTrue(url(awaitPlaying()).endsWith("/cartoonbook/c000000553203.mp4"));
    }

    @Test
    public void nextToADownloadedEpisodePlaysItsFileWithoutAsking() {
        HomepageActivity home = Host.startApp();
        Session third = (Session) grid(home).getAdapter().getItem(2);
        // The download record and status 4 are written straight into the database; no download
        // takes place.
        DBService db = new DBService(home);
        db.insertDownloadList(third);
        db.updateDownloadStatus(third.getContentId(), 4);
        clickCell(grid(home), 1);
        logIn(PHONE, PASSWORD);
        TMBPlayer player = awaitPlaying();
        // The number of subscription checks made so far, which the next button must not raise.
        int asked = requests("authSubscription").size();

        player.findViewById(R.id.tp_btn_next_session).performClick();

        TextView title = (TextView) player.findViewById(R.id.dalretra_player_pl_title);
        Host.idleUntil(() -> title.getText().toString().equals("第3话")
                && player.playState == TMBPlayer.PLAY_STATE_PLAY);
        assertEquals(asked, requests("authSubscription").size());
    }

}
