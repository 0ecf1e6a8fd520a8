/*
 * Exercises DownloadService through the app's DownloadManager and through the home page's handler.
 * queued puts a grid episode into the manager and then forces a status both on the object and in
 * the database. This lets a test set up finished, paused or waiting entries. Host.followService
 * has to follow each manager call, so that the intents the app sent reach the service. The
 * statuses seen here are 2 while running, 3 after a pause, 4 when finished and 5 after an order is
 * cancelled. The last test calls the handler directly with what 11 for progress and 12 for a
 * status.
 */
package com.dalretra.book.c000000553203.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.GridView;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.util.download.DownloadManager;
import com.dalretra.book.c000000553203.view.OrderDialog;

import java.io.File;

import org.junit.Test;

import stubs.Host;

/** The download queue's order and status changes, and how they reach the grid. */
public class DownloadServiceTest extends RunningApp {

    @Test
    public void takesWaitingEpisodesInQueueOrderAndMovesOnFromARefusedOne() throws Exception {
        HomepageActivity home = Host.startApp();
        DownloadManager queue = CartoonBookApplication.getInstance().getDownloadManager();
        Session finished = queued(queue, home, 2, 4);
        Session paid = queued(queue, home, 3, 1);
        Session free = queued(queue, home, 1, 1);
        Session paused = queued(queue, home, 4, 3);
        // Entries are taken in the order they were added, skipping statuses 4 and 3: position 3
        // goes first and ends at 5 once its order is cancelled, then position 1 starts and reaches
        // 2.
        queue.startDownload();
        Host.followService(DownloadService.class);

        shown(OrderDialog.class).cancel();
        Host.idleUntil(() -> paid.getStatus() == 5);
        Host.idleUntil(() -> free.getStatus() == 2);
        // The pause only takes effect once the service has handled the intent it sent, hence
        // followService before the check.
        queue.pauseDownload(free.getIndexId(), free.getContentId());
        Host.followService(DownloadService.class);
        assertEquals(3, free.getStatus());

        // Continuing position 4 (episode 5) asks for an order again; after the cancel it ends at
        // 5, while the finished entry keeps 4.
        queue.continueDownload(paused.getIndexId(), paused.getContentId());
        Host.followService(DownloadService.class);
        shown(OrderDialog.class).cancel();
        Host.idleUntil(() -> paused.getStatus() == 5);
        assertEquals(4, finished.getStatus());
        assertTrue(lastRequest("authSubscription").contains("contentCode=c0000005532035,"));
        // After a process restart, position 1 must still read 3, so the pause has to be stored in
        // the database and not only set on the object.
        Host.restartProcess();
        assertEquals(3, status(Host.startApp(), 1));
    }

    @Test
    public void aDownloadStopsAsPausedWhenTheServiceIsDestroyed() throws Exception {
        HomepageActivity home = Host.startApp();
        DownloadManager queue = CartoonBookApplication.getInstance().getDownloadManager();
        Session free = queued(queue, home, 1, 1);
        queue.startDownload();
        DownloadService downloads = Host.followService(DownloadService.class);
        Host.idleUntil(() -> free.getProgress() > 0);

        // onDestroy is called directly; for the next second of real time no further media request
        // may start, and the episode must be left at 3.
        downloads.onDestroy();
        int requested = requests("media").size();
        Thread.sleep(1000);
        assertEquals(requested, requests("media").size());
        assertEquals(3, free.getStatus());
    }

    @Test
    public void progressAndStatusMessagesReachTheGrid() {
        HomepageActivity home = Host.startApp();
        Session third = episode(home, 2);
        // third is the grid's own object, so the handler's changes to it are read back without a
        // reload.
        new DBService(home).insertDownloadList(third);

        // A progress message for index 3 is ignored until a status-2 message arrives; then it sets
        // progress, and 100 turns the episode to 4 with its per-episode save path.
        send(home, 11, 3, "progress", 40);
        assertEquals(0, third.getProgress());
        send(home, 12, 3, "status", 2);
        send(home, 11, 3, "progress", 40);
        assertEquals(40, third.getProgress());
        send(home, 11, 3, "progress", 100);
        assertEquals(4, third.getStatus());
        assertEquals(new File(sdcard, "cartoonbook/c000000553203_c0000005532033.mp4").getPath(),
                third.getSavePath());
        // Index 4 is the next grid cell, position 3, whose status becomes 5.
        send(home, 12, 4, "status", 5);
        assertEquals(5, status(home, 3));
    }


    /**
     * The status is set after addDownload, on both the object and the database row, so any status
     * addDownload assigned is replaced.
     */
    private static Session queued(DownloadManager queue, HomepageActivity home, int position,
            int status) {
        Session session = episode(home, position);
        queue.addDownload(session);
        session.setStatus(status);
        new DBService(home).updateDownloadStatus(session.getContentId(), status);
        return session;
    }

    private static void send(HomepageActivity home, int what, int indexId, String key, int value) {
        Message message = new Message();
        message.what = what;
        message.getData().putInt("indexId", indexId);
        message.getData().putInt(key, value);
        // handleMessage is called directly, so each message takes effect at once without running
        // the looper.
        home.getHandler().handleMessage(message);
    }

    private static Session episode(HomepageActivity home, int position) {
        return (Session) ((GridView) home.findViewById(R.id.hp_gv_catalogue)).getAdapter()
                .getItem(position);
    }

    private static int status(HomepageActivity home, int position) {
        return episode(home, position).getStatus();
    }
}
