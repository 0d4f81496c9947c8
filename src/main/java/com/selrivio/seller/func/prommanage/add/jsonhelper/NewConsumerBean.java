/*
 * Full and reduction amounts for a new-consumer promotion, kept intact for JSON mapping.
 */
package com.selrivio.seller.func.prommanage.add.jsonhelper;

import android.support.annotation.Keep;

@Keep
public class NewConsumerBean{

    public double full;
    public double reduction;

}
