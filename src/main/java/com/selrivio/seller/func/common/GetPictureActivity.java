/*
 * Lets the user pick an image through a content picker or take one with the camera, and hands the
 * picture back to the caller as the data Uri of this activity's result. onClick starts the picker
 * (request 9) or the camera (request 8); the camera path first needs the CAMERA permission, asked
 * with request 0, and a grant re-enters takePhoto. onActivityResult then either starts UCrop for a
 * square crop of at most 800x800 into cropOutputFile, or decodes and saves the bitmap itself.
 * UCrop's answer comes back through the same onActivityResult. Most exits set RESULT_OK or
 * RESULT_CANCELED, finish, and suppress the transition animation.
 */
package com.selrivio.seller.func.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.selrivio.seller.R;
import com.selrivio.seller.util.DensityUtil;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.util.MediaUtil;
import com.selrivio.seller.util.Logger;
import com.selrivio.seller.base.BaseActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class GetPictureActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private TextView chooseButton,takeButton;
    private TextView cancelButton;

    // 临时文件
    private File captureFile,cropOutputFile;

    // 是否需要切图
    private boolean needCrop = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_null,R.anim.anim_null);// 禁止一切动画

        setContentView(R.layout.activity_get_picture);

        // A caller that passes no "need:crop" extra gets cropping.
        needCrop = getIntent().getBooleanExtra("need:crop",true);

        initViews();
        initFiles();
    }

    /**
     * 初始化文件
     * */
    private void initFiles() {
        // The name is the bare timestamp with no extension, inside the app's private cache
        // directory. The camera writes into it through the FileProvider Uri built in takePhoto.
        captureFile = new File(getCacheDir()+ File.separator+System.currentTimeMillis());// 拍摄文件
        cropOutputFile = new File(getCacheDir()+File.separator+"SaveFile.jpg"); // 裁剪后的输出文件
    }

    /**
     * 初始化控件
     * */
    private void initViews() {
        chooseButton = findViewById(R.id.tv_choose_pic);
        // All four views share this activity as their listener, and onClick tells them apart by
        // view id.
        chooseButton.setOnClickListener(this);
        takeButton = findViewById(R.id.tv_take_pic);
        takeButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.tv_cancel_choose_pic);
        cancelButton.setOnClickListener(this);
        rootLayout = findViewById(R.id.root_get_picture);
        // A tap on the root layout outside the buttons cancels, just like the cancel button.
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_pic:
                chooseImage();
                break;
            case R.id.tv_take_pic:
                takePhoto();
                break;
            case R.id.tv_cancel_choose_pic:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
                break;
            case R.id.root_get_picture:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
                break;
        }
    }

    /**
     * 选择图片
     * */
    private void chooseImage(){
        Intent choosePic = new Intent(Intent.ACTION_GET_CONTENT);
        choosePic.setType("image/*");
        // Request code 9 selects the picker branch in onActivityResult.
        startActivityForResult(choosePic,9);
    }

    /**
     * 拍摄照片 - 必须申请相机权限
     * */
    private void takePhoto(){
        if (!DensityUtil.hasPermission(getApplicationContext(),Manifest.permission.CAMERA)){// 动态检测使否有照相权限
            // Below API 23 nothing is requested, so a missing permission leaves the tap without
            // effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Request code 0 is matched in onRequestPermissionsResult, which calls takePhoto
                // again once the user grants.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},0);
            }
        }else{
            Intent takePhoto = new Intent();
            // The camera app cannot write to this private cache file directly. The content Uri
            // from FileProvider gives it write access to captureFile under the given authority.
            Uri uri = FileProvider.getUriForFile(GetPictureActivity.this, "com.selrivio.seller.fileprovider", captureFile);
            takePhoto.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            // Request code 8 selects the camera branch in onActivityResult.
            startActivityForResult(takePhoto,8);
        }
    }

    /**
     * 根据选中的文件或者拍摄的文件进行裁剪后从本 Activity 返回
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拍摄失败或者其它原因结束的拍摄
        if (resultCode == RESULT_CANCELED){
            // This check runs first, so a cancel from the picker, the camera or UCrop all end
            // here. Unlike the other exits, it does not override the transition.
            setResult(RESULT_CANCELED);
            finish();
        }
        // 拍摄成功的
        else if (requestCode == 8){
            // This is the same file the camera was told to write via EXTRA_OUTPUT.
            Uri uri = Uri.fromFile(captureFile);
            // 切图
            if (needCrop){
                // UCrop reads the photo, writes the crop to cropOutputFile and reports back with
                // UCrop.REQUEST_CROP, which the later branch handles.
                UCrop.of(uri,Uri.fromFile(cropOutputFile)).withAspectRatio(1f,1f).withMaxResultSize(800,800).start(GetPictureActivity.this);
            }
            // 直接返回图片
            else{
                Bitmap bitmap = MediaUtil.decodeScaledBitmap(uri.getPath());
                // A camera that wrote no picture leaves nothing to save.
                if (bitmap == null){
                    setResult(RESULT_CANCELED);
                    ToastUtil.showToast(getApplicationContext(),"获取拍照数据异常，请尝试从相册直接选取");
                    finish();
                    overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
                    return;
                }
                // The saved copy's file Uri, not the camera's temporary file, is what the caller
                // receives.
                File f = MediaUtil.saveBitmapWithTimestamp(getApplicationContext(),bitmap);
                Intent intent = new Intent().setData(Uri.fromFile(f));
                setResult(RESULT_OK,intent);
                finish();
                overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
            }
        }
        // 获取图片成功
        else if (requestCode == 9){
            String path;
            // Both resolvers turn the picked content Uri into a file path. The null checks below
            // cover a path that cannot be resolved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){// api>=19走这里
                path = MediaUtil.resolveFilePath(getApplicationContext(),data);
            }else{
                path = MediaUtil.getPathFromIntent(getApplicationContext(),data);// api<19走这里
            }

            // 切图
            if (needCrop){
                // A path the provider cannot resolve leaves UCrop to read the picked Uri itself.
                UCrop.of(path == null ? data.getData() : MediaUtil.getImageUri(getApplicationContext(),new File(path)),Uri.fromFile(cropOutputFile)).withAspectRatio(1f,1f).withMaxResultSize(800,800).start(GetPictureActivity.this);
            }
            // 直接返回图片
            else{
                Bitmap bitmap = MediaUtil.decodeScaledBitmap(path);
                // No path, or a file that is no picture, gives no bitmap to save.
                if (bitmap == null){
                    setResult(RESULT_CANCELED);
                    ToastUtil.showToast(getApplicationContext(),"获取文件失败，请确认文件合法性");
                    finish();
                    overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
                    return;
                }
                // The copy keeps the source's file name when that file exists, else a millis-based
                // one.
                if (path == null) path = "";
                File f = new File(path);
                // For example, a picked /sdcard/DCIM/a.jpg is saved under the name a.jpg. A null
                // path became "", whose File does not exist, so the name is the current
                // milliseconds.
                File saved = MediaUtil.saveBitmap(getApplicationContext(),bitmap,f.exists() ? f.getName() : System.currentTimeMillis() + "");
                Intent intent = new Intent().setData(Uri.fromFile(saved));
                setResult(RESULT_OK,intent);
                finish();
                overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
            }
        }
        // 缩小完成
        else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {// 裁剪后的数据至onActivityResult接收 转跳设置
            // UCrop.getOutput reads the output Uri back from the result, which is the Uri of
            // cropOutputFile.
            Uri uri = UCrop.getOutput(data);
            Logger.log("确定：  ------------------" + uri + "  " + UCrop.getError(data));
            // Every crop lands in the same file under the same Uri, so without this eviction
            // Fresco could keep showing the previous crop.
            Fresco.getImagePipeline().evictFromCache(uri);
            Intent intent = new Intent().setData(uri);
            setResult(RESULT_OK,intent);
            finish();
            overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
        }
        // 缩小失败
        else if (resultCode == UCrop.RESULT_ERROR){// 裁剪出现错误
            setResult(RESULT_CANCELED);
            ToastUtil.showToast(getApplicationContext(),"获取失败："+UCrop.getError(data));
            finish();
            overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
            Logger.log("ERROR：  ------------------  " + UCrop.getError(data));
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.anim_null,R.anim.anim_null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 0:// 相机权限
                // An empty grantResults array, as from an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){// 使用拍摄
                    takePhoto();
                }else{
                    showPermissionDenied("您拒绝了权限，请向往设置中重新授予");
                }
                break;
        }
    }

    private void showPermissionDenied(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Apply");
        builder.setMessage(tips);
        // With cancelable off, only the two buttons close the dialog.
        builder.setCancelable(false);
        // Cancel only closes the dialog and leaves this activity open.
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("Settings",(dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent();
            // The settings screen opens and this activity finishes without a new setResult, so the
            // caller gets the default RESULT_CANCELED.
            intent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.anim_null,R.anim.anim_null);// 禁止一切动画
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
