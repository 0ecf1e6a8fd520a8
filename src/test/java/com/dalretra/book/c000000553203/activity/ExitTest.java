/*
 * Checks the confirmations needed to leave the player or the app. In the player, cancelling the
 * close control's dialog keeps the activity open. The back key's dialog, confirmed, finishes it,
 * and after two seconds of main-looper time nothing is left scheduled. On the home page, back
 * followed by OK must call System.exit(0), finish the activity and stop DownloadService. A
 * temporary SecurityManager turns that exit into an exception the test catches.
 */
package com.dalretra.book.c000000553203.activity;

import static com.dalretra.book.c000000553203.activity.PlayFromHomeTest.awaitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.service.DownloadService;
import com.dalretra.book.c000000553203.view.ConfirmDialog;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** Leaving the player and the app, each after a confirmation. */
public class ExitTest extends RunningApp {

    @Test
    public void closeButtonAndBackInThePlayer() {
        HomepageActivity home = Host.startApp();
        clickCell(grid(home), 0);
        TMBPlayer player = awaitPlaying();

        // The close control responds to touch, so a down and up are sent rather than a click.
        touch(player.findViewById(R.id.dalretra_player_pl_close));
        click(shown(ConfirmDialog.class), R.id.dc_btn_cancel);
        assertFalse(player.isFinishing());

        ((ListView) player.findViewById(R.id.tp_lv_sessionlist)).performItemClick(null, 0, 0);
        // The player reacts to back on key down.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(shown(ConfirmDialog.class), R.id.dc_btn_ok);
        assertTrue(player.isFinishing());
        Host.closeFinished();
        assertFalse(home.isFinishing());
        // Advancing two seconds and then finding no next task time means no main-looper work is
        // still pending after the player closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void backOnTheHomePageEndsTheProcess() {
        HomepageActivity home = Host.startApp();
        // The home page reacts to back on key up.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ConfirmDialog confirm = shown(ConfirmDialog.class);

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission, so only the exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the test can check for exit code 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(confirm, R.id.dc_btn_ok);
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run with the previous manager even when the
            // assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(home.isFinishing());
        // DownloadService must have been stopped as the app exits.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(DownloadService.class.getName(), stopped.getComponent().getClassName());
    }
}
