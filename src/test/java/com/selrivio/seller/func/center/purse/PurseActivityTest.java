/*
 * Drives the purse screen of the seller center through Robolectric against the stub server. A
 * seller with funds withdraws the whole balance, and a seller with nothing to withdraw only gets
 * an explanation. Each test logs in, opens the purse from the center, waits for the balance to
 * load and taps withdraw, then checks the dialog that tap opens.
 */
package com.selrivio.seller.func.center.purse;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.center.CenterTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurseActivityTest extends CenterTestBase {

    /**
     * The withdraw tap waits until the shown balance equals money, so the dialog is built from the
     * balance the stub server holds for that seller.
     */
    private PurseActivity open(String mobile, String password, String money) {
        Activity host = center(mobile, password);
        click(host, R.id.rl_center_purse);
        PurseActivity p = next(host, PurseActivity.class);
        Wait.until(() -> text(p, R.id.tv_purse_money).equals(money));
        click(p, R.id.btn_purse_out);
        return p;
    }

    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void balanceIsWithdrawnAndRateInfoShown() {
        PurseActivity p = open(S1, "123456", "¥ 358.6");
        // The credited amount is 358.6 minus 2.15, the part the dialog holds back from the
        // balance.
        assertEquals("实际到账金额 ¥356.45", dialogText(R.id.tv_dialog_withdraw_head));
        assertEquals("今日提现次数剩余3次", dialogText(R.id.tv_dialog_withdraw_count));
        dialog().findViewById(R.id.tv_dialog_withdraw_rate_info).performClick();
        RateInfoActivity rate = next(p, RateInfoActivity.class);
        assertEquals("http://www.seller.example/Rate/", shadowOf((WebView) rate.findViewById(R.id.wv_rate_info)).getLastLoadedUrl());

        press(BUTTON_POSITIVE);
        toast("提现成功");
        // The withdrawal takes the whole balance: the screen shows zero, the stored moneyOrder is
        // zero and exactly one transfers row is written.
        assertEquals("¥ 0", text(p, R.id.tv_purse_money));
        assertEquals(0, seller(S1).get("moneyOrder").getAsDouble(), 0);
        assertEquals(1, server.store.table("transfers").size());
    }

    @Test
    public void balanceUnderTheMinimumOnlyExplains() {
        // S2's balance of 0.0 is under the 1.0 minimum the dialog states, so only an explaining
        // dialog with a single confirm button appears.
        open(S2, "654321", "¥ 0.0");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足", shadowOf(d).getTitle());
        assertEquals("可提现金额不能小于1.0", dialogText(R.id.tv_dialog_withdraw_rate_fee));
        assertEquals("确定", d.getButton(BUTTON_POSITIVE).getText().toString());
    }
}
