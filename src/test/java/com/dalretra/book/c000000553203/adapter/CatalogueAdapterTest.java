/*
 * Checks how CatalogueAdapter turns Session objects into grid cells under its two flags, ascending
 * order and download page. Each test fills the shared sessions list through add. add numbers
 * episodes from 1 in insertion order and gives each one the same 171877-byte length. The test then
 * builds an adapter over that list and inflates cells with getView. Some calls pass an earlier
 * cell back in, to check that a recycled view is reset. Icons and backgrounds are compared by the
 * drawable resource id Robolectric recorded when creating them.
 */
package com.dalretra.book.c000000553203.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.model.Session;

import java.util.ArrayList;
import java.util.List;

import com.dalretra.book.c000000553203.RunningApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The grid cell's order, marks, status icons and background. */
public class CatalogueAdapterTest extends RunningApp {

    /**
     * The adapter is given this same list; each test instance starts it empty.
     */
    private final List<Session> sessions = new ArrayList<Session>();

    @Test
    public void descendingOrderShowsTheListReversed() {
        add(0, 0);
        add(0, 0);
        add(0, 0);
        // With ascending false, position 0 is the last-added episode, so the three show as 3, 2,
        // 1.
        CatalogueAdapter adapter = adapter(false, false);

        assertEquals(3, ((Session) adapter.getItem(0)).getIndexId());
        assertEquals("第3话", text(adapter.getView(0, null, null), R.id.txt_content_name));
        assertEquals("第1话", text(adapter.getView(2, null, null), R.id.txt_content_name));
    }

    @Test
    public void downloadPageShowsStatusAndProgress() {
        add(1, 0);
        add(2, 40);
        add(3, 40);
        add(5, 0);
        // Statuses 1, 2, 3 and 5 map to the queue icon, a hidden icon with progress text, the
        // pause icon and the error icon.
        CatalogueAdapter adapter = adapter(true, true);

        View queued = adapter.getView(0, null, null);
        assertEquals(R.drawable.queue_ico, icon(queued));
        // 171877 bytes shows as 0.16MB; a queued cell shows only the size, while a status-2 cell
        // adds /40%.
        assertEquals("0.16MB", text(queued, R.id.txt_content_size_and_status));
        View downloading = adapter.getView(1, null, null);
        assertEquals(View.GONE, downloading.findViewById(R.id.download_status).getVisibility());
        assertEquals("0.16MB/40%", text(downloading, R.id.txt_content_size_and_status));
        assertEquals(R.drawable.pause_ico, icon(adapter.getView(2, null, null)));
        // Reusing the status-2 cell, whose icon was hidden, must make the icon visible again and
        // switch it to the error drawable.
        assertEquals(R.drawable.statu_error, icon(adapter.getView(3, downloading, null)));
    }

    @Test
    public void watchPageMarksFreeAndDownloadedEpisodes() {
        // Status 4 with progress 100 gives the yellow background; the others stay blue.
        add(4, 100).setIsFree("1");
        add(0, 0).setIsFree("0");
        add(0, 0).setIsFree("1");
        CatalogueAdapter adapter = adapter(true, false);

        View first = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.is_free).getVisibility());
        assertEquals(R.drawable.directory_btn_yellow_selector, background(first));
        // The is_free mark shows for isFree "0" and for the downloaded episode, and is hidden on a
        // "1" episode that is not downloaded.
        View free = adapter.getView(1, null, null);
        assertEquals(View.VISIBLE, free.findViewById(R.id.is_free).getVisibility());
        assertEquals(R.drawable.directory_btn_blue_selector, background(free));
        // Recycling the free cell checks that the mark and the size text are hidden again, not
        // left visible from that cell.
        View paid = adapter.getView(2, free, null);
        assertEquals(View.GONE, paid.findViewById(R.id.is_free).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.txt_content_size_and_status).getVisibility());
    }

    private Session add(int status, int progress) {
        Session session = new Session();
        // The name is built from the index id, so in ascending order each name matches its
        // position plus one.
        session.setIndexId(sessions.size() + 1);
        session.setContentName("第" + session.getIndexId() + "话");
        session.setContentLength(171877L);
        session.setStatus(status);
        session.setProgress(progress);
        sessions.add(session);
        return session;
    }

    private CatalogueAdapter adapter(boolean ascending, boolean downloadPage) {
        return new CatalogueAdapter(RuntimeEnvironment.getApplication(), sessions, ascending,
                downloadPage);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Also asserts that the icon is visible, so it is only used for statuses that show one.
     */
    private static int icon(View cell) {
        ImageView status = (ImageView) cell.findViewById(R.id.download_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static int background(View cell) {
        return shadowOf(cell.findViewById(R.id.download_item).getBackground()).getCreatedFromResId();
    }
}
