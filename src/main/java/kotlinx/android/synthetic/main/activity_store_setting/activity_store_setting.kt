/*
 * Typed Activity accessors for layout activity_store_setting: toolbar, rows, a checkbox, texts and
 * two Fresco SimpleDraweeViews. Each property runs findViewById on every read and caches nothing,
 * so reads are valid only once that layout is the activity's content.
 */
package kotlinx.android.synthetic.main.activity_store_setting

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.selrivio.seller.R

val Activity.tl_store_setting: Toolbar get() = findViewById<Toolbar>(R.id.tl_store_setting)
val Activity.rl_store_setting_dev: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_store_setting_dev)
/**
 * The live widget is returned, so isChecked read through it reflects the current state.
 */
val Activity.cb_store_setting_dev: CheckBox get() = findViewById<CheckBox>(R.id.cb_store_setting_dev)
val Activity.rl_store_setting_dev_fee: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_store_setting_dev_fee)
val Activity.view_store_setting_dev_fee: View get() = findViewById<View>(R.id.view_store_setting_dev_fee)
val Activity.tv_store_setting_dev_pay: TextView get() = findViewById<TextView>(R.id.tv_store_setting_dev_pay)
val Activity.tv_store_setting_full_cut_dev: TextView get() = findViewById<TextView>(R.id.tv_store_setting_full_cut_dev)
val Activity.ll_store_setting_choose_position: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_store_setting_choose_position)
val Activity.tv_store_setting_poi_detail: TextView get() = findViewById<TextView>(R.id.tv_store_setting_poi_detail)
val Activity.rl_store_setting_pic: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_store_setting_pic)
val Activity.tv_store_setting_pic: TextView get() = findViewById<TextView>(R.id.tv_store_setting_pic)
/**
 * SimpleDraweeView is Fresco's image view and can only be inflated and drawn after Fresco has been
 * initialized.
 */
val Activity.sdv_store_setting_1: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.sdv_store_setting_1)
val Activity.sdv_store_setting_2: SimpleDraweeView get() = findViewById<SimpleDraweeView>(R.id.sdv_store_setting_2)
