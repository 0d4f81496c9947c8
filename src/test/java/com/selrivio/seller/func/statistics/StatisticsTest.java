/*
 * Checks the statistics screens against the stub server: each test first fetches the expected rows
 * through StatisticApi, then builds the screen and waits until its views show the same values.
 * @Before logs the seeded seller in, and column() with showsRows() compares the rows a
 * RecyclerView shows with the start of an expected list. One test swaps RxJava's IO scheduler for
 * a single thread to fix the order answers arrive in, and another queues a server failure to check
 * a retried page. Rows added to the shared store are removed again in a finally block.
 */
package com.selrivio.seller.func.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Session;
import com.selrivio.seller.Wait;
import com.selrivio.seller.api.wechat.StatisticApi;
import com.selrivio.seller.entity.GoodsDataEntity;
import com.selrivio.seller.entity.StatisticFlowEntity;
import com.selrivio.seller.entity.StatisticSaleEntity;
import com.selrivio.seller.entity.UserDataEntity;
import com.selrivio.seller.func.statistics.flowdata.FlowDataActivity;
import com.selrivio.seller.func.statistics.goodsdata.GoodsDataActivity;
import com.selrivio.seller.func.statistics.salesdata.SalesDataActivity;
import com.selrivio.seller.func.statistics.userdata.UserDataActivity;
import com.selrivio.seller.network.ApiClient;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.function.Function;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import stubserver.SellerServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Logs the seeded seller in and stores the session the way the login screen does. */
    public static void login() {
        Session.logIn("13800000001", "123456");
    }

    public static StatisticApi api() {
        // Builds the API through ApiClient, so calls carry the session login() stored.
        return ApiClient.createSellerApi(StatisticApi.class);
    }

    /** Texts of one view id in the rows a RecyclerView shows, top to bottom. */
    public static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows without the view id, such as a trailing non-data row, are skipped.
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /** Waits until the list shows rows, then checks they are the first rows of the expected list. */
    public static <T> void showsRows(RecyclerView list, int id, List<T> expected, Function<T, String> text) {
        // Waits for the whole visible column, so an earlier answer with the same first row can't pass.
        Wait.until(() -> {
            List<String> shown = column(list, id);
            // Shown rows must be non-empty and equal the same-length start of the mapped expected
            // list; with 10 expected and 6 shown, only the first 6 are compared.
            return !shown.isEmpty() && shown.size() <= expected.size()
                    && shown.equals(expected.subList(0, shown.size()).stream().map(text).collect(Collectors.toList()));
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        login();
    }

    @Test
    public void tilesOpenTheirScreens() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment goes into the activity's content frame, as its tiles need a window to be
        // clicked.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatisticsFragment()).commitNow();
        int[] tiles = {R.id.rl_ssv2_sales_data, R.id.rl_ssv2_goods_data, R.id.rl_ssv2_flow_data, R.id.rl_ssv2_user_data};
        // Tiles and screens pair by index, so both arrays must keep the same order.
        Class<?>[] screens = {SalesDataActivity.class, GoodsDataActivity.class, FlowDataActivity.class, UserDataActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            host.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void salesShowTheServerRows() {
        // blockingFirst() waits for the server's answer on this thread.
        List<StatisticSaleEntity> rows = api().getSaleStatistics().blockingFirst().getData();
        int paid = 0;
        for (com.google.gson.JsonObject o : SellerServer.start().store.table("orders")) {
            int state = o.get("orderState").getAsInt();
            // Counts seller 1's orders with orderState 2 to 6 inclusive, the number the third row
            // must report.
            if (o.get("sellerId").getAsInt() == 1 && state >= 2 && state <= 6) paid++;
        }
        assertEquals(paid, rows.get(2).orderCount);
        SalesDataActivity screen = Robolectric.buildActivity(SalesDataActivity.class).setup().get();
        // The third sale field leaves "--" once the answer is shown.
        Wait.until(() -> !"--".equals(text(screen, R.id.tv_sales_data_sale_count3)));
        int[] counts = {R.id.tv_sales_data_order_count1, R.id.tv_sales_data_order_count2, R.id.tv_sales_data_order_count3};
        int[] money = {R.id.tv_sales_data_sale_count1, R.id.tv_sales_data_sale_count2, R.id.tv_sales_data_sale_count3};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(rows.get(i).orderCount), text(screen, counts[i]));
            assertEquals(String.valueOf(rows.get(i).money), text(screen, money[i]));
        }
    }

    @Test
    public void trafficShowsTheServerRows() {
        List<StatisticFlowEntity> rows = api().getFlowStatistics().blockingFirst().getData();
        // Requires the third row's page views to exceed the first's, so the rows being compared
        // differ.
        assertTrue(rows.get(2).pv > rows.get(0).pv);
        FlowDataActivity screen = Robolectric.buildActivity(FlowDataActivity.class).setup().get();
        Wait.until(() -> !"--".equals(text(screen, R.id.tv_flow_data_sale_count3)));
        // Page views show in the order_count fields and unique visitors in the sale_count fields.
        int[] pv = {R.id.tv_flow_data_order_count1, R.id.tv_flow_data_order_count2, R.id.tv_flow_data_order_count3};
        int[] uv = {R.id.tv_flow_data_sale_count1, R.id.tv_flow_data_sale_count2, R.id.tv_flow_data_sale_count3};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(rows.get(i).pv), text(screen, pv[i]));
            assertEquals(String.valueOf(rows.get(i).uv), text(screen, uv[i]));
        }
    }

    @Test
    public void goodsRankingFollowsTheChosenTab() {
        List<GoodsDataEntity> bySales = api().getProductStatistics(1, "SALES").blockingFirst().getData();
        List<GoodsDataEntity> byClicks = api().getProductStatistics(1, "CLICK").blockingFirst().getData();
        GoodsDataActivity screen = Robolectric.buildActivity(GoodsDataActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_goods_data);
        // The first tab ranks by SALES; selecting tab 1 must switch every row to the CLICK
        // ranking.
        showsRows(list, R.id.tv_item_goods_data_sales, bySales, g -> "销量：" + g.sales);
        showsRows(list, R.id.tv_item_goods_data_name, bySales, g -> g.name1);
        ((TabLayout) screen.findViewById(R.id.tab_goods_data)).getTabAt(1).select();
        showsRows(list, R.id.tv_item_goods_data_pv, byClicks, g -> "浏览量：" + g.chickNum);
        showsRows(list, R.id.tv_item_goods_data_name, byClicks, g -> g.name1);
    }

    @Test
    public void customerRankingFollowsTheChosenTab() {
        // Page 1 with a page size of 50, sorted by order money.
        List<UserDataEntity> byMoney = api().getMemberStatistics(50, 1, "ORDER_MONEY").blockingFirst().getData();
        List<UserDataEntity> byClicks = api().getMemberStatistics(50, 1, "CLICK").blockingFirst().getData();
        UserDataActivity screen = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_user_data);
        showsRows(list, R.id.tv_user_data_money, byMoney, u -> "¥ " + u.money);
        showsRows(list, R.id.tv_user_data_name, byMoney, u -> u.name);
        ((TabLayout) screen.findViewById(R.id.tab_user_data)).getTabAt(2).select();
        showsRows(list, R.id.tv_user_data_pv, byClicks, u -> String.valueOf(u.visitView));
        showsRows(list, R.id.tv_user_data_name, byClicks, u -> u.name);
    }

    @Test
    public void aQuickSortChangeShowsOnlyTheLastSortsRows() {
        List<UserDataEntity> byCount = api().getMemberStatistics(50, 1, "ORDER_NUM").blockingFirst().getData();
        List<UserDataEntity> byMoney = api().getMemberStatistics(50, 1, "ORDER_MONEY").blockingFirst().getData();
        UserDataActivity screen = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_user_data);
        showsRows(list, R.id.tv_user_data_name, byMoney, u -> u.name);
        TabLayout tabs = screen.findViewById(R.id.tab_user_data);
        // One IO thread serves the requests in the order they are sent, so the 浏览量 answer comes first.
        ExecutorService io = Executors.newSingleThreadExecutor();
        // Every IO request now runs on the single thread, in the order it is sent.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try {
            // Tab 2's CLICK request goes out before tab 1's ORDER_NUM request.
            tabs.getTabAt(2).select();
            tabs.getTabAt(1).select();
        } finally {
            // Restores the default IO scheduler even if a selection throws.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        try {
            showsRows(list, R.id.tv_user_data_name, byCount, u -> u.name);
            // The adapter holds exactly one item beyond the ORDER_NUM rows, so the earlier CLICK
            // answer neither stayed nor was appended.
            assertEquals(byCount.size() + 1, list.getAdapter().getItemCount());
        } finally {
            // Stops the single IO thread whether or not the checks pass.
            io.shutdown();
        }
    }

    @Test
    public void aFailedLoadMoreLoadsItsPageOnTheNextScroll() {
        // The visits table is shared with the server, so it is changed only under the store lock
        // and restored in finally.
        List<JsonObject> visits = SellerServer.start().store.table("visits");
        List<JsonObject> added = new ArrayList<>();
        // Sixty more visitors than the five seeded ones: 65 rows, a full page of 50 and a second one.
        for (int i = 0; i < 60; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("sellerId", 1);
            v.addProperty("memberId", 9000 + i);
            v.addProperty("memberName", "访客" + i);
            v.addProperty("productId", 5);
            v.addProperty("views", 1);
            v.addProperty("time", Store.now());
            added.add(v);
        }
        synchronized (SellerServer.start().store) {
            visits.addAll(added);
        }
        try {
            UserDataActivity screen = Robolectric.buildActivity(UserDataActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_user_data);
            // The first page of 50 rows plus one extra item gives 51.
            Wait.until(() -> list.getAdapter().getItemCount() == 51);
            // Only the next v1/statistics/member request fails; the count must stay at 51.
            SellerServer.FAIL_NEXT.add("v1/statistics/member");
            list.scrollBy(0, 100000);
            Wait.until(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(51, list.getAdapter().getItemCount());
            // Scrolling back and to the end again retries the second page: 65 rows plus one item
            // gives 66.
            list.scrollBy(0, -10);
            list.scrollBy(0, 100000);
            Wait.until(() -> list.getAdapter().getItemCount() == 66);
        } finally {
            synchronized (SellerServer.start().store) {
                visits.removeAll(added);
            }
        }
    }
}
