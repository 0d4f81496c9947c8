/*
 * Robolectric tests for the seller home screen. They cover switching among its five bottom tabs,
 * logging out through an EventBus event, reacting to a session the stub server no longer knows,
 * and turning a push message into a notification and an order-state event. Each test runs after
 * logIn has stored a session and builds HomeActivity through setup. It then drives the screen with
 * clicks, EventBus posts or a push message, and checks the toolbar, the fragment manager, started
 * intents, dialogs, the stub server's store and the notification manager. The stub server's
 * sessions table is shared state: one test waits for a session to vanish from it, and another
 * clears it to stand for an expired session.
 */
package com.selrivio.seller.func.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.net.Uri;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.selrivio.seller.R;
import com.selrivio.seller.Session;
import com.selrivio.seller.Wait;
import com.selrivio.seller.entity.event.EventLogOut;
import com.selrivio.seller.entity.event.EventOrderStateChanged;
import com.selrivio.seller.func.login.login.LoginActivity;
import com.selrivio.seller.service.MyPushIntentService;
import com.selrivio.seller.util.ConfigPrefs;
import com.igexin.sdk.PushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.SellerServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each HomeActivity starts with a logged-in session for this phone
     * number and password.
     */
    @Before
    public void logIn() {
        Session.logIn("13800000001", "123456");
    }

    /**
     * Returns the first fragment in the main container that is not hidden, or null if there is
     * none. Screens are told apart by simple class name, because the fragments stay added and are
     * only hidden and shown.
     */
    private Fragment shown(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_home_main && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsScreenAndTitle() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.tl_home);
        // Before any tab is clicked, the order tabs screen is the visible one.
        assertEquals("OrderTabsFragment", shown(home).getClass().getSimpleName());
        // The three arrays are parallel: index i pairs a tab view with the toolbar title and
        // fragment class it should bring up. The last entry clicks the order tab again after the
        // others, so it checks going back to the first screen.
        int[] tabs = {R.id.ll_home_tab_statistics, R.id.ll_home_tab_center, R.id.ll_home_tab_goods, R.id.ll_home_tab_prom, R.id.ll_home_tab_order};
        String[] titles = {"报表统计", "商家中心", "商品管理", "促销管理", "订单管理"};
        String[] screens = {"StatisticsFragment", "CenterFragment", "GoodsFragment", "PromotionManageFragment", "OrderTabsFragment"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // The condition is always true, so this call is kept only for what Wait.until does
            // while waiting, letting queued work settle before the asserts.
            Wait.until(() -> true);
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertEquals(screens[i], shown(home).getClass().getSimpleName());
            // The clicked tab itself must report the selected state.
            assertTrue(home.findViewById(tabs[i]).isSelected());
        }
        // After all five tabs, the container holds exactly five fragments, so going back to the
        // order tab reused its fragment rather than adding a sixth.
        assertEquals(5, home.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fl_home_main).count());
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Saves the stored session cookie from before logout, so the server side can be checked
        // for it later.
        String session = ConfigPrefs.getString(app, "key:sp:cookie", "");
        // The asserts that follow run right after the post, so clearing the cookie, starting
        // LoginActivity and finishing home all happen while the event is delivered.
        EventBus.getDefault().post(new EventLogOut(true));
        assertEquals("", ConfigPrefs.getString(app, "key:sp:cookie", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Removal on the server is not asserted at once but polled until the saved session id is
        // gone from the sessions table.
        Wait.until(() -> SellerServer.start().store.find("sessions", "sessionId", session) == null);
    }

    @Test
    public void expiredSessionShowsTheDialogOnceAndItsButtonOpensLogin() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Wait.until(() -> true);
        // Emptying the sessions table makes the stored cookie unknown to the server, so the
        // request the center tab triggers meets an expired session.
        SellerServer.start().store.table("sessions").clear();
        home.findViewById(R.id.ll_home_tab_center).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only one distinct AlertDialog may have been shown, even if more than one request meets
        // the expired session.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).distinct().count());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(home::isFinishing);
        Intent next;
        // Other activities may have been started before LoginActivity, so started intents are
        // drained until the login one appears or none are left. A null result then fails the
        // assert below.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
    }

    /**
     * Collects the order states of EventOrderStateChanged events while registered; it is public
     * and static so EventBus can reach its subscriber method.
     */
    public static class OrderEvents {
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onChanged(EventOrderStateChanged event) {
            states.add(event.orderState);
        }
    }

    @Test
    public void pushShowsANotificationThatOpensHome() {
        // Routes push payloads to the app's intent service, so the transmitted message below
        // reaches it.
        PushManager.getInstance().registerPushIntentService(app, MyPushIntentService.class);
        OrderEvents events = new OrderEvents();
        EventBus.getDefault().register(events);
        // The payload is JSON with a message, a sound flag and a title. The asserts show that the
        // notification title is not taken from this title field.
        PushManager.getInstance().sendTransmitMessage(app,
                "{\"msg\":\"您有新的订单\",\"sound\":\"1\",\"title\":\"x\"}".getBytes());
        // Unregistering before the asserts means the event must already have arrived during
        // sendTransmitMessage.
        EventBus.getDefault().unregister(events);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, under id 1, which every lookup below relies on.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("订单提醒", shadowOf(shadowOf(manager).getNotification(1)).getContentTitle());
        assertEquals("您有新的订单", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
        // The sound belongs to the notification channel, so it is read from the channel named by
        // the notification's channel id.
        assertEquals(Uri.parse("android.resource://com.selrivio.seller/" + R.raw.aeep),
                manager.getNotificationChannel(shadowOf(manager).getNotification(1).getChannelId()).getSound());
        assertEquals(HomeActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // The push also posts exactly one order-state event, with state 2.
        assertEquals(List.of(2), events.states);
    }
}
