/*
 * Tests the player on episode 1's local file. It covers the play/pause and size toggles with their
 * backgrounds, seeking by seek bar and skip buttons, and the vertical volume bar, mute button and
 * volume keys as read back from AudioManager. It also checks the battery icon, the sessions,
 * detail and share buttons, the control panel hiding on its own and the error texts for a file
 * that cannot be opened or no longer exists. Backgrounds and icons are compared by the drawable
 * resource they were created from. drag() puts a finger down and lifts it at one point, which is
 * all the seek and volume bars get.
 */
package com.dalretra.book.c000000553203.activity;

import static com.dalretra.book.c000000553203.activity.PlayFromHomeTest.awaitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.view.ConfirmDialog;
import com.dalretra.book.c000000553203.view.LoginDialog;
import com.dalretra.custom.widget.VerticalSeekBar;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.Host;

/** The player's controls, on episode 1. */
public class PlayerControlsTest extends RunningApp {

    @Test
    public void playPauseSeekSkipAndSize() {
        TMBPlayer player = openEpisodeOne();
        View playPause = player.findViewById(R.id.dalretra_player_action_playpause);

        // The play/pause control works on touch; pausing swaps its background to the play icon.
        touch(playPause);
        assertEquals(TMBPlayer.PLAY_STATE_PAUSE, player.playState);
        assertEquals(R.drawable.dalretra_player_play_dim, background(playPause));
        touch(playPause);
        assertEquals(TMBPlayer.PLAY_STATE_PLAY, player.playState);
        assertEquals(R.drawable.dalretra_player_pause_dim, background(playPause));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.dalretra_player_pl_seekbar);
        // A tap halfway along the bar must move the time to 01:0x. Back then gives 00:3x and
        // forward 01:0x again, so each skip moves about thirty seconds.
        drag(seekBar, seekBar.getWidth() / 2f, 1);
        awaitTime(player, "01:0\\d");
        player.findViewById(R.id.dalretra_player_action_playback).performClick();
        awaitTime(player, "00:3\\d");
        player.findViewById(R.id.dalretra_player_action_playforward).performClick();
        awaitTime(player, "01:0\\d");
        ((ListView) player.findViewById(R.id.tp_lv_sessionlist)).performItemClick(null, 0, 0);
        // Choosing episode 1 again in the list restarts it; back then forward must leave the time
        // at 00:0x.
        player.findViewById(R.id.dalretra_player_action_playback).performClick();
        player.findViewById(R.id.dalretra_player_action_playforward).performClick();
        awaitTime(player, "00:0\\d");

        View size = player.findViewById(R.id.dalretra_player_action_full);
        // Each touch swaps the size control between its normal and full backgrounds.
        touch(size);
        assertEquals(R.drawable.dalretra_player_size_normal_dim, background(size));
        touch(size);
        assertEquals(R.drawable.dalretra_player_size_full_dim, background(size));
    }

    @Test
    public void volumeBarMuteButtonAndVolumeKeys() {
        TMBPlayer player = openEpisodeOne();
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        VerticalSeekBar bar = (VerticalSeekBar) player.findViewById(R.id.dalretra_player_sb_volume);
        View mute = player.findViewById(R.id.dalretra_player_action_volume);

        // A touch at the top of the vertical bar (y = 0) sets full volume, and one at its full
        // height sets 0.
        drag(bar, bar.getWidth() / 2f, 0);
        assertEquals(bar.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_button, background(mute));
        // Thumb centres at full and at zero volume, in the bar's own x coordinate; they are the
        // reference for the thumb placed by code below.
        float top = bar.getThumb().getBounds().exactCenterX();
        drag(bar, bar.getWidth() / 2f, bar.getHeight());
        float bottom = bar.getThumb().getBounds().exactCenterX();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_mute_button, background(mute));

        // A volume key moves the stream and the bar together by one step, and leaving 0 clears the
        // mute icon.
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, bar.getProgress());
        assertEquals(R.drawable.volume_button, background(mute));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.volume_mute_button, background(mute));

        // Pressing mute at volume 0 sets half the maximum by integer division, e.g. a maximum of
        // 15 gives 7.
        mute.performClick();
        assertEquals(bar.getMax() / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(bar.getMax() / 2, bar.getProgress());
        // The thumb set by code sits along the bar's length, as a touch would put it.
        assertEquals(bottom + (top - bottom) * bar.getProgress() / bar.getMax(),
                bar.getThumb().getBounds().exactCenterX(), 1);
        // A second press mutes again, back to 0.
        mute.performClick();
        assertEquals(0, bar.getProgress());
        assertEquals(R.drawable.volume_mute_button, background(mute));
    }

    @Test
    public void batteryPanelsShareUserAndTheSelfHidingControlPanel() {
        TMBPlayer player = openEpisodeOne();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 45 of scale 100, discharging, must choose the battery_40 icon.
        battery.putExtra("level", 45);
        battery.putExtra("scale", 100);
        battery.putExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING);
        player.sendStickyBroadcast(battery);
        // The condition is already true, so the call is made only for its idling, letting the
        // sticky broadcast reach the player before the icon is read.
        Host.idleUntil(() -> true);
        ImageView icon = (ImageView) player.findViewById(R.id.iv_player_battery);
        assertEquals(R.drawable.stat_sys_battery_40, shadowOf(icon.getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.btn_player_sessions).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.tp_rl_sessions).getVisibility());
        ListView list = (ListView) player.findViewById(R.id.tp_lv_sessionlist);
        // All six episodes are listed, and the one playing (position 0) is drawn in yellow.
        assertEquals(6, list.getAdapter().getCount());
        TextView playing = (TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.lrv_tv_title);
        assertEquals(player.getResources().getColor(R.color.yellow), playing.getCurrentTextColor());
        // Showing the detail panel hides the sessions list; the detail panel shows the opus name.
        player.findViewById(R.id.btn_player_detail).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.tp_rl_sessions).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.tp_sv_detail_panel).getVisibility());
        assertEquals("卡通绘本", ((TextView) player.findViewById(R.id.tp_tv_opus_name)).getText());
        // A second press of detail must leave the more-sub panel hidden.
        player.findViewById(R.id.btn_player_detail).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.tp_rl_more_sub_panel).getVisibility());

        player.findViewById(R.id.btn_player_share).performClick();
        // Share starts a SENDTO activity whose sms_body is the share message.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.SENDTO", share.getAction());
        assertEquals(player.getString(R.string.share_message), share.getStringExtra("sms_body"));

        View panel = player.findViewById(R.id.dalretra_player_control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Advancing six seconds of main-looper time lets the panel hide itself; a tap on the video
        // area brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.idleUntil(() -> panel.getVisibility() == View.GONE);
        player.findViewById(R.id.temp_dalretra_player).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The user button opens the login dialog and pauses playback.
        player.findViewById(R.id.btn_player_user).performClick();
        shown(LoginDialog.class);
        assertEquals(TMBPlayer.PLAY_STATE_PAUSE, player.playState);
    }

    @Test
    public void aSourceThatCannotBeOpenedShowsItsError() {
        HomepageActivity home = Host.startApp();
        File copy = new File(sdcard, "cartoonbook/c000000553203.mp4");
        // ShadowMediaPlayer throws an IOException when this path is set as the source, so the
        // player must show the stream init error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(copy.getPath()), new IOException());
        clickCell(grid(home), 0);
        TMBPlayer player = Host.follow(TMBPlayer.class);
        awaitInfo(player, player.getString(R.string.init_stream_error));

        // With the file deleted, reopening episode 1 must show the file-not-exist text instead.
        copy.delete();
        touch(player.findViewById(R.id.dalretra_player_pl_close));
        click(shown(ConfirmDialog.class), R.id.dc_btn_ok);
        Host.closeFinished();
        clickCell(grid(home), 0);
        TMBPlayer again = Host.follow(TMBPlayer.class);
        awaitInfo(again, again.getString(R.string.file_not_exist));
    }

    private static void awaitInfo(TMBPlayer player, String text) {
        TextView info = (TextView) player.findViewById(R.id.dalretra_player_info_textview);
        Host.idleUntil(() -> info.getText().toString().equals(text));
    }

    private static TMBPlayer openEpisodeOne() {
        clickCell(grid(Host.startApp()), 0);
        return awaitPlaying();
    }

    private static int background(View view) {
        // The resource id the view's background drawable was created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** A finger put down at (x, y) and lifted there. */
    private static void drag(View view, float x, float y) {
        // Down and up share one timestamp, so the touch is a tap at (x, y).
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void awaitTime(TMBPlayer player, String pattern) {
        TextView time = (TextView) player.findViewById(R.id.dalretra_player_pl_pastime);
        Host.idleUntil(() -> time.getText().toString().matches(pattern));
        // Every seek and skip must leave playback running.
        assertTrue(player.playState == TMBPlayer.PLAY_STATE_PLAY);
    }
}
