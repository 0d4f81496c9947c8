/*
 * Holds one discount value for JSON mapping; @Keep stops shrinking from renaming it.
 */
package com.selrivio.seller.func.prommanage.add.jsonhelper;

import android.support.annotation.Keep;

@Keep
public class DiscountBean{

    public double discount;

}
