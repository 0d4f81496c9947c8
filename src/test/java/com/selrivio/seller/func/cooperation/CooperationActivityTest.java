package com.selrivio.seller.func.cooperation;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CooperationApplyFragment && (f.getArguments() != null) == applications) return f.getView();
        throw new AssertionError("no page");
    }

    private String status(int id) {
        return Store.str(server.store.find("cooperations", "id", id), "status");
    }

    private static void decide(View page, RecyclerView list, int button) {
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
        Wait.until(() -> rows(partners) == 2 && rows(applications) == 2);
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_cooperation)).getCurrentItem());
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_cooperation_bottom).getVisibility());

        apply.findViewById(R.id.tv_apply_positive).performClick();
        toast("请选择您要操作的商家");
        assertEquals("西溪乳业", rowText(applications, 0, R.id.tv_apply_title));
        decide(apply, applications, R.id.tv_apply_positive);
        assertEquals("您确认要和 “西溪乳业” 进行合作吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_POSITIVE);
        toast("操作成功");
        Wait.until(() -> rows(partners) == 3);
        assertEquals("1", status(4));

        assertEquals("千岛湖水产", rowText(applications, 0, R.id.tv_apply_title));
        decide(apply, applications, R.id.tv_apply_negative);
        press(BUTTON_POSITIVE);
        Wait.until(() -> rows(applications) == 0);
        assertEquals("2", status(3));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ll_apply_container).getVisibility());
        assertEquals(3, rows(partners));
    }
}
