package com.selrivio.seller.func.goods;

import static com.selrivio.seller.func.goods.GoodsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;
import com.selrivio.seller.func.goods.manage2.GoodsManageFragment;
import com.selrivio.seller.func.goods.search.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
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
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("在售商品", "待售商品", "待审商品", "驳回商品", "标准商品库"), titles);

        menu(activity).performIdentifierAction(R.id.item_goods_search, 0);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(activity).performIdentifierAction(R.id.item_goods_add, 0);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddGoodsActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("key:add:mode"));
    }

    @Test
    public void takeDownByCategoryThenPutAwayFromWaitSaleAndUndo() {
        JsonObject soda = product("下架测试汽水", "6901000000011", 6);
        AppCompatActivity activity = host(new GoodsFragment());
        View onSale = page(activity, 0).getView();
        RecyclerView cates = onSale.findViewById(R.id.rv_goods_manage_cate);
        RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
        settle(() -> cates.getChildCount() > 2);
        assertEquals(List.of("最新上架", "热销商品", "新鲜水果", "时令蔬菜", "粮油调味", "酒水饮料"),
                column(cates, R.id.tv_goods_manage_cate_name));

        row(cates, "酒水饮料").performClick();
        settle(() -> row(goods, "下架测试汽水") != null);
        assertEquals(List.of("下架测试汽水"), column(goods, R.id.tv_goods_mng_title));
        click(goods, "下架测试汽水", "下架");
        settle(() -> soda.get("state").getAsInt() == 7);
        assertNull(row(goods, "下架测试汽水"));

        GoodsManageFragment waitSale = (GoodsManageFragment) page(activity, 1);
        RecyclerView waiting = waitSale.getView().findViewById(R.id.rv_goods_manage_goods);
        waitSale.onRefresh();
        settle(() -> row(waiting, "下架测试汽水") != null);
        click(waiting, "下架测试汽水", "上架");
        settle(() -> soda.get("state").getAsInt() == 6 && find(activity.getWindow().getDecorView(), "上架成功") != null);
        assertNull(row(waiting, "下架测试汽水"));

        find(activity.getWindow().getDecorView(), "撤回").performClick();
        assertEquals("下架中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        settle(() -> soda.get("state").getAsInt() == 7 && row(waiting, "下架测试汽水") != null);
    }
}
