/*
 * Downloads one episode's media over HTTP with FileDownloader, then checks the saved bytes, the
 * reported progress and the resume record in DBService. A loader keeps going while the
 * application's download time mark matches the one it was built with. Changing the mark from the
 * progress callback stops it part way and leaves the byte count recorded for the episode. The next
 * loader continues from that count, and the service log shows the byte range it asked for.
 */
package com.dalretra.book.c000000553203.util.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.RunningApp;
import com.dalretra.book.c000000553203.db.DBService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.ServiceStandIn;

/** Resumable download from the service stand-in's media. */
public class FileDownloaderTest extends RunningApp {

    private static final String EPISODE = "c0000005532032";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Percentages reported through the callback, in order.
     */
    private final List<Integer> progress = new ArrayList<Integer>();

    @Test
    public void downloadsTheWholeFileWithProgressTo100() throws Exception {
        CartoonBookApplication.getInstance().setDownloadTimeMark(1L);

        // download returns the number of bytes saved, which must equal the media file's length.
        int length = loader(1L).download(progress::add);

        assertEquals(ServiceStandIn.MEDIA.length(), length);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // More than ten callbacks shows that progress is reported during the transfer, not only at
        // the end.
        assertTrue(progress.size() > 10);
        assertArrayEquals(Files.readAllBytes(ServiceStandIn.MEDIA.toPath()), savedBytes());
        // A complete download leaves no resume record for the episode.
        assertTrue(new DBService(context).getData(EPISODE).isEmpty());
    }

    @Test
    public void aPausedDownloadResumesFromTheRecordedLength() throws Exception {
        CartoonBookApplication.getInstance().setDownloadTimeMark(1L);
        // Once 20% is reported the mark becomes -1, so this loader, built with 1, stops and
        // returns how many bytes it got.
        int stoppedAt = loader(1L).download(percent -> {
            if (percent >= 20) {
                CartoonBookApplication.getInstance().setDownloadTimeMark(-1L);
            }
        });
        assertTrue(stoppedAt > 0 && stoppedAt < ServiceStandIn.MEDIA.length());
        // Element 1 of the episode's record holds that byte count.
        assertEquals(Integer.valueOf(stoppedAt), new DBService(context).getData(EPISODE).get(1));

        // A new matching mark and loader continue from the record, so the first percentage
        // reported is already at least 20.
        CartoonBookApplication.getInstance().setDownloadTimeMark(2L);
        loader(2L).download(progress::add);

        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.get(0) >= 20);
        assertTrue(service.log().contains("media " + EPISODE + ".mp4 bytes " + stoppedAt + "-"
                + (ServiceStandIn.MEDIA.length() - 1) + "/" + ServiceStandIn.MEDIA.length()));
        assertArrayEquals(Files.readAllBytes(ServiceStandIn.MEDIA.toPath()), savedBytes());
    }

    @Test
    public void aFailedTransferThrows() {
        try {
            // A 404 for an unknown file must throw IOException before any progress is reported.
            new FileDownloader(context, EPISODE, service.serviceUrl().replace("service",
                    "media/unknown.mp4"), sdcard.getPath(), -1L).download(progress::add);
            fail("a 404 reply was saved");
        } catch (IOException expected) {
            assertTrue(progress.isEmpty());
        }
    }

    private FileDownloader loader(long mark) {
        String url = service.serviceUrl().replace("service", "media/" + EPISODE + ".mp4");
        return new FileDownloader(context, EPISODE, url, new File(sdcard, "cartoonbook").getPath(),
                mark);
    }

    private byte[] savedBytes() throws IOException {
        // The saved name is the book code c000000553203, an underscore and the episode code.
        return Files.readAllBytes(
                new File(sdcard, "cartoonbook/c000000553203_" + EPISODE + ".mp4").toPath());
    }
}
