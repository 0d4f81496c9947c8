/*
 * Stateless click listener that closes its dialog, used as the cancel button of the Alipay account
 * confirmation.
 */
package com.selrivio.seller.func.center

import android.content.DialogInterface

internal object CancelDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
