/*
 * Accessors on Activity for two views of layout activity_pic_setting, each resolved by
 * findViewById anew on every read.
 */
package kotlinx.android.synthetic.main.activity_pic_setting

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import com.selrivio.seller.R

val Activity.tl_store_setting_pic: Toolbar get() = findViewById<Toolbar>(R.id.tl_store_setting_pic)
val Activity.btn_pic_setting_smt: Button get() = findViewById<Button>(R.id.btn_pic_setting_smt)
