/*
 * Views start a presenter with subscribe and end its work with unsubscribe.
 */
package com.selrivio.seller.base;

public interface BasePresenter {
    void subscribe();

    void unsubscribe();
}
