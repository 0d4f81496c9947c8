/*
 * Dismisses whichever dialog the button belongs to, regardless of which button.
 */
package com.selrivio.seller.func.center.storesetting

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
