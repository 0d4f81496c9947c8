/*
 * Tests SearchActivity's history list and SearchResultActivity's per-row actions against the stub
 * server. History is filled by searching from SearchActivity; each results page is built from the
 * Intent that search started. Each result row offers actions according to its product's state.
 * Later tests search again inside a results page. They check that reused row views show the new
 * rows' own spec, and that a held next-page answer for the old keyword adds no rows after the new
 * search. Products a test inserts are removed in finally blocks.
 */
package com.selrivio.seller.func.goods;

import static com.selrivio.seller.func.goods.GoodsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;
import com.selrivio.seller.func.goods.search.SearchActivity;
import com.selrivio.seller.func.goods.search.SearchHistoryRepository;
import com.selrivio.seller.func.goods.searchresulet.SearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchTest {
    @Before
    public void setUp() {
        login();
    }

    /**
     * Checks the latest dialog's message, then presses its positive button to confirm.
     */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void historyNewestFirstDeleteOneAndClearAll() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search);
        RecyclerView history = activity.findViewById(R.id.rv_search_history);
        for (String word : new String[]{"苹果", "香蕉", "大米"}) {
            input.setText(word);
            activity.findViewById(R.id.tv_search).performClick();
            // Each search starts SearchResultActivity with the word under "key:search:word"; that
            // page is built from the Intent and destroyed at once.
            Intent results = shadowOf(activity).getNextStartedActivity();
            assertEquals(word, results.getStringExtra("key:search:word"));
            Robolectric.buildActivity(SearchResultActivity.class, results).setup().destroy();
            // Keeps the three searches apart in real time, so the newest-first order below is well
            // defined.
            Thread.sleep(5);
        }
        settle(() -> row(history, "苹果") != null);
        // Newest first: "大米", searched last, comes first and "苹果" last.
        assertEquals(List.of("大米", "香蕉", "苹果"), column(history, R.id.tv_search_history));

        row(history, "苹果").performClick();
        assertEquals("苹果", shadowOf(activity).getNextStartedActivity().getStringExtra("key:search:word"));

        // A long press asks to delete the row and opens no results page.
        View banana = row(history, "香蕉");
        // A long press built by hand: ACTION_DOWN, then a second of looper time, which passes the
        // long-press timeout, then ACTION_UP with the same downTime.
        long down = SystemClock.uptimeMillis();
        banana.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        banana.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // null means the long press started no results page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        confirm("确定要清除当前搜索记录吗？");
        settle(() -> row(history, "香蕉") == null);
        assertEquals(List.of("大米", "苹果"), column(history, R.id.tv_search_history));

        // The clear-all control is found by its text inside the history list itself.
        find(history, "清除搜索记录").performClick();
        confirm("确定要清除所有搜索记录吗？");
        settle(() -> history.getChildCount() == 0);
    }

    @Test
    public void resultsActOnEachRowByItsState() {
        // Three products in states 7, 6 and 2 share the keyword, so each row shows its own action;
        // the pending one has isTop 2.
        JsonObject waiting = product("搜索测试薯片 待售", "6901000000042", 7);
        JsonObject onSale = product("搜索测试薯片 在售", "6901000000059", 6);
        product("搜索测试薯片 待审", "6901000000073", 2).addProperty("isTop", 2);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                        .putExtra("key:search:word", "搜索测试薯片")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_search_result);
        settle(() -> row(list, "搜索测试薯片 待审") != null);

        click(list, "搜索测试薯片 待售", "上架");
        settle(() -> waiting.get("state").getAsInt() == 6 && "上架成功".equals(ShadowToast.getTextOfLatestToast()));
        // Putting the wait-sale row on sale turns its button into "下架" in place.
        assertTrue(find(row(list, "搜索测试薯片 待售"), "下架").isShown());
        click(list, "搜索测试薯片 在售", "下架");
        settle(() -> onSale.get("state").getAsInt() == 7 && "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        click(list, "搜索测试薯片 待审", "编辑");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, edit.getIntExtra("key:add:mode", 0));
        AddGoodsActivity editor = Robolectric.buildActivity(AddGoodsActivity.class, edit).setup().get();
        // The editor opened from the pending row shows the top box checked, matching that
        // product's isTop of 2.
        assertTrue(((CheckBox) editor.findViewById(R.id.cb_is_top)).isChecked());

        ((EditText) activity.findViewById(R.id.et_search_result)).setText("没有这种商品");
        activity.findViewById(R.id.tv_search_result).performClick();
        settle(() -> activity.findViewById(R.id.ll_empty).isShown());
        // The opening keyword came from the search screen; only the box's own search is saved.
        assertEquals(List.of("没有这种商品"), SearchHistoryRepository.queryHistory().stream().map(h -> h.keyWord).toList());
    }

    @Test
    public void emptyKeywordOnlyToasts() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither a results page nor a history entry is created for an empty keyword.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_search_history)).getAdapter().getItemCount());
    }

    /**
     * Opens a results page directly with this keyword, as the search screen does.
     */
    private static SearchResultActivity results(String word) {
        return Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("key:search:word", word)).setup().get();
    }

    /**
     * Types a new keyword into the results page's own box and searches, reusing the same page and
     * list.
     */
    private static void searchAgain(SearchResultActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.et_search_result)).setText(word);
        activity.findViewById(R.id.tv_search_result).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewSearchShowsEachRowsOwnSpec() {
        List<JsonObject> made = List.of(product("规格测试甲 待审", "6906000000011", 2), product("规格测试甲 驳回", "6906000000028", 4),
                product("规格测试乙 待审", "6906000000035", 2), product("规格测试乙 驳回", "6906000000042", 4));
        // Only the two 甲 products get a normName, so the 乙 rows shown later by the same holders
        // must not keep it.
        made.get(0).addProperty("normName", "500g");
        made.get(1).addProperty("normName", "1kg");
        try {
            SearchResultActivity activity = results("规格测试甲");
            RecyclerView list = activity.findViewById(R.id.rv_search_result);
            settle(() -> row(list, "规格测试甲 驳回") != null);
            // A pending row's spec reads "规格：" followed by its normName.
            assertEquals("规格：500g", text(row(list, "规格测试甲 待审"), R.id.tv_goods_mng_check_spec));
            // The same two holders show the next search's rows, which have no spec.
            searchAgain(activity, "规格测试乙");
            settle(() -> row(list, "规格测试乙 驳回") != null);
            assertEquals("规格为空", text(row(list, "规格测试乙 待审"), R.id.tv_goods_mng_check_spec));
            assertEquals("规格为空", text(row(list, "规格测试乙 驳回"), R.id.tv_goods_mng_reject_spec));
        } finally {
            remove("products", made);
        }
    }

    @Test
    public void aNewSearchDropsTheOldKeywordsNextPage() {
        List<JsonObject> made = new ArrayList<>();
        // Twenty-one wait-sale products, coded 6907000000010 to 6907000000030, fill more than one
        // page for the old keyword.
        for (int i = 0; i < 21; i++) made.add(product("翻页测试薯片 " + i, "69070000000" + (10 + i), 7));
        made.add(product("换词测试果汁", "6907000000509", 7));
        try {
            SearchResultActivity activity = results("翻页测试薯片");
            RecyclerView list = activity.findViewById(R.id.rv_search_result);
            filled(list, 19);
            // The old keyword's next-page request and the new search's request are both held at
            // the stub and released in that order.
            CountDownLatch nextPage = hold("v1/products", () -> scrollToEnd(list));
            CountDownLatch newSearch = hold("v1/products", () -> searchAgain(activity, "换词测试果汁"));
            nextPage.countDown();
            // The stale next-page answer is handled before the new search's answer is let go.
            pause(300);
            newSearch.countDown();
            settle(() -> row(list, "换词测试果汁") != null);
            // Two is the juice plus the one extra item the adapter counts; any rows from the old
            // keyword's next page would raise it.
            assertEquals(2, list.getAdapter().getItemCount());
        } finally {
            remove("products", made);
        }
    }
}
