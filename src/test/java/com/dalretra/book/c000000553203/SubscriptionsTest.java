/*
 * Exercises the user-manager dialog's 3-yuan and 5-yuan buttons, which move between order and
 * cancel after a confirm dialog. Each test logs in through the home page's user button and waits
 * for the package list, taken as arrived once no progress dialog shows. It then presses and
 * confirms, and checks button labels and remaining-count texts. The service's paid flag decides
 * whether an order goes through. Stopping the service mid-test checks that a failed request leaves
 * the button as the previous request set it.
 */
package com.dalretra.book.c000000553203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.view.ConfirmDialog;
import com.dalretra.book.c000000553203.view.CustomProgressDialog;
import com.dalretra.book.c000000553203.view.UserManagerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

/** Manage the 3-yuan and 5-yuan packages. */
public class SubscriptionsTest extends RunningApp {

    @Test
    public void listOrderUnsubscribeAndLogout() {
        HomepageActivity home = Host.startApp();
        UserManagerDialog manager = logInToManager(home);

        // While the service is unpaid the order fails, and the button keeps its order label.
        pressAndConfirm(manager, R.id.dum_btn_3yuan_order);
        awaitToast("支付未完成，订购失败");
        assertEquals("订购", text(manager, R.id.dum_btn_3yuan_order));

        service.setPaid(true);
        pressAndConfirm(manager, R.id.dum_btn_3yuan_order);
        Host.idleUntil(() -> text(manager, R.id.dum_btn_3yuan_order).equals("退订"));
        assertEquals("剩余50话", text(manager, R.id.dum_tv_3yuan_remain));

        // Pressing the ordered button and confirming cancels the package, and the label returns to
        // order.
        pressAndConfirm(manager, R.id.dum_btn_3yuan_order);
        Host.idleUntil(() -> text(manager, R.id.dum_btn_3yuan_order).equals("订购"));
        // This is a plain click with no confirm, and it is expected to show the order prompt as a
        // toast.
        click(manager, R.id.dum_btn_3yuan_order);
        awaitToast(home.getString(R.string.order_prompt));

        // Logging out closes the dialog and clears the application's login state.
        click(manager, R.id.dum_btn_logout);
        assertFalse(manager.isShowing());
        assertFalse(CartoonBookApplication.getInstance().isLogin());
    }

    @Test
    public void aNewListShowsTheOrderedAndCancelledPackages() {
        // Paid is set before the app starts, so every order here succeeds.
        service.setPaid(true);
        HomepageActivity home = Host.startApp();
        UserManagerDialog first = logInToManager(home);
        pressAndConfirm(first, R.id.dum_btn_5yuan_order);
        Host.idleUntil(() -> text(first, R.id.dum_btn_5yuan_order).equals("退订"));
        pressAndConfirm(first, R.id.dum_btn_3yuan_order);
        Host.idleUntil(() -> text(first, R.id.dum_btn_3yuan_order).equals("退订"));
        pressAndConfirm(first, R.id.dum_btn_3yuan_order);
        Host.idleUntil(() -> text(first, R.id.dum_btn_3yuan_order).equals("订购"));
        // The dialog is closed and reopened while still logged in, so the second dialog builds its
        // labels from a fresh package list.
        click(first, R.id.dum_btn_close);

        home.findViewById(R.id.hp_btn_login).performClick();
        UserManagerDialog second = shown(UserManagerDialog.class);
        awaitList();
        assertEquals("退订", text(second, R.id.dum_btn_5yuan_order));
        assertEquals("剩余100话", text(second, R.id.dum_tv_5yuan_remain));
        // The cancelled 3-yuan package offers order again, yet its remaining count of 50 is still
        // shown.
        assertEquals("订购", text(second, R.id.dum_btn_3yuan_order));
        assertEquals("剩余50话", text(second, R.id.dum_tv_3yuan_remain));
    }

    @Test
    public void anOrderOrCancelThatFailsIsNotTakenForTheOneBefore() throws Exception {
        service.setPaid(true);
        HomepageActivity home = Host.startApp();
        UserManagerDialog manager = logInToManager(home);
        pressAndConfirm(manager, R.id.dum_btn_3yuan_order);
        Host.idleUntil(() -> text(manager, R.id.dum_btn_3yuan_order).equals("退订"));
        // With the service stopped the 5-yuan order fails. Its button must stay on order, and the
        // last toast must be the data failure rather than the 3-yuan success just before.
        service.stop();
        pressAndConfirm(manager, R.id.dum_btn_5yuan_order);
        awaitList();
        assertEquals("订购", text(manager, R.id.dum_btn_5yuan_order));
        assertEquals(home.getString(R.string.get_data_failure), ShadowToast.getTextOfLatestToast());

        // A new service starts with its own state, so paid must be set again.
        service = Host.startService(catalogue());
        service.setPaid(true);
        pressAndConfirm(manager, R.id.dum_btn_5yuan_order);
        Host.idleUntil(() -> text(manager, R.id.dum_btn_5yuan_order).equals("退订"));
        // A cancel that fails must leave the 5-yuan button on its cancel label.
        service.stop();
        pressAndConfirm(manager, R.id.dum_btn_5yuan_order);
        awaitList();
        assertEquals("退订", text(manager, R.id.dum_btn_5yuan_order));
    }

    /** Logs in from the user button; the package dialog then opens with its list. */
    private static UserManagerDialog logInToManager(HomepageActivity home) {
        home.findViewById(R.id.hp_btn_login).performClick();
        logIn(PHONE, PASSWORD);
        UserManagerDialog manager = shown(UserManagerDialog.class);
        awaitList();
        return manager;
    }

    /** The package list has come: the page's progress dialog is gone. */
    private static void awaitList() {
        // Done when no CustomProgressDialog is showing, which also holds if none was ever shown.
        Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    private static void pressAndConfirm(UserManagerDialog manager, int button) {
        click(manager, button);
        // Every order or cancel first asks for confirmation; shown() waits for that dialog.
        click(shown(ConfirmDialog.class), R.id.dc_btn_ok);
    }

    private static String text(UserManagerDialog manager, int id) {
        return ((TextView) manager.findViewById(id)).getText().toString();
    }
}
