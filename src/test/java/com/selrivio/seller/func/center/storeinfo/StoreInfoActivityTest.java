/*
 * Tests the store information screen reached from the center header. Replacing the logo goes
 * through the picture picker and an upload, and the store name is edited in a dialog that refuses
 * blank input. The screen also opens the QR code page and logs out. Each test checks both what the
 * screen shows and what the stub server stored for the first seller.
 */
package com.selrivio.seller.func.center.storeinfo;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.network.ApiClientTest;
import com.selrivio.seller.func.center.CenterTestBase;
import com.selrivio.seller.func.common.GetPictureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StoreInfoActivityTest extends CenterTestBase {

    private StoreInfoActivity open() {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_header);
        return next(host, StoreInfoActivity.class);
    }

    @Test
    public void newLogoIsUploadedAndSaved() throws Exception {
        StoreInfoActivity info = open();
        click(info, R.id.rl_store_info_logo);
        // Tapping the logo row must start the picture picker for a result, and that same intent is
        // answered below with a file Uri, as the picker would answer.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(GetPictureActivity.class.getName(), pick.getComponent().getClassName());
        // Three bytes are enough, since the test only asserts that an upload lands in the server's
        // uploads folder.
        File logo = File.createTempFile("logo", ".jpg");
        Files.write(logo.toPath(), new byte[]{1, 2, 3});
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        toast("修改成功");
        // The stored sellerLogo value names the uploaded file, resolved against the stub server's
        // uploads folder.
        assertTrue(Files.exists(server.uploads.resolve(Store.str(seller(S1), "sellerLogo"))));
    }

    @Test
    public void nameIsChangedAndABlankOneRefused() {
        StoreInfoActivity info = open();
        click(info, R.id.rl_store_info_name);
        // A name made only of spaces is refused with a toast, the same as an empty one.
        type(R.id.et_change_name, "  ");
        press(BUTTON_POSITIVE);
        toast("请输入店铺名称");
        click(info, R.id.rl_store_info_name);
        type(R.id.et_change_name, "鲜果优选旗舰店");
        press(BUTTON_POSITIVE);
        Wait.until(() -> text(info, R.id.tv_store_info_name).equals("鲜果优选旗舰店"));
        assertEquals("鲜果优选旗舰店", Store.str(seller(S1), "sellerName"));
    }

    @Test
    public void qrCodeScreenAndLogOut() {
        StoreInfoActivity info = open();
        click(info, R.id.rl_store_info_qrcode);
        QRCodeActivity qr = next(info, QRCodeActivity.class);
        assertEquals("店铺二维码", ((Toolbar) qr.findViewById(R.id.tl_qr_code)).getTitle());
        assertEquals("https://cdn.shop.example/file/images/qrcode_s1.jpg", qr.getIntent().getStringExtra("key:qrcode"));

        // The catcher is registered on the process-wide default bus before the tap and
        // unregistered right after the confirm, so it receives the log-out event but none from
        // later tests.
        ApiClientTest.LogOutCatcher catcher = new ApiClientTest.LogOutCatcher();
        EventBus.getDefault().register(catcher);
        click(info, R.id.btn_store_info_log_out);
        assertEquals("确认退出登录吗", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_POSITIVE);
        EventBus.getDefault().unregister(catcher);
        assertTrue(catcher.events.get(0).userLogOut);
        // Confirming log out also finishes the store info screen.
        assertTrue(info.isFinishing());
    }
}
