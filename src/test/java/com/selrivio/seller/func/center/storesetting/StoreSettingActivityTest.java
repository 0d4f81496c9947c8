/*
 * Exercises the store settings screen for two sellers. The tests cover turning delivery on and
 * saving delivery fees, saving a map position, refusing a confirm that comes before the reverse
 * geocode has answered, and the checks around licence pictures and bad fees. A position reaches
 * the screen only as a PoiInfo posted on the default EventBus. That post opens a confirm dialog
 * whose second text fills in once the address lookup answers. Results are checked both on screen
 * and in the stub server's seller rows.
 */
package com.selrivio.seller.func.center.storesetting;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.center.CenterTestBase;
import com.selrivio.seller.func.login.chooseposition.ChoosePositionActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingActivityTest extends CenterTestBase {

    private StoreSettingActivity open(String mobile, String password) {
        Activity host = center(mobile, password);
        click(host, R.id.rl_center_store_setting);
        return next(host, StoreSettingActivity.class);
    }

    @Test
    public void deliverySwitchAndFeesAreSaved() {
        StoreSettingActivity s = open(S2, "654321");
        // S2 starts with delivery off, so the switch asks to turn it on, and the fee row appears
        // only after the confirm.
        assertFalse(((CheckBox) s.findViewById(R.id.cb_store_setting_dev)).isChecked());
        click(s, R.id.rl_store_setting_dev);
        assertEquals("确认修改为 支持 配送吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press(BUTTON_POSITIVE);
        Wait.until(() -> s.findViewById(R.id.rl_store_setting_dev_fee).getVisibility() == View.VISIBLE);
        // The switch is stored as isDelivery 1.
        assertEquals(1, seller(S2).get("isDelivery").getAsInt());

        click(s, R.id.rl_store_setting_dev_fee);
        // The two typed values come back as 6.5元 and 30元 on screen, and as initialDeliveryFee 6.5
        // and initialFee 30 in the store.
        type(R.id.et_dialog_dev_fee, "6.5");
        type(R.id.et_dialog_dev_fee_cut, "30");
        press(BUTTON_POSITIVE);
        Wait.until(() -> text(s, R.id.tv_store_setting_dev_pay).equals("6.5元"));
        assertEquals("30元", text(s, R.id.tv_store_setting_full_cut_dev));
        assertEquals(6.5, seller(S2).get("initialDeliveryFee").getAsDouble(), 0);
        assertEquals(30, seller(S2).get("initialFee").getAsDouble(), 0);
    }

    @Test
    public void positionFromTheMapIsSavedByTheOpenScreenOnly() {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_store_setting);
        StoreSettingActivity s = next(host, StoreSettingActivity.class);
        // Opening a settings screen saves its delivery switch, which reloads the center's seller.
        Robolectric.buildActivity(StoreSettingActivity.class).setup().pause().stop().destroy();
        click(s, R.id.ll_store_setting_choose_position);
        assertEquals(ChoosePositionActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        PoiInfo poi = new PoiInfo();
        poi.address = "上城区延安路100号";
        poi.location = new LatLng(30.2541, 120.1683);
        // Counting the dialogs before the post lets the assertion check that exactly one new
        // dialog opened.
        int shown = ShadowDialog.getShownDialogs().size();
        EventBus.getDefault().post(poi);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("上城区延安路100号", ((EditText) dialog().findViewById(R.id.et_confirm_dialog)).getText().toString());
        // The confirm is pressed only after the second text view has content, that is, after the
        // address lookup has answered.
        Wait.until(() -> ((TextView) dialog().findViewById(R.id.tv_confirm_dialog_another)).length() > 0);
        press(BUTTON_POSITIVE);
        toast("修改成功");
        assertEquals("上城区延安路100号", text(s, R.id.tv_store_setting_poi_detail));
        assertEquals("上城区延安路100号", Store.str(seller(S1), "companyadd"));
    }

    @Test
    public void aSecondPointConfirmedBeforeItsAddressArrivesIsNotSavedWithTheFirstPointsArea() {
        StoreSettingActivity s = open(S1, "123456");
        PoiInfo first = new PoiInfo();
        first.address = "上海市黄浦区人民大道120号";
        first.location = new LatLng(31.2317, 121.4760);
        // The first point is looked up in full and then dismissed, so its answer is already known
        // when the second point arrives.
        EventBus.getDefault().post(first);
        Wait.until(() -> ((TextView) dialog().findViewById(R.id.tv_confirm_dialog_another)).length() > 0);
        press(BUTTON_NEGATIVE);

        PoiInfo second = new PoiInfo();
        second.address = "上海市静安区南京西路1686号";
        second.location = new LatLng(31.2234, 121.4453);
        EventBus.getDefault().post(second);
        // Tapped before the reverse geocode answers: the button's listener is run at once, as the
        // stand-in geocoder's answer is already queued ahead of the tap's own message.
        Message confirm = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog(), "mAlert"), "mButtonPositiveMessage");
        ((DialogInterface.OnClickListener) confirm.obj).onClick(dialog(), BUTTON_POSITIVE);
        toast("正在请求地址信息，请稍后");
        Wait.until(() -> ((TextView) dialog().findViewById(R.id.tv_confirm_dialog_another)).length() > 0);
        // Neither point is saved. The seller's area and address keep values that belong to neither
        // posted address, even after the second point's lookup has finished.
        assertEquals("上城区", Store.str(seller(S1), "companyArea"));
        assertEquals("上城区解放路88号", Store.str(seller(S1), "companyadd"));
    }

    @Test
    public void singleLicencePictureUnderReviewLocksEditingAndBadFeesAreRefused() {
        StoreSettingActivity s = open(S2, "654321");
        // S2's picture row shows the under-review label, and tapping it then only shows the wait
        // toast.
        Wait.until(() -> text(s, R.id.tv_store_setting_pic).equals("审核中"));
        click(s, R.id.rl_store_setting_pic);
        toast("正在审核中，请耐心等待");
        click(s, R.id.rl_store_setting_dev_fee);
        // An empty fee is refused with a toast.
        type(R.id.et_dialog_dev_fee, "");
        press(BUTTON_POSITIVE);
        toast("设置异常，请重新输入");
    }
}
