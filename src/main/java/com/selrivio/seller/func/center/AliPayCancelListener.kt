/*
 * Stateless click listener that closes its dialog, used as the cancel button of the verification
 * code dialog.
 */
package com.selrivio.seller.func.center

import android.content.DialogInterface

internal object AliPayCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
