// Stands in for the kotlin-android-extensions accessors of layout layout_item_choose_cate.
package kotlinx.android.synthetic.main.layout_item_choose_cate.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrivio.seller.R

val View.tv_item_choose_cate: TextView get() = findViewById<TextView>(R.id.tv_item_choose_cate)
val View.iv_item_choose_cate: ImageView get() = findViewById<ImageView>(R.id.iv_item_choose_cate)
