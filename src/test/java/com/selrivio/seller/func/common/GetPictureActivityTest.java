/*
 * Tests the picture picker screen against a gallery answer. A file picture is either returned
 * directly or passed to uCrop. A content Uri without a file path is either cropped as it is or
 * rejected with a toast. Each case builds the screen with the need:crop extra, taps the choose
 * option, checks that a GET_CONTENT request started and answers it through the shadow. Results are
 * then read from the activity's result code and result intent.
 */
package com.selrivio.seller.func.common;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.selrivio.seller.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GetPictureActivityTest {

    /** Writes a small picture file, as the gallery would hold it. */
    public static File image(String name) throws IOException {
        // The file sits in the app's cache dir and holds a real 40 by 40 PNG, so code reading it
        // as an image finds valid data.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Opens the sheet, taps "choose" and answers the gallery with a picture. */
    private GetPictureActivity pickFromGallery(boolean crop) throws IOException {
        return pickFromGallery(crop, Uri.fromFile(image("gallery.png")));
    }

    private GetPictureActivity pickFromGallery(boolean crop, Uri picked) {
        GetPictureActivity activity = Robolectric.buildActivity(GetPictureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetPictureActivity.class).putExtra("need:crop", crop)).setup().get();
        activity.findViewById(R.id.tv_choose_pic).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answering the started intent delivers the result the way the gallery would.
        shadowOf(activity).receiveResult(gallery, RESULT_OK, new Intent().setData(picked));
        return activity;
    }

    @Test
    public void pictureFromAProviderWithoutAPath() {
        // A cloud gallery answers a content Uri that resolves to no file path.
        Uri picked = Uri.parse("content://photos.example/item/42");
        Intent crop = shadowOf(pickFromGallery(true, picked)).getNextStartedActivity();
        // With crop on, the content Uri is handed to uCrop unchanged as its input, so no file path
        // is needed.
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        GetPictureActivity plain = pickFromGallery(false, picked);
        // Without crop, a Uri that resolves to no path ends the screen as cancelled, with the
        // failure toast.
        assertEquals(RESULT_CANCELED, shadowOf(plain).getResultCode());
        assertEquals("获取文件失败，请确认文件合法性", ShadowToast.getTextOfLatestToast());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void galleryPictureIsReturnedAsFileWithoutCrop() throws IOException {
        GetPictureActivity activity = pickFromGallery(false);
        Uri result = shadowOf(activity).getResultIntent().getData();
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a file Uri pointing to a non-empty file.
        assertEquals("file", result.getScheme());
        assertTrue(new File(result.getPath()).length() > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPictureIsCroppedByUCrop() throws IOException {
        GetPictureActivity activity = pickFromGallery(true);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop is told to write its output into a file named SaveFile.jpg.
        assertTrue(output.getPath().endsWith("SaveFile.jpg"));

        // uCrop's answer carries the output Uri as an extra, and the screen passes it on as its
        // own result data, finishing with OK.
        shadowOf(activity).receiveResult(crop, RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(output, shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }
}
