package com.selrivio.seller.func.prommanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.prommanage.add.AddPromotionActivity;
import com.selrivio.seller.func.prommanage.detail.PromotionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding promotions: the whole story of a reduction for two goods, and the checks with their toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPromotionTest extends PromotionTestBase {

    private JsonObject stored(String name) {
        synchronized (st) {
            return st.table("promotions").stream().filter(p -> name.equals(p.get("name").getAsString())).findFirst().orElse(null);
        }
    }

    private static void submit(AddPromotionActivity a, String toast) {
        a.findViewById(R.id.rl_prom_add).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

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
        chooseGoods(add, "红富士苹果", "赣南脐橙");
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.rv_prom_add)).getAdapter().getItemCount());
        add.findViewById(R.id.tv_prom_add_rule).performClick();
        fill(R.id.et_add_prom_dialog_full, "100", R.id.et_add_prom_dialog_cut, "10");
        type(add, R.id.et_prom_add_warn_count, "5");
        add.findViewById(R.id.rl_prom_add).performClick();
        Wait.until(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject p = stored("两件满减");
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
        assertEquals(13, p.get("status").getAsInt());
    }
}
