/*
 * Opens the intro from the home screen and checks the description text and that the cancel button
 * closes the dialog. While logged out, opening the intro records no play log. After a login,
 * opening it again records a log of type "02" carrying the user's phone number.
 */
package com.dalretra.book.c000000553203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.view.IntroDialog;
import com.dalretra.book.c000000553203.view.UserManagerDialog;

import org.junit.Test;

import stubs.Host;

/** Read the intro. */
public class IntroTest extends RunningApp {

    @Test
    public void showsTheDescriptionAndLogsItWhenLoggedIn() {
        HomepageActivity home = Host.startApp();
        home.findViewById(R.id.hp_btn_intro).performClick();
        IntroDialog intro = shown(IntroDialog.class);
        assertEquals("小熊和朋友们的故事，每周更新一话。第1、2话免费观看。",
                ((TextView) intro.findViewById(R.id.di_tv_intro)).getText().toString());
        click(intro, R.id.di_btn_cancel);
        assertFalse(intro.isShowing());
        // The service has received no play log while the user is logged out.
        assertTrue(service.playLogs().isEmpty());

        home.findViewById(R.id.hp_btn_login).performClick();
        logIn(PHONE, PASSWORD);
        shown(UserManagerDialog.class).dismiss();
        home.findViewById(R.id.hp_btn_intro).performClick();

        // The log is sent in the background, so the test idles until the service has received it.
        Host.idleUntil(() -> !service.playLogs().isEmpty());
        assertEquals("02", service.playLogs().get(0).get("type"));
        assertEquals(PHONE, service.playLogs().get(0).get("msisdn"));
    }
}
