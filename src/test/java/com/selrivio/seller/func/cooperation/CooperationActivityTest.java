/*
 * Tests the supplier cooperation screen and its two tabs, partners and applications. Each tab is a
 * CooperationApplyFragment whose list loads in pages from the stub server. The helpers find a page
 * by whether its fragment has arguments, lay a list out at a fixed size and scroll it to load
 * more, and wait for a page's progress bar to go away as the sign that its request answered. The
 * tests cover agreeing to and rejecting applications, an empty later page, a checked state
 * surviving row reuse, and subscribing again after a load-more, which must return to the first
 * page.
 */
package com.selrivio.seller.func.cooperation;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.center.CenterTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CooperationActivityTest extends CenterTestBase {

    /** The page of the partners (false) or of the applications (true). */
    private static View page(CooperationActivity a, boolean applications) {
        return fragment(a, applications).getView();
    }

    private static CooperationApplyFragment fragment(CooperationActivity a, boolean applications) {
        // The applications page is told apart by having arguments, and the partners page by having
        // none.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CooperationApplyFragment && (f.getArguments() != null) == applications) return (CooperationApplyFragment) f;
        throw new AssertionError("no page");
    }

    /** Adds applications to the first seller, older than the seeded ones. */
    private void addApplications(int count) {
        for (int i = 0; i < count; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("sellerId", 1);
            // Supplier ids start at 200, and names, phones and addresses carry the index, so every
            // added row is distinct.
            row.addProperty("supplierId", 200 + i);
            row.addProperty("sellerName", "供应商" + i);
            row.addProperty("telphone", "0571-8600" + (2000 + i));
            row.addProperty("address", "杭州市滨江区江南大道" + i + "号");
            row.addProperty("status", "0");
            // createTime falls by one millisecond per row, so each later row is older than the one
            // before.
            row.addProperty("createTime", 1700000000000L - i);
            server.store.insert("cooperations", row);
        }
    }

    /** Opens the supplier screen of the first seller once its applications page shows its first rows. */
    private CooperationActivity openWithRows(int rows) {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_provider_manage);
        CooperationActivity a = next(host, CooperationActivity.class);
        // rows is the count the list should hold after its first load; for example, 18 added plus
        // the 2 seeded gives 20.
        Wait.until(() -> rows(list(a)) == rows);
        return a;
    }

    private static RecyclerView list(CooperationActivity a) {
        return page(a, true).findViewById(R.id.rv_cooperation_apply);
    }

    /** Lays the list out 600 pixels high and scrolls it down as a finger would. */
    private static void scroll(RecyclerView list, int dy) {
        // Without an exact measure and layout the RecyclerView has no size, so it creates no rows
        // and cannot scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        // Tests pass 100000 to reach the end of the list, and 0 just to lay it out.
        list.scrollBy(0, dy);
    }

    /** Waits until the page's request has answered and its progress is gone. */
    private static void answered(View page) {
        Wait.until(() -> page.findViewById(R.id.pb_cooperation).getVisibility() == View.GONE);
    }

    private String status(int id) {
        return Store.str(server.store.find("cooperations", "id", id), "status");
    }

    private static void decide(View page, RecyclerView list, int button) {
        // Checks the top row, then taps agree or reject with that row selected.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_apply).performClick();
        page.findViewById(button).performClick();
    }

    @Test
    public void applicationsAreAgreedOrRejectedUnderTheirTabs() {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_provider_manage);
        CooperationActivity a = next(host, CooperationActivity.class);
        TabLayout tabs = a.findViewById(R.id.tab_cooperation);
        assertEquals("已合作", tabs.getTabAt(0).getText());
        assertEquals("合作申请", tabs.getTabAt(1).getText());
        RecyclerView partners = page(a, false).findViewById(R.id.rv_cooperation_apply);
        View apply = page(a, true);
        RecyclerView applications = apply.findViewById(R.id.rv_cooperation_apply);
        // S1 starts with two partners and two applications.
        Wait.until(() -> rows(partners) == 2 && rows(applications) == 2);
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_cooperation)).getCurrentItem());
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_cooperation_bottom).getVisibility());

        // Agreeing with nothing checked only shows a toast.
        apply.findViewById(R.id.tv_apply_positive).performClick();
        toast("请选择您要操作的商家");
        assertEquals("西溪乳业", rowText(applications, 0, R.id.tv_apply_title));
        decide(apply, applications, R.id.tv_apply_positive);
        assertEquals("您确认要和 “西溪乳业” 进行合作吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_POSITIVE);
        toast("操作成功");
        Wait.until(() -> rows(partners) == 3);
        // Agreeing moves the application to the partners list (from 2 to 3) and stores status 1
        // for row id 4.
        assertEquals("1", status(4));

        assertEquals("千岛湖水产", rowText(applications, 0, R.id.tv_apply_title));
        decide(apply, applications, R.id.tv_apply_negative);
        press(BUTTON_POSITIVE);
        Wait.until(() -> rows(applications) == 0);
        // Rejecting stores status 2 for row id 3, empties the applications list and shows its
        // empty container, without adding a partner.
        assertEquals("2", status(3));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_apply_container).getVisibility());
        assertEquals(3, rows(partners));
    }

    @Test
    public void anEmptyLaterPageKeepsTheAgreeRejectBar() {
        // The 18 added rows plus the 2 seeded fill a first page of 20, so scrolling asks for a
        // second page that comes back empty.
        addApplications(18);
        CooperationActivity a = openWithRows(20);
        View apply = page(a, true);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_cooperation_bottom).getVisibility());
        scroll(list(a), 100000);
        answered(apply);
        assertEquals(20, rows(list(a)));
        // The empty second page must neither drop the loaded rows nor hide the bottom bar.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_cooperation_bottom).getVisibility());
    }

    @Test
    public void aCheckedApplicationStaysCheckedWhenItsRowIsReusedByScrolling() {
        // Sixteen rows give the list enough to scroll that the top row's view can be reused at the
        // end.
        addApplications(14);
        CooperationActivity a = openWithRows(16);
        RecyclerView applications = list(a);
        // A scroll of 0 only lays the list out, so the first view holder exists to be clicked.
        scroll(applications, 0);
        applications.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_apply).performClick();
        // Idling lets any work the check posted run before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        scroll(applications, 100000);
        page(a, true).findViewById(R.id.tv_apply_positive).performClick();
        // The dialog still names the first application, so the check stayed with the item and not
        // with the reused view.
        assertEquals("您确认要和 “西溪乳业” 进行合作吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void subscribingAgainAfterLoadingMoreShowsTheListFromItsFirstPage() {
        // The 23 added rows plus 2 seeded make 25: a first page of 20 and a second page of 5.
        addApplications(23);
        CooperationActivity a = openWithRows(20);
        CooperationApplyFragment fragment = fragment(a, true);
        // The presenter joins the page as the page's own onCreateView joins it.
        CooperationPresenterImpl presenter = new CooperationPresenterImpl(fragment, a);
        presenter.disableEventBus();
        presenter.subscribe();
        answered(fragment.getView());
        scroll(list(a), 100000);
        answered(fragment.getView());
        assertEquals(25, rows(list(a)));
        // Unsubscribing and subscribing again reloads from the first page, so the count falls from
        // 25 back to 20 and 西溪乳业 is the first row again.
        presenter.unsubscribe();
        presenter.subscribe();
        answered(fragment.getView());
        assertEquals(20, rows(list(a)));
        assertEquals("西溪乳业", rowText(list(a), 0, R.id.tv_apply_title));
    }
}
