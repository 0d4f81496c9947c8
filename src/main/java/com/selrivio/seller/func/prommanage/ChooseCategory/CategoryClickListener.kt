/*
 * Callback through which CategoryAdapter reports a tapped category and its adapter position.
 */
package com.selrivio.seller.func.prommanage.ChooseCategory

import com.selrivio.seller.entity.CateEntity

interface CategoryClickListener {
    fun onCategoryClick(entity: CateEntity, position: Int)
}
