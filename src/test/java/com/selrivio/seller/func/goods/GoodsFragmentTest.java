/*
 * Tests GoodsFragment mounted by GoodsTesting.host in a plain activity, across its five ViewPager
 * pages: on sale, wait sale, pending review, rejected and the standard library. Products go
 * straight into the stub store with the state each list shows (6 on sale, 7 wait sale, 2 pending,
 * 4 rejected). The tests click row buttons, then settle until the store row and the list agree.
 * Later tests use hold to stall a request at the stub and release it out of order, and crashes to
 * collect errors raised in Rx callbacks. Together they check that late or failed answers neither
 * show stale rows nor throw.
 */
package com.selrivio.seller.func.goods;

import static com.selrivio.seller.func.goods.GoodsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;
import com.selrivio.seller.func.goods.manage2.GoodsManageFragment;
import com.selrivio.seller.func.goods.search.SearchActivity;
import com.selrivio.seller.util.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.SellerServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GoodsFragmentTest {
    @Before
    public void setUp() {
        login();
    }

    @Test
    public void tabsAndMenuOpenTheGoodsScreens() {
        AppCompatActivity activity = host(new GoodsFragment());
        TabLayout tabs = activity.findViewById(R.id.tl_goods);
        List<String> titles = new ArrayList<>();
        // Collects the tab titles in tab order so the whole sequence is compared at once.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("在售商品", "待售商品", "待审商品", "驳回商品", "标准商品库"), titles);

        // performIdentifierAction runs the menu item as a tap does; getNextStartedActivity reads
        // each started Intent and takes it off the queue, so the two checks don't see each other's
        // start.
        menu(activity).performIdentifierAction(R.id.item_goods_search, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity).performIdentifierAction(R.id.item_goods_add, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGoodsActivity.class.getName(), add.getComponent().getClassName());
        // Without a "key:add:mode" extra the form opens in plain add mode, unlike modes 3 and 4,
        // which the pending and rejected rows send below.
        assertFalse(add.hasExtra("key:add:mode"));
    }

    @Test
    public void takeDownByCategoryThenPutAwayFromWaitSaleAndUndo() {
        JsonObject soda = product("下架测试汽水", "6901000000011", 6);
        AppCompatActivity activity = host(new GoodsFragment());
        View onSale = page(activity, 0).getView();
        RecyclerView cates = onSale.findViewById(R.id.rv_goods_manage_cate);
        RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
        // Waiting for more than two rows lets the category answer arrive before the whole column
        // is compared.
        settle(() -> cates.getChildCount() > 2);
        assertEquals(List.of("最新上架", "热销商品", "新鲜水果", "时令蔬菜", "粮油调味", "酒水饮料"),
                column(cates, R.id.tv_goods_manage_cate_name));

        row(cates, "酒水饮料").performClick();
        settle(() -> row(goods, "下架测试汽水") != null);
        // With "酒水饮料" selected, the fruit product from another category must not be shown.
        assertNull(row(goods, "红富士苹果 5斤装"));
        click(goods, "下架测试汽水", "下架");
        // Taking the product down must both set its store state to 7 and drop its row from the
        // on-sale list.
        settle(() -> soda.get("state").getAsInt() == 7 && row(goods, "下架测试汽水") == null);

        // Page 1 is also a GoodsManageFragment; onRefresh reloads it so the product just taken
        // down appears in it.
        GoodsManageFragment waitSale = (GoodsManageFragment) page(activity, 1);
        RecyclerView waiting = waitSale.getView().findViewById(R.id.rv_goods_manage_goods);
        waitSale.onRefresh();
        settle(() -> row(waiting, "下架测试汽水") != null);
        click(waiting, "下架测试汽水", "上架");
        // Putting the product on sale restores state 6 and shows a "上架成功" message in the window,
        // found by text because it also carries the "撤回" action used next.
        settle(() -> soda.get("state").getAsInt() == 6 && find(activity.getWindow().getDecorView(), "上架成功") != null);
        assertNull(row(waiting, "下架测试汽水"));

        // Undo takes the product down again; a progress dialog reads "下架中..." while the request
        // runs, and the row returns to the wait-sale list.
        find(activity.getWindow().getDecorView(), "撤回").performClick();
        assertEquals("下架中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        settle(() -> soda.get("state").getAsInt() == 7 && row(waiting, "下架测试汽水") != null);
    }

    @Test
    public void reviewListsEditAndDeleteRefusedGoods() {
        product("待审测试饼干", "6901000000028", 2);
        JsonObject refused = product("驳回测试糖果", "6901000000035", 4);
        // The jelly's updateTime is a minute older than the candy's, so it is listed below the
        // candy.
        product("驳回测试果冻", "6901000000097", 4).addProperty("updateTime", Store.now() - 60000);
        AppCompatActivity activity = host(new GoodsFragment());
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        pager.setCurrentItem(2, false);
        RecyclerView pending = page(activity, 2).getView().findViewById(R.id.rv_uncheck);
        settle(() -> row(pending, "待审测试饼干") != null);
        // A pending product with no normName shows "规格为空" as its spec.
        assertEquals("规格为空", ((TextView) row(pending, "待审测试饼干").findViewById(R.id.tv_goods_mng_check_spec)).getText().toString());
        click(pending, "待审测试饼干", "编辑");
        // Editing a pending row starts AddGoodsActivity with mode 3; a rejected row's edit below
        // sends mode 4.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("key:add:mode", 0));

        pager.setCurrentItem(3, false);
        RecyclerView rejected = page(activity, 3).getView().findViewById(R.id.rv_uncheck);
        settle(() -> row(rejected, "驳回测试糖果") != null && row(rejected, "散装白酒 500ml") != null);
        // The seeded "散装白酒 500ml" is a rejected row whose "修改" only toasts and opens no editor.
        click(rejected, "散装白酒 500ml", "修改");
        assertEquals("该商品不予审核，不可修改", ShadowToast.getTextOfLatestToast());
        click(rejected, "驳回测试糖果", "修改");
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("key:add:mode", 0));

        click(rejected, "驳回测试糖果", "删除");
        // Deleting first asks in a dialog naming the product; only the positive button sends the
        // delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除 “驳回测试糖果” 吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(rejected, "驳回测试糖果"));
        // The store no longer holds the deleted candy object, so the delete reached the server and
        // was not only removed from the list.
        assertFalse(store().table("products").contains(refused));
        // 果冻 moved up into 糖果's place: deleting it removes its own row, not the one below.
        click(rejected, "驳回测试果冻", "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> row(rejected, "驳回测试果冻") == null);
        // The row below the deleted jelly must survive; a delete that used a stale position would
        // have removed it.
        assertNotNull(row(rejected, "散装白酒 500ml"));
    }

    @Test
    public void standardLibraryAddsATemplateToWaitSale() {
        // Page 4 is the standard library, whose rows show "已同步", "更新商品" or "加入待售" depending on
        // their template.
        AppCompatActivity activity = host(new GoodsFragment());
        ((ViewPager) activity.findViewById(R.id.vp_goods)).setCurrentItem(4, false);
        RecyclerView templates = page(activity, 4).getView().findViewById(R.id.rv_recommend);
        settle(() -> row(templates, "红心火龙果 2个装") != null);
        assertNotNull(find(row(templates, "五常大米 5kg"), "已同步"));
        assertNotNull(find(row(templates, "金龙鱼花生油 1.8L"), "更新商品"));
        click(templates, "红心火龙果 2个装", "加入待售");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_dialog)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Adding the template creates a product in state 7 (wait sale), and the row's button turns
        // into "已同步".
        settle(() -> find(row(templates, "红心火龙果 2个装"), "已同步") != null);
        assertEquals(7, store().find("products", "productCode", "6900000045015").get("state").getAsInt());
        assertFalse(ConfigPrefs.getBoolean(activity, "key:recommend:add", true));
    }

    /** The on-sale page with its categories and the wait-sale page loaded, so no list request is still out. */
    private static View onSalePage(AppCompatActivity activity) {
        View onSale = page(activity, 0).getView();
        RecyclerView waiting = page(activity, 1).getView().findViewById(R.id.rv_goods_manage_goods);
        RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
        // The adapters count one item beyond their products (SearchTest sees a count of 2 for one
        // result), so a count above 1 means at least one product has arrived.
        settle(() -> row(onSale.findViewById(R.id.rv_goods_manage_cate), "酒水饮料") != null
                && goods.getAdapter().getItemCount() > 1 && waiting.getAdapter().getItemCount() > 1);
        return onSale;
    }

    @Test
    public void switchingCategoryDropsTheEarlierCategorysAnswer() {
        // Loads category, product and wait-sale lists first, so the requests held below are the
        // only ones still pending.
        View onSale = onSalePage(host(new GoodsFragment()));
        RecyclerView cates = onSale.findViewById(R.id.rv_goods_manage_cate);
        RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
        row(cates, "粮油调味").performClick();
        // Grain is selected first, so neither the fruit nor the vegetable rows are shown before
        // the race starts.
        settle(() -> row(goods, "五常大米 5kg") != null && row(goods, "黄瓜 500g") == null);
        // hold returns once the request has reached the stub, so the fruit and vegetable requests
        // are both pending at the same time.
        CountDownLatch fruit = hold("v1/products", () -> row(cates, "新鲜水果").performClick());
        CountDownLatch vegetables = hold("v1/products", () -> row(cates, "时令蔬菜").performClick());
        fruit.countDown();
        // The fruit answer is let in and handled before the vegetable answer is released; coming
        // from a category no longer selected, it must not fill the list.
        pause(300);
        vegetables.countDown();
        settle(() -> row(goods, "黄瓜 500g") != null);
        assertNull(row(goods, "红富士苹果 5斤装"));
    }

    @Test
    public void aFailedNextPageLoadsOnTheNextScroll() {
        List<JsonObject> made = new ArrayList<>();
        // Codes run "6903000000010" to "6903000000030": ten plus i appended to the eleven-digit
        // prefix, so each has 13 digits.
        for (int i = 0; i < 21; i++) made.add(product("翻页测试饮料 " + i, "69030000000" + (10 + i), 6));
        try {
            View onSale = onSalePage(host(new GoodsFragment()));
            RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
            row(onSale.findViewById(R.id.rv_goods_manage_cate), "酒水饮料").performClick();
            // filled(goods, 19) waits until more than 19 products are shown, so the first page is
            // full and the list can scroll.
            filled(goods, 19);
            // The stub is marked to fail the next request to this path, so the page load ends in
            // the "服务器内部错误" toast.
            SellerServer.FAIL_NEXT.add("v1/products");
            scrollToEnd(goods);
            settle(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the list still holds only the first page; a second scroll must ask
            // again, and this time the count passes 20.
            filled(goods, 19);
            scrollToEnd(goods);
            filled(goods, 20);
        } finally {
            remove("products", made);
        }
    }

    @Test
    public void undoAfterSwitchingToAShorterCategory() {
        List<JsonObject> made = new ArrayList<>();
        // made.size() is 0 to 3 while each product is built, giving codes 6904000000 to
        // 6904000003.
        for (String name : new String[]{"撤回测试 甲", "撤回测试 乙", "撤回测试 丙", "撤回测试 丁"}) made.add(product(name, "690400000" + made.size(), 6));
        try {
            AppCompatActivity activity = host(new GoodsFragment());
            View onSale = onSalePage(activity);
            RecyclerView cates = onSale.findViewById(R.id.rv_goods_manage_cate);
            RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
            row(cates, "酒水饮料").performClick();
            settle(() -> row(goods, "撤回测试 丁") != null);
            // 丁 is the fourth row; the vegetables list has two.
            click(goods, "撤回测试 丁", "下架");
            settle(() -> find(activity.getWindow().getDecorView(), "下架成功") != null);
            // Switching category while the undo message is still shown leaves undo pointing at a
            // row of the earlier, longer list.
            row(cates, "时令蔬菜").performClick();
            settle(() -> row(goods, "黄瓜 500g") != null);
            // Undo must raise no Rx error and still put the product back to state 6 with "撤回成功".
            assertEquals(List.of(), crashes(() -> {
                find(activity.getWindow().getDecorView(), "撤回").performClick();
                settle(() -> made.get(3).get("state").getAsInt() == 6 && find(activity.getWindow().getDecorView(), "撤回成功") != null);
            }));
        } finally {
            remove("products", made);
        }
    }

    @Test
    public void takeDownAnsweredAfterTheScreenClosedDoesNotReachIt() {
        JsonObject tea = product("离开测试绿茶", "6904000000101", 6);
        try {
            AppCompatActivity activity = host(new GoodsFragment());
            View onSale = onSalePage(activity);
            RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
            row(onSale.findViewById(R.id.rv_goods_manage_cate), "酒水饮料").performClick();
            settle(() -> row(goods, "离开测试绿茶") != null);
            // The take-down request is held at the stub, then the host goes through pause, stop
            // and destroy before its answer.
            CountDownLatch answer = hold("v1/products", () -> click(goods, "离开测试绿茶", "下架"));
            close(activity);
            assertEquals(List.of(), crashes(() -> {
                answer.countDown();
                // The store reaches state 7 once the request is let go; pause(300) gives the
                // answer time to come back to the destroyed screen, where it must raise no error.
                settle(() -> tea.get("state").getAsInt() == 7);
                pause(300);
            }));
        } finally {
            remove("products", List.of(tea));
        }
    }

    @Test
    public void libraryAnswerAfterLeavingTheTabThenBack() {
        AppCompatActivity activity = host(new GoodsFragment());
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        // The template request is held while page 4 opens; the pager then jumps to page 0, far
        // enough away that page 4's view is destroyed.
        CountDownLatch answer = hold("v1/products/template", () -> pager.setCurrentItem(4, false));
        pager.setCurrentItem(0, false);
        settle(() -> page(activity, 4).getView() == null);
        assertEquals(List.of(), crashes(() -> {
            answer.countDown();
            pause(300);
        }));
        // Coming back must load page 4 again and show its templates, even though the earlier
        // answer came in while it had no view.
        pager.setCurrentItem(4, false);
        RecyclerView templates = page(activity, 4).getView().findViewById(R.id.rv_recommend);
        settle(() -> row(templates, "红心火龙果 2个装") != null);
    }

    @Test
    public void libraryLoadsAFailedNextPageOnTheNextScroll() {
        List<JsonObject> made = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("name", "翻页测试模板 " + i);
            t.addProperty("productCode", "69050000000" + (10 + i));
            t.addProperty("price", 5.0);
            // Sixteen templates are added beside the seeded ones, with codes 6905000000010 to
            // 6905000000025, so the library has more than one page.
            made.add(store().insert("templates", t));
        }
        try {
            AppCompatActivity activity = host(new GoodsFragment());
            ((ViewPager) activity.findViewById(R.id.vp_goods)).setCurrentItem(4, false);
            RecyclerView templates = page(activity, 4).getView().findViewById(R.id.rv_recommend);
            // The library's paging is checked as in aFailedNextPageLoadsOnTheNextScroll: a failed
            // next page must load again on the following scroll.
            filled(templates, 19);
            SellerServer.FAIL_NEXT.add("v1/products/template");
            scrollToEnd(templates);
            settle(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
            filled(templates, 19);
            scrollToEnd(templates);
            filled(templates, 20);
        } finally {
            remove("templates", made);
        }
    }
}
