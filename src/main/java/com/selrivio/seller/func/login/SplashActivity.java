/*
 * Startup screen: it initializes the push SDK and copies the stored session cookie into AppConfig,
 * then requires four runtime permissions before moving on. Once all are granted, gotoNextScreen
 * opens login when no cookie is stored and home otherwise, and finishes this screen either way. A
 * denial shows a dialog that can ask again or open the system app list, and needPermissionRecheck
 * makes the next onResume check again after that trip.
 */
package com.selrivio.seller.func.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.selrivio.seller.R;
import com.selrivio.seller.network.ApiClient;
import com.selrivio.seller.util.ConfigPrefs;
import com.selrivio.seller.util.DensityUtil;
import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.func.home.HomeActivity;
import com.selrivio.seller.func.login.login.LoginActivity;
import com.selrivio.seller.service.MyPushIntentService;
import com.selrivio.seller.service.PushService;

public class SplashActivity extends AppCompatActivity {
    /**
     * True only between opening system settings and the next onResume.
     */
    private boolean needPermissionRecheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Fullscreen hides the status bar while the splash is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initSdk();

        checkPermissions();
    }

    private void initSdk() {
        //个推
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);

        // Routes push payloads to MyPushIntentService through the SDK.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MyPushIntentService.class);

        //cookie
        AppConfig.mCookie = ConfigPrefs.getString(getApplicationContext(), "key:sp:cookie", "");

        // AppConfig.mCookie is filled just above, before any routing, because gotoNextScreen
        // decides on it.
        ApiClient.loadCookies();
    }

    private void gotoNextScreen() {
        // An empty or null cookie means there is no session, so login opens; finishing in both
        // branches keeps back from returning to the splash.
        if (TextUtils.isEmpty(AppConfig.mCookie)) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
    }

    /**
     * 检查基本权限
     */
    private void checkPermissions() {
        // All four permissions must already be granted to skip the system prompt; if any is
        // missing, the whole set is requested again.
        if (DensityUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE) &&
                DensityUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                DensityUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                DensityUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            gotoNextScreen();
        } else {
            // Request code 1 is the code that onRequestPermissionsResult matches.
            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,//获取设备识别码
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA},//允许访问摄像头进行拍照
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Results follow the requested order, so indexes 0 to 2 are phone state, storage
                // and location; an empty array, as when the request is interrupted, leads to the
                // dialog.
                if (grantResults.length > 1 &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    gotoNextScreen();
                } else {
                    showPermissionDialog("我们需要获取您的设备的识别码，进行设备识别，以保障您的账号安全\n否则您将无法正常进入应用\n如果您禁用了该权限，请前往设置中重新授予");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only after the user has been sent to the system settings, and cleared on the first
        // return, so a later resume does not check again.
        if (needPermissionRecheck) {//如果是从权限设置回来
            needPermissionRecheck = false;
            checkPermissions();
        }
    }

    /**
     * 显示权限弹窗
     *
     */
    private void showPermissionDialog(String message) {
        // The dialog is not cancelable, so the user must pick one of its two buttons to leave it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请允许必要权限");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("允许", (dialog, which) -> {
            dialog.dismiss();
            // Runs the check again, which prompts for any permissions still missing or moves on if
            // all are granted.
            checkPermissions();
        });
        builder.setPositiveButton("前往设置", (dialog, which) -> {
            dialog.dismiss();
            //跳转到应用管理，请求用户为应用授权
            Intent localIntent = new Intent();
            // Opens the system app list through its public settings action. needPermissionRecheck
            // makes onResume check permissions again when the user returns.
            localIntent.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(localIntent);
            needPermissionRecheck = true;
        });
        builder.create().show();
    }
}
