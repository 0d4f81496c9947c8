/*
 * Shared setup for the center tests: center logs in through Session, hosts a CenterFragment in a
 * bare AppCompatActivity and waits for its first load; the helpers click, type into and press the
 * latest dialog, read texts and rows, and build each next started activity. Every activity built
 * here is recorded for destruction, and the touched store tables are deep-copied before each test
 * and written back after it, so tests can change server data without affecting one another.
 */
package com.selrivio.seller.func.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Session;
import com.selrivio.seller.Wait;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.SellerServer;

/** Logs in, hosts the center tab and follows the screens it opens, against the stub server. */
public abstract class CenterTestBase {
    /**
     * Mobile numbers of the two seeded sellers the tests log in as; seller() finds their rows by
     * the name field.
     */
    protected static final String S1 = "13800000001", S2 = "13800000002";
    protected final SellerServer server = SellerServer.start();
    /**
     * Static because build and next are static; closeScreens empties it after each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Only these tables are snapshotted; rows a test changes in any other table stay changed for
     * later tests.
     */
    private static final String[] TABLES = {"sellers", "members", "cooperations", "transfers"};
    /**
     * One copied list per table in TABLES order, so index i in closeScreens matches TABLES[i].
     */
    private final List<List<JsonObject>> saved = new ArrayList<>();

    @Before
    public void keepData() {
        synchronized (server.store) {
            for (String table : TABLES) {
                List<JsonObject> copy = new ArrayList<>();
                // deepCopy is needed because tests edit rows in place, as seller(S1).addProperty
                // does; a shallow copy would keep those edits.
                for (JsonObject row : server.store.table(table)) copy.add(row.deepCopy());
                saved.add(copy);
            }
        }
    }

    /** Destroys the screens a test opened, so their presenters leave EventBus, and puts the data back. */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).destroy();
        screens.clear();
        synchronized (server.store) {
            for (int i = 0; i < TABLES.length; i++) {
                // Clearing and re-adding keeps the same list objects, so anything holding a table
                // reference sees the restored rows.
                server.store.table(TABLES[i]).clear();
                server.store.table(TABLES[i]).addAll(saved.get(i));
            }
        }
    }

    protected static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected JsonObject seller(String mobile) {
        return server.store.find("sellers", "name", mobile);
    }

    protected static void login(String mobile, String password) {
        Session.logIn(mobile, password);
    }

    /** The center tab in a plain activity, once the seller info (and purse, if bound) has arrived. */
    protected static AppCompatActivity center(String mobile, String password) {
        login(mobile, password);
        AppCompatActivity host = build(AppCompatActivity.class, null);
        CenterFragment fragment = new CenterFragment();
        // commitNow attaches the fragment synchronously, so its view exists before the wait below
        // reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The header is filled from the seller's answer before the refresh indicator goes off.
        Wait.until(() -> text(host, R.id.tv_center_store_name).length() > 0
                && !((SwipeRefreshLayout) fragment.getView()).isRefreshing());
        return host;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs or started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that a started last, as Android would. */
    protected static <T extends Activity> T next(Activity a, Class<T> type) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** Rows of a list (its load-more footer left out). */
    protected static int rows(RecyclerView list) {
        // Example: a list showing three members reports four items, so rows gives 3.
        return list.getAdapter().getItemCount() - 1;
    }

    protected static String rowText(RecyclerView list, int position, int id) {
        // Measuring and laying out at 480 by 4000 pixels makes the RecyclerView bind view holders;
        // otherwise findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(int id, String value) {
        ((EditText) dialog().findViewById(id)).setText(value);
    }

    /** Presses a button of the latest dialog, framework or support AlertDialog. */
    protected static void press(int which) {
        Dialog d = dialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void toast(String expected) {
        // Waits, up to Wait.until's limit of about five seconds, for the latest toast text to
        // equal expected.
        Wait.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
