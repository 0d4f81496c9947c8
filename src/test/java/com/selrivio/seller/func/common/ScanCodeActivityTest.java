/*
 * Tests decoding a barcode from an album picture on the scan screen. A picture is written as a PNG
 * and the album menu item is fired. The pick is then answered with a content Uri whose shadow
 * cursor yields the PNG's path, so the screen reads that file and decodes it. Native graphics mode
 * makes Android bitmaps carry real pixels for the decoder. The failing cases are a provider
 * without a cursor, a cursor without the data column, and a picture holding no code.
 */
package com.selrivio.seller.func.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.selrivio.seller.R;
import com.selrivio.seller.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeActivityTest {
    /** Picks this picture from the album, as the gallery answers with a content Uri. */
    private static ScanCodeActivity scanPicture(BufferedImage image) throws Exception {
        File png = File.createTempFile("scan", ".png");
        ImageIO.write(image, "png", png);
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // Runs whatever setup posted to the main looper before the menu item is fired.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.tl_scan)).getMenu().performIdentifierAction(R.id.item_scan_album, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The fake cursor answers every column lookup with index 0 and every string with the PNG
        // path, so whichever column the screen asks for resolves to the file.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return png.getPath();
            }

            // Closing does nothing, as the fake holds no resources.
            @Override
            public void close() {
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The helper waits for the screen to finish, because decoding can still be running when
        // the result call returns.
        Wait.until(activity::isFinishing);
        return activity;
    }

    @Test
    public void albumPictureOfABarcodeIsDecodedAndReturned() throws Exception {
        // A 400 by 200 EAN-13 matrix is copied pixel by pixel into an RGB image, with set bars
        // black (0) and gaps white (0xFFFFFF).
        BitMatrix bars = new EAN13Writer().encode("6923456001015", BarcodeFormat.EAN_13, 400, 200);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
        }
        ScanCodeActivity activity = scanPicture(image);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The decoded digits come back under key:scan:code with RESULT_OK.
        assertEquals("6923456001015", shadowOf(activity).getResultIntent().getStringExtra("key:scan:code"));
    }

    /** Picks from an album whose provider answers with no cursor, or with one lacking the data column. */
    private static ScanCodeActivity pickFrom(Uri picked, BaseCursor answer) {
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.tl_scan)).getMenu().performIdentifierAction(R.id.item_scan_album, 0);
        // With a null answer, no cursor is registered for the Uri.
        if (answer != null) shadowOf(activity.getContentResolver()).setCursor(picked, answer);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        return activity;
    }

    @Test
    public void albumProviderWithoutCursorOrDataColumn() {
        // Without a cursor the screen stays open; this is checked right after the result, with no
        // wait.
        assertFalse(pickFrom(Uri.parse("content://cloud.example/images/8"), null).isFinishing());

        // A one-element array lets the anonymous cursor record that close was called.
        boolean[] closed = {false};
        ScanCodeActivity activity = pickFrom(Uri.parse("content://cloud.example/images/9"), new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // Returning -1 here and throwing from getColumnIndexOrThrow both model a missing
                // data column, whichever lookup the screen uses.
                return -1;
            }

            @Override
            public int getColumnIndexOrThrow(String column) {
                throw new IllegalArgumentException("column '" + column + "' does not exist");
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        Wait.until(activity::isFinishing);
        assertEquals("扫描失败，请重试", ShadowToast.getTextOfLatestToast());
        // The cursor is closed even though reading the column failed.
        assertTrue(closed[0]);
    }

    @Test
    public void pictureWithoutACodeFailsWithAToast() throws Exception {
        // A blank 200 by 100 image holds no code, so the screen finishes cancelled, with the
        // failure toast.
        ScanCodeActivity activity = scanPicture(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("扫描失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
