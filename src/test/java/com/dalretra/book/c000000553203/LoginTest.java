/*
 * Tests logging in from the user button. A right password sets the current user, and only the
 * phone number is prefilled on the next login. Wrong, empty, malformed and offline attempts each
 * show their own toast, and afterwards the user is not logged in and no phone is stored.
 */
package com.dalretra.book.c000000553203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.view.LoginDialog;
import com.dalretra.book.c000000553203.view.UserManagerDialog;

import org.junit.Test;

import stubs.Host;

/** Log in from the user button. */
public class LoginTest extends RunningApp {

    @Test
    public void rightPasswordLogsInRemembersOnlyThePhoneAndRunsTheOkAction() {
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_btn_login).performClick();

        logIn(PHONE, PASSWORD);

        assertEquals(PHONE, CartoonBookApplication.getInstance().getCurrentUserMsisdn());
        shown(UserManagerDialog.class).dismiss();
        // Clearing the login state makes the user button open the login dialog again rather than
        // the user manager.
        CartoonBookApplication.getInstance().setLoginState(false);
        home.findViewById(R.id.hp_btn_login).performClick();
        LoginDialog again = shown(LoginDialog.class);
        assertEquals(PHONE, text(again, R.id.dl_et_phone_content));
        // The phone number is remembered but the password field comes back empty.
        assertEquals("", text(again, R.id.dl_et_password_content));
    }

    @Test
    public void refusedLogins() {
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_btn_login).performClick();
        LoginDialog login = shown(LoginDialog.class);

        type(login, R.id.dl_et_phone_content, PHONE);
        // A wrong password is refused with the server's message.
        type(login, R.id.dl_et_password_content, "654321");
        click(login, R.id.dl_btn_ok);
        awaitToast("手机号或密码错误");

        // An empty password shows the phone_password_null message.
        type(login, R.id.dl_et_password_content, "");
        click(login, R.id.dl_btn_ok);
        awaitToast(home.getString(R.string.phone_password_null));

        // A ten-digit number shows phone_num_error.
        type(login, R.id.dl_et_phone_content, "2380013800");
        type(login, R.id.dl_et_password_content, PASSWORD);
        click(login, R.id.dl_btn_ok);
        awaitToast(home.getString(R.string.phone_num_error));

        // Valid entries with the network off show network_error.
        Host.setNetwork(false);
        type(login, R.id.dl_et_phone_content, PHONE);
        click(login, R.id.dl_btn_ok);
        awaitToast(home.getString(R.string.network_error));

        assertFalse(CartoonBookApplication.getInstance().isLogin());
        // None of the failed attempts stored a phone number, so the "phone" setting reads back
        // empty.
        assertEquals("", new SysUtil(home).getString("phone"));
    }

    private static String text(LoginDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }
}
