/*
 * Covers adding promotions on AddPromotionActivity, using helpers from PromotionTestBase to start
 * activities, type, click, choose from dialogs and pick dates. Goods and gifts come back from
 * ChooseGoodsActivity or ChooseCategoryActivity: each test starts the chooser with the intent the
 * add screen asked a result for, then feeds the chooser's result back through receiveResult.
 * Successful submits are checked through stored(), which reads the saved promotion from the
 * server's promotions table, and one story follows the new promotion into the list and detail
 * screens. The other tests walk through the validation toasts in the order the add screen checks
 * them.
 */
package com.selrivio.seller.func.prommanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.prommanage.ChooseCategory.ChooseCategoryActivity;
import com.selrivio.seller.func.prommanage.add.AddPromotionActivity;
import com.selrivio.seller.func.prommanage.choosegoods.ChooseGoodsActivity;
import com.selrivio.seller.func.prommanage.detail.PromotionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import stubserver.SellerServer;

/**
 * Adding promotions: the whole story of a reduction for two goods, and the checks with their toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPromotionTest extends PromotionTestBase {

    /**
     * Holds the lock while scanning the promotions table for the first entry with this name; gives
     * null when none matches.
     */
    private JsonObject stored(String name) {
        synchronized (st) {
            return st.table("promotions").stream().filter(p -> name.equals(p.get("name").getAsString())).findFirst().orElse(null);
        }
    }

    /** Taps the view and checks the toast it gives. */
    private static void tap(Activity a, int id, String toast) {
        click(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Fills the open rule dialog and checks the toast it gives. */
    private static void rule(String toast, Object... fields) {
        fill(fields);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills everything common to the checks below (name, warning count 5, start date, type) but
     * leaves goods and rules to the caller; for the type index, 0 is reduction, 1 gift, 2
     * discount, 3 coupon and 4 new customer, as the tests using it show.
     */
    private static AddPromotionActivity addScreen(String name, int type) {
        AddPromotionActivity a = start(AddPromotionActivity.class, null);
        type(a, R.id.et_prom_add_name, name);
        type(a, R.id.et_prom_add_warn_count, "5");
        click(a, R.id.tv_prom_add_start_time);
        pickDate();
        click(a, R.id.tv_prom_add_type);
        choose(type);
        return a;
    }

    /**
     * The rule dialog's two amount fields, paired with values in fill() and rule(), plus the
     * submit, rule and goods views of the add screen.
     */
    private static final int FULL = R.id.et_add_prom_dialog_full, CUT = R.id.et_add_prom_dialog_cut, SUBMIT = R.id.rl_prom_add,
            RULE = R.id.tv_prom_add_rule, GOODS = R.id.tv_prom_add_goods;

    @Test
    public void addReductionForTwoGoodsThenSeeOpenAndCancelIt() {
        AddPromotionActivity add = start(AddPromotionActivity.class, null);
        type(add, R.id.et_prom_add_name, "两件满减");
        add.findViewById(R.id.tv_prom_add_type).performClick();
        choose(0);
        add.findViewById(R.id.tv_prom_add_start_time).performClick();
        pickDate();
        add.findViewById(R.id.tv_prom_add_goods).performClick();
        choose(0);
        // The goods choice opened ChooseGoodsActivity for a result; its intent starts the chooser
        // here, since Robolectric does not launch it by itself.
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        ChooseGoodsActivity chooser = start(ChooseGoodsActivity.class, req.intent);
        // Submitting the chooser before ticking anything only toasts.
        tap(chooser, R.id.rl_choose_goods_add, "没有被选中的商品");
        RecyclerView grid = chooser.findViewById(R.id.rv_choose_goods_cate_goods);
        row(grid, "红富士苹果").performClick();
        row(grid, "赣南脐橙").performClick();
        click(chooser, R.id.rl_choose_goods_add);
        // Hands the chooser's result back to the add screen by hand, which then lists the two
        // picked goods.
        shadowOf(add).receiveResult(req.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.rv_prom_add)).getAdapter().getItemCount());
        add.findViewById(R.id.tv_prom_add_rule).performClick();
        fill(R.id.et_add_prom_dialog_full, "100", R.id.et_add_prom_dialog_cut, "10");
        type(add, R.id.et_prom_add_warn_count, "5");
        add.findViewById(R.id.rl_prom_add).performClick();
        Wait.until(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject p = stored("两件满减");
        // Goods are stored by their barcodes, and the rule as a JSON string of tiers.
        assertEquals("[\"6900047120379\",\"6900047121482\"]", p.get("products").toString());
        assertEquals("[{\"full\":100.0,\"reduction\":10.0}]", p.get("content").getAsString());

        AppCompatActivity host = hostPromotions();
        View row = row(PromotionListTest.tab(host, 0), "两件满减");
        assertTrue(texts(row).contains("|正在进行|两件满减|满100.0元减10.0|"));
        row.performClick();
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, shadowOf(host).getNextStartedActivity());
        Wait.until(() -> text(detail, R.id.tv_promotion_detail_name).equals("两件满减"));
        assertEquals("满减|满100.0元减10.0|按商品选择", text(detail, R.id.tv_promotion_detail_type) + "|"
                + text(detail, R.id.tv_promotion_detail_rule) + "|" + text(detail, R.id.tv_promotion_detail_goods));
        detail.findViewById(R.id.rl_promotion_detail_cancel).performClick();
        assertEquals("确认取消此活动吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm(dialog());
        Wait.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_promotion_detail_cancel).getVisibility());
        // p was fetched before the cancel, so this check relies on stored() returning the entry
        // the table holds rather than a copy.
        assertEquals(13, p.get("status").getAsInt());
    }

    @Test
    public void submitChecksComeInOrderAndReductionTiersMustRise() {
        AddPromotionActivity a = start(AddPromotionActivity.class, null);
        // Before a type is chosen, submit, rule, goods and end time each refuse with their own
        // toast.
        tap(a, SUBMIT, "请选择活动类型");
        tap(a, RULE, "请先选择活动类型");
        tap(a, GOODS, "请先选择活动类型");
        tap(a, R.id.tv_prom_add_end_time, "请先选择开始时间");
        click(a, R.id.tv_prom_add_type);
        choose(0);
        // Once a type is chosen, submit checks name, start time, goods, warning count and rules,
        // in that order.
        tap(a, SUBMIT, "请输入活动名称");
        type(a, R.id.et_prom_add_name, "检查");
        tap(a, SUBMIT, "请选择活动开始时间");
        click(a, R.id.tv_prom_add_start_time);
        pickDate();
        click(a, R.id.tv_prom_add_end_time);
        pickDate();
        click(a, R.id.tv_prom_add_start_time);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog().findViewById(R.id.dp_dialog)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        pickDate();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        tap(a, SUBMIT, "请选择活动商品");
        click(a, GOODS);
        choose(2);
        tap(a, SUBMIT, "请输入正确的商品销量预警数量");
        type(a, R.id.et_prom_add_warn_count, "5");
        tap(a, SUBMIT, "请至少添加一个满减规则");

        click(a, RULE);
        rule("满金额不能小于1", FULL, "0.5", CUT, "0.1");
        click(a, RULE);
        rule("优惠金额必须小于使用条件", FULL, "10", CUT, "20");
        click(a, RULE);
        // Empty amounts get a generic amount toast; the two checks above cover a threshold below 1
        // and a cut not below the threshold.
        rule("请输入正确的金额", FULL, "", CUT, "");
        click(a, RULE);
        fill(FULL, "100", CUT, "10");
        click(a, R.id.tv_add_prom_other_rule);
        // A new tier must exceed the previous one: 50 after 100 is refused, 200 with cut 20 is
        // added.
        rule("新阶梯不能小于上级阶梯", FULL, "50", CUT, "20");
        click(a, R.id.tv_add_prom_other_rule);
        rule("添加第二级阶梯成功", FULL, "200", CUT, "20");
        assertEquals("满100.0元减10.0, 满200.0元减20.0", text(a, RULE));
    }

    @Test
    public void discountCouponAndNewCustomerRulesAreChecked() {
        AddPromotionActivity a = addScreen("规则检查", 2);
        click(a, GOODS);
        choose(2);
        tap(a, SUBMIT, "请输入折扣率");
        type(a, R.id.et_prom_add_rule, "1.5");
        // A discount rate must lie between 0 and 1, so 1.5 is refused.
        tap(a, SUBMIT, "请输入0~1直接的折扣率");

        click(a, R.id.tv_prom_add_type);
        choose(3);
        click(a, GOODS);
        choose(2);
        tap(a, SUBMIT, "请设置优惠券规则");
        click(a, RULE);
        rule("优惠金额必须小于使用条件", FULL, "10", CUT, "20");
        click(a, RULE);
        fill(FULL, "30", CUT, "5");
        assertEquals("面值5.0元，满30.0元可用", text(a, RULE));
        tap(a, SUBMIT, "请输入优惠券数量");
        type(a, R.id.et_prom_add_coupon_count, "0");
        // The coupon count must be at least 1.
        tap(a, SUBMIT, "优惠券数量不能小于1");

        click(a, R.id.tv_prom_add_type);
        choose(4);
        // The new-customer type fixes the goods to the whole shop and refuses a tap on the goods
        // field.
        assertEquals("本店所有商品适用", text(a, GOODS));
        tap(a, GOODS, "新客立减活动必须全店通用哦");
        tap(a, SUBMIT, "请设置规则");
        click(a, RULE);
        rule("请输入满减金额", FULL, "", CUT, "");
        click(a, RULE);
        rule("优惠金额必须小于使用条件", FULL, "6", CUT, "20");
        click(a, RULE);
        fill(FULL, "20", CUT, "6");
        assertEquals("新客满20.0减6.0元", text(a, RULE));
    }

    @Test
    public void giftPromotionTakesAGiftFoundBySearch() {
        AddPromotionActivity a = addScreen("满50送西红柿", 1);
        // Answers one more choice dialog that follows choosing the gift type.
        choose(1);
        click(a, GOODS);
        choose(2);
        tap(a, SUBMIT, "请选择要赠送的商品");
        click(a, R.id.tv_prom_add_send_goods);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        ChooseGoodsActivity chooser = start(ChooseGoodsActivity.class, req.intent);
        // The gift chooser takes a single goods and hides its add button; tapping a search result
        // returns it at once.
        assertEquals(View.GONE, chooser.findViewById(R.id.rl_choose_goods_add).getVisibility());
        ((Toolbar) chooser.findViewById(R.id.tl_choose_goods)).getMenu().performIdentifierAction(R.id.menu_choose_goods_search, 0);
        EditText search = chooser.findViewById(R.id.et_choose_goods_search);
        // An empty search only toasts; a search with no match toasts that nothing was found.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search.setText("榴莲");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> "没有搜索到相关内容".equals(ShadowToast.getTextOfLatestToast()));
        search.setText("西红柿");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(chooser.findViewById(R.id.rv_choose_goods_search_goods), "西红柿 500g").performClick();
        shadowOf(a).receiveResult(req.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("西红柿 500g", text(a, R.id.tv_prom_add_send_goods));

        tap(a, SUBMIT, "请设置活动规则");
        click(a, RULE);
        rule("请输入正确的数值", R.id.et_add_prom_dialog_full_money, "", CUT, "");
        click(a, RULE);
        fill(R.id.et_add_prom_dialog_full_money, "50", CUT, "1");
        assertEquals("满50.0 元送1 件", text(a, RULE));
        click(a, SUBMIT);
        Wait.until(a::isFinishing);
        JsonObject p = stored("满50送西红柿");
        // The gift goods goes into content by barcode, and this promotion stores a productRange of
        // 2.
        assertEquals("{\"content\":{\"price\":50.0,\"goodsName\":\"6900047122229\",\"goodsType\":1},\"type\":1}", p.get("content").getAsString());
        assertEquals(2, p.get("productRange").getAsInt());
    }

    @Test
    public void categoriesChosenKeepServerOrderAndScopeTheDiscount() {
        AddPromotionActivity a = addScreen("分类九折", 2);
        click(a, GOODS);
        choose(1);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        ChooseCategoryActivity chooser = start(ChooseCategoryActivity.class, req.intent);
        RecyclerView all = chooser.findViewById(R.id.rv_choose_cart_all), checked = chooser.findViewById(R.id.rv_choose_cart_checked);
        // The chooser lists categories in server order.
        Wait.until(() -> texts(all).equals("新鲜水果|时令蔬菜|粮油调味|酒水饮料|"));
        row(all, "粮油调味").performClick();
        // The main looper is advanced 600 ms after each tap so delayed work runs before the next
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(all, "新鲜水果").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Although tapped in the other order, checked categories keep server order and leave the
        // unchosen list.
        assertEquals("新鲜水果|粮油调味|", texts(checked));
        assertEquals("时令蔬菜|酒水饮料|", texts(all));
        click(chooser, R.id.rl_choose_cate_add);
        shadowOf(a).receiveResult(req.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新鲜水果|粮油调味|", texts(a.findViewById(R.id.rv_prom_add)));

        type(a, R.id.et_prom_add_rule, "0.9");
        click(a, SUBMIT);
        Wait.until(a::isFinishing);
        JsonObject p = stored("分类九折");
        // The chosen categories are stored as ids in string form, in the same server order.
        assertEquals("[\"1\",\"3\"]", p.get("products").toString());
        assertEquals("{\"discount\":0.9}", p.get("content").getAsString());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        AddPromotionActivity a = start(AddPromotionActivity.class, null);
        click(a, R.id.tv_prom_add_start_time);
        pickDate();
        String end = text(a, R.id.tv_prom_add_end_time);
        click(a, R.id.tv_prom_add_end_time);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) dialog().findViewById(R.id.dp_dialog)).updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        pickDate();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // A refused end date leaves the end field showing what it showed before.
        assertEquals(end, text(a, R.id.tv_prom_add_end_time));
    }

    /**
     * Picks goods by single products and starts the chooser with the intent the add screen asked a
     * result for.
     */
    private static ChooseGoodsActivity goodsChooser(AddPromotionActivity a) {
        click(a, GOODS);
        choose(0);
        return start(ChooseGoodsActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
    }

    @Test
    public void goodsCheckedInSearchThenTappedInTheGridShowsAsNotChosen() {
        ChooseGoodsActivity chooser = goodsChooser(addScreen("搜索后再点", 0));
        RecyclerView grid = chooser.findViewById(R.id.rv_choose_goods_cate_goods);
        row(grid, "红富士苹果");
        ((Toolbar) chooser.findViewById(R.id.tl_choose_goods)).getMenu().performIdentifierAction(R.id.menu_choose_goods_search, 0);
        EditText search = chooser.findViewById(R.id.et_choose_goods_search);
        search.setText("苹果");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(chooser.findViewById(R.id.rv_choose_goods_search_goods), "红富士苹果").performClick();
        click(chooser, R.id.iv_choose_goods_back_search);
        // Tapping in the grid a goods already checked in search unchecks it, so its checkbox hides
        // and submit finds nothing chosen.
        row(grid, "红富士苹果").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, row(grid, "红富士苹果").findViewById(R.id.cb_item_choose_goods).getVisibility());
        tap(chooser, R.id.rl_choose_goods_add, "没有被选中的商品");
    }

    @Test
    public void goodsOfACategoryLeftWhileTheyLoadAreNotShown() {
        AddPromotionActivity a = addScreen("换分类", 0);
        CountDownLatch fruit = new CountDownLatch(1), vegetables = new CountDownLatch(1);
        // The first products request, for the default category, is held until fruit is counted
        // down; the key vanishing shows it reached the server.
        SellerServer.HOLD.put("v1/products", fruit);
        ChooseGoodsActivity chooser = goodsChooser(a);
        Wait.until(() -> !SellerServer.HOLD.containsKey("v1/products"));
        SellerServer.HOLD.put("v1/products", vegetables);
        row(chooser.findViewById(R.id.rv_choose_goods_cate), "时令蔬菜").performClick();
        Wait.until(() -> !SellerServer.HOLD.containsKey("v1/products"));
        // The fruit answer arrives after switching to vegetables, and its progress indicator must
        // still go away.
        fruit.countDown();
        View progress = ReflectionHelpers.getField(chooser, "progressView");
        Wait.until(() -> progress.getVisibility() == View.GONE);
        vegetables.countDown();
        RecyclerView grid = chooser.findViewById(R.id.rv_choose_goods_cate_goods);
        row(grid, "黄瓜 500g");
        // Only the vegetables answer fills the grid; no goods of the category left behind appear.
        assertFalse(texts(grid).contains("苹果"));
    }
}
