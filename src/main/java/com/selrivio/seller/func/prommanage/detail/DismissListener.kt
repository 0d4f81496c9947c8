/*
 * Shared dialog button listener whose only action is dismissing the clicked dialog.
 */
package com.selrivio.seller.func.prommanage.detail

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
