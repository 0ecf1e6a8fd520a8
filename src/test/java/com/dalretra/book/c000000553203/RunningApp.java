package com.dalretra.book.c000000553203;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.view.LoginDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.ServiceStandIn;

/**
 * The app on a simulated phone with the service stand-in behind it; one process a test. Every
 * Robolectric test extends it, so that no test inherits the last one's static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    protected ServiceStandIn service;
    protected File sdcard;

    @Before
    public void startPhone() throws IOException {
        // Started before any test calls Host.startApp, so the app's first requests find the
        // service up.
        service = Host.startService(catalogue());
        sdcard = Host.preparePhone();
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        service.stop();
        Host.endProcess();
    }

    /** The catalogue the service stand-in serves. */
    protected File catalogue() {
        return new File(ServiceStandIn.DATA, "catalogue.json");
    }

    /** The dialog of that type shown last, once it shows. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        // Looked up again after the wait, because the wait only reports that one is showing.
        Host.idleUntil(() -> showing(type) != null);
        return showing(type);
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later entries overwrite earlier ones, and dismissed dialogs are skipped, so a dialog
            // reopened under a new instance is the one returned.
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Waits for the toast with this text. */
    protected static void awaitToast(String text) {
        // Only the latest toast is read, so a toast with the same text left over from an earlier
        // step passes at once.
        Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the phone number and password into the login dialog and waits for the login. */
    protected static void logIn(String phone, String password) {
        LoginDialog login = shown(LoginDialog.class);
        type(login, R.id.dl_et_phone_content, phone);
        type(login, R.id.dl_et_password_content, password);
        click(login, R.id.dl_btn_ok);
        // Waits on the application's login flag, not on the dialog closing.
        Host.idleUntil(() -> CartoonBookApplication.getInstance().isLogin());
    }

    protected static GridView grid(HomepageActivity home) {
        return (GridView) home.findViewById(R.id.hp_gv_catalogue);
    }

    /** The service stand-in's log lines for that method, in order. */
    protected List<String> requests(String method) {
        // The trailing space keeps a method from matching a longer method name that begins with
        // it.
        return service.log().stream().filter(line -> line.startsWith(method + " "))
                .collect(Collectors.toList());
    }

    protected String lastRequest(String method) {
        List<String> requests = requests(method);
        // Empty when the method was never requested, so callers need no null check.
        return requests.isEmpty() ? "" : requests.get(requests.size() - 1);
    }

    /** Taps the grid cell once it is laid out. */
    protected static void clickCell(GridView grid, int position) {
        // getChildAt is null until the grid has laid the cell out; the position also serves as the
        // row id.
        Host.idleUntil(() -> grid.getChildAt(position) != null);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** A finger down and up on the view, for the controls that act on touch. */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, (1, 1), so the view sees a tap with no
        // movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
