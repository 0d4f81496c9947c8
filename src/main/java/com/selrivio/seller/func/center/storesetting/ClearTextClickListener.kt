/*
 * Clears the bound text field whenever the clicked view is tapped.
 */
package com.selrivio.seller.func.center.storesetting

import android.view.View
import android.widget.EditText

internal class ClearTextClickListener(private val editText: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        editText.setText("")
    }
}
