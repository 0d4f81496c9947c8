// Stands in for the kotlin-android-extensions accessors of layout activity_choose_category.
package kotlinx.android.synthetic.main.activity_choose_category

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.RelativeLayout
import com.selrivio.seller.R

/**
 * Each property runs findViewById on every read and caches nothing, so it works only once this
 * layout is the activity's content; the non-null type makes a missing id throw on access.
 */
val Activity.tl_choose_cate: Toolbar get() = findViewById<Toolbar>(R.id.tl_choose_cate)
val Activity.rl_choose_cate_add: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_choose_cate_add)
val Activity.rv_choose_cart_checked: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_choose_cart_checked)
val Activity.rv_choose_cart_all: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_choose_cart_all)
