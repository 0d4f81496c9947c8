/*
 * Drives AddGoodsActivity under Robolectric against the stub SellerServer, with the seller logged
 * in before each test. Tests build the activity, fill its fields and stand in for the scanner and
 * picture picker by sending results back through the activity's shadow. They then submit and check
 * the toast or dialog shown and the product row the stub's store holds. One test opens the editor
 * from a hosted GoodsFragment's on-sale list, using the very Intent that list started, so the form
 * opens in edit mode. Validation messages are checked in the order the form reports them.
 */
package com.selrivio.seller.func.goods;

import static com.selrivio.seller.func.goods.GoodsTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.func.common.GetPictureActivity;
import com.selrivio.seller.func.common.ScanCodeActivity;
import com.selrivio.seller.func.goods.addgoods.AddGoodsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.SellerServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddGoodsTest {
    /**
     * The screen under test; each test assigns it before calling the helpers below, which read
     * their views from it.
     */
    private AddGoodsActivity activity;

    @Before
    public void setUp() {
        // Every request the screens make goes out under this session, so it must run before each
        // test.
        login();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void submit() {
        activity.findViewById(R.id.btn_add_submit).performClick();
    }

    /**
     * Clicks the scan icon, checks that ScanCodeActivity was started, then answers that start with
     * RESULT_OK and the code under "key:scan:code", as the scanner screen does. Returns the
     * scanner's Intent.
     */
    private Intent scan(String code) {
        activity.findViewById(R.id.iv_add_scan).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("key:scan:code", code));
        return scanner;
    }

    @Test
    public void addScannedGoodsWithPictureThenFindItInPendingReview() throws Exception {
        // setup() runs create, start and resume; with no extras the activity opens in add mode,
        // titled "添加商品".
        activity = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        assertEquals("添加商品", activity.getSupportActionBar().getTitle());
        scan("6923456001015");
        // The scanned code is looked up on the stub server; settle polls until the answer has
        // filled the name, and only then is the spec read.
        settle(() -> "洽洽香瓜子 200g".equals(field(R.id.et_add_name).getText().toString()));
        assertEquals("200g/袋", field(R.id.et_add_spec).getText().toString());
        field(R.id.et_add_online_price).setText("6.5");

        activity.findViewById(R.id.rl_add_change_pic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPictureActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's answer carries a file URI to a small real file, so the submit has picture
        // bytes to upload.
        File picture = File.createTempFile("goods", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        submit();
        // A successful add shows an AlertDialog instead of finishing the screen, so the test waits
        // for the dialog before reading its message.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("添加成功，您可以在待审核区查看此商品。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The store row is found by the scanned barcode; state 2 is the state the pending-review
        // page (pager index 2) lists, which the end of the test checks.
        JsonObject added = store().find("products", "productCode", "6923456001015");
        assertEquals(2, added.get("state").getAsInt());
        assertEquals(6.5, added.get("price").getAsDouble(), 0);
        // masterImg holds a name relative to the stub's uploads directory, so a file there proves
        // the picked picture reached the server.
        assertTrue(Files.exists(SellerServer.start().uploads.resolve(added.get("masterImg").getAsString())));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the dialog is gone, the barcode field shows the 13-digit hint and takes number
        // input, ready for the next product.
        settle(() -> !dialog.isShowing());
        assertEquals("请输入13位条码", field(R.id.et_add_code).getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(R.id.et_add_code).getInputType());

        // setCurrentItem with smoothScroll false jumps straight to page 2, so its list loads
        // without an animation.
        AppCompatActivity home = host(new GoodsFragment());
        ((ViewPager) home.findViewById(R.id.vp_goods)).setCurrentItem(2, false);
        RecyclerView pending = page(home, 2).getView().findViewById(R.id.rv_uncheck);
        settle(() -> row(pending, "洽洽香瓜子 200g") != null);
    }

    @Test
    public void editFromTheOnSaleListPinsAndUpdatesTheRow() {
        // State 6 with category id 4 places the product in the on-sale list under "酒水饮料".
        JsonObject cola = product("编辑测试可乐", "6901000000080", 6);
        AppCompatActivity home = host(new GoodsFragment());
        View onSale = page(home, 0).getView();
        RecyclerView cates = onSale.findViewById(R.id.rv_goods_manage_cate);
        RecyclerView goods = onSale.findViewById(R.id.rv_goods_manage_goods);
        settle(() -> row(cates, "酒水饮料") != null);
        row(cates, "酒水饮料").performClick();
        settle(() -> row(goods, "编辑测试可乐") != null);
        // Clicks the "修改" button inside the row titled with the product; the list starts
        // AddGoodsActivity, and that Intent is read below.
        click(goods, "编辑测试可乐", "修改");

        // Building the editor from the started Intent carries its extras over, so the screen opens
        // titled for on-sale editing, with the barcode filled and the scan icon hidden.
        activity = Robolectric.buildActivity(AddGoodsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("在售商品编辑", activity.getSupportActionBar().getTitle());
        assertEquals("6901000000080", field(R.id.et_add_code).getText().toString());
        assertFalse(activity.findViewById(R.id.iv_add_scan).isShown());
        field(R.id.et_add_name).setText("编辑测试可乐 330ml");
        field(R.id.et_add_online_price).setText("3.5");
        ((CheckBox) activity.findViewById(R.id.cb_is_top)).setChecked(true);
        submit();
        // A successful edit finishes the editor and shows a toast rather than a dialog.
        settle(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, cola.get("isTop").getAsInt());
        assertEquals(3.5, cola.get("price").getAsDouble(), 0);
        // The on-sale list, still hosted, must show the new name and the price formatted as "¥
        // 3.5".
        settle(() -> row(goods, "编辑测试可乐 330ml") != null);
        assertTrue(find(row(goods, "编辑测试可乐 330ml"), "¥ 3.5").isShown());
    }

    @Test
    public void addChecksToastAndKnownOrUnknownCodes() throws Exception {
        // Each submit shows only the first failing check: name, then barcode present, then barcode
        // length of 8 or 13, then price.
        activity = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        submit();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        field(R.id.et_add_name).setText("检查测试");
        submit();
        assertEquals("商品条码不能为空", ShadowToast.getTextOfLatestToast());
        // Twelve digits fails the 8-or-13 rule; the eight digits set next pass it, so the price
        // check is reached.
        field(R.id.et_add_code).setText("123456789012");
        submit();
        assertEquals("商品条码只能为8位或者13位", ShadowToast.getTextOfLatestToast());
        field(R.id.et_add_code).setText("12345678");
        field(R.id.et_add_online_price).setText("0");
        submit();
        // Price 0 raises two toasts: "价格必须大于0" first, then the format message, which is the
        // latest; showedToast checks every toast shown so far.
        assertTrue(ShadowToast.showedToast("价格必须大于0"));
        assertEquals("请输入正确格式的商城价格", ShadowToast.getTextOfLatestToast());

        // A 5-digit scan result is answered at once by the scan-error toast, with no settle
        // needed.
        scan("12345");
        assertEquals("扫码异常，请重试", ShadowToast.getTextOfLatestToast());
        // Typing a full 13-digit code also starts a lookup; this code is already among the
        // seller's goods, so the toast appears and the field is emptied.
        field(R.id.et_add_code).setText("6900047120379");
        settle(() -> "该商品已经添加过了哦，请选择其他商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", field(R.id.et_add_code).getText().toString());
        // Real time is let pass before the next code is typed; the test relies on this gap between
        // the two lookups.
        Thread.sleep(600);
        field(R.id.et_add_code).setText("6999999999999");
        // An unknown code gives the manual-entry toast; its trailing spaces are part of the
        // expected text.
        settle(() -> "没有匹配到商品信息，请手动填写    ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnknownCodeAfterALibraryScanSendsNoneOfItsAttributes() throws Exception {
        // A library code first fills the form; then an unknown code is scanned and the form is
        // filled by hand. The saved product must carry no sku, productCateId or masterImg left
        // over from the first lookup.
        activity = Robolectric.buildActivity(AddGoodsActivity.class).setup().get();
        scan("6900000045022");
        settle(() -> "蒙牛纯牛奶 250ml*16".equals(field(R.id.et_add_name).getText().toString()));
        Thread.sleep(600);
        scan("6999999999982");
        settle(() -> "没有匹配到商品信息，请手动填写    ".equals(ShadowToast.getTextOfLatestToast()));
        field(R.id.et_add_name).setText("手填测试饼干");
        field(R.id.et_add_online_price).setText("4.5");
        submit();
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("添加成功，您可以在待审核区查看此商品。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        JsonObject added = store().find("products", "productCode", "6999999999982");
        assertFalse(added.has("sku") || added.has("productCateId") || added.has("masterImg"));
    }
}
