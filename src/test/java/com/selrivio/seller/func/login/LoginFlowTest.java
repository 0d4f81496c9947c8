/*
 * Robolectric tests for the path from the splash screen through login to home, and for the screens
 * reached from login: open store and password reset. Tests type text and click views, and answer
 * permission requests by calling onRequestPermissionsResult directly. They learn which screen
 * comes next from the application shadow's next started intent. setUp starts the stub server and
 * blanks AppConfig.mCookie, so no in-memory session carries over between tests. tearDown resets
 * RxJavaPlugins, because the reset test swaps the computation scheduler for a TestScheduler to
 * drive the code countdown by hand.
 */
package com.selrivio.seller.func.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Wait;
import com.selrivio.seller.base.AppConfig;
import com.selrivio.seller.func.home.HomeActivity;
import com.selrivio.seller.func.login.login.LoginActivity;
import com.selrivio.seller.func.login.openstore.OpenStoreActivity;
import com.selrivio.seller.func.login.retrievepwd.RetrievePwdActivity;
import com.selrivio.seller.util.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.SellerServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * The permissions the splash screen asks for, in the order the result arrays below line up
     * with; the refusal tests deny index 0, READ_PHONE_STATE.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SellerServer.start();
        // AppConfig.mCookie is static, so it is blanked for each test; otherwise a login in an
        // earlier test would leave its session in memory.
        AppConfig.mCookie = "";
    }

    @After
    public void tearDown() {
        // Removes the scheduler handler installed by the countdown test, so later tests use the
        // real computation scheduler again.
        RxJavaPlugins.reset();
    }

    /**
     * Pops the next started intent and maps it to the activity class it names. It returns null
     * when nothing was started or when the intent has no component, such as an action-only
     * settings intent.
     */
    private Class<?> nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : loadClass(next);
    }

    /**
     * An unknown class name fails the test as an AssertionError instead of a checked exception.
     */
    private static Class<?> loadClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void splashThenLoginOpensHome() {
        // Granting everything up front lets the splash screen move on without asking.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class, nextScreen());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_number, "13800000001");
        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes its activity on success, so waiting for that ensures the server has
        // answered before the next screen is read.
        Wait.until(login::isFinishing);
        assertEquals(HomeActivity.class, nextScreen());
        // The session is kept in preferences, which the second splash start below depends on.
        assertTrue(ConfigPrefs.getString(app, "key:sp:cookie", "").length() > 0);

        // The next start goes straight home with the stored session.
        AppConfig.mCookie = "";
        // With the in-memory cookie blanked, only the value stored in preferences can send the
        // splash screen straight to home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class, nextScreen());
    }

    @Test
    public void refusedPermissionShowsItsDialog() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Request code 1 with only the first permission denied makes the splash screen show its
        // refusal dialog instead of moving on.
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // No screen opens while the refusal dialog is up.
        assertEquals(null, nextScreen());
    }

    /** Refuses the permissions and taps the dialog's 前往设置. */
    private Intent refuseThenOpenSettings(SplashActivity splash) {
        splash.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button's click handler runs before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsOpenOnADeviceWithoutTheOldAppListClass() {
        // The device's settings app answers only the public action for its app list.
        ResolveInfo appList = new ResolveInfo();
        appList.activityInfo = new ActivityInfo();
        appList.activityInfo.packageName = "com.android.settings";
        appList.activityInfo.name = "com.android.settings.Settings$ManageApplicationsActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), appList);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Enabled only after setup: with checkActivities on, starting an intent that nothing
        // resolves throws, so launching a settings class the device lacks would fail the test.
        shadowOf(app).checkActivities(true);
        // The intent that got through carries the public app-list action.
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, refuseThenOpenSettings(splash).getAction());
    }

    @Test
    public void backFromSettingsTheCheckRunsOnceAndOneScreenOpens() {
        // The controller is kept so the activity can be paused and resumed as on a return from the
        // settings screen.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        refuseThenOpenSettings(controller.get());
        // Back from settings, still refused: the permissions are asked for again, and granted.
        controller.pause().resume();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Drops the settings intent and anything else started so far, so the asserts below see
        // only what the grant leads to.
        shadowOf(app).clearNextStartedActivities();
        // The result arrives between pause and resume, as it does while a permission dialog covers
        // the activity. Both the result and the resume then run, and only one screen may open from
        // them.
        controller.pause();
        controller.get().onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(LoginActivity.class, nextScreen());
        // A second intent here would mean both the result callback and onResume opened the next
        // screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginChecksTheFieldsAndTheServerAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, the account check is the first to fail.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_number, "13800000001");
        // A five-digit password fails the local password check. The seven digits typed next pass
        // it and reach the server, which refuses the pair.
        type(login, R.id.et_login_password, "12345");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_password, "1234567");
        login.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the login screen open.
        assertTrue(!login.isFinishing());

        ((Toolbar) login.findViewById(R.id.tl_login)).getMenu().performIdentifierAction(R.id.item_menu_open_store, 0);
        assertEquals(OpenStoreActivity.class, nextScreen());
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        assertEquals(RetrievePwdActivity.class, nextScreen());
    }

    @Test
    public void resetPasswordLogsInAndTheCodeButtonWorksAfterItsCountdown() {
        // The countdown runs on the computation scheduler. Routing that scheduler to a
        // TestScheduler lets the test move time by hand, and tearDown undoes the handler.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RetrievePwdActivity reset = Robolectric.buildActivity(RetrievePwdActivity.class).setup().get();
        TextView getCode = reset.findViewById(R.id.tv_rte_pwd_get_code);
        // Ten digits fail the phone check before any request is sent.
        type(reset, R.id.et_rte_pwd_number, "1380000000");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.et_rte_pwd_number, "13800000002");
        getCode.performClick();
        // The label turns into a 60-second countdown once the code request succeeds.
        Wait.until(() -> "剩余60秒".contentEquals(getCode.getText()));
        // The first code the stub server issued, kept to tell it apart from the code sent after
        // the countdown.
        String first = SellerServer.lastCode("13800000002");
        // The countdown runs out: the button is back and a second code is sent.
        for (int i = 0; i <= 60; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            Wait.until(() -> true);
        }
        assertEquals("获取验证码", getCode.getText().toString());
        getCode.performClick();
        // A code differing from the first shows the second request reached the server.
        Wait.until(() -> !first.equals(SellerServer.lastCode("13800000002")));

        // Only the latest code issued to this number is entered.
        type(reset, R.id.et_rte_pwd_code, SellerServer.lastCode("13800000002"));
        type(reset, R.id.et_rte_pwd_pwd, "654321");
        reset.findViewById(R.id.btn_rte_pwd_submit).performClick();
        Wait.until(reset::isFinishing);
        // A successful reset goes straight to home.
        assertEquals(HomeActivity.class, nextScreen());
    }
}
