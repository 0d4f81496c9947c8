/*
 * Robolectric tests for the open-store application screen. They request an SMS code, pick a logo
 * and a licence picture, choose a position on the map screen, confirm the detailed address and
 * submit the application to the stub server. setUp starts the server and builds a fresh
 * OpenStoreActivity for each test. Helpers type into fields, read texts, press submit and return
 * the newest toast, and feed picture results back as if the picker or album had answered. One test
 * fills every field and checks the stored application, another walks through the submit checks in
 * order, and the rest cover camera, code and picker failures.
 */
package com.selrivio.seller.func.login.openstore;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.selrivio.seller.func.common.GetPictureActivityTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.common.GetPictureActivity;
import com.selrivio.seller.func.login.chooseposition.ChoosePositionActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.SellerServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class OpenStoreActivityTest {
    /**
     * Rebuilt in setUp, so each test starts from empty fields.
     */
    private OpenStoreActivity activity;

    @Before
    public void setUp() {
        SellerServer.start();
        activity = Robolectric.buildActivity(OpenStoreActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String commit() {
        // Earlier toasts are cleared, so the returned text belongs to this press, or is null if
        // submit showed no toast.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_open_store_commit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The logo tap must open GetPictureActivity; its answer is fed back as a file Uri pointing at
     * a test image.
     */
    private void pickLogo() throws IOException {
        activity.findViewById(R.id.sdv_upload_logo_open_store).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetPictureActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, RESULT_OK, new Intent().setData(Uri.fromFile(image("logo.jpg"))));
    }

    /** Licence 1 from the album, through the choose-picture dialog. */
    private void pickLicence() throws IOException {
        activity.findViewById(R.id.sdv_open_store_licence_1).performClick();
        // The tap opens a choose-picture dialog whose album row starts a content-picking intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_pic).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(activity).receiveResult(album, RESULT_OK, new Intent().setData(Uri.fromFile(image("licence.png"))));
        // The second licence slot becomes visible once the first holds a picture, which the wait
        // uses as the sign that the result was handled.
        Wait.until(() -> activity.findViewById(R.id.sdv_open_store_licence_2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void openStore() throws IOException {
        String mobile = "13912340001";
        type(R.id.et_store_name_open_store, "阿福小店");
        type(R.id.et_open_store_id, mobile);
        type(R.id.et_open_store_pwd, "abc123");
        // Requests a code for a valid number; once the server reports success, the label turns
        // into a 60-second countdown.
        activity.findViewById(R.id.tv_open_store_get_code).performClick();
        Wait.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("剩余60秒", text(R.id.tv_open_store_get_code));
        // Enters the code the stub server issued to this number.
        type(R.id.et_open_store_verify_code, SellerServer.lastCode(mobile));
        pickLogo();
        pickLicence();

        // The region comes back from the map screen as the picked PoiInfo.
        activity.findViewById(R.id.rl_open_store_choose_region).performClick();
        // The region tap starts ChoosePositionActivity. The test builds it from that intent and
        // taps its first nearby row, which posts the PoiInfo back.
        ActivityController<ChoosePositionActivity> map = Robolectric.buildActivity(ChoosePositionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        RecyclerView pois = map.get().findViewById(R.id.rv_choose_position_poi);
        Wait.until(() -> pois.getChildCount() > 0);
        pois.getChildAt(0).performClick();
        map.destroy();
        assertEquals("人民广场", text(R.id.tv_open_store_region));

        // The address check offers the geocoded street and number; the edited text is kept.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView suggestion = confirm.findViewById(R.id.tv_confirm_dialog_another);
        // The suggestion is filled only when the geocode answers, hence the wait.
        Wait.until(() -> "人民大道120号".contentEquals(suggestion.getText()));
        ((EditText) confirm.findViewById(R.id.et_confirm_dialog)).setText("人民大道120号2楼");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the dialog's click handling runs before the address field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("人民大道120号2楼", text(R.id.et_open_store_address_detail));

        activity.findViewById(R.id.btn_open_store_commit).performClick();
        Store store = SellerServer.start().store;
        // Waits both for the stored application and for a shown dialog other than the address
        // confirm; that new dialog is the success dialog read below.
        Wait.until(() -> store.find("applications", "mobile", mobile) != null && ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().isShowing());
        JsonObject application = store.find("applications", "mobile", mobile);
        assertEquals("阿福小店", Store.str(application, "company"));
        assertEquals("人民大道120号2楼", Store.str(application, "companyAdd"));
        // City and area come from the geocode of the picked place, since no field for them was
        // typed.
        assertEquals("上海市", Store.str(application, "companyCity"));
        assertEquals("黄浦区", Store.str(application, "companyArea"));
        // Latitude of the picked position, within a millionth of a degree.
        assertEquals(31.2317, application.get("latitude").getAsDouble(), 1e-6);
        // The logo was uploaded: the stored name resolves to an existing file in the server's
        // uploads folder.
        assertTrue(SellerServer.start().uploads.resolve(Store.str(application, "logo")).toFile().exists());
        // Licence images are stored comma-joined, and one picture gives one entry.
        assertEquals(1, Store.str(application, "bussinessLicenseImage").split(",").length);

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("申请成功，我们会尽快审核，审核结果会以短信的形式发送到您的手机上，请您留意",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success dialog closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void submitChecksEachFieldInOrder() throws IOException {
        // Each step fills the field whose message came back, so the next press shows the next
        // check. The order is phone, password given, length of at least six, code given, code
        // format, store name, logo, licence, position, pending geocode, detailed address.
        assertEquals("请输入正确的手机号码", commit());
        type(R.id.et_open_store_id, "13912340002");
        assertEquals("请输入密码", commit());
        type(R.id.et_open_store_pwd, "abc12");
        // Five characters fall short of the minimum of six.
        assertEquals("请输入不少于六位的密码", commit());
        type(R.id.et_open_store_pwd, "abc123");
        assertEquals("请输入验证码", commit());
        type(R.id.et_open_store_verify_code, "123");
        // A three-digit code fails the format check; the six digits typed next pass it.
        assertEquals("请输入正确的验证码", commit());
        type(R.id.et_open_store_verify_code, "123456");
        assertEquals("请输入商店名称", commit());
        type(R.id.et_store_name_open_store, "阿福小店");
        assertEquals("请上传店铺logo", commit());
        pickLogo();
        assertEquals("请上传店铺营业执照", commit());
        pickLicence();
        assertEquals("请选择位置", commit());

        // A place picked on the map: its reverse geocode has not answered yet.
        PoiInfo place = new PoiInfo();
        place.name = "人民广场";
        place.address = "人民大道120号";
        place.location = new LatLng(31.2317, 121.4760);
        // The place reaches the screen through the same EventBus post the map screen makes on a
        // pick.
        EventBus.getDefault().post(place);
        // Submitting before the geocode has answered is refused with an updating message.
        assertEquals("正在更新数据，请稍后", commit());
        TextView suggestion = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_dialog_another);
        // A filled suggestion shows the geocode has answered; the address field is then emptied to
        // reach the next check.
        Wait.until(() -> suggestion.length() > 0);
        type(R.id.et_open_store_address_detail, "");
        assertEquals("请填写详细地址", commit());

        // All checks pass; the server refuses a code it never issued.
        type(R.id.et_open_store_address_detail, "人民大道120号");
        // The code 123456 passes the local format check but was never issued, so the server
        // refuses it with an error toast.
        commit();
        Wait.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraAnswerWithoutAPictureToasts() {
        // With camera permission granted, the take-picture row starts the capture intent without
        // asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.sdv_open_store_licence_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_pic).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera reports success but wrote nothing to the file it was given.
        shadowOf(activity).receiveResult(camera, RESULT_OK, null);
        Wait.until(() -> "获取拍照数据异常，请尝试从相册直接选取".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void codeRequestAndPictureErrors() {
        // Seven digits fail the phone check locally, before any request is sent.
        type(R.id.et_open_store_id, "1391234");
        activity.findViewById(R.id.tv_open_store_get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A number the server already has as registered is refused, and since no countdown starts,
        // the label stays unchanged.
        type(R.id.et_open_store_id, "13800000001");
        activity.findViewById(R.id.tv_open_store_get_code).performClick();
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", text(R.id.tv_open_store_get_code));

        activity.findViewById(R.id.sdv_upload_logo_open_store).performClick();
        // A cancelled picker answer leads to the retry toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), RESULT_CANCELED, null);
        assertEquals("获取失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
