/*
 * Covers the home page's download mode. The tests switch the grid to selection, select cells and
 * read the selection summary, and start downloads that first ask for a login. They tap a
 * downloading cell twice while following DownloadService, and play the finished files, also after
 * a process restart. episode() returns the Session behind a cell, whose status the tests compare
 * as plain numbers. Further tests check the empty-selection and offline toasts, and a catalogue
 * that has no items.
 */
package com.dalretra.book.c000000553203.activity;

import static com.dalretra.book.c000000553203.activity.PlayFromHomeTest.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.service.DownloadService;
import com.dalretra.book.c000000553203.view.OrderDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import stubs.Host;
import stubs.ServiceStandIn;

/** Download episodes. */
public class DownloadTest extends RunningApp {

    @Test
    public void selectDownloadPauseContinueAndPlayTheFiles() throws Exception {
        service.setPaid(true);
        HomepageActivity home = Host.startApp();
        GridView grid = grid(home);
        home.findViewById(R.id.hp_btn_switch_watch_download).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.hp_rl_download).getVisibility());
        // Select-all toggles: the first press selects five episodes and the second clears them.
        home.findViewById(R.id.hp_btn_allSelect).performClick();
        assertEquals("已选择5集，共0.80MB", selected(home));
        home.findViewById(R.id.hp_btn_allSelect).performClick();
        assertEquals("已选择0集，共0MB", selected(home));
        // Cell 3 is tapped twice and so ends unselected. That leaves two episodes, and 0.32MB is
        // two times 0.16MB, as 0.80MB is five times it.
        clickCell(grid, 1);
        clickCell(grid, 2);
        clickCell(grid, 3);
        clickCell(grid, 3);
        assertEquals("已选择2集，共0.32MB", selected(home));

        // A download needs a login, so the login dialog opens first.
        home.findViewById(R.id.hp_btn_download).performClick();
        logIn(PHONE, PASSWORD);
        Host.followService(DownloadService.class);
        // Waiting for progress above zero makes sure the cell text carries a percentage.
        Host.idleUntil(() -> episode(grid, 1).getProgress() > 0);
        // The text is the episode size, a slash and a whole percent, e.g. "0.16MB/37%".
        assertTrue(cellText(grid, 1).matches("0.16MB/\\d+%"));
        clickCell(grid, 1);
        Host.followService(DownloadService.class);
        assertEquals(3, episode(grid, 1).getStatus());

        // Confirming the order dialog lets the other selected episode go on; the test then waits
        // for cell 2 to reach status 2.
        click(shown(OrderDialog.class), R.id.do_btn_ok);
        Host.idleUntil(() -> episode(grid, 2).getStatus() == 2);
        clickCell(grid, 1);
        Host.followService(DownloadService.class);
        assertEquals(1, episode(grid, 1).getStatus());
        // Both selected episodes must end with status 4.
        Host.idleUntil(() -> episode(grid, 1).getStatus() == 4 && episode(grid, 2).getStatus() == 4);

        // The file is named by the opus code, an underscore and the content code, and it must
        // match the served media byte for byte.
        byte[] media = Files.readAllBytes(ServiceStandIn.MEDIA.toPath());
        File episode2 = new File(sdcard, "cartoonbook/c000000553203_c0000005532032.mp4");
        assertArrayEquals(media, Files.readAllBytes(episode2.toPath()));
        // The regex requires the number after "bytes" to start with 1 to 9, so a log line whose
        // number starts with 0 does not match.
        assertTrue(service.log().stream().anyMatch(l -> l.matches("media .*32.mp4 bytes [1-9].*")));
        // A finished episode plays from its file path, not from a URL.
        clickCell(grid, 1);
        assertEquals(episode2.getPath(), url(Host.follow(TMBPlayer.class)));

        // After the restart, episode 3's file must still be known to a freshly started app.
        Host.restartProcess();
        clickCell(grid(Host.startApp()), 2);
        assertEquals(new File(sdcard, "cartoonbook/c000000553203_c0000005532033.mp4").getPath(),
                url(Host.follow(TMBPlayer.class)));
    }

    @Test
    public void nothingSelectedOrNoNetwork() {
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_btn_switch_watch_download).performClick();
        home.findViewById(R.id.hp_btn_download).performClick();
        awaitToast("您未选择下载项，请选择！");

        clickCell(grid(home), 1);
        Host.setNetwork(false);
        home.findViewById(R.id.hp_btn_download).performClick();
        awaitToast(home.getString(R.string.network_error));
        assertEquals(0, episode(grid(home), 1).getStatus());
    }

    @Test
    public void anEmptyCatalogueSwitchesToDownloadAndSelectsNothing() throws Exception {
        // A catalogue with the same opus code but an empty items list.
        File empty = File.createTempFile("catalogue", ".json");
        empty.deleteOnExit();
        Files.write(empty.toPath(), ("{\"opusCode\":\"c000000553203\",\"content\":{\"name\":"
                + "\"卡通绘本\",\"description\":\"\",\"modifyTime\":\"1\",\"items\":[]}}")
                .getBytes(StandardCharsets.UTF_8));
        // The service is stopped and started again on the empty catalogue.
        service.stop();
        service = Host.startService(empty);
        HomepageActivity home = Host.startApp();

        home.findViewById(R.id.hp_btn_switch_watch_download).performClick();
        home.findViewById(R.id.hp_btn_allSelect).performClick();
        // With no items, select-all must select nothing and the summary must show zero.
        assertEquals(0, grid(home).getAdapter().getCount());
        assertEquals("已选择0集，共0MB", selected(home));
    }

    private static Session episode(GridView grid, int position) {
        return (Session) grid.getAdapter().getItem(position);
    }

    private static String cellText(GridView grid, int position) {
        // The cell is built fresh from the adapter (no view to reuse), so its text follows the
        // Session's current data.
        return ((TextView) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.txt_content_size_and_status)).getText().toString();
    }

    private static String selected(HomepageActivity home) {
        return ((TextView) home.findViewById(R.id.hp_tv_selectedinfo)).getText().toString();
    }
}
