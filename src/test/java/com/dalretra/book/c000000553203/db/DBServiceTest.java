/*
 * Runs DBService through a catalogue update that follows a download, then checks the merged list
 * that getOpusSessionList returns. The first update writes three catalogue items, and the second
 * episode is then recorded as downloaded, with status 4 and progress 100. A second update with
 * four items must keep that state while adding episode 4 with no save path.
 */
package com.dalretra.book.c000000553203.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.model.Session;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The episode list the home page and the player read, after a catalogue update. */
public class DBServiceTest extends RunningApp {

    @Test
    public void sessionListAfterACatalogueUpdate() throws Exception {
        DBService db = new DBService(RuntimeEnvironment.getApplication());
        // insertFirstSession runs before any update; afterwards the first session reads as
        // downloaded, with the book-level file c000000553203.mp4 rather than a per-episode name.
        db.insertFirstSession();
        db.updateContentInfoList(items(3));
        Session second = db.getOpusSessionList().get(1);
        db.insertDownloadList(second);
        db.updateDownloadStatus(second.getContentId(), 4);
        db.updateDownloadProgress(second.getContentId(), 100);
        // Repeats items 1 to 3 and adds item 4; rows already present must keep their status and
        // progress.
        db.updateContentInfoList(items(4));

        List<Session> sessions = db.getOpusSessionList();
        assertEquals(4, sessions.size());
        Session first = sessions.get(0);
        assertEquals("c0000005532031", first.getContentId());
        assertEquals(4, first.getStatus());
        assertEquals(100, first.getProgress());
        // 2.60MB is what SessionTest derives from 2726298 bytes, not the 171877 bytes sent in the
        // update, so the update does not replace the first session's length.
        assertEquals("2.60MB", first.getResourceSize());
        assertEquals(new File(sdcard, "cartoonbook/c000000553203.mp4").getPath(),
                first.getSavePath());
        assertEquals(4, sessions.get(1).getStatus());
        assertEquals(new File(sdcard, "cartoonbook/c000000553203_c0000005532032.mp4").getPath(),
                sessions.get(1).getSavePath());
        // isFree comes from the items: "0" for item 1 only, "1" from item 2 on.
        assertEquals("1", sessions.get(2).getIsFree());
        assertEquals(0, sessions.get(3).getStatus());
        assertNull(sessions.get(3).getSavePath());
        assertEquals("第4话", sessions.get(3).getContentName());
        assertEquals("0.16MB", sessions.get(3).getResourceSize());
    }

    /**
     * Content codes are c000000553203 followed by the item number, so item 1 becomes
     * c0000005532031.
     */
    private static JSONArray items(int count) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 1; i <= count; i++) {
            items.put(new JSONObject().put("contentCode", "c000000553203" + i)
                    .put("contentName", "第" + i + "话").put("isFree", i < 2 ? "0" : "1")
                    .put("sequence", i).put("size", 171877));
        }
        return items;
    }
}
