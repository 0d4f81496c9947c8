/*
 * Receives the item of the list row that was tapped.
 */
package com.selrivio.seller.base;

public interface OnItemClickedListener<T> {
    void onItemClicked(T item);
}
