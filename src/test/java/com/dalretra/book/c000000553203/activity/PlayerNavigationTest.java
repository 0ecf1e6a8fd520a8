/*
 * Drives the player through episode navigation and then checks what closing or backgrounding it
 * leaves behind. Each test opens the first grid cell of a freshly started home page and waits for
 * playback. It then clicks player buttons or list rows and waits in awaitEpisode for the title and
 * the play state. Moving to episode 2 needs a login, and once the service is set to paid each new
 * episode shows an OrderDialog that must be confirmed.
 */
package com.dalretra.book.c000000553203.activity;

import static com.dalretra.book.c000000553203.activity.PlayFromHomeTest.awaitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.view.ConfirmDialog;
import com.dalretra.book.c000000553203.view.OrderDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** Moving between episodes in the player, and what it keeps when it closes. */
public class PlayerNavigationTest extends RunningApp {

    @Test
    public void nextPreviousAndTheSessionsList() {
        clickCell(grid(Host.startApp()), 0);
        TMBPlayer player = awaitPlaying();
        // On episode 1 the previous button does not move; the player only shows the first-episode
        // toast.
        player.findViewById(R.id.tp_btn_last_session).performClick();
        awaitToast(player.getString(R.string.to_first_session));

        player.findViewById(R.id.tp_btn_next_session).performClick();
        // The first move past episode 1 needs a login, so logIn has to run before the new title
        // can appear.
        logIn(PHONE, PASSWORD);
        awaitEpisode(player, "第2话");
        assertEquals(TMBPlayer.PLAY_STATE_PLAY, player.playState);

        player.findViewById(R.id.tp_btn_last_session).performClick();
        awaitEpisode(player, "第1话");

        player.findViewById(R.id.btn_player_sessions).performClick();
        ListView list = (ListView) player.findViewById(R.id.tp_lv_sessionlist);
        // Row position 1 of the session list is episode 2: rows are zero-based, while episode
        // names count from 1.
        list.performItemClick(null, 1, 1);
        awaitEpisode(player, "第2话");

        // From here each move to an episode not yet ordered shows an OrderDialog, and the episode
        // changes only after its OK button.
        service.setPaid(true);
        player.findViewById(R.id.tp_btn_next_session).performClick();
        click(shown(OrderDialog.class), R.id.do_btn_ok);
        awaitEpisode(player, "第3话");
        player.findViewById(R.id.tp_btn_next_session).performClick();
        // Cancelling keeps episode 3 playing, but the authorisation request for episode 4 has
        // already been sent.
        shown(OrderDialog.class).cancel();
        assertTrue(lastRequest("authSubscription").contains("contentCode=c0000005532034,"));

        // Row 5 is episode 6, the last one here, so the next button then only shows the
        // last-episode toast.
        list.performItemClick(null, 5, 5);
        click(shown(OrderDialog.class), R.id.do_btn_ok);
        awaitEpisode(player, "第6话");
        player.findViewById(R.id.tp_btn_next_session).performClick();
        awaitToast(player.getString(R.string.to_last_session));
        // Episode 5 was skipped by the jump from 3 to 6, so moving back to it still asks for an
        // order.
        player.findViewById(R.id.tp_btn_last_session).performClick();
        click(shown(OrderDialog.class), R.id.do_btn_ok);
        awaitEpisode(player, "第5话");
    }


    @Test
    public void completionMenuReplaysOrGoesOn() {
        clickCell(grid(Host.startApp()), 0);
        TMBPlayer player = awaitPlaying();

        ListView menu = completionMenu();
        // The menu shown when play ends has four rows, and by then viewSessionPosition must read
        // -1.
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals(-1, new SysUtil(player).getInt("viewSessionPosition", 0));
        // Row 2 must bring playback back on the same episode; row 1 below goes on to episode 2 and
        // needs a login first.
        menu.performItemClick(null, 2, 2);
        Host.idleUntil(() -> player.playState == TMBPlayer.PLAY_STATE_PLAY);

        ListView again = completionMenu();
        again.performItemClick(null, 1, 1);
        logIn(PHONE, PASSWORD);
        awaitEpisode(player, "第2话");
    }

    @Test
    public void positionAndPlayLogWhenThePlayerCloses() {
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_btn_login).performClick();
        logIn(PHONE, PASSWORD);
        clickCell(grid(home), 0);
        TMBPlayer player = awaitPlaying();
        // The forward button moves the position to 30 s, which the last-viewed label reports as
        // 00:30 and the play log as wt 30.
        player.findViewById(R.id.dalretra_player_action_playforward).performClick();
        Host.idleUntil(() -> player.playState == TMBPlayer.PLAY_STATE_PLAY);

        // Closing asks for confirmation; closeFinished then destroys the finished player and
        // restarts and resumes the home page before its label is read.
        touch(player.findViewById(R.id.dalretra_player_pl_close));
        click(shown(ConfirmDialog.class), R.id.dc_btn_ok);
        Host.closeFinished();

        assertEquals("第1话 00:30",
                ((TextView) home.findViewById(R.id.hp_tv_lastview)).getText().toString());
        // The play log may arrive after the label is set, so the test polls for it before reading
        // its fields.
        Host.idleUntil(() -> !service.playLogs().isEmpty());
        assertEquals("c0000005532031", service.playLogs().get(0).get("contentCode"));
        assertEquals("30", service.playLogs().get(0).get("wt"));
        assertEquals("01", service.playLogs().get(0).get("type"));
        // After two more simulated seconds nothing may be left scheduled on the main looper; a
        // closed player must leave no pending task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void positionWhenThePlayerGoesToTheBackground() throws ReflectiveOperationException {
        clickCell(grid(Host.startApp()), 0);
        TMBPlayer player = awaitPlaying();
        player.findViewById(R.id.dalretra_player_action_playforward).performClick();
        Host.idleUntil(() -> player.playState == TMBPlayer.PLAY_STATE_PLAY);

        // Home pauses and stops the player without finishing it; restartProcess drops the static
        // state and recreates the Application, so the label must come from what was saved.
        Host.pressHome();
        Host.restartProcess();
        assertEquals("第1话 00:30", ((TextView) Host.startApp().findViewById(R.id.hp_tv_lastview))
                .getText().toString());
    }

    /** Plays to the end and returns the menu that then shows. */
    private static ListView completionMenu() {
        // Advancing the looper clock by the full media length, 120000 ms, lets the simulated
        // player reach its end, which opens the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.MEDIA_DURATION_MS));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails when no popup was recorded, or when the latest one is already closed.
        assertFalse(popup == null || !popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.menu_list);
    }

    /**
     * Both conditions must hold at once, because a matching title alone does not show that the new
     * episode is playing.
     */
    private static void awaitEpisode(TMBPlayer player, String name) {
        TextView title = (TextView) player.findViewById(R.id.dalretra_player_pl_title);
        Host.idleUntil(() -> title.getText().toString().equals(name)
                && player.playState == TMBPlayer.PLAY_STATE_PLAY);
    }
}
