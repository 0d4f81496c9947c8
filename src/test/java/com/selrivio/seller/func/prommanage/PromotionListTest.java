/*
 * Drives the promotions tab inside hostPromotions(), reading the per-type list fragments that
 * PromotionManageFragment keeps in its child fragment manager. tab() selects a tab and waits for
 * the matching list to show rows; pages() and settled() let a test wait until loading stops before
 * it queues a failure through SellerServer.FAIL_NEXT or holds an answer through SellerServer.HOLD.
 * coupon() inserts extra coupon rows into the shared store to force paging. The @After hook
 * removes every promotion row lacking promotionId, and the rows coupon() builds set none.
 */
package com.selrivio.seller.func.prommanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.prommanage.add.AddPromotionActivity;
import com.selrivio.seller.func.prommanage.promlist.PromotionListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.SellerServer;

/**
 * The promotions tab: one list per type, rows with status label and rule text, paging, add and detail entries.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionListTest extends PromotionTestBase {

    /** Selects the tab and answers its list once rows are shown. */
    static RecyclerView tab(AppCompatActivity host, int index) {
        ((TabLayout) host.findViewById(R.id.tbl_prom_manage)).getTabAt(index).select();
        // Tab position maps to the fragment's type argument: position 0 is type 3, 1 is 2, 2 is 1,
        // 3 is 4 and 4 is 5.
        int type = new int[]{3, 2, 1, 4, 5}[index];
        // A one-slot array lets the lambda hand out the found list, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        // A page counts only when its type matches and its list has child rows; the assignment
        // inside the condition records that list.
        Wait.until(() -> pages(host).stream().anyMatch(f -> f instanceof PromotionListFragment
                && f.getArguments().getInt("key:prom:type") == type
                && (list[0] = f.getView().findViewById(R.id.rv_prom)).getChildCount() > 0));
        return list[0];
    }

    /** The list pages of the promotions tab. */
    static List<Fragment> pages(AppCompatActivity host) {
        // findFirst().get() throws if no PromotionManageFragment has been added, so
        // hostPromotions() must run first.
        return host.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PromotionManageFragment)
                .findFirst().get().getChildFragmentManager().getFragments();
    }

    /** Waits until no shown list is loading. */
    static void settled(AppCompatActivity host) {
        // Pages without a view, not yet created or already destroyed, count as settled.
        Wait.until(() -> pages(host).stream().allMatch(f -> f.getView() == null
                || !((SwipeRefreshLayout) f.getView().findViewById(R.id.srl_prom)).isRefreshing()));
    }

    /**
     * Calls the refresh listener that SwipeRefreshLayout keeps in its mListener field, the
     * callback a pull gesture reaches; the list's parent must be that layout.
     */
    private static void pull(RecyclerView list) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
    }

    @Test
    public void eachTypeTabListsItsPromotionsWithStatusAndRule() {
        AppCompatActivity host = hostPromotions();
        // Row text runs source name, status label, promotion name, rule; a two-tier rule is joined
        // with ", ".
        assertTrue(texts(row(tab(host, 0), "水果满减")).startsWith("鲜果优选|正在进行|水果满减|满50.0元减5.0, 满100.0元减12.0|"));
        assertTrue(texts(row(tab(host, 1), "买粮油送番茄")).contains("|已经结束|买粮油送番茄|满2件送1件|"));
        assertTrue(texts(row(tab(host, 2), "粮油九折")).contains("|即将开始|粮油九折|9折|"));
        assertTrue(texts(row(tab(host, 3), "满30减5优惠券")).contains("|已经取消|满30减5优惠券|面值5.0元，满30.0元可用|"));
        assertTrue(texts(row(tab(host, 4), "新客立减")).contains("|正在进行|新客立减|新客满20.0减6.0元|"));

        row(tab(host, 0), "水果满减").performClick();
        // Tapping the row must start the detail screen with promotion id 1.
        assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("key:promotion:id", -1));
        // bar is the toolbar hostPromotions() installed as action bar, so its menu holds the add
        // item.
        bar.getMenu().performIdentifierAction(R.id.item_menu_add_prom, 0);
        assertEquals(AddPromotionActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void dropExtraRows() {
        synchronized (st) {
            // Done under the store lock because server threads read the same table.
            st.table("promotions").removeIf(p -> !p.has("promotionId"));
        }
    }

    /**
     * Builds a coupon row for seller 1 whose content field is a JSON string holding count,
     * threshold and amount, then inserts it and returns insert's result.
     */
    private JsonObject coupon(long createTime) {
        JsonObject p = new JsonObject();
        p.addProperty("sellerId", 1);
        p.addProperty("type", 4);
        p.addProperty("status", 13);
        p.addProperty("name", "分页券");
        p.addProperty("sourceName", "鲜果优选");
        p.addProperty("createTime", createTime);
        p.addProperty("content", "{\"canReceive\":1,\"count\":10,\"content\":{\"threshold\":20.0,\"amount\":2.0}}");
        return st.insert("promotions", p);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingRefreshes() {
        // With 21 added coupons the first page holds 21 items and one load-more brings 23; a
        // further scroll ends the list with the 没有更多啦 row.
        for (int i = 0; i < 21; i++) coupon(0);
        RecyclerView coupons = tab(hostPromotions(), 3);
        assertEquals(21, coupons.getAdapter().getItemCount());
        coupons.scrollBy(0, 100000);
        Wait.until(() -> coupons.getAdapter().getItemCount() == 23);
        coupons.scrollBy(0, 100000);
        assertTrue(texts(coupons).endsWith("没有更多啦|"));

        // A coupon created now, so the refresh has a new row to show.
        coupon(System.currentTimeMillis()).addProperty("name", "新到的券");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) coupons.getParent();
        // The list is back at the top before the refresh fires.
        coupons.scrollToPosition(0);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        Wait.until(() -> texts(coupons).contains("新到的券") && !pull.isRefreshing());
        // After the refresh the count is 21 again, so a refresh replaces the loaded pages rather
        // than appending to them.
        assertEquals(21, coupons.getAdapter().getItemCount());
    }

    @Test
    public void theListsShowAgainWhenThePromotionsViewIsRebuilt() {
        AppCompatActivity host = hostPromotions();
        Wait.until(() -> texts(host.findViewById(R.id.vp_prom_manage)).contains("水果满减"));
        FragmentManager fm = host.getSupportFragmentManager();
        Fragment manage = fm.getFragments().get(0);
        // Detach and attach destroy and rebuild the promotions view, and the lists must fill again
        // afterwards.
        fm.beginTransaction().detach(manage).commitNow();
        fm.beginTransaction().attach(manage).commitNow();
        Wait.until(() -> texts(host.findViewById(R.id.vp_prom_manage)).contains("水果满减"));
    }

    @Test
    public void aPageThatFailedLoadsOnTheNextScroll() {
        for (int i = 0; i < 21; i++) coupon(0);
        AppCompatActivity host = hostPromotions();
        RecyclerView coupons = tab(host, 3);
        // Waiting for the first load to finish makes the queued failure hit the load-more, not the
        // first page.
        settled(host);
        SellerServer.FAIL_NEXT.add("v1/promotion");
        coupons.scrollBy(0, 100000);
        Wait.until(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        // A small scroll back and a new scroll to the end retry the failed page, giving 23 items.
        coupons.scrollBy(0, -100);
        coupons.scrollBy(0, 100000);
        Wait.until(() -> coupons.getAdapter().getItemCount() == 23);
    }

    @Test
    public void aFailedRefreshKeepsTheListThatTheNextPageJoins() {
        for (int i = 0; i < 21; i++) coupon(0);
        AppCompatActivity host = hostPromotions();
        RecyclerView coupons = tab(host, 3);
        settled(host);
        // The refresh fails; the list must keep its rows, and the next scroll must still add the
        // following page to reach 23.
        SellerServer.FAIL_NEXT.add("v1/promotion");
        pull(coupons);
        Wait.until(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        settled(host);
        coupons.scrollBy(0, 100000);
        Wait.until(() -> coupons.getAdapter().getItemCount() == 23);
    }

    @Test
    public void aRefreshAnsweredAfterItsPageLeftIsTakenQuietly() {
        AppCompatActivity host = hostPromotions();
        RecyclerView fruit = tab(host, 0);
        settled(host);
        // Type 3 is the page behind tab 0, the one being refreshed.
        Fragment page = pages(host).stream().filter(f -> f.getArguments().getInt("key:prom:type") == 3).findFirst().get();
        CountDownLatch answer = new CountDownLatch(1);
        // The server holds the v1/promotion answer until the latch counts down.
        SellerServer.HOLD.put("v1/promotion", answer);
        pull(fruit);
        // Waits for the hold entry to leave the map before the view is taken down.
        Wait.until(() -> !SellerServer.HOLD.containsKey("v1/promotion"));
        FragmentManager fm = host.getSupportFragmentManager();
        // Detaching the promotions fragment destroys its child pages' views, as the null view
        // confirms.
        fm.beginTransaction().detach(fm.getFragments().get(0)).commitNow();
        assertNull(page.getView());
        answer.countDown();
        // Once the answer arrives with no view, the presenter's refreshing flag, read by
        // reflection, must still drop to false.
        Wait.until(() -> !(Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mPresenter"), "refreshing"));
    }
}
