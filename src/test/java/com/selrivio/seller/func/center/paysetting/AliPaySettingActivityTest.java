/*
 * Tests the Alipay account screen reached from the center tab: a new account is bound after an SMS
 * code and password, an existing one is shown in a confirm dialog first, empty form fields, an
 * empty code dialog and a wrong password are refused, and a screen started without its intent data
 * stays open and does nothing on submit. Results are checked against the stub server's seller
 * rows.
 */
package com.selrivio.seller.func.center.paysetting;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.center.CenterTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SellerServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class AliPaySettingActivityTest extends CenterTestBase {

    private static void fill(Activity a, String account, String name) {
        ((EditText) a.findViewById(R.id.et_alipay_setting_id)).setText(account);
        ((EditText) a.findViewById(R.id.et_alipay_setting_name)).setText(name);
    }

    /** Submits the form and waits for the code dialog the SMS answer opens. */
    private static void submit(Activity a) {
        // Counting shown dialogs before the click lets the wait notice a new code dialog even when
        // an older one is still the latest.
        int before = ShadowAlertDialog.getShownDialogs().size();
        click(a, R.id.btn_alipay_submit);
        Wait.until(() -> ShadowAlertDialog.getShownDialogs().size() > before);
    }

    @Test
    public void aliPayAccountIsBoundWithSmsCodeAndPassword() {
        // S2 starts with no Alipay account, so the center row opens the form directly.
        Activity host = center(S2, "654321");
        click(host, R.id.rl_center_alipay_setting);
        AliPaySettingActivity a = next(host, AliPaySettingActivity.class);
        fill(a, "lihong@example.com", "李红");
        submit(a);
        assertEquals("验证码已发送到138****0002 上，请注意查收",
                ((TextView) dialog().findViewById(R.id.tv_alipay_hint)).getText().toString());
        type(R.id.et_alipay_code, SellerServer.lastCode(S2));
        type(R.id.et_alipay_pwd, "654321");
        press(BUTTON_POSITIVE);
        toast("修改成功");
        assertEquals("lihong@example.com", Store.str(seller(S2), "alipay"));
        assertEquals("李红", Store.str(seller(S2), "alipayName"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void setAccountAsksFirstAndEmptyFieldsOrWrongPasswordAreRefused() {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_alipay_setting);
        assertEquals("您的收款支付宝账号已经设置！\n账号：zhangming@example.com\n姓名：张明",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog opens the form for changing the account.
        press(BUTTON_POSITIVE);
        AliPaySettingActivity a = next(host, AliPaySettingActivity.class);
        click(a, R.id.btn_alipay_submit);
        toast("请填写账号和姓名");
        fill(a, "zm@example.com", "张明");
        submit(a);
        // The code dialog is confirmed with both fields empty.
        press(BUTTON_POSITIVE);
        toast("请输入验证码和密码");
        // Submitting again opens a fresh code dialog for the wrong-password attempt.
        submit(a);
        type(R.id.et_alipay_code, SellerServer.lastCode(S1));
        type(R.id.et_alipay_pwd, "000000");
        press(BUTTON_POSITIVE);
        toast("密码错误");
        // The wrong password leaves the stored account unchanged.
        assertEquals("zhangming@example.com", Store.str(seller(S1), "alipay"));
    }

    @Test
    public void startedWithoutTheMobileTheScreenStaysOpenAndSubmitDoesNothing() {
        login(S1, "123456");
        // Built with a null intent, so the activity gets no extras and shows the init failure
        // toast.
        AliPaySettingActivity a = build(AliPaySettingActivity.class, null);
        toast("初始化数据失败，请返回重试");
        fill(a, "zm@example.com", "张明");
        click(a, R.id.btn_alipay_submit);
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());
        assertTrue(!a.isFinishing());
    }
}
