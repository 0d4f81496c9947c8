/*
 * A view receives its presenter through setPresenter.
 */
package com.selrivio.seller.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
