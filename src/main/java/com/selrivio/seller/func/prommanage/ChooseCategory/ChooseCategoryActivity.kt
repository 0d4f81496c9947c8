/*
 * Lets the user move categories between a checked grid and an all grid, each four columns wide.
 * The preselected categories arrive in the intent extra "key:checked:category", and the full list
 * is fetched with ProductApi.getCates(2). Already-checked entries are then removed from that full
 * list. Each tap moves one entity to the other list, placing it after the last entry with a
 * smaller original index. Clicks are then locked for 600 ms before both adapters rebind. Tapping
 * rl_choose_cate_add returns the checked list under the same extra key with RESULT_OK.
 */
package com.selrivio.seller.func.prommanage.ChooseCategory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.view.View

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_choose_category.*

import com.selrivio.seller.R
import com.selrivio.seller.api.wechat.ProductApi
import com.selrivio.seller.network.ApiClient
import com.selrivio.seller.util.Logger
import com.selrivio.seller.base.BaseActivity
import com.selrivio.seller.base.BaseObserver
import com.selrivio.seller.entity.CateEntity

class ChooseCategoryActivity : BaseActivity() {

    /**
     * Both adapters hold these exact list objects, so the lists are only mutated in place (clear,
     * addAll, add, remove) and never reassigned.
     */
    private val checkedCategories = ArrayList<CateEntity>()
    private val allCategories = ArrayList<CateEntity>()
    private lateinit var checkedAdapter: CategoryAdapter
    private lateinit var allAdapter: CategoryAdapter

    // true while item animations run; clicks are ignored until both lists are rebound
    private var animating = false
    private val handler = Handler()

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_category)
        initToolBar("\u5206\u7c7b\u9009\u62e9", tl_choose_cate)
        tl_choose_cate.setNavigationOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            onBackPressed()
        }

        // The cast is unchecked, and an absent extra makes it throw, so callers must always supply
        // the list.
        checkedCategories.addAll(intent.getSerializableExtra("key:checked:category") as ArrayList<CateEntity>)
        Logger.log("得到的分类： $checkedCategories")

        setupRecyclerViews()

        loadCategories()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_choose_cate_add -> {
                setResult(
                        Activity.RESULT_OK,
                        Intent().putExtra("key:checked:category", checkedCategories)
                )
                onBackPressed()
            }
        }
    }

    /**
     * Called after a network error screen so the category request runs again.
     */
    override fun retry() {
        super.retry()
        loadCategories()
    }

    private fun loadCategories() {
        showProgressBar()
        ApiClient.createSellerApi(ProductApi::class.java)
                .getCates(2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<List<CateEntity>>(applicationContext, disposables) {
                    override fun onNextCorrect(data: List<CateEntity>) {
                        // remember the original order so items can be put back in place
                        data.forEachIndexed { index, entity ->
                            entity.index = index
                        }
                        allCategories.clear()
                        allCategories.addAll(data)
                        // Matching is by id because the preselected entities are separate
                        // deserialized objects; the checked list keeps those intent objects, and
                        // the fetched copies with the same id are dropped from the all list.
                        if (checkedCategories.isNotEmpty()) {
                            val selected = ArrayList<CateEntity>()
                            allCategories.forEach {
                                if (checkedCategories.any { c -> c.id == it.id }) {
                                    selected.add(it)
                                }
                            }
                            allCategories.removeAll(selected)
                        }
                        allAdapter.notifyDataSetChanged()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideProgressBar()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        showNetError()
                    }
                })
    }

    private fun setupRecyclerViews() {
        rl_choose_cate_add.setOnClickListener(this)
        rv_choose_cart_checked.isNestedScrollingEnabled = false
        rv_choose_cart_all.isNestedScrollingEnabled = false

        allAdapter = CategoryAdapter(
                applicationContext,
                allCategories,
                object : CategoryClickListener {
                    override fun onCategoryClick(clickedCate: CateEntity, index: Int) {
                        if (animating) return
                        allCategories.remove(clickedCate)
                        // The index is the position captured at bind time; it stays correct
                        // because clicks are ignored until both lists are fully rebound.
                        allAdapter.notifyItemRemoved(index)
                        // With checked original indexes [1,4,7] and a clicked index of 5, the
                        // sibling is 4 at position 1, so the entity is inserted at 2, giving
                        // [1,4,5,7].
                        val siblingCate = checkedCategories.lastOrNull { it.index < clickedCate.index }
                        // When no checked entry has a smaller index, lastOrNull gives null,
                        // indexOf(null) gives -1, and the entity goes to the front.
                        val insertIndex = if (checkedCategories.indexOf(siblingCate) == -1) 0
                        else checkedCategories.indexOf(siblingCate) + 1
                        clickedCate.isChecked = true
                        checkedCategories.add(insertIndex, clickedCate)
                        checkedAdapter.notifyItemInserted(insertIndex)
                        refreshWithDelay()
                    }
                }
        )
        checkedAdapter = CategoryAdapter(
                applicationContext,
                checkedCategories,
                object : CategoryClickListener {
                    override fun onCategoryClick(clickedCate: CateEntity, index: Int) {
                        if (animating) return
                        checkedCategories.remove(clickedCate)
                        checkedAdapter.notifyItemRemoved(index)
                        // This mirrors the check path: the entity is put back after the last
                        // unchecked entry whose original index is smaller, which restores the
                        // server order.
                        val siblingCate = allCategories.lastOrNull { it.index < clickedCate.index }
                        val insertIndex = if (allCategories.indexOf(siblingCate) == -1) 0
                        else allCategories.indexOf(siblingCate) + 1

                        clickedCate.isChecked = false
                        allCategories.add(insertIndex, clickedCate)
                        allAdapter.notifyItemInserted(insertIndex)
                        refreshWithDelay()
                    }
                }
        )

        rv_choose_cart_all.layoutManager = GridLayoutManager(this, 4)
        rv_choose_cart_all.adapter = allAdapter
        rv_choose_cart_checked.layoutManager = GridLayoutManager(this, 4)
        rv_choose_cart_checked.adapter = checkedAdapter
    }

    private fun refreshWithDelay() {
        // The lock is set before posting so further taps during the 600 ms animation window are
        // dropped and cannot use stale positions.
        animating = true
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The full rebind refreshes the positions captured in the row click listeners,
                // because notifyItemInserted and notifyItemRemoved do not rebind the other rows.
                checkedAdapter.notifyDataSetChanged()
                allAdapter.notifyDataSetChanged()
                animating = false
            }
        }, 600)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels an in-flight category request so its callbacks do not touch views
        // after the activity is gone.
        disposables.dispose()
    }

}
