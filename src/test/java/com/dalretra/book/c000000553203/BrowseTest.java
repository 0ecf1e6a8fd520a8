/*
 * Runs the app against a 205-episode catalogue written by catalogue(). It checks that the home
 * grid shows one page of 100 episodes at a time, that the page popup lists three ranges and
 * switches to the last one, and that the sort button reverses the order on that page.
 */
package com.dalretra.book.c000000553203;

import static com.dalretra.book.c000000553203.CatalogueRefreshTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalretra.book.c000000553203.activity.HomepageActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** Browse the catalogue, 205 episodes in pages of 100. */
public class BrowseTest extends RunningApp {

    /**
     * Writes the catalogue JSON to a temporary file and returns it, in place of the one supplied
     * by RunningApp.
     */
    @Override
    protected File catalogue() {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 205; i++) {
            // Episodes 1 and 2 get isFree "0" and the rest "1". Each contentCode is the opus code
            // followed by i, with sequence i and size 171877.
            items.append(i > 1 ? "," : "").append("{\"contentCode\":\"c000000553203").append(i)
                    .append("\",\"contentName\":\"第").append(i).append("话\",\"isFree\":\"")
                    .append(i < 3 ? 0 : 1).append("\",\"sequence\":").append(i)
                    .append(",\"size\":171877}");
        }
        try {
            File file = File.createTempFile("catalogue", ".json");
            // The file is removed when the JVM exits.
            file.deleteOnExit();
            Files.write(file.toPath(), ("{\"opusCode\":\"c000000553203\",\"content\":{\"name\":"
                    + "\"长篇绘本\",\"description\":\"205话\",\"modifyTime\":\"1\",\"items\":["
                    + items + "]}}").getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            // Wrapped unchecked because catalogue() declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void pagesThePagePopupAndTheSortButton() {
        HomepageActivity home = Host.startApp();
        GridView grid = grid(home);
        Button page = (Button) home.findViewById(R.id.hp_btn_catatogue);
        assertEquals("长篇绘本", text(home, R.id.hp_tv_title));
        assertEquals("第205话", text(home, R.id.hp_tv_new_content));
        // The first page covers episodes 1 to 100, so the grid holds 100 cells.
        assertEquals("第1集~第100集", page.getText().toString());
        assertEquals(100, grid.getAdapter().getCount());

        page.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView pages = (ListView) popup.getContentView().findViewById(R.id.cpp_list);
        // 205 episodes in pages of 100 give three ranges: 1–100, 101–200 and 201–205.
        assertEquals(3, pages.getAdapter().getCount());
        // Position 2 is the third range, which leaves 5 cells, starting with episode 201.
        pages.performItemClick(null, 2, 2);

        assertFalse(popup.isShowing());
        assertEquals("第201集~第205集", page.getText().toString());
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("第201话", cellName(grid, 0));

        // The first click labels the button "升序" and puts 205 first; the second click brings 201
        // back to the top.
        home.findViewById(R.id.hp_btn_sort).performClick();
        assertEquals("升序", text(home, R.id.hp_btn_sort));
        assertEquals("第205话", cellName(grid(home), 0));
        home.findViewById(R.id.hp_btn_sort).performClick();
        assertEquals("第201话", cellName(grid(home), 0));
    }

    /**
     * Builds the cell through the adapter with no view to reuse and reads its episode name.
     */
    static String cellName(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.txt_content_name)).getText().toString();
    }
}
