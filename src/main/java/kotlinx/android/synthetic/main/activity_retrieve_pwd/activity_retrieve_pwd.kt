// The view accessors the Kotlin Android Extensions plugin generated for activity_retrieve_pwd.
package kotlinx.android.synthetic.main.activity_retrieve_pwd

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.selrivio.seller.R

/**
 * Each accessor repeats the findViewById lookup on every read, and a declared class that no longer
 * matches the layout throws ClassCastException on access.
 */
val Activity.tv_rte_pwd_get_code: TextView get() = findViewById<TextView>(R.id.tv_rte_pwd_get_code)
val Activity.et_rte_pwd_number: EditText get() = findViewById<EditText>(R.id.et_rte_pwd_number)
val Activity.et_rte_pwd_code: EditText get() = findViewById<EditText>(R.id.et_rte_pwd_code)
val Activity.et_rte_pwd_pwd: EditText get() = findViewById<EditText>(R.id.et_rte_pwd_pwd)
