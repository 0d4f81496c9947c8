package com.selrivio.seller.func.goods;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.seller.R;
import com.selrivio.seller.Session;
import com.selrivio.seller.Wait;

import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubserver.SellerServer;
import stubserver.Store;

/**
 * Shared steps of the goods tests: the seller's session, a host activity for GoodsFragment (as
 * HomeActivity hosts it, under a support Toolbar), products of the test's own, and list rows.
 */
final class GoodsTesting {
    static Store store() {
        return SellerServer.start().store;
    }

    static void login() {
        Session.logIn("13800000001", "123456");
    }

    static JsonObject product(String name, String code, int state) {
        JsonObject p = new JsonObject();
        p.addProperty("sellerId", 1);
        p.addProperty("name", name);
        p.addProperty("productCode", code);
        p.addProperty("price", 10.0);
        p.addProperty("state", state);
        p.addProperty("isTop", 1);
        p.addProperty("productCateId", 4);
        p.addProperty("updateTime", Store.now());
        return store().insert("products", p);
    }

    private static final Map<AppCompatActivity, ActivityController<AppCompatActivity>> HOSTS = new HashMap<>();

    static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        HOSTS.put(activity, controller);
        Toolbar toolbar = new Toolbar(activity);
        FrameLayout box = new FrameLayout(activity);
        box.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar);
        root.addView(box, new LinearLayout.LayoutParams(-1, -1));
        activity.setContentView(root);
        activity.setSupportActionBar(toolbar);
        activity.getSupportFragmentManager().beginTransaction().add(box.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Closes a host activity as Android does when the user leaves it. */
    static void close(AppCompatActivity activity) {
        HOSTS.remove(activity).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server's answers, letting the main looper's clock run for layouts and animations. */
    static void settle(java.util.function.BooleanSupplier condition) {
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets the main looper run for about this long, e.g. for an answer a test let go to arrive. */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        settle(() -> System.currentTimeMillis() >= end);
    }

    /** Runs a step and returns the errors thrown meanwhile in Rx callbacks, which crash the app on a device. */
    static List<Throwable> crashes(Runnable step) {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            step.run();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        return errors;
    }

    /** Holds the next request to this path; returns once it has reached the server. */
    static CountDownLatch hold(String path, Runnable request) {
        CountDownLatch latch = new CountDownLatch(1);
        SellerServer.HOLD.put(path, latch);
        try {
            request.run();
            settle(() -> !SellerServer.HOLD.containsKey(path));
        } finally {
            SellerServer.HOLD.remove(path);
        }
        return latch;
    }

    /** Takes a test's own rows out of the stub's table again, so the other tests see the seeded lists. */
    static void remove(String table, List<JsonObject> rows) {
        Store store = store();
        synchronized (store) {
            store.table(table).removeAll(rows);
        }
    }

    /** Waits until the list holds more than this many rows and is laid out, so it can be scrolled. */
    static void filled(RecyclerView list, int rows) {
        settle(() -> list.getAdapter().getItemCount() - 1 > rows && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
    }

    /** Scrolls the list to its end, as a user's swipe does, asking for the next page. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
    }

    /** The shown row holding a text view with this text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!texts(list.getChildAt(i), text).isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    /** The texts of the views with this id in the shown rows, top to bottom. */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<View> texts(View v, String text) {
        List<View> out = new ArrayList<>();
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), text));
        }
        return out;
    }

    static Fragment page(AppCompatActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.vp_goods);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    static Menu menu(AppCompatActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((Toolbar) root.getChildAt(0)).getMenu();
    }

    /** The first shown text view with this text under root, or null. */
    static View find(View root, String text) {
        for (View v : texts(root, text)) if (v.isShown()) return v;
        return null;
    }

    /** Clicks the shown view with this text inside the row that shows the given title. */
    static void click(RecyclerView list, String title, String button) {
        texts(row(list, title), button).get(0).performClick();
    }
}
