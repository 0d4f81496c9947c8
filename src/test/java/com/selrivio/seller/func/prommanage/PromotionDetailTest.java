/*
 * Exercises the promotion detail screen and the goods list it opens, against the stub seller
 * server whose store the base class seeds and logs into. detail() starts the detail activity with
 * a promotion id and returns only once the expected name shows, so later assertions read loaded
 * data. Tests reach the goods list by taking the intent the detail activity recorded and building
 * that activity themselves. The @After hook deletes the extra products one test inserts into the
 * shared store, holding the store's lock while it does.
 */
package com.selrivio.seller.func.prommanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.prommanage.detail.PromotionDetailActivity;
import com.selrivio.seller.func.prommanage.goodsdetail.GoodsListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.SellerServer;

/**
 * A promotion's detail and the goods it covers, per category or per chosen goods.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionDetailTest extends PromotionTestBase {

    /**
     * Starts the detail screen for the given promotion id under the "key:promotion:id" extra and
     * blocks until the name view equals the given name.
     */
    private static PromotionDetailActivity detail(int id, String name) {
        PromotionDetailActivity d = start(PromotionDetailActivity.class, new Intent().putExtra("key:promotion:id", id));
        // Waits for the exact name rather than any text, so the fields read afterwards belong to
        // the loaded promotion.
        Wait.until(() -> text(d, R.id.tv_promotion_detail_name).equals(name));
        return d;
    }

    @Test
    public void categoryPromotionListsItsGoodsOneTabPerCategory() {
        PromotionDetailActivity d = detail(6, "生鲜满30减3");
        assertEquals("按分类选择", text(d, R.id.tv_promotion_detail_goods));
        // texts() ends each visible TextView with "|", so two category rows give "新鲜水果|时令蔬菜|".
        assertEquals("新鲜水果|时令蔬菜|", texts(d.findViewById(R.id.rv_promotion_detail)));
        click(d, R.id.ll_promotion_detail_show_goods);
        // Robolectric records started activities without launching them, so the recorded intent is
        // built into the goods list here, extras included.
        GoodsListActivity goods = start(GoodsListActivity.class, shadowOf(d).getNextStartedActivity());
        TabLayout tabs = goods.findViewById(R.id.tbl_goods_list);
        // The goods list has one tab per category, in the same order the detail screen lists them.
        assertEquals("新鲜水果|时令蔬菜", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        View apple = row(goods.findViewById(R.id.rv_goods_list), "红富士苹果 5斤装");
        // The sales figure is matched by \d+, so any count passes while name, barcode, unit and
        // price must match exactly.
        assertTrue(texts(apple).matches("红富士苹果 5斤装\\|条码：6900047120379\\|5斤/箱\\|¥ 29.9\\|活动销量：\\d+\\|"));
        tabs.getTabAt(1).select();
        // Goods of the second tab load after selection, so the test waits for them in the pager.
        Wait.until(() -> texts(goods.findViewById(R.id.vp_goods_list)).contains("西红柿 500g"));
    }

    @Test
    public void goodsPromotionListsOnlyItsGoods() {
        PromotionDetailActivity d = detail(1, "水果满减");
        assertEquals("按商品选择", text(d, R.id.tv_promotion_detail_goods));
        click(d, R.id.ll_promotion_detail_show_goods);
        GoodsListActivity goods = start(GoodsListActivity.class, shadowOf(d).getNextStartedActivity());
        RecyclerView list = goods.findViewById(R.id.rv_goods_list);
        // row() waits until this goods row is shown, so the progress bar check runs after loading.
        row(list, "赣南脐橙 3kg");
        assertEquals(View.GONE, goods.findViewById(R.id.pb_goods_list).getVisibility());
        // The pattern strips everything from "|条码" through the sales figure in each row; "红富士苹果
        // 5斤装|条码：…|活动销量：12|" becomes "红富士苹果 5斤装|", leaving just the two chosen goods.
        assertEquals("红富士苹果 5斤装|赣南脐橙 3kg|", texts(list).replaceAll("\\|条码.*?活动销量：\\d+", ""));
    }

    @Test
    public void shopWideCouponShowsItsCountAndCannotBeCancelledOnceCancelled() {
        PromotionDetailActivity d = detail(4, "满30减5优惠券");
        assertEquals("优惠券|面值5.0元，满30.0元可用|100|本店所有商品适用", text(d, R.id.tv_promotion_detail_type) + "|"
                + text(d, R.id.tv_promotion_detail_rule) + "|" + text(d, R.id.tv_promotion_detail_coupon_count) + "|"
                + text(d, R.id.tv_promotion_detail_goods));
        // Neither the cancel entry nor the show-goods entry is visible for this cancelled
        // shop-wide coupon.
        assertEquals(View.GONE, d.findViewById(R.id.rl_promotion_detail_cancel).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_promotion_detail_show_goods).getVisibility());
    }

    @Test
    public void screensOpenedWithoutTheirPromotionSayInitFailed() {
        // No promotion id extra is given, which must produce the init-failed toast.
        start(PromotionDetailActivity.class, new Intent());
        assertEquals("初始化数据失败，请返回重试", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so the next check can't pass on the first screen's message.
        ShadowToast.reset();
        // The goods list gets a goods type but no promotion, and must fail the same way.
        start(GoodsListActivity.class, new Intent().putExtra("key:goods:promotion:goods:type", 1));
        assertEquals("初始化数据失败，请返回重试", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void dropExtraGoods() {
        // Server threads use the same store, so removal happens under its lock.
        synchronized (st) {
            st.table("products").removeIf(p -> p.get("name").getAsString().startsWith("加量苹果"));
        }
    }

    @Test
    public void aGoodsPageThatFailedLoadsOnTheNextScroll() {
        // Adds 21 copies of product 1 with the id removed, each with its own numbered name, enough
        // for the list to need a further page.
        for (int i = 0; i < 21; i++) {
            JsonObject apple = st.find("products", "id", 1).deepCopy();
            apple.remove("id");
            apple.addProperty("name", "加量苹果 " + i);
            apple.addProperty("state", 6);
            st.insert("products", apple);
        }
        PromotionDetailActivity d = detail(1, "水果满减");
        click(d, R.id.ll_promotion_detail_show_goods);
        GoodsListActivity goods = start(GoodsListActivity.class, shadowOf(d).getNextStartedActivity());
        RecyclerView list = goods.findViewById(R.id.rv_goods_list);
        // The first page must be in place before a failure is queued, so the failure hits the
        // load-more request.
        Wait.until(() -> list.getAdapter().getItemCount() == 21);
        // The next v1/products request fails; scrolling to the end triggers it and the failure
        // toast appears.
        SellerServer.FAIL_NEXT.add("v1/products");
        list.scrollBy(0, 100000);
        Wait.until(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling back a little and then to the end again must retry the page, which now
        // succeeds and grows the list past 21.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        Wait.until(() -> list.getAdapter().getItemCount() > 21);
    }
}
