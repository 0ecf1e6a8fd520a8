/*
 * THE START: runs the app in its host (Robolectric) against the service stand-in and prints what
 * the home page then shows. Not a test; README: mvn -B -q test -Dtest=AppStart
 */
package stubs;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.activity.HomepageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ServiceStandIn service = Host.startService(new File(ServiceStandIn.DATA, "catalogue.json"));
        Host.preparePhone();
        HomepageActivity home = Host.startApp();
        View page = home.getWindow().getDecorView();

        System.out.println("== home page ==");
        System.out.println("title:       " + text(page, R.id.hp_tv_title));
        System.out.println("newest:      " + text(page, R.id.hp_tv_new_content));
        System.out.println("last viewed: " + text(page, R.id.hp_tv_lastview));
        System.out.println("page:        " + text(page, R.id.hp_btn_catatogue));
        GridView grid = (GridView) home.findViewById(R.id.hp_gv_catalogue);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("episode:     " + text(cell, R.id.txt_content_name));
        }
        System.out.println("== service stand-in log ==");
        for (String line : service.log()) {
            System.out.println(line);
        }
        service.stop();
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
