package com.selrivio.seller.func.prommanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.Session;
import com.selrivio.seller.Wait;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


import stubserver.SellerServer;
import stubserver.Store;

/**
 * Logs seller 13800000001 in through the real login call and drives the promotion screens.
 */
public abstract class PromotionTestBase {
    protected Store st;

    @Before
    public void logIn() {
        st = SellerServer.start().store;
        Session.logIn("13800000001", "123456");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The toolbar of the last hostPromotions. */
    protected Toolbar bar;

    /** The promotions tab in a plain activity with a toolbar, as the home screen hosts it. */
    AppCompatActivity hostPromotions() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        bar = new Toolbar(host);
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        root.addView(bar);
        root.addView(box, new LinearLayout.LayoutParams(-1, -1));
        host.setContentView(root);
        host.setSupportActionBar(bar);
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new PromotionManageFragment()).commitNow();
        return host;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the latest list dialog, then confirms it when the dialog has a confirm button. */
    static void choose(int index) {
        AlertDialog d = dialog();
        d.getListView().performItemClick(null, index, index);
        Button ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok.getVisibility() == View.VISIBLE) confirm(d);
    }

    /** Dialog buttons answer through the main looper. */
    static void confirm(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the latest rule dialog's fields (id, text, id, text, ...) and confirms it. */
    static void fill(Object... fields) {
        AlertDialog d = dialog();
        for (int i = 0; i < fields.length; i += 2) ((EditText) d.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        confirm(d);
    }

    static void pickDate() {
        dialog().findViewById(R.id.btn_date_picker_confirm).performClick();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, "|" between them. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The shown row of a list that contains the text. */
    static View row(RecyclerView list, String text) {
        Wait.until(() -> texts(list).contains(text));
        for (int i = 0; ; i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
    }
}
