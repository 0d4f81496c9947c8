/*
 * Callback a list row uses to report that its checkbox was checked.
 */
package com.selrivio.seller.func.cooperation;

public interface ApplyItemListener {
    void onItemCheckChanged();
}
