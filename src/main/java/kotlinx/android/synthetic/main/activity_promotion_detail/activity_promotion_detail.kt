// Stands in for the kotlin-android-extensions accessors of layout activity_promotion_detail.
package kotlinx.android.synthetic.main.activity_promotion_detail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selrivio.seller.R

/**
 * Like every accessor here, this runs findViewById on the activity's window each time it is read
 * and caches nothing; callers that touch a view often can keep it in a local.
 */
val Activity.tl_promotion_detail: Toolbar get() = findViewById<Toolbar>(R.id.tl_promotion_detail)
/**
 * The declared type is the cast applied to the found view, so if the layout changes this element's
 * class, reading the property throws ClassCastException.
 */
val Activity.rl_promotion_detail_cancel: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_promotion_detail_cancel)
val Activity.ll_promotion_detail_show_goods: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_promotion_detail_show_goods)
/**
 * Reading any of these before setContentView, or on an activity showing another layout, fails the
 * non-null check rather than returning null.
 */
val Activity.tv_promotion_detail_name: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_name)
val Activity.tv_promotion_detail_sponsor: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_sponsor)
val Activity.tv_promotion_detail_type: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_type)
val Activity.tv_promotion_detail_start_time: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_start_time)
val Activity.tv_promotion_detail_end_time: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_end_time)
val Activity.tv_promotion_detail_rule: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_rule)
val Activity.tv_promotion_detail_desc: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_desc)
val Activity.tv_promotion_detail_warn_count: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_warn_count)
val Activity.tv_promotion_detail_coupon_count: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_coupon_count)
val Activity.tv_promotion_detail_send_goods: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_send_goods)
val Activity.tv_promotion_detail_goods: TextView get() = findViewById<TextView>(R.id.tv_promotion_detail_goods)
val Activity.rv_promotion_detail: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_promotion_detail)
/**
 * Plain View accessors expose only View members such as visibility; nothing here ties a View to
 * the LinearLayout beside it, so each must be changed on its own.
 */
val Activity.view_promotion_detail_coupon_count: View get() = findViewById<View>(R.id.view_promotion_detail_coupon_count)
val Activity.ll_promotion_detail_coupon_count: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_promotion_detail_coupon_count)
val Activity.ll_promotion_detail_send_goods: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_promotion_detail_send_goods)
val Activity.view_tv_promotion_detail_send_goods: View get() = findViewById<View>(R.id.view_tv_promotion_detail_send_goods)
