/*
 * Shows a camera preview through CodeScanner and returns the first decoded text that is exactly 13
 * characters long, under the extra "key:scan:code". Any other length makes the scanner restart.
 * The scanner starts in onResume and stops in onPause. A result or error sets needRestart, so the
 * next onResume also calls restartScan. A gallery image picked through the menu (request 1111) is
 * turned into a file path and handed to scanner.decodeFile.
 */
package com.selrivio.seller.func.common;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.selrivio.seller.R;
import com.selrivio.seller.util.DensityUtil;
import com.selrivio.seller.util.scan.ScanCallback;
import com.selrivio.seller.util.scan.helper.MediaPathUtils;
import com.selrivio.seller.util.scan.CodeScanner;
import com.selrivio.seller.util.ToastUtil;
import com.selrivio.seller.base.BaseActivity;

public class ScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback,ScanCallback{

    private SurfaceView surfaceView;
    private ImageView flashButton;
    private RelativeLayout scanRoot,scanCenter;
    private ImageView scanLine;
    private Toolbar toolbar;
    /**
     * This is a final int with a constant initializer, so it can serve as the case label in
     * onActivityResult's switch.
     */
    final int pickRequestCode = 1111;

    // 扫码对象
    private CodeScanner scanner;

    // 重启标识符
    private boolean needRestart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_scan_code);
        initViews();
        initScanner();
    }

    /**
     * 初始化相关 View
     * */
    private void initViews() {
        surfaceView = findViewById(R.id.sv_scan_code);
        flashButton = findViewById(R.id.iv_scan_code_flash);
        flashButton.setOnClickListener(this);
        scanRoot = findViewById(R.id.rl_scan_root);
        scanCenter = findViewById(R.id.rl_scan_center);
        scanLine = findViewById(R.id.iv_scan_line);
        // Toolbar
        toolbar = findViewById(R.id.tl_scan);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("条形码扫描");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow leaves through the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 没有闪光灯则隐藏对应的按钮
        if (!DensityUtil.hasFlash(getPackageManager())){
            flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化 Scanner
     * */
    private void initScanner() {
        // The scanner gets the preview surface, the overlay layouts, the scan line and this
        // activity as its ScanCallback. The 256 is passed through as is.
        scanner = new CodeScanner(this,surfaceView,scanRoot,scanCenter,scanLine,256,this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan,menu);
        MenuItem item = menu.findItem(R.id.item_scan_album);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                pickImage(pickRequestCode);
                // Returning false leaves the click unconsumed, so normal menu handling can still
                // run after the picker starts.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start and the stop in onPause form a pair, so the camera is held only while the activity
        // is in the foreground.
        scanner.start();

        if (needRestart){
            // Runs only when an earlier result or error set the flag, and the flag is cleared so
            // this happens once.
            scanner.restartScan();
            needRestart = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanner.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_scan_code_flash:
                if (DensityUtil.hasFlash(getPackageManager())){
                    scanner.toggleFlash();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 扫描结果
     * */
    @Override
    public void onScanResult(Result result, Bundle metadata) {
        // A 13-character text, such as a 13-digit barcode, is accepted. A 12- or 14-character
        // text, for example, sends the scanner back to scanning.
        if (result.getText().length() != 13){// 检测不是条形码直接重新启动扫码
            scanner.restartScan();
        }else{
            // 设置识别后的结果
            needRestart = true;
            setResult(RESULT_OK,new Intent().putExtra("key:scan:code",result.getText()));
            finish();
        }
    }

    /**
     * 扫描错误
     * */
    @Override
    public void onScanError(Exception e) {
        e.printStackTrace();// 记录错误
        // On an error the activity still finishes with RESULT_CANCELED after a toast, and the flag
        // asks for a restart should it resume.
        needRestart = true;
        setResult(RESULT_CANCELED);
        ToastUtil.showToast(getApplicationContext(),"扫描失败，请重试");
        finish();
    }

    /**
     * 选择相册
     * */
    public void pickImage(int requestCode){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick is ignored, and the live scanner goes on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickRequestCode:
                    // Only the file-path column is queried.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    // 获取选中图片的路径
                    Cursor cursor = getContentResolver().query(data.getData(),proj, null, null,null);
                    // A provider without a cursor is ignored like an empty answer.
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex gives -1 when the column is absent, and that case is
                        // mapped to a null path.
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        String photoPath = column_index < 0 ? null : cursor.getString(column_index);
                        // When the DATA column is missing or holds null for this Uri, the path comes
                        // from MediaPathUtils.getPath instead.
                        if (photoPath == null) {
                            photoPath = MediaPathUtils.getPath(getApplicationContext(), data.getData());
                        }
                        scanner.decodeFile(photoPath);
                    }
                    // The cursor is closed whether or not it had a row, guarded against a null
                    // query result.
                    if (cursor != null) cursor.close();
                    break;
            }
        }
    }
}
