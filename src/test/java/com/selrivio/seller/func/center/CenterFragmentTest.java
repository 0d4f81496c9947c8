/*
 * Checks the center tab against the stub server: the header and balance come from seller rows, an
 * EventBus event reloads them, and WeChat binding runs through an activity result, an SMS code
 * dialog and the seller's password. Each test logs in via center, acts through the CenterTestBase
 * helpers, then reads the stored rows, which the base class restores afterwards.
 */
package com.selrivio.seller.func.center;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.entity.event.EventStoreInfoChanged;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SellerServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CenterFragmentTest extends CenterTestBase {

    @Test
    public void headerAndBalanceComeFromTheServerAndReloadOnChange() {
        AppCompatActivity host = center(S1, "123456");
        assertEquals(Store.str(seller(S1), "sellerName"), text(host, R.id.tv_center_store_name));
        // The phone is shown masked, with the middle four digits of 13800000001 replaced by stars.
        assertEquals("138****0001", text(host, R.id.tv_center_store_phone));
        // The balance may land after center returns, so it is polled until it equals the stored
        // moneyOrder.
        Wait.until(() -> seller(S1).get("moneyOrder").getAsString().equals(text(host, R.id.tv_center_money)));

        // The stored row is changed first, so the reload triggered by the event reads the new
        // name.
        seller(S1).addProperty("sellerName", "鲜果优选二店");
        EventBus.getDefault().post(new EventStoreInfoChanged());
        Wait.until(() -> text(host, R.id.tv_center_store_name).equals("鲜果优选二店"));
    }

    @Test
    public void weChatBindingTakesTheMarketAppAnswerThenCodeAndPassword() {
        AppCompatActivity host = center(S2, "654321");
        click(host, R.id.rl_center_wx_setting);
        Intent openId = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.selrivio.market.OPENID", openId.getAction());
        // receiveResult delivers this intent as the answer to the request above, carrying the
        // extras the binding flow reads.
        shadowOf(host).receiveResult(openId, Activity.RESULT_OK, new Intent().putExtra("openId", "oWx_s2_c3d4")
                .putExtra("userName", "李红").putExtra("uuid", "uWx_s2_c3d4").putExtra("userPic", "https://wx.example/li.jpg"));
        Wait.until(() -> dialog() != null && dialog().findViewById(R.id.tv_alipay_hint) != null);
        assertEquals("正在绑定微信号李红 \n验证码已发送到138****0002 上，请注意查收",
                ((TextView) dialog().findViewById(R.id.tv_alipay_hint)).getText().toString());
        // lastCode returns the code the stub server issued for S2, so the test never guesses it.
        type(R.id.et_alipay_code, SellerServer.lastCode(S2));
        type(R.id.et_alipay_pwd, "654321");
        press(BUTTON_POSITIVE);
        toast("修改成功");
        assertEquals("oWx_s2_c3d4", Store.str(seller(S2), "openId"));
        assertEquals("李红", Store.str(seller(S2), "wechatName"));
    }

    @Test
    public void boundWeChatShowsItsNicknameAndOffersToChangeIt() {
        AppCompatActivity host = center(S1, "123456");
        Wait.until(() -> !text(host, R.id.tv_center_money).isEmpty());
        click(host, R.id.rl_center_wx_setting);
        assertEquals("微信昵称：张明", ((TextView) dialog().findViewById(R.id.tv_we_chat_name)).getText().toString());
        // For an already bound seller, the positive button leads to the same OPENID request as a
        // fresh binding.
        press(BUTTON_POSITIVE);
        assertEquals("com.selrivio.market.OPENID", shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        click(host, R.id.rl_center_prom_manage);
        toast("程序猿正在玩命开发中...");
    }
}
