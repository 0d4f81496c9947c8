/*
 * Drives the seller app's order lists and order detail screen under Robolectric against a stub
 * server. Each test inserts orders with ids from 900 up into the server's store through order(),
 * hosts a list fragment or the detail activity through host() or openDetail(), and waits with
 * Wait.until for rows before ticking, scrolling or confirming. It then checks toasts, row counts
 * and the stored orderState. Every host goes into hosts so tearDown can destroy it before the
 * added orders are removed. Failures and delays are injected through SellerServer.FAIL_NEXT and
 * SellerServer.HOLD, keyed by request path.
 */
package com.selrivio.seller.func.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Session;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.order.canceled.CancelOrderFragment;
import com.selrivio.seller.func.order.finished.FinishedFragment;
import com.selrivio.seller.func.order.orderdetail.OrderDetailActivity;
import com.selrivio.seller.func.order.orderlist.OrderListFragment;
import com.selrivio.seller.func.order.tabs.OrderTabsFragment;
import com.selrivio.seller.func.order.unconfirmed.UnconfirmedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;
import org.greenrobot.eventbus.EventBus;

import stubserver.SellerServer;
import stubserver.Store;

/**
 * The orders tab against the stub server: orders 900+ are added per test and removed after it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Controllers of every activity a test builds, kept so tearDown can pause, stop and destroy
     * them; without this, fragments of one test would outlive it.
     */
    private final List<ActivityController<?>> hosts = new ArrayList<>();
    private Store st;

    @Before
    public void setUp() {
        // A fresh server start per test hands back its store, which order(), count() and state()
        // read and write directly.
        st = SellerServer.start().store;
        Session.logIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Hosts are destroyed before the orders go, so no list reloads against a half-cleaned
        // table; the filter then removes every order with id 900 or above, which covers all ids
        // the tests insert (up to 1020).
        for (ActivityController<?> c : hosts) c.pause().stop().destroy();
        synchronized (st) {
            st.table("orders").removeIf(o -> o.get("id").getAsInt() >= 900);
        }
    }

    /**
     * Inserts an order of seller 1 whose visible fields all derive from the id, so id 901 gives
     * orderSn "T901", name "顾客901" and mobile "1390000901". The name is what row() and tick()
     * search for.
     */
    private void order(int id, int state, int deliveryType) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("orderSn", "T" + id);
        o.addProperty("sellerId", 1);
        o.addProperty("name", "顾客" + id);
        o.addProperty("mobile", "1390000" + id);
        o.addProperty("orderState", state);
        o.addProperty("deliveryType", deliveryType);
        o.addProperty("paymentCode", "ALIPAY");
        o.addProperty("moneyPaidReality", 20.5);
        // The id is added to the current store time, so among orders inserted in one test a higher
        // id carries a later createTime.
        o.addProperty("createTime", Store.now() + id);
        st.insert("orders", o);
    }

    /** Orders of seller 1 a list asks for; deliveryType 0 means any. */
    private int count(int state, int deliveryType) {
        synchronized (st) {
            // Counts the seeded orders too, which is why paging tests compare the final row count
            // with this rather than with the number they inserted.
            return (int) st.table("orders").stream().filter(o -> o.get("sellerId").getAsInt() == 1
                    && o.get("orderState").getAsInt() == state
                    && (deliveryType == 0 || o.get("deliveryType").getAsInt() == deliveryType)).count();
        }
    }

    private int state(int id) {
        synchronized (st) {
            // Reads the live orderState, so assertions see what the confirm requests wrote on the
            // server side.
            return st.find("orders", "id", id).get("orderState").getAsInt();
        }
    }

    private AppCompatActivity host(Fragment fragment) {
        // setup() takes the activity through create, start and resume before the fragment is
        // added.
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(c);
        // commitNow runs the transaction synchronously, so the fragment's views exist in the decor
        // view as soon as this returns.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return c.get();
    }

    /** The row of the list showing this text, or null. */
    private static View row(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        // Only attached children are scanned, so a row scrolled out of view or not yet bound is
        // not found; a missing list also gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static String text(View v) {
        // Each TextView contributes its text plus a newline; a row with "顾客901" and "T901" yields
        // "顾客901\nT901\n".
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        // Views that are neither TextViews nor groups add nothing, so images and checkboxes
        // without text are skipped.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void tick(View root, int listId, int id) {
        // Waits for the row first, because lists fill after an asynchronous load; the checkbox id
        // cb_uc_item is looked up in rows of every list this is used on.
        Wait.until(() -> row(root, listId, "顾客" + id) != null);
        row(root, listId, "顾客" + id).findViewById(R.id.cb_uc_item).performClick();
    }

    private static int rows(View root, int listId) {
        // Every count a test waits for (20 after the first page, count() after the last) is one
        // less than the adapter size, so the adapter holds one item besides the order rows.
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount() - 1;
    }

    private static void scrollToEnd(View root, int listId) {
        RecyclerView list = root.findViewById(listId);
        // Scrolling to the top first means the downward call really moves the list whenever it is
        // taller than the screen, so a scroll-to-end is seen even when the list already sat at the
        // bottom.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /** Answers 确定 to the dialog asking this. */
    private static void agree(String question) {
        // The dialog must already be showing; the cast fails if the latest dialog is not an
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the positive button run before the caller
        // waits or asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptedOrdersMoveToDeliveryAndPickupTabs() {
        // Delivery type 1 lands in the delivery tab (rv_udb) and type 2 in the pickup tab
        // (rv_udc), as the wait below shows.
        order(901, 2, 1);
        order(902, 2, 2);
        View root = host(new OrderTabsFragment()).getWindow().getDecorView();
        TabLayout tabs = root.findViewById(R.id.tl_order_page);
        String titles = "";
        // Each title is followed by a space, hence the trailing space in the expected string.
        for (int i = 0; i < tabs.getTabCount(); i++) titles += tabs.getTabAt(i).getText() + " ";
        assertEquals("待接单 待自提 待配送 已完成 已取消 ", titles);

        tick(root, R.id.rv_uc, 901);
        tick(root, R.id.rv_uc, 902);
        // Accepting shows no question dialog, unlike confirming delivery or pickup, which go
        // through agree().
        root.findViewById(R.id.tv_uc_confirm_order).performClick();

        // All four conditions must hold together: both orders appear in their new tabs and have
        // left the unconfirmed list.
        Wait.until(() -> row(root, R.id.rv_udb, "顾客901") != null && row(root, R.id.rv_udc, "顾客902") != null
                && row(root, R.id.rv_uc, "顾客901") == null && row(root, R.id.rv_uc, "顾客902") == null);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, state(901));
        assertEquals(3, state(902));
    }

    /**
     * Shared steps for confirming one state-3 order in a list: tick it, press confirm, answer the
     * dialog, then wait for the row to vanish and the stored state to reach 5.
     */
    private void confirmIn(Fragment list, int listId, int confirmId, String question, int id) {
        View root = host(list).getWindow().getDecorView();
        tick(root, listId, id);
        root.findViewById(confirmId).performClick();
        agree(question);
        Wait.until(() -> row(root, listId, "顾客" + id) == null);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, state(id));
    }

    @Test
    public void deliveredOrderLeavesDeliveryTab() {
        order(903, 3, 1);
        confirmIn(new com.selrivio.seller.func.order.list.mvp.OrderListFragment(), R.id.rv_udb,
                R.id.tv_udb_confirm_order, "是否确认送达？", 903);
    }

    @Test
    public void pickedUpOrderLeavesPickupTab() {
        order(904, 3, 2);
        confirmIn(new OrderListFragment(), R.id.rv_udc, R.id.tv_udc_confirm_order, "是否确认取货？", 904);
    }

    @Test
    public void finishedListPagesOnScroll() {
        // Ids 910 to 930 give 21 orders, alternating states 5 and 6; the final count of 24 shows
        // both states belong to the finished list.
        for (int id = 910; id < 931; id++) order(id, id % 2 == 0 ? 5 : 6, 1);
        View root = host(new FinishedFragment()).getWindow().getDecorView();
        Wait.until(() -> rows(root, R.id.rv_finished_b) == 20);
        scrollToEnd(root, R.id.rv_finished_b);
        // 21 added plus the seeded finished orders of seller 1
        Wait.until(() -> rows(root, R.id.rv_finished_b) == 24);
    }

    @Test
    public void cancelledListPagesAgainAfterRefresh() throws Exception {
        // Ids 910 to 928 give 19 cancelled orders; with the seeded cancelled orders the list
        // reaches 21 after its second page.
        for (int id = 910; id < 929; id++) order(id, 7, 2);
        View root = host(new CancelOrderFragment()).getWindow().getDecorView();
        Wait.until(() -> rows(root, R.id.rv_order_canceled) == 20);
        scrollToEnd(root, R.id.rv_order_canceled);
        Wait.until(() -> rows(root, R.id.rv_order_canceled) == 21);

        // A swipe gesture is not simulated, so the refresh listener is pulled from
        // SwipeRefreshLayout's private mListener field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.srl_canceled))).onRefresh();
        // The refresh brings the list back to a single page of 20 and the next scroll loads the
        // rest again, so paging restarts rather than stopping after the last page.
        Wait.until(() -> rows(root, R.id.rv_order_canceled) == 20);
        scrollToEnd(root, R.id.rv_order_canceled);
        Wait.until(() -> rows(root, R.id.rv_order_canceled) == 21);
    }

    private static void pullToRefresh(View root, int refreshId) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(refreshId))).onRefresh();
    }

    /**
     * Adds 21 orders starting at first, lets the first page of 20 load, makes the next orders
     * request fail, and checks that a second scroll still loads every remaining order.
     */
    private void pageAfterFailedLoadMore(Fragment list, int listId, int first, int state, int deliveryType) {
        for (int id = first; id < first + 21; id++) order(id, state, deliveryType);
        // Taken before hosting, so the expected total includes seeded orders of the same state and
        // delivery type.
        int all = count(state, deliveryType);
        View root = host(list).getWindow().getDecorView();
        Wait.until(() -> rows(root, listId) == 20);
        // Clears earlier toasts so showedToast below only sees the one caused by the failing
        // request.
        ShadowToast.reset();
        SellerServer.FAIL_NEXT.add("v1/orders");
        scrollToEnd(root, listId);
        Wait.until(() -> ShadowToast.showedToast("服务器内部错误"));
        scrollToEnd(root, listId);
        Wait.until(() -> rows(root, listId) == all);
    }

    @Test
    public void failedLoadMoreIsAskedAgainInEveryList() {
        // Id ranges 910, 940, 970 and 1000, each 21 wide, never overlap, and all lie above the
        // teardown threshold of 900.
        pageAfterFailedLoadMore(new UnconfirmedFragment(), R.id.rv_uc, 910, 2, 0);
        pageAfterFailedLoadMore(new OrderListFragment(), R.id.rv_udc, 940, 3, 2);
        pageAfterFailedLoadMore(new com.selrivio.seller.func.order.list.mvp.OrderListFragment(), R.id.rv_udb, 970, 3, 1);
        pageAfterFailedLoadMore(new CancelOrderFragment(), R.id.rv_order_canceled, 1000, 7, 0);
    }

    @Test
    public void failedRefreshKeepsRowsForLoadMore() throws Exception {
        for (int id = 910; id < 931; id++) order(id, 3, 1);
        int all = count(3, 1);
        View root = host(new com.selrivio.seller.func.order.list.mvp.OrderListFragment()).getWindow().getDecorView();
        Wait.until(() -> rows(root, R.id.rv_udb) == 20);
        // The refresh, not a load-more, takes the injected failure; the list must keep its 20 rows
        // and still page on to all of them.
        SellerServer.FAIL_NEXT.add("v1/orders");
        pullToRefresh(root, R.id.srl_udb);
        Wait.until(() -> ShadowToast.showedToast("服务器内部错误"));
        scrollToEnd(root, R.id.rv_udb);
        Wait.until(() -> rows(root, R.id.rv_udb) == all);
    }

    @Test
    public void deliveryListPagesAgainAfterConfirming() {
        // Ids 910 to 931 give 22 delivery orders, so the list needs two pages to reach all of
        // them.
        for (int id = 910; id < 932; id++) order(id, 3, 1);
        int all = count(3, 1);
        View root = host(new com.selrivio.seller.func.order.list.mvp.OrderListFragment()).getWindow().getDecorView();
        Wait.until(() -> rows(root, R.id.rv_udb) == 20);
        scrollToEnd(root, R.id.rv_udb);
        Wait.until(() -> rows(root, R.id.rv_udb) == all);

        ((RecyclerView) root.findViewById(R.id.rv_udb)).scrollBy(0, -100000);
        // row() only sees attached children, so the list was scrolled back to the top above before
        // order 931 is ticked.
        tick(root, R.id.rv_udb, 931);
        root.findViewById(R.id.tv_udb_confirm_order).performClick();
        agree("是否确认送达？");
        // Confirming reloads the list back to its first page, and paging afterwards reaches one
        // row fewer because order 931 moved to state 5.
        Wait.until(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()) && rows(root, R.id.rv_udb) == 20);
        scrollToEnd(root, R.id.rv_udb);
        Wait.until(() -> rows(root, R.id.rv_udb) == all - 1);
    }

    @Test
    public void recycledRowShowsNoPayWayForOrderWithoutOne() {
        // Ids 910 to 919 lose their paymentCode and 920 to 929 keep it, so scrolling can bind rows
        // without a pay way into views that showed one.
        for (int id = 910; id < 930; id++) {
            order(id, 7, 1);
            if (id < 920) synchronized (st) {
                st.find("orders", "id", id).remove("paymentCode");
            }
        }
        View root = host(new CancelOrderFragment()).getWindow().getDecorView();
        Wait.until(() -> rows(root, R.id.rv_order_canceled) == 20);
        scrollToEnd(root, R.id.rv_order_canceled);
        View row = row(root, R.id.rv_order_canceled, "顾客910");
        assertTrue(row != null);
        RecyclerView list = root.findViewById(R.id.rv_order_canceled);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i)).contains("顾客91")) assertFalse(text(list.getChildAt(i)).contains("支付方式"));
    }

    @Test
    public void orderTabsShowTheirPagesAfterTheViewIsRebuilt() {
        order(901, 2, 1);
        OrderTabsFragment tabs = new OrderTabsFragment();
        AppCompatActivity activity = host(tabs);
        Wait.until(() -> row(tabs.getView(), R.id.rv_uc, "顾客901") != null);
        // Detaching and re-attaching destroys and rebuilds the fragment's view, so the second wait
        // must look at the view the fragment holds now.
        activity.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        Wait.until(() -> row(tabs.getView(), R.id.rv_uc, "顾客901") != null);
    }

    @Test
    public void rebuiltDeliveryListLeavesNoOldPresenterOnEventBus() throws Exception {
        Fragment list = new com.selrivio.seller.func.order.list.mvp.OrderListFragment();
        AppCompatActivity activity = host(list);
        // The presenter field is read by reflection both before and after rebuilding the view.
        Field presenter = list.getClass().getDeclaredField("presenter");
        presenter.setAccessible(true);
        Object old = presenter.get(list);
        activity.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        // Both assertions can only pass if the rebuilt view brought a new presenter and the old
        // one left the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(presenter.get(list)));
    }

    @Test
    public void cancelledListWhoseViewIsGoneIgnoresLateAnswer() {
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this list instead of the default handler; the finally
        // block resets the plugins so later tests are unaffected.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            CountDownLatch latch = new CountDownLatch(1);
            // The server waits on this latch for the next orders request; the key disappearing
            // below shows the request has reached the server.
            SellerServer.HOLD.put("v1/orders", latch);
            CancelOrderFragment list = new CancelOrderFragment();
            AppCompatActivity activity = host(list);
            Wait.until(() -> !SellerServer.HOLD.containsKey("v1/orders"));
            activity.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            // The held request is answered with a failure after the fragment is detached; the wait
            // below sees FAIL_NEXT consumed.
            SellerServer.FAIL_NEXT.add("v1/orders");
            latch.countDown();
            Wait.until(() -> !SellerServer.FAIL_NEXT.contains("v1/orders"));

            // A second list's whole load lands after the held answer reached the main thread.
            order(901, 7, 1);
            View other = host(new CancelOrderFragment()).getWindow().getDecorView();
            Wait.until(() -> row(other, R.id.rv_order_canceled, "顾客901") != null);
            // No RxJava error may have escaped while the detached list got its late answer.
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    private OrderDetailActivity openDetail(Intent intent) {
        // Registered in hosts like the fragment hosts, so tearDown destroys the detail activity
        // too.
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        hosts.add(c);
        return c.get();
    }

    @Test
    public void detailOpensFromRowAndAdvancesOrder() {
        order(905, 2, 1);
        AppCompatActivity list = host(new UnconfirmedFragment());
        View root = list.getWindow().getDecorView();
        Wait.until(() -> row(root, R.id.rv_uc, "顾客905") != null);
        row(root, R.id.rv_uc, "顾客905").performClick();
        // Clicking a row starts the detail screen with the order id under the extra
        // "key:order:id".
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(905, intent.getIntExtra("key:order:id", -1));

        String[] labels = {"确认订单", "确认送达"};
        int[] states = {3, 5};
        // The same intent is opened twice: first the button accepts the order (state 2 to 3),
        // then, for this delivery order, it confirms delivery (3 to 5), and each press finishes
        // the activity.
        for (int i = 0; i < 2; i++) {
            OrderDetailActivity detail = openDetail(intent);
            TextView submit = detail.findViewById(R.id.tv_order_detail_submit);
            Wait.until(() -> submit.getVisibility() == View.VISIBLE
                    && row(detail.getWindow().getDecorView(), R.id.rv_order_detail, "收货人：顾客905") != null);
            assertEquals(labels[i], submit.getText().toString());
            submit.performClick();
            Wait.until(detail::isFinishing);
            assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
            assertEquals(states[i], state(905));
        }
    }

    @Test
    public void confirmWithNothingTickedOnlyToasts() {
        order(906, 2, 1);
        order(907, 3, 1);
        View accept = host(new UnconfirmedFragment()).getWindow().getDecorView();
        Wait.until(() -> row(accept, R.id.rv_uc, "顾客906") != null);
        // With nothing ticked the accept button toasts at once, with no dialog.
        accept.findViewById(R.id.tv_uc_confirm_order).performClick();
        assertEquals("没有被选中订单", ShadowToast.getTextOfLatestToast());

        View deliver = host(new com.selrivio.seller.func.order.list.mvp.OrderListFragment()).getWindow().getDecorView();
        Wait.until(() -> row(deliver, R.id.rv_udb, "顾客907") != null);
        // Both lists show the same toast text, so toasts are reset first to tell the delivery
        // list's toast from the earlier one.
        ShadowToast.reset();
        deliver.findViewById(R.id.tv_udb_confirm_order).performClick();
        // The delivery list asks its question before finding nothing ticked.
        agree("是否确认送达？");
        assertEquals("没有被选中订单", ShadowToast.getTextOfLatestToast());
        assertEquals(2, state(906));
        assertEquals(3, state(907));
    }

    @Test
    public void orderChangedElsewhereIsRefusedWithServerMessage() {
        order(908, 2, 1);
        View root = host(new UnconfirmedFragment()).getWindow().getDecorView();
        tick(root, R.id.rv_uc, 908);
        // The order changes in the store after it was ticked, so the confirm request meets a state
        // the list did not show.
        synchronized (st) {
            st.find("orders", "id", 908).addProperty("orderState", 7);
        }
        root.findViewById(R.id.tv_uc_confirm_order).performClick();
        // The toast carries the server's message naming the orderSn, and the stored state stays 7.
        Wait.until(() -> "订单T908状态已改变，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, state(908));
    }

    @Test
    public void detailWithoutIdOrOfFinishedOrderHasNoButton() {
        // Without the id extra, both a not-found toast and a load-failure toast appear and the
        // submit button stays hidden.
        OrderDetailActivity missing = openDetail(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class));
        Wait.until(() -> ShadowToast.showedToast("订单不存在"));
        assertTrue(ShadowToast.showedToast("获取订单信息失败，请重试"));
        assertEquals(View.GONE, missing.findViewById(R.id.tv_order_detail_submit).getVisibility());

        // A finished pickup order (state 6) loads its details but offers no button, and the
        // activity stays open.
        order(909, 6, 2);
        OrderDetailActivity done = openDetail(new Intent().putExtra("key:order:id", 909));
        View root = done.getWindow().getDecorView();
        Wait.until(() -> row(root, R.id.rv_order_detail, "订单编号：T909") != null);
        assertEquals(View.GONE, done.findViewById(R.id.tv_order_detail_submit).getVisibility());
        assertFalse(done.isFinishing());
    }
}
