/*
 * Hides a floating action button while the content under a CoordinatorLayout scrolls one way, and
 * shows it again when the scroll reverses. The two overridden callbacks delegate to public
 * methods. acceptNestedScroll claims vertical nested scrolls, so updateFabVisibility then receives
 * their consumed deltas. The sign of the vertical delta picks whether to hide or show.
 */
package com.selrivio.seller.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class FloatingButtonBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean hidden = false;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        updateFabVisibility(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * CoordinatorLayout calls this two-argument constructor when the behavior is named in layout
     * XML.
     */
    public FloatingButtonBehavior(Context context, AttributeSet attrs) {
    }

    /**
     * 刚开始滚动
     */
    public boolean acceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // nestedScrollAxes is a bit mask. A purely vertical scroll is accepted here, and any other
        // mask is left to the parent behavior's decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    /**
     * 开始滚动
     */
    public void updateFabVisibility(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A positive consumed dy hides the button; a negative one shows it. A zero dy, or a button
        // already in the target state, changes nothing.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // Once the hide animation ends, the button is left INVISIBLE. It stays in
                    // layout, and the show branch below sees it as not visible.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // This also fires for a button left GONE or INVISIBLE by other code, since any
            // non-VISIBLE state qualifies.
            child.show();
        }
    }
}
