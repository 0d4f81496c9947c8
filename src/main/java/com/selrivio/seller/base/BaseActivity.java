/*
 * Gives every screen one toolbar setup, whose back arrow calls onBackPressed, toasts through
 * ToastUtil, and two full-screen overlays. Each overlay is built on its first use and after that
 * is only switched between visible and gone. The progress overlay is transparent and the error
 * overlay is white. Tapping the error overlay calls retry, and the base version of retry only
 * hides it again.
 */
package com.selrivio.seller.base;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrivio.seller.R;
import com.selrivio.seller.util.ToastUtil;

/**
 * Toolbar, toast, progress and network-error overlays shared by the screens. The overlays sit on
 * top of android.R.id.content, so subclasses keep calling plain setContentView.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private View progressView;
    private View errorView;

    /**
     * This does nothing here, so a subclass that passes itself as a click listener must override
     * it to react.
     */
    @Override
    public void onClick(View v) {
    }

    public void initToolBar(String title, Toolbar toolbar) {
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow goes through onBackPressed, so any back handling a subclass overrides also
        // applies to the toolbar arrow.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public void showProgressBar() {
        showProgressBar(true);
    }

    public void showProgressBar(boolean show) {
        // The overlay is created on the first call only, and later calls reuse it, so the content
        // frame never gets a second progress overlay.
        if (progressView == null) {
            progressView = addOverlay(new ProgressBar(this), Color.TRANSPARENT);
        }
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hideProgressBar() {
        showProgressBar(false);
    }

    public void showNetError() {
        if (errorView == null) {
            TextView text = new TextView(this);
            text.setText("网络异常，点击重试");
            text.setTextColor(Color.DKGRAY);
            errorView = addOverlay(text, Color.WHITE);
            errorView.setOnClickListener(v -> retry());
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public void retry() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * This centres the child in a full-screen FrameLayout and appends it to android.R.id.content,
     * so it draws above views added before it. setClickable makes the overlay consume taps, so the
     * screen underneath can't be touched while it shows.
     */
    private View addOverlay(View child, int background) {
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(background);
        overlay.setClickable(true);
        overlay.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) findViewById(android.R.id.content)).addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlay;
    }
}
