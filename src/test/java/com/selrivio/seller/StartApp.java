/*
 * Walks the app screen by screen under Robolectric: start launches the launcher intent, then loops
 * over each activity the shadow application records as started until none is left. launch builds
 * each Activity from its intent's component class; show drains the main looper, prints the title
 * and visible texts and writes a PNG; collect gathers those texts depth-first. The screens counter
 * is shared across calls so file names follow screen order.
 */
package com.selrivio.seller;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivio.seller.func.home.HomeActivity;
import com.selrivio.seller.func.login.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.SellerServer;

/**
 * The app's start (README): runs the manifest's launcher activity under Robolectric against the
 * stand-in servers, with its permissions granted, and follows the screens it opens. Each screen's
 * title and visible texts are printed and a screenshot is saved under target/screens/. With
 * -Dlogin and -Dpassword it signs in on the login screen and then opens each home tab.
 * Not part of the test run: start it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented before each name is formed, so the first screen is 01 and a home screen followed
     * by its four tabs uses five numbers.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        SellerServer.start();
        // Granted on the shadow application before any activity starts, so permission checks made
        // during onCreate already see them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = launch(next);
            show(screen, "");
            // Signs in only when -Dlogin is set; the wait ends when the login screen starts
            // another activity or finishes, and fails the run after about five seconds otherwise.
            if (screen instanceof LoginActivity && System.getProperty("login") != null) {
                ((EditText) screen.findViewById(R.id.et_login_number)).setText(System.getProperty("login"));
                ((EditText) screen.findViewById(R.id.et_login_password)).setText(System.getProperty("password"));
                screen.findViewById(R.id.btn_login).performClick();
                Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null || screen.isFinishing());
            }
            if (screen instanceof HomeActivity) {
                for (int tab : new int[]{R.id.ll_home_tab_statistics, R.id.ll_home_tab_center,
                        R.id.ll_home_tab_goods, R.id.ll_home_tab_prom}) {
                    screen.findViewById(tab).performClick();
                    show(screen, "tab");
                }
            }
            // getNextStartedActivity removes the intent it returns, so started activities are
            // taken in order, each once, and the loop ends when none is queued.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        // Only explicit intents work here; the class is loaded by name and must extend Activity or
        // asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity screen, String part) throws Exception {
        // Forty rounds of idling the main looper with 25 ms sleeps give about a second for answers
        // posted from other threads to land.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        CharSequence title = screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
        List<String> texts = new ArrayList<>();
        View root = screen.getWindow().getDecorView();
        collect(root, texts);
        String name = String.format("%02d-%s%s", ++screens, screen.getClass().getSimpleName(), part);
        System.out.println("== " + name + ": " + title + "\n   " + String.join(" | ", texts));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The decor view fills the configured w360dp-h640dp-xhdpi screen, 720 by 1280 pixels; a
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out and line breaks flattened so each screen prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
