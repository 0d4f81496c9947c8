/*
 * Robolectric tests of the order statistics report. openReport attaches the statistics fragment to
 * a bare host activity, clicks its settlement row, picks the first and last day in two date
 * dialogs, and builds StatisticSearchActivity from the intent that the click leaves behind. Each
 * test then drives a filter or a search on the report and compares the list and sum with the same
 * query made directly through api(). openReport sets the report and money fields that showsGoods
 * reads, so it must run first.
 */
package com.selrivio.seller.func.statistics.statisticsearch;

import static com.selrivio.seller.func.statistics.StatisticsTest.api;
import static com.selrivio.seller.func.statistics.StatisticsTest.column;
import static com.selrivio.seller.func.statistics.StatisticsTest.showsRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.entity.OrderStatisticEntity;
import com.selrivio.seller.entity.post.PostGoodsStatistic;
import com.selrivio.seller.func.statistics.StatisticsFragment;
import com.selrivio.seller.func.statistics.StatisticsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class StatisticSearchActivityTest {
    /**
     * Text the sum view shows until a count has answered; a screen opened without dates keeps it,
     * and the waits below poll for it to change.
     */
    private static final String COUNTING = "正在统计...";
    private final LocalDate from = LocalDate.now().minusDays(29), to = LocalDate.now();
    /**
     * The bounds passed to api(), as yyyy-MM-dd plus a time, covering from one second after
     * midnight of from to the last second of to.
     */
    private final String start = from + " 00:00:01", end = to + " 23:59:59";
    private StatisticSearchActivity report;
    private TextView money;

    @Before
    public void setUp() {
        StatisticsTest.login();
    }

    /**
     * Answers whichever date dialog opened last, so the second call relies on the first confirm
     * having opened the next dialog. DatePicker counts months from 0, so March (3) goes in as 2.
     */
    private static void pick(LocalDate day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_dialog)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.findViewById(R.id.btn_date_picker_confirm).performClick();
    }

    /** Opens the report from the statistics screen, picking the first and the last day, and waits for its order sum. */
    private void openReport() {
        // A plain host activity is enough to attach the fragment, and commitNow attaches it at
        // once so its views exist before the click.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StatisticsFragment()).commitNow();
        // The click opens the first date dialog, and from must be picked before to because pick
        // answers only the newest dialog.
        host.findViewById(R.id.rl_ssv2_settlement).performClick();
        pick(from);
        pick(to);
        // Robolectric records the started activity without running it, so the report is built here
        // from that intent, which carries the picked range.
        Intent intent = shadowOf(host).getNextStartedActivity();
        report = Robolectric.buildActivity(StatisticSearchActivity.class, intent).setup().get();
        money = report.findViewById(R.id.tv_ss_money);
        Wait.until(() -> !COUNTING.equals(money.getText().toString()));
    }

    /**
     * The non-empty check keeps the comparison from passing on nothing, and the sum is read only
     * after the view stops showing COUNTING.
     */
    private void showsGoods(PostGoodsStatistic expected) {
        assertTrue(expected.list.size() > 0);
        showsRows(report.findViewById(R.id.rv_ss_main), R.id.tv_statistic_item_goods_name, expected.list, g -> g.name);
        Wait.until(() -> !COUNTING.equals(money.getText().toString()));
        assertEquals(String.valueOf(expected.sum), money.getText().toString());
    }

    @Test
    public void reportShowsTheOrdersOfThePickedDays() {
        openReport();
        OrderStatisticEntity expected = api().getOrderSummary(20, 1, start, end).blockingFirst().getData();
        assertTrue(expected.list.size() > 0);
        assertEquals(String.valueOf(expected.sum), money.getText().toString());
        // %ty and %tm give a two-digit year and month, and %< reuses the previous argument. The
        // first three fields therefore come from from, and the next %ty moves on to to, giving
        // yy.MM.dd-yy.MM.dd.
        String region = String.format("%ty.%<tm.%<td-%ty.%<tm.%<td", from, to);
        assertEquals(region, ((TextView) report.findViewById(R.id.tv_ss_time_region)).getText().toString());
        showsRows(report.findViewById(R.id.rv_ss_main), R.id.tv_statistic_item_order_id, expected.list, o -> "订单编号：" + o.orderSn);
    }

    @Test
    public void categoryFilterShowsTheCategorysGoods() {
        openReport();
        report.findViewById(R.id.tv_ss_cate).performClick();
        RecyclerView cates = report.findViewById(R.id.rv_ssf_main);
        Wait.until(() -> cates.getChildCount() > 0);
        EditText search = report.findViewById(R.id.et_ssf_search);
        // Setting the text searches without Enter, and a name with no match answers with a toast
        // at once.
        search.setText("没有的分类");
        assertEquals("没有搜索到相关分类", ShadowToast.getTextOfLatestToast());
        search.setText("水果");
        RecyclerView results = report.findViewById(R.id.rv_ssf_result);
        Wait.until(() -> column(results, R.id.tv_goods_manage_cate_name).contains("新鲜水果"));
        // The first result is clicked and compared with the direct query that passes 1 first, so
        // the two must match.
        results.getChildAt(0).performClick();
        showsGoods(api().getOrderProductStatistics(1, null, null, null, null, start, end, 20, 1).blockingFirst().getData());
    }

    @Test
    public void supplierFilterShowsTheSuppliersGoods() {
        openReport();
        report.findViewById(R.id.tv_ss_supplier).performClick();
        RecyclerView suppliers = report.findViewById(R.id.rv_s_supplier);
        Wait.until(() -> column(suppliers, R.id.tv_statistic_item_supplier).contains("绿源果蔬批发"));
        // The supplier row is found by its name, not its position, and compared with the query
        // that passes 101 third.
        suppliers.getChildAt(column(suppliers, R.id.tv_statistic_item_supplier).indexOf("绿源果蔬批发")).performClick();
        showsGoods(api().getOrderProductStatistics(null, null, 101, null, null, start, end, 20, 1).blockingFirst().getData());
    }

    @Test
    public void keywordSearchShowsMatchingGoodsAndABlankOneIsRefused() {
        openReport();
        String orderSum = money.getText().toString();
        report.findViewById(R.id.tv_ss_goods).performClick();
        EditText input = report.findViewById(R.id.et_ss_search);
        shadowOf(report).setCurrentFocus(input);
        // Two spaces count as blank: the search is refused with a toast and the sum stays
        // unchanged.
        input.setText("  ");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(orderSum, money.getText().toString());
        input.setText("香蕉");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        showsGoods(api().getOrderProductStatistics(null, null, null, null, "香蕉", start, end, 20, 1).blockingFirst().getData());
    }

    @Test
    public void reportWithoutDatesLoadsNothingAndAnEmptyRangeSaysSo() {
        // Built with no extras, so there is no range: a toast asks to go back, and the sum never
        // leaves COUNTING.
        StatisticSearchActivity screen = Robolectric.buildActivity(StatisticSearchActivity.class).setup().get();
        assertEquals("获取时间失败，请返回重试", ShadowToast.getTextOfLatestToast());
        assertEquals(COUNTING, ((TextView) screen.findViewById(R.id.tv_ss_money)).getText().toString());
        // Both extras are epoch milliseconds exactly 86 400 000 apart, one day, and the test
        // expects that range to hold no orders: the sum settles at 0.0 and the empty view shows.
        Intent noOrders = new Intent(screen, StatisticSearchActivity.class)
                .putExtra("key:start:time", 1483265012000L).putExtra("key:end:time", 1483351412000L);
        StatisticSearchActivity empty = Robolectric.buildActivity(StatisticSearchActivity.class, noOrders).setup().get();
        TextView sum = empty.findViewById(R.id.tv_ss_money);
        Wait.until(() -> "0.0".equals(sum.getText().toString()));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_ss_empty).getVisibility());
    }

    @Test
    public void aSearchWhileASupplierIsLoadingShowsOnlyTheSearchedGoods() {
        openReport();
        PostGoodsStatistic rice = api().getOrderProductStatistics(null, null, null, null, "大米", start, end, 20, 1).blockingFirst().getData();
        report.findViewById(R.id.tv_ss_supplier).performClick();
        RecyclerView suppliers = report.findViewById(R.id.rv_s_supplier);
        Wait.until(() -> column(suppliers, R.id.tv_statistic_item_supplier).contains("绿源果蔬批发"));
        EditText input = report.findViewById(R.id.et_ss_search);
        shadowOf(report).setCurrentFocus(input);
        input.setText("大米");
        // One IO thread serves the requests in the order they are sent, so the supplier's answer comes first.
        ExecutorService io = Executors.newSingleThreadExecutor();
        // Every Schedulers.io() lookup inside the try gets this one thread, so the supplier
        // request and the search run in click order.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try {
            suppliers.getChildAt(column(suppliers, R.id.tv_statistic_item_supplier).indexOf("绿源果蔬批发")).performClick();
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } finally {
            // RxJavaPlugins is static, so the handler is cleared at once and later subscriptions
            // use the normal IO scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        try {
            // The later search must win: the list and sum shown are the rice query's, not the
            // supplier's.
            showsGoods(rice);
            assertEquals(rice.list.size() + 1, ((RecyclerView) report.findViewById(R.id.rv_ss_main)).getAdapter().getItemCount());
        } finally {
            io.shutdown();
        }
    }
}
