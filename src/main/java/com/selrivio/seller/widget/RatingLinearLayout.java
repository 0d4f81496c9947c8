/*
 * Treats the first five children of a LinearLayout as stars. A rating N marks children 0 to N-1
 * selected and clears the rest. A rating arrives either from setRate or, once
 * setOnRateChangeListener has bound click handlers, from a tap on a star. Both paths go through
 * updateStars, which tells the listener before storing the new value. Binding clicks needs at
 * least five children, so the listener should be set after the children exist.
 */
package com.selrivio.seller.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RatingLinearLayout extends LinearLayout {

    /**
     * Stays -1 until the first update, so the first listener call reports oldRate -1.
     */
    private int rate = -1;
    private boolean rateEnabled = false;
    private OnRateChangeListener listener;

    public RatingLinearLayout(Context context) {
        super(context);
    }

    public RatingLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RatingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRateEnable(boolean enable) {
        this.rateEnabled = enable;
    }

    public int getRate() {
        return rate;
    }

    /**
     * updateStars assigns rate, so a listener sees the previous rate as oldRate. Values outside 1
     * to 5 throw and leave rate unchanged.
     */
    public void setRate(int rate) {
        switch (rate) {
            case 1:
                updateStars(1);
                break;
            case 2:
                updateStars(2);
                break;
            case 3:
                updateStars(3);
                break;
            case 4:
                updateStars(4);
                break;
            case 5:
                updateStars(5);
                break;
            default:
                throw new IllegalArgumentException("评分只能1到5啦");
        }
    }

    /**
     * The listener is called even when the rate is unchanged. Five children are needed; for
     * example, rate 3 selects children 0 to 2 and clears 3 and 4.
     */
    private void updateStars(int rate) {
        if (listener != null) {
            listener.onRateChanged(this.rate, rate);
        }
        this.rate = rate;
        for (int i = 0; i < 5; i++) {
            if (i < rate) {
                getChildAt(i).setSelected(true);
            } else {
                getChildAt(i).setSelected(false);
            }
        }
    }

    private void bindStarClicks() {
        // Throws when there are fewer than five children; any children past the fifth get no click
        // handler.
        if (getChildCount() < 5) {
            throw new IllegalArgumentException("星星不能少于5个，子view不能少于5个");
        }
        getChildAt(0).setOnClickListener(view -> updateStars(1));
        getChildAt(1).setOnClickListener(view -> updateStars(2));
        getChildAt(2).setOnClickListener(view -> updateStars(3));
        getChildAt(3).setOnClickListener(view -> updateStars(4));
        getChildAt(4).setOnClickListener(view -> updateStars(5));
    }

    public void setOnRateChangeListener(OnRateChangeListener listener) {
        // Taps do nothing until this is called. Calling it again rebinds the same handlers,
        // because setOnClickListener replaces the earlier one.
        bindStarClicks();
        this.listener = listener;
    }

    /**
     * Receives the previous rate and the one just chosen, each from 1 to 5 except the first
     * oldRate.
     */
    public static interface OnRateChangeListener {
        public void onRateChanged(int oldRate, int newRate);
    }
}
