/*
 * Ties a SurfaceView, the old Camera API and a zxing reader into one scanner. Decoding runs on a
 * single background thread, and results return on the main thread. start marks the scanner running
 * and opens the camera if the surface already exists, or surfaceCreated opens it when the surface
 * arrives later. Frames arrive one at a time through a one-shot preview callback, and a frame
 * without a code requests the next one. stop releases the camera, so every start needs a matching
 * stop.
 */
package com.selrivio.seller.util.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.google.zxing.BarcodeFormat.*;

/**
 * Scans codes with zxing: the back camera's preview on a SurfaceView, decoding the part of each
 * frame under the crop view, and still pictures with the same formats. decodeMode 0x100 reads
 * one-dimensional barcodes, 0x200 QR codes, 0x300 both. Decoding pauses after each result until
 * restartScan.
 */
public class CodeScanner implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final SurfaceView preview;
    private final RelativeLayout container;
    private final RelativeLayout cropView;
    private final ImageView scanLine;
    private final ScanCallback callback;
    /**
     * Only the single decoder thread uses the reader, so preview frames and still pictures never
     * decode at the same time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Results and requests for the next frame are posted here, back to the main thread that drives
     * the camera and the callback.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Camera camera;
    /**
     * Whichever of start and surfaceCreated comes second opens the camera, and this flag plus
     * running tell them which one that is.
     */
    private boolean hasSurface;
    private boolean running;
    private boolean flashOn;

    public CodeScanner(Activity activity, SurfaceView preview, RelativeLayout container, RelativeLayout cropView,
                       ImageView scanLine, int decodeMode, ScanCallback callback) {
        this.preview = preview;
        this.container = container;
        this.cropView = cropView;
        this.scanLine = scanLine;
        this.callback = callback;
        List<BarcodeFormat> formats = new ArrayList<>();
        // decodeMode is tested bit by bit, so 0x300 passes both tests and gets the barcode list
        // plus QR_CODE.
        if ((decodeMode & 0x100) != 0) {
            formats.addAll(Arrays.asList(UPC_A, UPC_E, EAN_13, EAN_8, CODE_39, CODE_93, CODE_128, ITF, CODABAR, RSS_14));
        }
        if ((decodeMode & 0x200) != 0) {
            formats.add(QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER makes each decode slower but more thorough.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        // Registering on the holder keeps hasSurface in step with the surface's life.
        preview.getHolder().addCallback(this);
    }

    public void start() {
        running = true;
        // The line moves from the top to 95% of its parent's height in 2 s and repeats until stop
        // clears it.
        TranslateAnimation sweep = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.95f);
        sweep.setDuration(2000);
        sweep.setRepeatCount(Animation.INFINITE);
        scanLine.startAnimation(sweep);
        if (hasSurface) {
            openCamera();
        }
    }

    public void stop() {
        running = false;
        scanLine.clearAnimation();
        if (camera != null) {
            // The pending one-shot callback is cleared first, so no frame is requested from a
            // camera about to be released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // The torch goes off with the released camera, so the flag is reset to match.
        flashOn = false;
    }

    public void restartScan() {
        if (camera != null) {
            // This requests exactly one more frame. After onPreviewFrame fires, another call is
            // needed.
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void toggleFlash() {
        if (camera != null) {
            flashOn = !flashOn;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Decodes a picture file, scaled to about 1000 px on its long side.
     */
    public void decodeFile(String path) {
        decoder.execute(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Integer division picks the sample: a 4000 px long side gives 4, so about 1000
                // px. Android rounds a sample down to a power of two, so 3000 px gives 3, decoded
                // as 2 at 1500 px. max keeps images under 1000 px at full size.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1000);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // decodeFile returns null for a file that is unreadable or not an image, and the
                // throw sends that case to onScanError through the catch.
                if (bitmap == null) {
                    throw new IOException("无法读取图片：" + path);
                }
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                // Passing still as true makes a picture without a code an error instead of a
                // retry.
                decode(new RGBLuminanceSource(w, h, pixels), true);
            } catch (Exception e) {
                deliver(null, e);
            }
        });
    }

    private void openCamera() {
        try {
            // Camera.open with no id opens the first back-facing camera and returns null when
            // there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("没有可用的后置摄像头");
            }
            // This turns only the displayed preview for a portrait screen. Delivered frames stay
            // landscape, and onPreviewFrame rotates them itself.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            // This requests the first frame, and every later frame comes only through restartScan.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // stop releases a camera that opened but then failed and clears running, so a new
            // surfaceCreated won't reopen it.
            stop();
            deliver(null, e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The sizes are read here on the callback thread, while the camera is surely open, before
        // the work moves to the decoder.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The frame is landscape and shown turned by 90 degrees, so the turned frame is h wide and w
        // high; the crop view's place in the container is scaled onto it.
        int left = cropView.getLeft() * h / container.getWidth(), top = cropView.getTop() * w / container.getHeight();
        // Take a 1920x1080 preview in a 1080x1920 container with the crop view at 140,500, sized
        // 800x800. That gives left 140*1080/1080=140, top 500*1920/1920=500, width 800 and height
        // 800. min keeps the box inside the turned frame.
        int width = Math.min(cropView.getWidth() * h / container.getWidth(), h - left);
        int height = Math.min(cropView.getHeight() * w / container.getHeight(), w - top);
        decoder.execute(() -> {
            // Only the first w*h bytes are turned. They are the luminance plane of the NV21
            // preview frame, and the colour bytes after them are ignored.
            byte[] turned = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // This rotates clockwise: source pixel (x, y) lands at row x, column h-1-y.
                    // With h=1080, the top-left pixel lands at index 1079, the top-right corner.
                    turned[x * h + h - 1 - y] = data[y * w + x];
                }
            }
            // Width h and height w match the turned buffer, and the crop box confines zxing to the
            // area under the crop view.
            decode(new PlanarYUVLuminanceSource(turned, h, w, left, top, width, height, false), false);
        });
    }

    /**
     * A frame without a code asks for the next frame; a picture without one is an error.
     */
    private void decode(LuminanceSource source, boolean still) {
        try {
            // decodeWithState keeps the hints set in the constructor instead of resetting them on
            // each call.
            deliver(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))), null);
        } catch (ReaderException e) {
            if (still) {
                deliver(null, e);
            } else {
                // This is posted so the next one-shot callback is set on the main thread, not the
                // decoder thread.
                main.post(this::restartScan);
            }
        } finally {
            // The reader's state is cleared after every attempt, hit or miss.
            reader.reset();
        }
    }

    private void deliver(Result result, Exception e) {
        // Both outcomes are posted to the main thread, and the metadata handed to onScanResult is
        // always null.
        main.post(() -> {
            if (e == null) {
                callback.onScanResult(result, null);
            } else {
                callback.onScanError(e);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // The camera opens only if start already ran and no camera is open, which covers a surface
        // that arrives after start.
        if (running && camera == null) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes a later start wait for surfaceCreated before it opens the
        // camera.
        hasSurface = false;
    }
}
