/*
 * Drives the get-password path end to end. The login dialog's get-password link opens the verify
 * dialog, which is then tried with no code, a wrong code and finally the code the service logged
 * as sent by SMS. The password that then comes by SMS logs the new number in. sms() reads only the
 * service's log, so it sees just the messages logged before it is called.
 */
package com.dalretra.book.c000000553203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.view.LoginDialog;
import com.dalretra.book.c000000553203.view.VerifyDialog;

import org.junit.Test;

import stubs.Host;

/** Get a password by SMS code, then log in with it. */
public class PasswordBySmsTest extends RunningApp {

    /**
     * sms() matches log lines by this number, and it differs from RunningApp.PHONE.
     */
    private static final String NEW_PHONE = "13900000000";

    @Test
    public void codeThenPassword() {
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_btn_login).performClick();
        LoginDialog login = shown(LoginDialog.class);
        type(login, R.id.dl_et_phone_content, NEW_PHONE);
        click(login, R.id.dl_tv_getpassword);

        VerifyDialog verify = shown(VerifyDialog.class);
        assertEquals("验证码已发送至" + NEW_PHONE + "，请输入验证码获取密码",
                ((TextView) verify.findViewById(R.id.dv_tv_prompt_content)).getText().toString());

        // Pressing OK before any code is typed must give the verify-code error.
        click(verify, R.id.dv_btn_ok);
        awaitToast(home.getString(R.string.verify_code_error));
        String code = sms("verify code");
        // This always types a six-digit code unlike the sent one: 000001 if the sent code is
        // 000000, otherwise 000000.
        type(verify, R.id.dv_et_verify_content, code.equals("000000") ? "000001" : "000000");
        click(verify, R.id.dv_btn_ok);
        awaitToast("验证码错误");

        // With the right code the dialog closes once the password is sent.
        type(verify, R.id.dv_et_verify_content, code);
        click(verify, R.id.dv_btn_ok);
        awaitToast("密码已通过短信发送，请查收");
        assertFalse(verify.isShowing());

        // The password is read after its toast has appeared.
        logIn(NEW_PHONE, sms("password"));
    }

    /** The last code or password the service stand-in "sent" to the new phone. */
    private String sms(String what) {
        // Stays null if no line matches.
        String found = null;
        for (String line : service.log()) {
            if (line.startsWith("SMS to " + NEW_PHONE + ": " + what + " ")) {
                // Later matches overwrite earlier ones, so the last line wins; the value is
                // everything after the final space, e.g. "SMS to 13900000000: password 654321"
                // gives "654321".
                found = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return found;
    }
}
