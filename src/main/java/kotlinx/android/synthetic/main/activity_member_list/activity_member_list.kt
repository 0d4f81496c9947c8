/*
 * Typed accessors on Activity for the toolbar, list, progress bar and add button of layout
 * activity_member_list. Every read repeats the findViewById lookup, so they work only once that
 * layout is the activity's content.
 */
package kotlinx.android.synthetic.main.activity_member_list

import android.app.Activity
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ProgressBar
import com.selrivio.seller.R

val Activity.tl_member_list: Toolbar get() = findViewById<Toolbar>(R.id.tl_member_list)
val Activity.rv_member_list: RecyclerView get() = findViewById<RecyclerView>(R.id.rv_member_list)
val Activity.pb_member_list: ProgressBar get() = findViewById<ProgressBar>(R.id.pb_member_list)
val Activity.fab_member_add: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.fab_member_add)
