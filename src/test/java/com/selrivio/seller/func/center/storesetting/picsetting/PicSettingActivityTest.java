/*
 * Tests the licence picture editor. A new picture in a free slot is uploaded and submitted
 * alongside the existing ones. The editor refuses to submit an unchanged or empty set, and refuses
 * the same picture added twice. Pictures enter through the picker, which is started for a result
 * and answered here with a temp file.
 */
package com.selrivio.seller.func.center.storesetting.picsetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.func.center.CenterTestBase;
import com.selrivio.seller.func.center.storesetting.StoreSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PicSettingActivityTest extends CenterTestBase {

    /**
     * Writes a three-byte temp file and returns its file Uri, with a new file on each call.
     */
    private static Uri picture() throws Exception {
        File f = File.createTempFile("licence", ".jpg");
        Files.write(f.toPath(), new byte[]{4, 5, 6});
        return Uri.fromFile(f);
    }

    private static void pick(PicSettingActivity p, int slot, Uri picture) {
        click(p, slot);
        Intent intent = shadowOf(p).getNextStartedActivityForResult().intent;
        // Because the default here is true, a missing extra fails the check, so the picker must be
        // asked explicitly not to crop.
        assertFalse(intent.getBooleanExtra("need:crop", true));
        shadowOf(p).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void addedLicencePictureIsUploadedAndSubmitted() throws Exception {
        Activity host = center(S1, "123456");
        click(host, R.id.rl_center_store_setting);
        StoreSettingActivity s = next(host, StoreSettingActivity.class);
        // S1's row reads 修改 rather than the under-review label, so the editor can be opened.
        Wait.until(() -> text(s, R.id.tv_store_setting_pic).equals("修改"));
        click(s, R.id.rl_store_setting_pic);
        PicSettingActivity p = next(s, PicSettingActivity.class);
        // With S1's two pictures, the third slot offers adding and shows no delete icon.
        assertEquals(View.VISIBLE, p.findViewById(R.id.sdv_set_pic_3).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.iv_set_pic_3).getVisibility());

        pick(p, R.id.sdv_set_pic_3, picture());
        click(p, R.id.btn_pic_setting_smt);
        toast("修改成功");
        String[] images = Store.str(seller(S1), "licenseImg").split(",");
        // The two old names keep their order, and the new upload's name follows as the third
        // entry.
        assertArrayEquals(new String[]{"license_s1_a.jpg", "license_s1_b.jpg"}, Arrays.copyOf(images, 2));
        assertTrue(Files.exists(server.uploads.resolve(images[2])));
        assertTrue(p.isFinishing());
    }

    @Test
    public void unchangedEmptyAndRepeatedPicturesAreRefused() throws Exception {
        login(S1, "123456");
        // The editor is started directly with a one-picture list, without going through the
        // settings screen.
        PicSettingActivity p = build(PicSettingActivity.class, new Intent()
                .putStringArrayListExtra("key:img:url", new ArrayList<>(Arrays.asList("license_s1_a.jpg"))));
        click(p, R.id.btn_pic_setting_smt);
        toast("没有修改内容，请修改后再提交");
        // Deleting the only picture leaves nothing to keep, which the next submit refuses.
        click(p, R.id.iv_set_pic_1);
        click(p, R.id.btn_pic_setting_smt);
        toast("请至少保留一张图片");
        Uri picture = picture();
        // The same Uri goes into two slots. The second is refused, and slot two keeps no delete
        // icon, so it stays empty.
        pick(p, R.id.sdv_set_pic_1, picture);
        pick(p, R.id.sdv_set_pic_2, picture);
        toast("请不要添加相同图片");
        assertEquals(View.GONE, p.findViewById(R.id.iv_set_pic_2).getVisibility());
    }
}
